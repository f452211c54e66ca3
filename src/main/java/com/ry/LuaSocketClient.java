/*
 * Runs one TCP connection per integer id, each on its own thread, and reports connect, data and
 * close events to native onEvent on the GL thread. Incoming bytes are base64-encoded before
 * delivery, and send decodes base64 text before writing it, so the native side handles only
 * strings. The static sockets map ties ids to clients; send and close do nothing for an id that
 * has not been connected. While connected, the thread also writes four zero bytes as a heartbeat
 * at least 3000 ms apart.
 */
package com.ry;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("UseSparseArrays")
public class LuaSocketClient extends Thread{
	
	/**
	 * Event codes passed to onEvent as eventType.
	 */
	private static final int EVENT_CONNECT = 1;
	private static final int EVENT_DATA    = 2;
	private static final int EVENT_ERROR   = 3;
	private static final int EVENT_CLOSE   = 4;
	
	private int           _id;
	private String        _host;
	private int           _port;
	private Socket        _socket;
	private OutputStream  _out;
	private InputStream   _in;
	/**
	 * Starts at 0, so the first loop pass always sends a heartbeat.
	 */
	private long          heartPrev;
	
	/**
	 * Holds one client per id; connect replaces a client that has already started.
	 */
	private static HashMap<Integer , LuaSocketClient> sockets = new HashMap<Integer , LuaSocketClient>();
	private static int socketCount = 0;
	
	private LuaSocketClient(int id , String host , int port){
		_id   = id;
		_host = host;
		_port = port;
	}
	
	/**
	 * Closes any previous socket, names the thread with a running counter, and starts run.
	 */
	private void connect(){
		close();
		setName("Socket-Thread-" + (++socketCount));
		start();
	}
	
	@Override
	public void run() {
		// The thread connects once, then polls and sends heartbeats without sleeping, so a
		// close() ends it rather than connecting again. Any throwable closes the socket, reports
		// EVENT_CLOSE and ends the thread.
		try {
			connectImpl();
			while(true){
				bufferImpl();
				sendHeartbeat();
			}
		} catch (Throwable e){
			close();
			onClose();
		}
	}
	
	/**
	 * Synchronized with send so the four heartbeat bytes cannot land in the middle of a send's
	 * bytes.
	 */
	synchronized private void sendHeartbeat() throws IOException{
		long now = System.currentTimeMillis();
		if(now - heartPrev >= 3000){
			_out.write(new byte[4]);
			System.out.println("heart now");
			heartPrev = now;
		}
	}
	
	/**
	 * Reads only what is already buffered, so it does not block. Each chunk becomes one
	 * EVENT_DATA, with its byte count as dataLen.
	 */
	private void bufferImpl() throws Exception{
		while(_in.available() > 0){
			byte[] data = new byte[_in.available()];
			_in.read(data);
			String ret = Base64.encodeToString(data, Base64.DEFAULT);
			this.syncEvent(EVENT_DATA, _id, ret, data.length);
		}
	}
	
	/**
	 * The Socket constructor blocks until connected or throws, and that throw is handled in run.
	 * TCP_NODELAY sends small writes at once.
	 */
	private void connectImpl() throws UnknownHostException, IOException, InterruptedException{
		_socket = new Socket(_host,_port);
		_socket.setTcpNoDelay(true);
		_out = _socket.getOutputStream();
		_in  = _socket.getInputStream();
		syncEvent(EVENT_CONNECT,_id,"",0);
	}
	
	/**
	 * Data sent before the connection exists is dropped. A write failure reports EVENT_CLOSE.
	 */
	synchronized private void send(String data , int len){
		if(_out != null){
			byte[] sendData = Base64.decode(data, Base64.DEFAULT);
			try {
				_out.write(sendData);
				_out.flush();
			} catch (Throwable e) {
				this.onClose();
			}
		}
	}

	private void onClose(){
		syncEvent(EVENT_CLOSE,_id,"",0);
	}
	
	/**
	 * Nulling _socket makes repeated calls no-ops. Errors while closing are ignored.
	 */
	synchronized private void close(){
		if(_socket != null){
			try {
				if(_out != null)
					_out.close();
				if(_in != null)
					_in.close();
				_socket.close();
			} catch (Throwable e) {
				
			}
			_socket = null;
		}
	}
	/**
	 * Posts the event to the GL thread, so onEvent always runs there, whatever thread raised it.
	 */
	private void syncEvent(final int type , final int socketId , final String data , final int dataLen){
		Cocos2dxActivity cac = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		cac.runOnGLThread(new Runnable(){
			public void run() {
				onEvent(type, socketId, data, dataLen);
			}
		});
	}
	
	
	private native static void onEvent(int eventType , int socketId,String data,int dataLen);
	
	private static LuaSocketClient getClient(int id)
	{
		return sockets.containsKey(id) ? sockets.get(id) : null;
	}
	
	/**
	 * A client whose thread is still NEW is reused as is, with its stored host and port.
	 */
	public static void connect(int id , String host,int port){
		LuaSocketClient client = getClient(id);
		// A thread starts only once: a started client is closed and replaced.
		if(client == null || client.getState() != Thread.State.NEW){
			if(client != null)
				client.close();
			client = new LuaSocketClient(id, host, port);
			sockets.put(id, client);
		}
		client.connect();
	}
	
	public static void send(int id , String data,int len){
		LuaSocketClient client = getClient(id);
		if(client != null)
			client.send(data, len);
	}
	
	public static void close(int id){
		LuaSocketClient client = getClient(id);
		if(client != null)
			client.close();
	}
}
