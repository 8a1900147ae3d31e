/*
 * Drives the native-ad render module through the event dispatcher on a Robolectric activity and
 * checks the overlay it adds to the content view, for both the inter and banner types. Each case
 * sets the SDK config through ULTool, sends an eventNativeAdRender event carrying the activity,
 * type, ad data and a response item that counts clicks, then idles the main looper. Views are
 * looked up as ul_native_<type>_<name> inside the content view's last child, so every check reads
 * the overlay drawn most recently.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ULAdvNativeRenderTest {
    /**
     * Each case that covers both types loops over these names in this order.
     */
    private static final String[] TYPES = {"inter", "banner"};
    /**
     * All four text fields are non-empty, so every label has text to show.
     */
    private static final JsonObject AD = Json.parse(
            "{\"title\":\"Title\",\"desc\":\"Desc\",\"targetTitle\":\"Open\",\"adSource\":\"Source\"}").asObject();

    private Activity activity;
    /**
     * Counts onClick calls on the item; render sets it back to 0 after drawing.
     */
    private int clicks;
    private final ULAdvNativeResponseDataItem item = new ULAdvNativeResponseDataItem() {
        @Override
        public void onClick() {
            clicks++;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ULTool keeps the cop values in a static field, so resetting them here stops one case's
        // cop value from overriding the next case's config.
        ULTool.setCopConfig(new JsonObject());
        new ULAdvNativeRender().onInitModule();
    }

    private void send(Activity target, String type, JsonObject data) {
        Object[] args = {target, type, data, item};
        ULEventDispatcher.getInstance().dispatchEvent(new ULEvent("eventNativeAdRender", args));
        // Runs the work posted to the main looper, so the assertions see finished views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void render(String type, String config) {
        ULTool.setSdkConfig(Json.parse(config).asObject());
        send(activity, type, AD);
        // Reset after drawing, so only the taps that follow are counted.
        clicks = 0;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The view of that name in the overlay drawn last. */
    private View view(String type, String name) {
        // Overlays stack, and the newest is the last child; on an empty content view getChildAt
        // returns null and this throws.
        View overlay = content().getChildAt(content().getChildCount() - 1);
        return overlay.findViewById(CPResourceUtil.getId(activity, "ul_native_" + type + "_" + name));
    }

    private String text(String type, String name) {
        return ((TextView) view(type, name)).getText().toString();
    }

    private int dp(int value) {
        // Rounds half up: at a density of 1.5, dp(45) is 67.5 + 0.5 = 68.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void showsAdReportsClickAndCloses(String type) {
        // With a 3000 ms close delay, the close view must stay hidden until the clock has moved
        // that far.
        render(type, "{\"i_sdk_adv_native_" + type + "_close_delay\":3000}");
        assertEquals("Title", text(type, "ad_title"));
        assertEquals("Desc", text(type, "ad_desc"));
        assertEquals("Open", text(type, "target_btn"));
        assertEquals("Source", text(type, "adsource_view"));
        assertEquals(View.VISIBLE, view(type, "adsource_view").getVisibility());
        assertEquals(View.GONE, view(type, "close_view").getVisibility());
        // Moves the paused looper's clock forward exactly 3000 ms and runs what falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, view(type, "close_view").getVisibility());

        view(type, "target_btn").performClick();
        assertEquals(1, clicks);
        view(type, "close_view").performClick();
        // The overlay was the only child, so closing it leaves the content view empty.
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void interShowsAdReportsClickAndCloses() {
        showsAdReportsClickAndCloses("inter");
    }

    @Test
    public void bannerShowsAdReportsClickAndCloses() {
        showsAdReportsClickAndCloses("banner");
    }

    @Test
    public void clickModeChoosesWhatReportsAClick() {
        // Clicks reported by the button, the card and the overlay's root, for modes 1 to 3 and an
        // out-of-range 0 that falls back to the interstitial's 1 and the banner's 2.
        String[][] expected = {{"100", "110", "101", "100"}, {"100", "110", "101", "110"}};
        // Matches the columns of expected, so mode 2 of the interstitial must give "110": the
        // button and the card report a click, the root does not.
        int[] modes = {1, 2, 3, 0};
        for (int t = 0; t < TYPES.length; t++) {
            String type = TYPES[t];
            for (int m = 0; m < modes.length; m++) {
                render(type, "{\"i_sdk_adv_native_" + type + "_click_mode\":" + modes[m] + "}");
                StringBuilder reported = new StringBuilder();
                // The card's parent is the overlay's root, which gets the third tap.
                for (View tapped : new View[]{view(type, "target_btn"), view(type, "bg_view"), (View) view(type, "bg_view").getParent()}) {
                    clicks = 0;
                    tapped.performClick();
                    reported.append(clicks);
                }
                assertEquals(type + " mode " + modes[m], expected[t][m], reported.toString());
            }
        }
    }

    @Test
    public void closeTapCountOfTwoClicksFirstUnlessModeOneThenCloses() {
        for (String type : TYPES) {
            // Each pass ends by closing its overlay, so the next render's overlay is the only
            // child.
            for (int mode = 1; mode <= 2; mode++) {
                render(type, "{\"i_sdk_adv_native_" + type + "_close_click_num\":2,\"i_sdk_adv_native_" + type + "_click_mode\":" + mode + "}");
                View close = view(type, "close_view");
                // With two taps to close, the first tap reports a click in mode 2 but not in mode
                // 1, and in both modes leaves the overlay in place.
                close.performClick();
                assertEquals(type + " mode " + mode, mode == 1 ? 0 : 1, clicks);
                assertEquals(1, content().getChildCount());
                close.performClick();
                assertEquals(0, content().getChildCount());
            }
        }
    }

    @Test
    public void closeAfterClickRemovesOverlayAfterReportingTheClick() {
        for (String type : TYPES) {
            // With close_after_click set, the one tap on the button must both report the click and
            // remove the overlay.
            render(type, "{\"i_sdk_adv_native_" + type + "_close_after_click\":1}");
            view(type, "target_btn").performClick();
            assertEquals(1, clicks);
            assertEquals(0, content().getChildCount());
        }
    }

    @Test
    public void copValueWinsOverTheConfig() {
        // The cop value sets mode 2 against the config's 1; a card tap reports only in mode 2, so
        // one click shows the cop value won, and the removal shows that the config's
        // close_after_click still holds.
        ULTool.setCopConfig(Json.parse("{\"i_sdk_adv_native_inter_click_mode\":2}").asObject());
        render("inter", "{\"i_sdk_adv_native_inter_click_mode\":1,\"i_sdk_adv_native_inter_close_after_click\":1}");
        view("inter", "bg_view").performClick();
        assertEquals(1, clicks);
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void emptySourceKeepsTheLabelHidden() {
        for (String type : TYPES) {
            ULTool.setSdkConfig(new JsonObject());
            // The type's overlays accumulate across the loop, but view() reads only the newest.
            send(activity, type, new JsonObject().merge(AD).set("adSource", ""));
            assertEquals(View.GONE, view(type, "adsource_view").getVisibility());
        }
    }

    @Test
    public void bannerTakesTheConfiguredHeightAtTheBottom() {
        render("banner", "{\"i_sdk_adv_native_banner_height\":50}");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view("banner", "bg_view").getLayoutParams();
        // 50 dp of height, the full screen width in pixels, and aligned to the bottom.
        assertEquals(dp(50), params.height);
        assertEquals(ULTool.getScreenWidth(activity), params.width);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        render("banner", "{\"i_sdk_adv_native_banner_height\":0}");
        // A height of 0 falls back to 80 dp.
        assertEquals(dp(80), view("banner", "bg_view").getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeChoosesTheLandscapeLayouts() {
        render("inter", "{}");
        // In landscape the interstitial card is expected to be 440 dp wide and the banner 360 dp.
        assertEquals(dp(440), view("inter", "bg_view").getLayoutParams().width);
        render("banner", "{\"i_sdk_adv_native_banner_height\":0}");
        assertEquals(dp(360), view("banner", "bg_view").getLayoutParams().width);
    }

    @Test
    public void eventWithoutActivityTypeOrDataDrawsNothing() {
        // Each event lacks one of activity, type or data; none may throw or add an overlay.
        send(null, "inter", AD);
        send(activity, null, AD);
        send(activity, "banner", null);
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void typeThatIsNoTypeExpThrows() {
        // The dispatcher catches nothing, so the exception for a type outside typeExp reaches the
        // caller.
        assertThrows(IllegalArgumentException.class, () -> send(activity, "splash", AD));
    }

    @Test
    public void listenersRunByPriorityUntilTheModuleStopsTheEvent() {
        List<String> calls = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // The dispatcher is a single shared instance, so these listeners join the module's on the
        // same event type.
        dispatcher.addEventListener("eventNativeAdRender", -2, e -> calls.add("lower"));
        dispatcher.addEventListener("eventNativeAdRender", 5, e -> calls.add("higher" + content().getChildCount()));
        dispatcher.addEventListener("eventNativeAdRender", 5, e -> calls.add("added later"));
        render("inter", "{}");
        // The "higher0" entry shows that the priority 5 listener ran before any overlay existed;
        // "added later" shows that equal priorities run in the order they were added; the missing
        // "lower" shows that the module stopped the event before the priority -2 listener.
        assertEquals(Arrays.asList("higher0", "added later"), calls);
        assertEquals(1, content().getChildCount());
    }
}
