/*
 * Exposes Android device features to a Cocos2d-x game through public static entry points, and
 * reports their results to native code as named events with string data. Work that touches views,
 * activities, the recorder or location registration is posted to the UI thread. Results go back
 * either straight through onLuaEvent on the calling thread, or as instances of this class that
 * carry an event type and a string and run on the UI or GL thread. Static fields hold state across
 * calls: cameraFile links openCamare to cameraInput, recorder and recorderFile link the three
 * recorder methods, and locationListener is shared by every getGPS call. Payment, sharing, login
 * and several other requests are only forwarded to SDKManager.
 */
package com.ry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import sdk.SDKManager;

import ui.DateEditor;

/**
 * Each instance is a one-shot message: it holds an event type and its string until run executes it
 * on whichever thread it was posted to.
 */
public class LuaExt implements Runnable
{
	public static final int ONBACKKEY_PRESSED  = 1;
	public static final int ONIMAGE_INPUTED    = 2;
	public static final int ONSHARED_SUCCESS   = 3;
	public static final int RECORDER_SUCCESS   = 4;
	public static final int SYSTEM_INFO        = 5;
	public static final int NO_NETWORK         = 6;
	public static final int WEIXIN_CODE        = 7;
	public static final int EVENT_GPS          = 8;
	public static final int EVENT_GETDATE      = 9;
	public static final int LIVESDKLOGIN       = 10;
	
	/**
	 * getDeviceToken reports this value only while it is non-null.
	 */
	public static String DEVICE_TOKEN;
	
	private int type;
	private String data;
	public LuaExt (int type,String data){
		this.type = type;
		this.data = data;
	}
	
	@Override
	public void run() {
		// Maps the event type to the event name handed to onLuaEvent. A type with no case does
		// nothing, and the back-key case ignores data.
		switch (type) {
			case ONBACKKEY_PRESSED: onBackKeyPressed();                  break;
			case ONIMAGE_INPUTED:   onLuaEvent("EVENT_SELECTIMAGE",data);break;
			case ONSHARED_SUCCESS:  onLuaEvent("EVENT_SHAREDSUCCESS",data);break;
			case RECORDER_SUCCESS:  onLuaEvent("RECORDER_SUCCESS",data);break;
			case SYSTEM_INFO:       onLuaEvent("SYSTEM_INFO",data);      break;
			case NO_NETWORK:        onLuaEvent("NO_NETWORK",data);       break;
			case WEIXIN_CODE:       onLuaEvent("WEIXIN_CODE",data);      break;
			case EVENT_GPS:         onLuaEvent("EVENT_GPS",data);        break;
			case EVENT_GETDATE:     onLuaEvent("EVENT_GETDATE",data);    break; 
			case LIVESDKLOGIN:	    onLuaEvent("LIVESDKLOGIN",data);     break;
		}
    }
	
	/**
	 * Both are implemented natively, and they are the only way this class hands results to the
	 * engine.
	 */
	public static native void onBackKeyPressed();	
	public static native void onLuaEvent(String msg,String data);
	
	
	/**
	 * Masks off sign extension so a byte reads as 0..255; for example (byte)0xF0, which is -16,
	 * becomes 240. Without the mask, shifts would give negative table indices.
	 */
	private static short toUnsigned(byte value)
    {
      return (short)(value & 0xFF);
    }
	
	private static final char base64_pad = '=';
	
