// Stand-in for the Lua side (the engine's native code): what the natives hand to Lua is printed
// on one line and kept here, so that the console shows it and a test can read it.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class LuaEvents
{
    public static final List<String[]> events = new ArrayList<>();

    static synchronized void add(String... event)
    {
        System.out.println("lua <- " + String.join(" ", event).replace("\n", "\\n"));
        events.add(event);
    }

    /** The data of the last event of that name, or null when Lua got none. */
    public static synchronized String data(String name)
    {
        for (int i = events.size() - 1; i >= 0; i--)
            if (events.get(i)[0].equals(name))
                return events.get(i)[1];
        return null;
    }
}
