/*
 * Bridges numbered TCP connections to native game code. The static connect, send and close methods
 * look up or create a per-id client in a shared map, and each client drives an Apache MINA
 * NioSocketConnector whose handler is the client itself. Outgoing data arrives as Base64 text and
 * is decoded to bytes before it is written; incoming byte chunks are Base64-encoded and passed
 * back. Connect, data, error and close events are all posted to the Cocos2d-x GL thread and
 * delivered through the native onEvent. Call connect before send, because send does nothing until
 * sessionCreated has stored a session.
 */
package com.ry;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("UseSparseArrays")
public class CopyOfLuaSocketClient extends IoHandlerAdapter {
	/**
	 * Implemented in native code; len carries the raw byte count for data events and the message
	 * length for errors, or 0 otherwise.
	 */
	private static native void onEvent(int type, int socketid, String data, int len);

	private static final int EVENT_CONNECT =  1;
	private static final int EVENT_DATA =  2;
	private static final int EVENT_ERROR =  3;
	private static final int EVENT_CLOSE =  4;
	/**
	 * Entries are added on the first connect for an id and never removed here, so a later connect
	 * with the same id reuses the client with its original host and port.
	 */
	private static HashMap<Integer, CopyOfLuaSocketClient> sockets = new HashMap<Integer, CopyOfLuaSocketClient>();
	private int _id;
	private String _host;
	private int _port;
	private NioSocketConnector _connector;
	private IoSession _session;

	private CopyOfLuaSocketClient(int id, String host, int port) {
		_id = id;
		_host = host;
		_port = port;
	}

	// Probes the host with a plain blocking socket before starting the MINA connector.
	private boolean trySysConnect() {
		try {
			// The constructor blocks until the TCP connect succeeds or throws, and the socket is
			// closed at once, so a false result only means the host could not be reached this way.
			Socket s = new Socket(_host, _port);
			s.getOutputStream();
			s.getInputStream();
			s.close();
			return true;
		} catch (UnknownHostException e1) {
		} catch (IOException e2) {
		}
		return false;
	}

