/*
 * Builds a native banner ad as an overlay on top of the activity content. The constructor stores
 * the activity, data and item, then calls initView. On the UI thread, initView inflates the
 * landscape or portrait layout and reads click mode, height, close size, close tap count and close
 * delay from the merged config. It also fills in title, description, image, button text and
 * source, and wires the click listeners. Every click path goes through clickBanner, which reports
 * the click to the item and may tear the overlay down; destroy removes the overlay at most once.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;

public class ULAdvNativeRenderBanner {
    private final static String TAG = "ULAdvNativeRenderBanner";

    private static final String NATIVE_BANNER_LAYOUT_LANDSCAPE = "ul_native_banner_layout_landscape";
    private static final String NATIVE_BANNER_LAYOUT_PORTRAIT = "ul_native_banner_layout_portrait";

    //点击模式 1点击按钮生效 2点击大框某一点生效，默认 3点击大框任意位置生效
    private static final int NATIVE_BANNER_CLICK_MODE_BUTTON = 0x01;
    private static final int NATIVE_BANNER_CLICK_MODE_PARENT = 0x02;
    private static final int NATIVE_BANNER_CLICK_MODE_LAYOUT = 0x03;
    /**
     * Serves as both the config default and the fallback for out-of-range values, so the banner
     * reacts to background taps unless the config says otherwise.
     */
    private static final int NATIVE_BANNER_CLICK_MODE_DEFAULT = NATIVE_BANNER_CLICK_MODE_PARENT;

    private Activity mActivity;
    private JsonObject mData;
    private ULAdvNativeResponseDataItem mItem;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one. This handler only delays revealing the close button.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in initView and cleared in destroy; null means the overlay is not yet built or already
     * removed.
     */
    private ViewGroup layoutView;
    /**
     * Counts taps on the close button and is compared against
     * i_sdk_adv_native_banner_close_click_num.
     */
    private int closeClickNum = 0;

    //点击模式 1点击按钮生效 2点击大框某一点生效，默认 3点击大框任意位置生效
    private int mode = NATIVE_BANNER_CLICK_MODE_PARENT;

    public ULAdvNativeRenderBanner(Activity activity, JsonObject data, ULAdvNativeResponseDataItem item){
        mActivity = activity;
        mData = data;
        mItem = item;
        initView();
    }

    private void initView(){
        // All view work is posted to the UI thread, so the constructor returns before the overlay
        // exists.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String layoutName = ULTool.isLandscape(mActivity) ? NATIVE_BANNER_LAYOUT_LANDSCAPE : NATIVE_BANNER_LAYOUT_PORTRAIT;
                layoutView = (ViewGroup) View.inflate(mActivity, CPResourceUtil.getLayoutId(mActivity,layoutName),null);
                // With MATCH_PARENT on both axes the inflated root covers the whole content area,
                // above the existing views.
                mActivity.addContentView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                mode = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_banner_click_mode", NATIVE_BANNER_CLICK_MODE_DEFAULT);
                // Values outside 1..3 fall back to mode 2; for example, a configured 0 or 5
                // becomes 2.
                if (mode > NATIVE_BANNER_CLICK_MODE_LAYOUT || mode < NATIVE_BANNER_CLICK_MODE_BUTTON){
                    mode = NATIVE_BANNER_CLICK_MODE_DEFAULT;
                }

                if (mode == NATIVE_BANNER_CLICK_MODE_LAYOUT){
                    layoutView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickBanner();
                        }
                    });
                }
                //背景
                RelativeLayout bgView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_bg_view"));
                // Height is in dp; a value of 0 or less keeps the size declared in the layout.
                int height = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_banner_height", 80);
                if (height > 0){
                    int width = ULTool.isLandscape(mActivity) ? ULTool.getScreenHeight(mActivity) : ULTool.getScreenWidth(mActivity );
                    // Converts dp to px with rounding: 80 dp at density 1.5 gives (int)(120 + 0.5)
                    // = 120 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (height * mActivity.getResources().getDisplayMetrics().density + 0.5f));
                    // Pins the background strip to the bottom centre of the full-screen root.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bgView.setLayoutParams(params);
                }
                if (mode == NATIVE_BANNER_CLICK_MODE_PARENT) {
                    bgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickBanner();
                        }
                    });
                }
                //标题
                TextView titleView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_ad_title"));
                titleView.setText(ULTool.GetJsonVal(mData ,"title",""));

                //描述
                TextView descView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_ad_desc"));
                descView.setText(ULTool.GetJsonVal(mData ,"desc",""));

                //大图
                ImageView pictureView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_picture_view"));
                // Glide's error drawable covers failed loads and its fallback drawable covers a
                // null model; both use the same image. The request is tied to the activity's
                // lifecycle.
                Glide.with(mActivity).load(ULTool.GetJsonVal(mData,"url","")).error(CPResourceUtil.getDrawableId(mActivity, "ul_native_image_load_fail")).fallback(CPResourceUtil.getDrawableId(mActivity, "ul_native_image_load_fail")).into(pictureView);

                //跳转按钮
                TextView targetBtn = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_target_btn"));
                targetBtn.setText(ULTool.GetJsonVal(mData, "targetTitle",""));
                // The button reports a click in every mode, so in mode 1 it is the only click
                // target.
                targetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickBanner();
                    }
                });

                //来源
                String adSource = ULTool.GetJsonVal(mData, "adSource","");
                // The source label is made visible only for a non-empty adSource; otherwise it
                // keeps the layout's own visibility.
                if (!"".equals(adSource)){
                    TextView sourceView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_adsource_view"));
                    sourceView.setVisibility(View.VISIBLE);
                    sourceView.setText(adSource);
                }

                //关闭按钮
                final ImageView closeView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_banner_close_view"));
                // The close button stays hidden until the delayed reveal below runs.
                closeView.setVisibility(View.GONE);
                int close = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_banner_close_size", 15);
                if (close > 0){
                    // Close size is in dp and is applied to both sides: 15 dp at density 1.5 gives
                    // (int)(22.5 + 0.5) = 23 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (close * mActivity.getResources().getDisplayMetrics().density + 0.5f), (int) (close * mActivity.getResources().getDisplayMetrics().density + 0.5f));
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    closeView.setLayoutParams(params);
                }
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once the tap count reaches the configured number (default 1, so the
                        // first tap), the overlay is removed. Earlier taps report an ad click
                        // unless the mode is 1. With a configured count of 2 in mode 2, the first
                        // tap clicks the ad and the second closes it.
                        closeClickNum = closeClickNum + 1;
                        if (closeClickNum >= ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_banner_close_click_num", 1)){
                            destroy();
                        }else {
                            if (mode != NATIVE_BANNER_CLICK_MODE_BUTTON){
                                clickBanner();
                            }
                        }
                    }
                });
                // The delay is in milliseconds; with 0 the button appears on the handler's next
                // turn.
                int closeDelay = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_banner_close_delay", 0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(View.VISIBLE);
                    }
                }, closeDelay);
            }
        });

    }

    /**
     * Hops to the UI thread. The item's onClick runs on every call, so repeated taps report
     * repeated clicks.
     */
    private void clickBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mItem.onClick();
                // Only a configured value of exactly 1 removes the banner after the click is
                // reported; any other value keeps it on screen.
                if (ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_banner_close_after_click", 0) == 1){
                    destroy();
                }
            }
        });
    }

    private void destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes destroy idempotent. The close button and clickBanner can
                // both call it, but only the first run detaches the view.
                if (layoutView != null){
                    layoutView.removeAllViews();
                    layoutView.removeAllViewsInLayout();
                    ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                    layoutView = null;
                }
            }
        });

    }
}
