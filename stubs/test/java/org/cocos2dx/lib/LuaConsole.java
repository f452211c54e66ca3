// Stand-in for the Lua side of the engine: launches com.ry.AppActivity under Robolectric, then
// reads calls from standard input, one a line: class, public static method, arguments, separated
// by spaces ("double quotes" keep spaces inside one argument), e.g. `com.ry.LuaExt ping 127.0.0.1`.
// What reaches Lua is printed by the shadows beside this file.
package org.cocos2dx.lib;

import android.os.Looper;

import com.ry.AppActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LuaConsole
{
    private static final String END = "\0end";

    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(LuaConsole.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception
    {
        Robolectric.buildActivity(AppActivity.class).setup();
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "utf-8"));
                for (String line; (line = in.readLine()) != null; )
                    lines.put(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("lua> ready");
        for (String line; !END.equals(line = lines.poll(50, TimeUnit.MILLISECONDS)); ) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (line != null && !line.trim().isEmpty())
                call(line.trim());
        }
        // answers still under way (ping, sockets, HTTP threads)
        for (int i = 0; i < 120; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void call(String line)
    {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find())
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        try {
            // Here the class is a dotted name for Class.forName, and the method is the first found
            // by name and argument count. Cocos2d-x's LuaJavaBridge takes a slash-separated class
            // name and an exact JNI signature.
            Class<?> cls = Class.forName(words.get(0));
            for (Method method : cls.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(words.size() > 1 ? words.get(1) : "")
                        && java.lang.reflect.Modifier.isStatic(method.getModifiers())
                        && types.length == words.size() - 2) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        String word = words.get(i + 2);
                        args[i] = types[i] == int.class ? (Object) Integer.valueOf(word)
                                : types[i] == float.class ? (Object) Float.valueOf(word)
                                : types[i] == boolean.class ? (Object) Boolean.valueOf(word)
                                : word;
                    }
                    method.invoke(null, args);
                    return;
                }
            }
            System.out.println("lua> no such method: " + line);
        } catch (Throwable t) {
            System.out.println("lua> " + line + ": " + (t.getCause() != null ? t.getCause() : t));
        }
    }
}
