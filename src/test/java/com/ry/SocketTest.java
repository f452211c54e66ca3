/*
 * Drives two socket clients against a loopback server socket and checks their Lua events, read as
 * "type id len data" strings: 1 on connect, 2 with Base64 data on receive, 4 on close. Each test
 * connects and exchanges bytes both ways. It then shows how a client ends and what happens when
 * the same id connects again.
 */
package com.ry;

import android.os.Looper;
import android.util.Base64;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.LuaEvents;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SocketTest extends AppTest
{
	/** The events that Lua got from that client, "type id len data", data without line breaks. */
	private static List<String> events(String client)
	{
		List<String> got = new ArrayList<>();
		// Line breaks are dropped so that Base64 text that wraps or ends with a newline compares
		// as one plain string.
		synchronized (LuaEvents.class) {
			for (String[] e : LuaEvents.events)
				if (e[0].equals(client))
					got.add(e[1].replace("\n", ""));
		}
		return got;
	}

	private static void awaitEvent(String client, String event) throws InterruptedException
	{
		boolean got = await(() -> events(client).contains(event));
		assertTrue(events(client) + " lacks " + event, got);
	}

	private static byte[] read(InputStream in, int count) throws Exception
	{
		byte[] data = new byte[count];
		// readFully blocks until count bytes arrive, bounded by the 10-second socket timeout set
		// on each peer.
		new java.io.DataInputStream(in).readFully(data);
		return data;
	}

	@Test
	public void socketConnectsExchangesDataAndCloses() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
			LuaSocketClient.connect(11, "127.0.0.1", server.getLocalPort());
			Socket peer = server.accept();
			peer.setSoTimeout(10000);
			// The connect event carries length 0 and empty data.
			awaitEvent("LuaSocketClient", "1 11 0 ");
			// The heartbeat reads the host's clock, which Robolectric keeps: move it on.
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			// One heartbeat is four zero bytes.
			assertArrayEquals(new byte[4], read(peer.getInputStream(), 4));

			peer.getOutputStream().write(new byte[]{1, 2, 3});
			// Bytes 1, 2, 3 arrive as length 3 with the Base64 text AQID.
			awaitEvent("LuaSocketClient", "2 11 3 AQID");
			LuaSocketClient.send(11, Base64.encodeToString("hello".getBytes(), Base64.DEFAULT), 5);
			assertEquals("hello", new String(read(peer.getInputStream(), 5)));

			peer.close();
			// Only a heartbeat finds the peer gone.
			for (int i = 0; i < 5 && !events("LuaSocketClient").contains("4 11 0 "); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			}
			awaitEvent("LuaSocketClient", "4 11 0 ");
			// The same id connects again, and Lua's close ends that connection.
			LuaEvents.events.clear();
			LuaSocketClient.connect(11, "127.0.0.1", server.getLocalPort());
			peer = server.accept();
			peer.setSoTimeout(10000);
			awaitEvent("LuaSocketClient", "1 11 0 ");
			LuaSocketClient.close(11);
			awaitEvent("LuaSocketClient", "4 11 0 ");
			// readAllBytes returns only at the end of the stream, which shows that close(11) shut
			// the socket.
			peer.getInputStream().readAllBytes(); // heartbeats, then the end of the stream
			// One connect and one close, with no late close from the first connection.
			assertEquals(2, events("LuaSocketClient").size());
		}
	}

	@Test
	public void minaSocketConnectsExchangesDataAndCloses() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
			CopyOfLuaSocketClient.connect(12, "127.0.0.1", server.getLocalPort());
			// This client's first connection is accepted and dropped at once; the session in use
			// is the second one accepted.
			server.accept().close();
			Socket peer = server.accept();
			peer.setSoTimeout(10000);
			awaitEvent("CopyOfLuaSocketClient", "1 12 0 ");

			peer.getOutputStream().write(new byte[]{1, 2, 3});
			awaitEvent("CopyOfLuaSocketClient", "2 12 3 AQID");
			CopyOfLuaSocketClient.send(12, Base64.encodeToString("hello".getBytes(), Base64.DEFAULT), 5);
			assertEquals("hello", new String(read(peer.getInputStream(), 5)));

			// Connecting the id again: the old session's close leaves the new one open.
			CopyOfLuaSocketClient.connect(12, "127.0.0.1", server.getLocalPort());
			server.accept().close();
			peer = server.accept();
			peer.setSoTimeout(10000);
			// Two connect events for id 12 show that the reconnect succeeded.
			assertTrue(await(() -> java.util.Collections.frequency(events("CopyOfLuaSocketClient"), "1 12 0 ") == 2));
			// The pause and idle let the old session's close finish before sending, so the data
			// goes to the new peer.
			Thread.sleep(200);
			idle();
			CopyOfLuaSocketClient.send(12, Base64.encodeToString("again".getBytes(), Base64.DEFAULT), 5);
			assertEquals("again", new String(read(peer.getInputStream(), 5)));

			CopyOfLuaSocketClient.close(12);
			awaitEvent("CopyOfLuaSocketClient", "4 12 0 ");
			// -1 means end of stream, so Lua's close shut the connection.
			assertEquals(-1, peer.getInputStream().read());
		}
		// Nothing listens on port 1, so the failed connect ends with a close event for id 12.
		CopyOfLuaSocketClient.connect(12, "127.0.0.1", 1);
		idle();
		assertEquals("4 12 0 ", events("CopyOfLuaSocketClient").get(events("CopyOfLuaSocketClient").size() - 1));
	}
}
