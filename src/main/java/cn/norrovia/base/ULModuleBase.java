/*
 * The base of the SDK's modules: the SDK core creates a module, calls onInitModule once and
 * onDisposeModule when it unloads it, and passes JSON API calls, RPC calls and channel info through.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

public abstract class ULModuleBase {
    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String jsonObject);

    public abstract JsonObject onResultChannelInfo(JsonObject retInfo);

    public abstract String onJsonRpcCall(String subject);
}
