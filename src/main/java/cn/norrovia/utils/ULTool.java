/*
 * Screen and JSON helpers. The host hands in the SDK config and the cop values at start; both are
 * empty until then.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.eclipsesource.json.JsonObject;

public class ULTool {
    private static JsonObject sdkConfig = new JsonObject();
    private static JsonObject copConfig = new JsonObject();

    public static void setSdkConfig(JsonObject config) {
        sdkConfig = config;
    }

    public static void setCopConfig(JsonObject cop) {
        copConfig = cop;
    }

    /**
     * A new object with the config's members, and the cop values laid over them.
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        return new JsonObject().merge(sdkConfig).merge(copConfig);
    }

    public static String GetJsonVal(JsonObject json, String name, String defaultValue) {
        return json.getString(name, defaultValue);
    }

    public static int GetJsonValInt(JsonObject json, String name, int defaultValue) {
        return json.getInt(name, defaultValue);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
