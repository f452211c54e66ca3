// Stand-in for the Lua side: receives CopyOfLuaSocketClient's native onEvent.
package org.cocos2dx.lib;

import com.ry.CopyOfLuaSocketClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CopyOfLuaSocketClient.class)
public class ShadowCopyOfLuaSocketClient
{
    @Implementation
    protected static void onEvent(int type, int socketid, String data, int len)
    {
        // Fields are joined as type, id, length, then data.
        LuaEvents.add("CopyOfLuaSocketClient", type + " " + socketid + " " + len + " " + data);
    }
}
