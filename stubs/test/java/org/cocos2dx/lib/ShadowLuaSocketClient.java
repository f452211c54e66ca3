// Stand-in for the Lua side: receives LuaSocketClient's native onEvent.
package org.cocos2dx.lib;

import com.ry.LuaSocketClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LuaSocketClient.class)
public class ShadowLuaSocketClient
{
    @Implementation
    protected static void onEvent(int eventType, int socketId, String data, int dataLen)
    {
        // Fields are joined as type, id, length, then data.
        LuaEvents.add("LuaSocketClient", eventType + " " + socketId + " " + dataLen + " " + data);
    }
}
