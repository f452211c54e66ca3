// Stand-in for the Lua side: receives LuaExt's natives.
package org.cocos2dx.lib;

import com.ry.LuaExt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LuaExt.class)
public class ShadowLuaExt
{
    @Implementation
    protected static void onLuaEvent(String msg, String data)
    {
        LuaEvents.add(msg, data);
    }

    @Implementation
    protected static void onBackKeyPressed()
    {
        // Logs the back key with empty data.
        LuaEvents.add("onBackKeyPressed", "");
    }
}
