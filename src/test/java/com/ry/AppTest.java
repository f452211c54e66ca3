/*
 * Test base with helpers that advance the main looper, poll for events answered from background
 * threads, and reach private state by reflection. Every test starts from an empty event list and a
 * newly created activity.
 */
package com.ry;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.LuaEvents;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.SDKManager;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's activity as the program does; what Lua gets is read from LuaEvents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	protected AppActivity activity;

	@Before
	public void startApp()
	{
		// Cleared first, since LuaEvents is static and would otherwise carry events over from
		// earlier tests.
		LuaEvents.events.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	protected static void idle()
	{
		// Each call moves the paused main looper on by 10 ms and runs whatever has become due.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
	}

	/** Runs the GL thread's queue until done holds, for answers from other threads; at most 6 s. */
	protected static boolean await(BooleanSupplier done) throws InterruptedException
	{
		// Sleeping gives background threads time to post, and idle then runs what they posted.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return done.getAsBoolean();
	}

	protected static String await(String name) throws InterruptedException
	{
		await(() -> LuaEvents.data(name) != null);
		return LuaEvents.data(name);
	}

	protected static Object field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	protected static Object sdk(int id) throws Exception
	{
		return ((java.util.Map<?, ?>) field(SDKManager.getInstance(), "sdks")).get(id);
	}

	protected static void loadSDK(String name)
	{
		LuaExt.callSDK(0, "[\"loadDynamicSDK\",\"" + name + "\"]");
		idle();
	}
}
