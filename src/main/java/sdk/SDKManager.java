/*
 * Keeps one registry of SDKs keyed by ID and dispatches calls from Lua to them by method name. It
 * passes every activity result to all of them and forwards their results to Lua on the GL thread.
 * init must run first, so that the loader is registered and initialised with this manager as its
 * listener.
 */
package sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ry.LuaExt;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

import java.util.LinkedHashMap;

import sdk.impl.SDKLoader;

public class SDKManager implements ISDKResult {

    private static SDKManager instance = new SDKManager();

    public static SDKManager getInstance() {
        return instance;
    }

    private LinkedHashMap<Integer, ISDK> sdks = new LinkedHashMap<>();

    public void init(Activity activity, Bundle save) {
        SDKLoader loader = new SDKLoader();
        loadSDK(loader);
        loader.init(activity, save, this);
    }

    public void loadSDK(ISDK sdk) {
        // A second SDK with the same ID replaces the first but keeps the first one's place in the
        // iteration order.
        sdks.put(sdk.getID(), sdk);
    }

    public void callSDK(int id, String method, Object... args) {
        ISDK sdk = sdks.get(id);
        // Unknown IDs are ignored silently.
        if (sdk != null) {
            sdk.call(method, args);
        }
    }

    /*
        data 为 JSON 数组: 方法名, 参数...
     */
    public void luaCallSDK(int type, String data) {
        try {
            JSONArray array = new JSONArray(data);
            // Element 0 is the method name, so an array of n items gives n-1 arguments; an empty
            // array throws here and is only logged.
            Object[] args = new Object[array.length() - 1];
            for (int i = 0; i < args.length; i++) {
                Object v = array.get(i + 1);
                // JSON numbers with a fraction become float and the rest become int: ["pay",2,1.5]
                // calls pay with 2 and 1.5f, and a long outside int range is cut down by intValue.
                if (v instanceof Double) {
                    v = ((Number) v).floatValue();
                } else if (v instanceof Number) {
                    v = ((Number) v).intValue();
                }
                args[i] = v;
            }
            callSDK(type, array.getString(0), args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ISDK sdk : sdks.values()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdk_result(ISDK sdk, int type, String data) {
        Cocos2dxActivity c2dx = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        c2dx.runOnGLThread(new LuaExt(type, data));
    }
}
