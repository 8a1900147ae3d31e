/*
 * Stands for the host: the SDK core that loads the module, and the ad networks' adapters that send
 * it native ads. Run it with: mvn -q test -Dtest=NativeRenderExample [-Dconfig='{...}']
 * It draws one interstitial and one banner over an activity and saves the window as a PNG.
 */
package cn.norrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAdvNativeRender;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets window.draw paint real pixels, and the qualifiers fix a portrait
 * screen of 360 by 640 dp at xhdpi, two pixels per dp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NativeRenderExample {

    /**
     * Acts as an ad network's adapter: packs the ad's texts, picture url and source into JSON,
     * then dispatches them with a response item as activity, type, data, item, the order the
     * render listener reads.
     */
    private static void sendNativeAd(Activity activity, String type, String title, String desc, String targetTitle, String adSource) {
        JsonObject data = new JsonObject().add("title", title).add("desc", desc)
                .add("url", "http://localhost:9/" + type + ".png").add("targetTitle", targetTitle).add("adSource", adSource);
        ULAdvNativeResponseDataItem item = new ULAdvNativeResponseDataItem() {
            @Override
            public void onClick() {
                // Only printed, as there is no network here to report the click to.
                System.out.println("clicked: " + type + " ad \"" + title + "\"");
            }
        };
        ULEventDispatcher.getInstance().dispatchEvent(new ULEvent("eventNativeAdRender", new Object[]{activity, type, data, item}));
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its window and content
        // view exist before an overlay is added.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialised before the first dispatch so its listener is in place; with no listener for
        // the type, the dispatcher drops the event.
        new ULAdvNativeRender().onInitModule();
        String config = System.getProperty("config");
        // A missing or empty -Dconfig keeps ULTool's empty config; a value that is not a JSON
        // object makes parse or asObject throw.
        if (config != null && !config.isEmpty()) {
            ULTool.setSdkConfig(Json.parse(config).asObject());
        }
        sendNativeAd(activity, "inter", "Castle Builder", "Build your kingdom and raise dragons.", "Install", "AdNet");
        sendNativeAd(activity, "banner", "Puzzle Garden", "Relaxing puzzles every day.", "Play", "AdNet");

        // The pictures can't load here: wait for Glide to show the placeholder instead.
        for (int i = 0; i < 100 && !(picture(activity, "inter") && picture(activity, "banner")); i++) {
            // Robolectric's main looper runs posted work only when idled; at most 100 rounds of 50
            // ms give the loads about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/native-render.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file);
    }

    /**
     * True once the type's picture view exists and holds a drawable, whether that is the picture
     * or the placeholder.
     */
    private static boolean picture(Activity activity, String type) {
        ImageView view = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_" + type + "_picture_view"));
        return view != null && view.getDrawable() != null;
    }
}
