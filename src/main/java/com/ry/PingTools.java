/*
 * Reports a ping result to Lua from a background thread, handing the event to the Cocos2d-x GL
 * thread so Lua code only runs there.
 */
package com.ry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PingTools
{
	/**
	 * Runs the system's ping on a thread of its own. Lua gets SYSTEM_INFO with ping's output when
	 * it exits 0, else NO_NETWORK with the host.
	 */
	public static void pingImpl(final String host, final int count)
	{
		new Thread(new Runnable(){
			@Override
			public void run() {
				int type = LuaExt.NO_NETWORK;
				String data = host;
				try {
					// The host is passed as one argument, not through a shell, and stderr is
					// merged so a failing ping's message is drained along with stdout.
					Process p = new ProcessBuilder("ping", "-c", String.valueOf(count), host).redirectErrorStream(true).start();
					InputStream in = p.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte buff[] = new byte[1024];
					int len;
					while ((len = in.read(buff)) != -1)
						out.write(buff, 0, len);
					// waitFor comes after the read loop, so the output is fully drained before the
					// exit code picks the event; an exception leaves the NO_NETWORK defaults in
					// place.
					if (p.waitFor() == 0) {
						type = LuaExt.SYSTEM_INFO;
						data = out.toString("utf-8");
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				Cocos2dxActivity cac = (Cocos2dxActivity)Cocos2dxActivity.getContext();
				cac.runOnGLThread(new LuaExt(type, data));
			}
		}).start();
	}
}
