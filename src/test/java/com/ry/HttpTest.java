/*
 * Checks Http against a local server that answers 201 with the method and body it received.
 * Without a callback, request returns the body itself; with one, it returns null and answers on
 * another thread. A refused connection yields code -1 or null.
 */
package com.ry;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

public class HttpTest
{
	@Test
	public void requestSendsPairsAndReturnsTheBodyOrCallsBack() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("got " + exchange.getRequestMethod() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), "utf-8")).getBytes("utf-8");
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Http http = new Http("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// Each pair is sent as key=value followed by &, so two pairs give a=1&b=二&, and the
			// lowercase method name still arrives as POST.
			assertEquals("got POST a=1&b=二&", http.request("post", null, Http.P.p("a", "1"), Http.P.p("b", "二")));
			assertEquals("got GET ", http.request("get", null));

			ArrayBlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
			Thread caller = Thread.currentThread();
			assertNull(http.request("put", (data, code) -> answers.add(
					(Thread.currentThread() != caller) + " " + code + " " + new String(data)), Http.P.p("k", "v")));
			assertEquals("true 201 got PUT k=v&", answers.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedRequestAnswersMinusOne() throws Exception
	{
		ArrayBlockingQueue<Integer> codes = new ArrayBlockingQueue<>(1);
		// Nothing listens on port 1, so the connection is refused.
		new Http("http://127.0.0.1:1/").request("POST", (data, code) -> codes.add(code));
		assertEquals(Integer.valueOf(-1), codes.poll(20, TimeUnit.SECONDS));
		assertNull(new Http("http://127.0.0.1:1/").request("POST", null));
	}
}