	private synchronized void connect() {
		if (!trySysConnect()) {
			syncEvent(EVENT_CLOSE, _id, "", 0);
		} else {
			// Drops any previous session and connector so that reconnecting an existing id starts
			// from a fresh connector.
			close();
			try {
				// The local copy is captured by the listener so it disposes the connector it
				// started, even if _connector has been replaced by then.
				final NioSocketConnector connector = _connector = new NioSocketConnector(1);
				_connector.setConnectTimeoutMillis(5000);
				_connector.setHandler(this);
				_connector.getSessionConfig().setTcpNoDelay(true);
				_connector.setConnectTimeoutCheckInterval(10L);
				_connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ObjectFactory())); 
				// The connect is asynchronous; the outcome arrives through the listener or through
				// sessionCreated.
				ConnectFuture cf = _connector.connect(new InetSocketAddress(_host, _port));
				cf.addListener(new IoFutureListener<IoFuture>() {
					public void operationComplete(IoFuture future) {
						// Covers timeout and refusal. A successful connect is handled by
						// sessionCreated instead. This runs on the connector's own thread, so it
						// disposes its own connector without waiting for that thread to end.
						if (!cf.isConnected()) {
							connector.dispose();
							syncEvent(EVENT_CLOSE, _id, "", 0);
						}
					}
				});
			}
			catch (Throwable t) {
				t.printStackTrace();
				_connector.dispose(true);
				syncEvent(EVENT_CLOSE, _id, "", 0);
			}
		}
	}

	private void send(String data, int len) {
		if (_session != null) {
			// The byte count comes from the decoded array, not from len.
			byte[] sendData = Base64.decode(data, Base64.DEFAULT);
			// The write is queued asynchronously and passes through ObjectEncoder in the codec
			// filter.
			_session.write(sendData);
		}
	}

	private synchronized void close() {
		if (_session!=null) {
			// Closing the session later triggers sessionClosed; because _connector is null by
			// then, that handler still sends EVENT_CLOSE.
			_session.close(true);
			_session = null;
		}
		if (_connector!=null) {
			_connector.dispose();
			_connector = null;
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		// The session closes first, so an EVENT_CLOSE from sessionClosed follows this error event.
		session.close(true);
		// Falls back to toString so that message is never null when its length is taken.
		String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
		syncEvent(EVENT_ERROR, _id, message, message.length());
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		if (message!=null) {
			// ObjectDecoder only outputs byte arrays, so the cast holds. For 3 bytes, len is 3
			// while the Base64 text has at least 4 characters.
			byte[] data = (byte[])message;
			String ret = Base64.encodeToString(data, Base64.DEFAULT);
			syncEvent(EVENT_DATA, _id, ret, data.length);
		}
	}

	@Override
	public synchronized void sessionClosed(IoSession session) throws Exception {
		// The old session of a reconnected id leaves the new connector alone.
		if (_connector != null && session.getService() != _connector)
			return;
		close();
		syncEvent(EVENT_CLOSE, _id, "", 0);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		// Storing the session here is what lets send start writing.
		_session = session;
		syncEvent(EVENT_CONNECT, _id, "", 0);
	}

	private void syncEvent(final int type, final int socketId, final String data, final int dataLen) {		
		// runOnGLThread queues each event, so native code sees events in the order they were
		// posted.
		Cocos2dxActivity cac = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		cac.runOnGLThread(new Runnable() {
			public void run() {                
				onEvent(type, socketId, data, dataLen);
            } 
        });
	}

	private static CopyOfLuaSocketClient getClient(int id) {
		// Returns null for an unknown id, and the static callers then do nothing.
		return sockets.containsKey(id)?sockets.get(id):null;
	}

	public static void connect(final int id, String host, final int port) {
		CopyOfLuaSocketClient client = getClient(id);
		if (client==null) {
			client = new CopyOfLuaSocketClient(id, host, port);
			sockets.put(id, client);
		}
		// For an existing client, the host and port given here are ignored.
		client.connect();
	}

	public static void send(int id, String data, final int len) {
		CopyOfLuaSocketClient client = getClient(id);
		if (client!=null) {
			client.send(data, len);
		}
	}

	public static void close(int id) {
		CopyOfLuaSocketClient client = getClient(id);
		if (client!=null) {
			client.close();
		}
	}

	/**
	 * 解码
	 */
	private static class ObjectDecoder extends ProtocolDecoderAdapter {
		@Override
		public void decode(IoSession session, IoBuffer buffer,
				ProtocolDecoderOutput output) throws Exception {
			try {
				// Each chunk read is passed on whole with no framing, so one logical message may
				// be split across or merged into EVENT_DATA events.
				byte[] data = new byte[buffer.limit()];
				buffer.get(data);
				output.write(data);
			} catch (Throwable t) {
				// A failed chunk is only printed; no error event is sent for it.
				t.printStackTrace();
			}
		}
	}

	/**
	 * 编码
	 */
	private static class ObjectEncoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object object,
				ProtocolEncoderOutput output) throws Exception {
			if (object!=null) {
				byte[] protobuf = (byte[]) object;
				// An empty array produces no output at all.
				if (protobuf.length > 0) {
					IoBuffer buffer = IoBuffer.allocate(protobuf.length, false);
					buffer.put(protobuf); 
					// flip sets the limit to the written length and the position to 0, so the
					// output reads exactly the written bytes.
					buffer.flip();
					output.write(buffer); 
				}
			}
		}
	}

	/**
	 * Codec factory handing out the raw byte array decoder and encoder.
	 */
	private static class ObjectFactory extends DemuxingProtocolCodecFactory {
		/**
		 * The decoder and encoder have no fields, so one instance of each is shared by every
		 * session.
		 */
		private ObjectDecoder _decoder = new ObjectDecoder();  
		private ObjectEncoder _encoder = new ObjectEncoder();  

		public ObjectFactory() {  
			super();
		}

		public ProtocolDecoder getDecoder(IoSession session) throws Exception {  
			return _decoder;  
		}  

		public ProtocolEncoder getEncoder(IoSession session) throws Exception {  
			return _encoder;  
		}  
	}
}
