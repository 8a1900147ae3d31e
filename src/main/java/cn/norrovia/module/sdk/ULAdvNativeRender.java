/*
 * Registers a listener for the "eventNativeAdRender" event when the module initializes, then turns
 * each event into a native ad view. The event carries an activity, an ad type name, the ad's JSON
 * data and a response item, and these are passed to either an interstitial or a banner renderer.
 * The JSON API, RPC and channel-info hooks return null, and disposal does nothing.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

public class ULAdvNativeRender extends ULModuleBase{
	private final static String TAG = "ULAdvNativeRender";
	
	@Override
	public void onInitModule() {
        addListener();
	}

	@Override
	public void onDisposeModule() {

	}

	@Override
	public String onJsonAPI(String jsonObject) {
        return null;
	}

	@Override
	public JsonObject onResultChannelInfo(JsonObject retInfo) {
        return null;
	}

	@Override
	public String onJsonRpcCall(String subject) {
        return null;
	}

	private void addListener() {
        ULEventDispatcher.getInstance().addEventListener("eventNativeAdRender", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                e.stopImmediatePropagation();
                // The event data must be an Object array of at least four elements in the order
                // Activity, String, JsonObject, ULAdvNativeResponseDataItem. Any other shape fails
                // here with ClassCastException or ArrayIndexOutOfBoundsException.
                Object[] args = (Object[]) e.data;
                doNativeRender((Activity) args[0], (String) args[1], (JsonObject) args[2], (ULAdvNativeResponseDataItem) args[3]);
            }
        });
    }

    private void doNativeRender(final Activity activity, String type, JsonObject data, ULAdvNativeResponseDataItem item){
        // A missing activity, type or data ends rendering silently. The item is not checked, so a
        // null item only surfaces when the rendered ad is clicked.
        if (activity == null || type == null || data == null){
            return;
        }
        // valueOf throws IllegalArgumentException when type names no typeExp constant. Constants
        // other than inter and banner fall through the switch and render nothing.
        switch (ULAdvManager.typeExp.valueOf(type)){
            case inter:
                // The renderer is not stored; its constructor schedules its own view build and its
                // listeners keep working on their own.
                new ULAdvNativeRenderInter(activity, data, item);
                break;
            case banner:
                new ULAdvNativeRenderBanner(activity, data, item);
                break;
        }
    }
}