	private static final char base64_table[] = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
		'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
		'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
		'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
		'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
		'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
		'w', 'x', 'y', 'z', '0', '1', '2', '3',
		'4', '5', '6', '7', '8', '9', '+', '/', 
     };
		
	/**
	 * Builds base64 text by hand: each pass of the loop packs three bytes (24 bits) into four
	 * 6-bit indices into base64_table.
	 */
	private static String base64Encode(byte[] data) {
		char[] result = null;
		int current = 0;
		int length = data.length;
		// (length + 2) / 3 groups times 4 characters would overflow an int from 2^30 groups
		// upward, so in that case result stays null and the method returns null.
		if (length + 2 < 0 || (length + 2) / 3 >= 1073741824)
			;
		else {
			result = new char[(length + 2) / 3 * 4];
			int i = 0;
			while (length > 2) {
				result[i++] = base64_table[toUnsigned(data[current + 0]) >> 2];
				result[i++] = base64_table[((toUnsigned(data[current + 0]) & 0x03) << 4)
						+ (toUnsigned(data[current + 1]) >> 4)];
				result[i++] = base64_table[((toUnsigned(data[current + 1]) & 0x0f) << 2)
						+ (toUnsigned(data[current + 2]) >> 6)];
				result[i++] = base64_table[toUnsigned(data[current + 2]) & 0x3f];
				current += 3;
				length -= 3;
			}

			// One leftover byte yields two characters plus two pads, and two leftover bytes yield
			// three characters plus one pad, so the output length is always a multiple of four.
			// For example, 4 input bytes give 8 characters ending in "==".
			if (length != 0) {
				result[i++] = base64_table[toUnsigned(data[current + 0]) >> 2];
				if (length > 1) {
					result[i++] = base64_table[((toUnsigned(data[current + 0]) & 0x03) << 4)
							+ (toUnsigned(data[current + 1]) >> 4)];
					result[i++] = base64_table[(toUnsigned(data[current + 1]) & 0x0f) << 2];
					result[i++] = base64_pad;
				} else {
					result[i++] = base64_table[(toUnsigned(data[current + 0]) & 0x03) << 4];
					result[i++] = base64_pad;
					result[i++] = base64_pad;
				}
			}
		}
		return result == null ? null : new String(result);
	}
	
	/**
	 * Copies the stream to local_select.jpg in the engine's writable directory, decodes it
	 * downsampled, and recompresses it as JPEG quality 50. It saves that as _input_image_.jpg and
	 * its single-line base64 as _input_image_.log, then posts EVENT_SELECTIMAGE with the base64
	 * text to the UI thread. Any throwable is printed and no event is sent.
	 */
	public static void imageInput(InputStream in) 
	{
		try 
		{
			String path = Cocos2dxHelper.getCocos2dxWritablePath();
			if(!path.endsWith("/"))
				path +="/";
			File file = new File(path + "local_select.jpg");
			
			FileOutputStream outfile = new FileOutputStream(file);
	        byte buff[]=new byte[1024];
	        int len;
	        while(in.available()>0)
	        {
	            len=in.read(buff);
	            outfile.write(buff,0,len);
	        }
	        outfile.close();
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // This first decode only fills outWidth and outHeight, without allocating pixels, so
	        // the sample size can be chosen before the real decode.
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	        // No minimum side length and a cap of 1048576 pixels. A 4000x3000 photo gets sample
	        // size 4 and decodes at 1000x750.
	        opts.inSampleSize = computeSampleSize(opts, -1, 1024*1024);
	        opts.inJustDecodeBounds = false;
	        
	        Bitmap btp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			btp.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			btp.recycle();
			byte[] jpg = out.toByteArray();
			
			outfile = new FileOutputStream(new File(path + "_input_image_.jpg"));
			outfile.write(jpg);
			outfile.close();
			
			//获取压缩过的数据
			String pic = Base64.encodeToString(jpg, Base64.DEFAULT);
			//close
			out.close();
			out = null;
			
			//处理转义字符
			while (pic.indexOf('\n') != -1) {
				pic = pic.replace("\n", ""); 
			}
			System.out.println(pic.length()); 
			System.out.println(pic);
			//保存
			outfile = new FileOutputStream(new File(path + "_input_image_.log"));
			// The same line-break-free string that is sent as event data is also kept on disk,
			// next to the compressed JPEG.
			outfile.write(pic.getBytes());
			outfile.close();
			
			//返回
			Activity ac = (Activity) Cocos2dxActivity.getContext();
			// The event is posted to the UI thread rather than sent from here. Any failure earlier
			// in the method jumps to the catch below, so that case sends nothing.
			ac.runOnUiThread(new LuaExt(ONIMAGE_INPUTED,pic));
			
		
	    }
	    catch(Throwable e)
	    {
	          e.printStackTrace();
	    }
	}
	
	/**
	 * Rounds the estimate up to a power of two while it is at most 8, and to a multiple of 8 above
	 * that. For example, 3 becomes 4 and 10 becomes 16.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) 
	{
		int initialSize = computeInitialSampleSize(options, minSideLength,maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that keeps w*h/factor² within maxNumOfPixels. For
	 * 4000x3000 with a cap of 1048576, that is ceil(sqrt(11.44)) = 4. upperBound is 128 when
	 * minSideLength is -1, so it does not bind.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With both limits off, no downsampling is asked for. Otherwise the bound belonging to the
		// given limit wins, and the pixel limit wins when only it is set.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * Sends synchronously on the caller's thread. While the token is null, the call does nothing.
	 */
	public static void getDeviceToken()
	{
		if(LuaExt.DEVICE_TOKEN != null)
			onLuaEvent("EVENT_DEVICETOKEN",LuaExt.DEVICE_TOKEN);
	}
	
	/**
	 * The dialog is created and shown on the UI thread, as view code must run there.
	 */
	public static void showDateEditor()
	{
		final Activity ac = (Activity)Cocos2dxActivity.getContext();
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				DateEditor de = new DateEditor(ac);
				de.show();
			}
		});
	}
	
	/**
	 * Forwards to SDKManager as a "share" call with name, text, imagepath, imageurl and url, in
	 * that order.
	 */
	public static void shareSDK(final String name,final String text,String urlpic,final String imagepath,final String imageurl,final String url)
	{
		SDKManager.getInstance().callSDK(1, "share", name, text,imagepath,imageurl,url);
	}

	/**
	 * Set by openCamare to the capture target and read by cameraInput, so cameraInput acts only
	 * after openCamare has run and the file exists.
	 */
	private static File cameraFile;
	/**
	 * Runs imageInput on the caller's thread. imageInput catches its own errors, so only opening
	 * or closing the file can reach these catches.
	 */
	public static void cameraInput() 
	{
		if(cameraFile != null && cameraFile.exists())
		{
			try {
				InputStream in = new FileInputStream(cameraFile);
				imageInput(in);
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restarts by launching the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP from the
	 * current activity.
	 */
	public static void restartApp()
	{
		Activity ac = (Activity)Cocos2dxActivity.getContext();
		Intent intent = ac.getPackageManager().getLaunchIntentForPackage(ac.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ac.startActivity(intent);
	}

	/**
	 * Builds a Lua-table-like string with one entry per contact and a trailing comma after each,
	 * then sends it synchronously as EVENT_CONTACTS. For example, a contact Ann O'Neil with 555-12
	 * 34 gives {{n='Ann O\'Neil',p='5551234'},}. With no contacts the result is {}.
	 */
	public static void requestContacts()
	{
		ContentResolver resolver = Cocos2dxActivity.getContext().getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (cursor.moveToFirst()) 
		{    
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);    
			int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);    
			do 
			{        
				// Get the field values        
				String contactId = cursor.getString(idColumn);        
				String displayName = cursor.getString(displayNameColumn);  
				// Backslashes are doubled before quotes are escaped, so the backslash added before
				// a quote is not doubled again. String.valueOf turns a missing name into "null".
				sb.append("{n='"+String.valueOf(displayName).replace("\\", "\\\\").replace("'", "\\'")+"',");
				int phoneCount =cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if(phoneCount > 0)
				{
					// Queries the phone rows of this contact, but only the first row's number is
					// used. Spaces and dashes are stripped from it, and a contact with no phone
					// has no p field.
					Cursor phones =Cocos2dxActivity.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = " +contactId,null,null);//查找联系人的电话
					if (phones.moveToFirst())
					{
						String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneNumber=phoneNumber.replaceAll(" ", "");
						phoneNumber=phoneNumber.replaceAll("-", "");
						sb.append("p='"+phoneNumber+"'");
					}        					
					phones.close();
				}
				sb.append("},");
			} while (cursor.moveToNext());
		}
		cursor.close();
		sb.append("}");
		onLuaEvent("EVENT_CONTACTS",sb.toString());
	}
	
	/**
	 * Starts the camera app with a temp.jpg on external storage as output, and remembers that file
	 * in cameraFile. It uses request code 1, while openPictures uses 0. When storage is not
	 * mounted, a toast asks the user to insert an SD card.
	 */
	public static void openCamare()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
	    {
	    	Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	    	File file = new File(Environment.getExternalStorageDirectory()+"/", "temp" + ".jpg");
	    	// Removing an older temp.jpg first means cameraInput's exists() check can only pass
	    	// for a photo written after this call.
	    	if(file.exists())
	    		file.delete();
	    	getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	    	cameraFile = file;
	        Activity	ac = (Activity)Cocos2dxActivity.getContext();
			ac.startActivityForResult(getImageByCamera, 1); // startActivityForResult
	    }
	    else 
	    {
	        Toast.makeText(Cocos2dxActivity.getContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Shared by recorderAudio, recorderStopAudio and recorderPlay. recorderFile stays set after
	 * stopping, so recorderPlay can replay the last recording.
	 */
	private static MediaRecorder recorder;
	private static String recorderFile;
	/**
	 * On the UI thread, records from the microphone as AMR-NB into _input_audio_.amr.
	 * MediaRecorder requires this order: source, output format, encoder, output file, prepare,
	 * start. Failures are printed and leave no event.
	 */
	public static void recorderAudio()
	{
		Activity ac = (Activity)Cocos2dxActivity.getContext();
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					String path = Cocos2dxHelper.getCocos2dxWritablePath();
					if(!path.endsWith("/"))
						path +="/";
					recorderFile = path + "_input_audio_.amr";
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(recorderFile);
					recorder.prepare();
					recorder.start();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Plays the last recording on the UI thread when its file exists. Each call creates a new
	 * MediaPlayer.
	 */
	public static void recorderPlay()
	{
		Activity ac = (Activity)Cocos2dxActivity.getContext();
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(recorderFile != null && new File(recorderFile).exists())
				{
					try {
						MediaPlayer player = new MediaPlayer();
						player.setDataSource(recorderFile);
						player.prepare();
						player.start();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Stops, releases and clears recorder on the UI thread, then posts RECORDER_SUCCESS with the
	 * file path to the GL thread. With no active recorder, it does nothing.
	 */
	public static void recorderStopAudio()
	{
		Activity ac = (Activity)Cocos2dxActivity.getContext();
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(recorder != null)
				{
					try {
						// stop can throw, for instance when almost nothing was recorded. The
						// recorder is still released and the event still sent.
						recorder.stop();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					recorder.release();
					recorder = null;
					Cocos2dxActivity cac = (Cocos2dxActivity)Cocos2dxActivity.getContext();
					cac.runOnGLThread(new LuaExt(RECORDER_SUCCESS, recorderFile));
				}
			}
		});
	}
	

	/**
	 * Opens the system picker for any image type, using request code 0.
	 */
	public static void openPictures()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		Activity	ac = (Activity)Cocos2dxActivity.getContext();
		ac.startActivityForResult(intent, 0);// startActivityForResult
	}
	
	
	/**
	 * Does nothing when any argument is null or payType is neither "wx" nor "zfb". Those two
	 * values select the "pay" or "payZFB" SDKManager call with the same four arguments.
	 */
	public static void payCenter(String name,String des ,String price,String order,String payType)
	{
		if(payType == null || name == null || des == null || price == null || order == null )
			return;
		if(payType.equals("wx"))
		{
			SDKManager.getInstance().callSDK(1, "pay", name, des,price,order);
		}
		else if(payType.equals("zfb"))
		{
			SDKManager.getInstance().callSDK(1, "payZFB", name, des,price,order);
		}
	}

	/**
	 * When neither the GPS nor the network provider is enabled, it shows a dialog on the UI thread
	 * and reports nothing. Otherwise it registers locationListener with each enabled provider, at
	 * 1000 ms and 1 m, on the UI thread. It also sends the last known position synchronously
	 * through onLuaEvent, while later updates arrive through the listener on the GL thread.
	 */
	public static void getGPS()
	{		
		final Activity ac = (Activity)Cocos2dxActivity.getContext();
		
		LocationManager locationManager = (LocationManager) ac.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);// 判断GPS模块是否开启
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (gps == false && network == false) 
		{
			ac.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle("提示").setMessage("无法获取GPS权限，请先打开GPS设定").show();
				}
			});
		}
		else
		{
			// One listener serves every call: registering it again replaces its earlier request.
			if (locationListener == null) locationListener = new LocationListener()
			{
				public void onStatusChanged(String provider, int status, Bundle extras){}
				public void onProviderEnabled(String provider) {}
				public void onProviderDisabled(String provider) {}

				public void onLocationChanged(final Location location) {
					if (location != null) 
					{
						Cocos2dxActivity cac = (Cocos2dxActivity)Cocos2dxActivity.getContext();
						cac.runOnGLThread(new LuaExt(EVENT_GPS, convertGPS(location.getLongitude(), location.getLatitude())));
					}
				}
			};

			if(gps && network )
			{
				ac.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						LocationManager locationManager =(LocationManager) ac.getSystemService(Context.LOCATION_SERVICE);
						// Registration runs on the UI thread because requestLocationUpdates
						// without a Looper argument needs a thread that has one.
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, 	locationListener);
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,locationListener);
						}
				});
				
				// With both providers on, only one immediate event is sent: the GPS fix if any,
				// else the network fix. If neither has a fix, only listener updates follow.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					onLuaEvent("EVENT_GPS", convertGPS(location.getLongitude(), location.getLatitude()));
				} else {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						onLuaEvent("EVENT_GPS", convertGPS(location.getLongitude(), location.getLatitude()));
					}
				}
			
			}
			else
			{
				// With just one provider on, exactly one of these two blocks registers and
				// reports.
				if (gps) {
					ac.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							LocationManager locationManager =(LocationManager) ac.getSystemService(Context.LOCATION_SERVICE);
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,locationListener);
							}
					});
					
					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null)
					{
						onLuaEvent("EVENT_GPS", convertGPS(location.getLongitude(), location.getLatitude()));
					}
				}
				if (network) {
					ac.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							LocationManager locationManager =(LocationManager) ac.getSystemService(Context.LOCATION_SERVICE);
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, 	locationListener);
							}
					});
					
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						onLuaEvent("EVENT_GPS", convertGPS(location.getLongitude(), location.getLatitude()));
					}
				}
			}
		}
	}

	/**
	 * Null until the first getGPS call that finds a provider enabled. It is reused by every later
	 * call.
	 */
	private static LocationListener locationListener;

	/**
	 * Formats longitude first, then latitude, each with six decimals: 116.4 and 39.9 become
	 * "116.400000,39.900000".
	 */
	@SuppressLint("DefaultLocale")
	private static String convertGPS(double longitude, double latitude) {
		return String.format("%f,%f", longitude, latitude);
	}
	
	/**
	 * Forwards a "login" call to SDKManager with first argument 1, the same one used by share and
	 * pay.
	 */
	public static void loginWeixin()
	{
		SDKManager.getInstance().callSDK(1, "login");
	}
	
	/**
	 * Only the text before the first newline is passed on, with 5 as the second argument. An input
	 * without a newline is passed whole.
	 */
	public static void ping(String hosts)
	{
		PingTools.pingImpl(hosts.split("\n")[0], 5);
	}
	
	/**
	 * Only the action "zd" does anything. It plays the pattern below once.
	 */
	public static void deviceAction(String action)
	{
		if(action.equals("zd"))
		{
			Activity	ac = (Activity)Cocos2dxActivity.getContext();
			Vibrator vibrator = (Vibrator)ac.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = {100, 400, 100, 400};
			// The pattern alternates off and on times in ms: wait 100, vibrate 400, wait 100,
			// vibrate 400. A repeat index of -1 means no repeat.
			vibrator.vibrate(pattern, -1);
		}
	}
	
	/**
	 * Forwarded to SDKManager with first argument 2, as in stopGPS.
	 */
	public static void startGPS()
	{
		SDKManager.getInstance().callSDK(2, "startGPS");
	}
	
	public static void stopGPS()
	{
		SDKManager.getInstance().callSDK(2, "stopGPS");
	}
	
	/**
	 * Forwarded to SDKManager as a "load" call with first argument 0 and the path.
	 */
	public static void loadDynamicLibrary(String filePath)
	{
		SDKManager.getInstance().callSDK(0, "load", filePath);
	}
	
	/**
	 * Opens the parsed URI with ACTION_VIEW from the UI thread.
	 */
	public static void openURL(final String filePath)
	{
		final Activity	ac = (Activity)Cocos2dxActivity.getContext();
		ac.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Uri uri = Uri.parse(filePath); 
				Intent it = new Intent(Intent.ACTION_VIEW,uri); 
				ac.startActivity(it);
			}
		});
	}
	
	/**
	 * Passes the type and data to SDKManager.luaCallSDK unchanged.
	 */
	public static void callSDK(int type,String data)
	{
		SDKManager.getInstance().luaCallSDK(type, data);
	}

}
