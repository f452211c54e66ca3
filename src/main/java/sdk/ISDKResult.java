/*
 * Callback through which an SDK sends its results back toward Lua.
 */
package sdk;

public interface ISDKResult {
    /*
        type 为 LuaExt 的事件常量
     */
    void sdk_result(ISDK sdk, int type, String data);
}
