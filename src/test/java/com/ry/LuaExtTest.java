/*
 * Exercises LuaExt's device features in the running test activity: date picking, popup inputs,
 * picture and camera selection, contacts, location, vibration, URLs, the device token, the back
 * key, ping and voice recording. Each test triggers a Java entry point and answers whatever the
 * framework asks through shadows or the Device provider. It then checks the event Lua would
 * receive, read back by event name from LuaEvents.
 */
package com.ry;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.DatePicker;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.LuaEvents;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LuaExtTest extends AppTest
{
	@Test
	public void dateEditorSendsThePickedDateOnConfirmAndNothingOnCancel()
	{
		LuaExt.showDateEditor();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class, null);
		// Months are zero-based, so month 0 is January and the expected string is 2026-01-05.
		picker.updateDate(2026, 0, 5);
		// Cancel is pressed first to show that it closes the dialog without sending a date.
		find(dialog.getWindow().getDecorView(), Button.class, "取消").performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(LuaEvents.data("EVENT_GETDATE"));

		// A new editor is needed because the first one was closed.
		LuaExt.showDateEditor();
		idle();
		dialog = ShadowDialog.getLatestDialog();
		picker = find(dialog.getWindow().getDecorView(), DatePicker.class, null);
		picker.updateDate(2026, 0, 5);
		find(dialog.getWindow().getDecorView(), Button.class, "确定").performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("2026-01-05", LuaEvents.data("EVENT_GETDATE"));
	}

	@Test
	public void popuViewInputsAndVideoPlayerLayer()
	{
		android.widget.RelativeLayout root = new android.widget.RelativeLayout(activity);
		android.widget.EditText input = ui.PopuView.createInput(root, activity, "pass", 0, 0, 100, 40, true);
		// Forty characters are typed but only thirty are kept, so the input caps its length at 30.
		input.setText("0123456789012345678901234567890123456789");
		assertEquals(30, input.getText().length());
		// The last argument chooses password masking: true here, false for the auto-complete
		// input.
		assertTrue(input.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		android.widget.AutoCompleteTextView auto = ui.PopuView.createAutoInput(root, activity, "name", 0, 0, 100, 40, false);
		assertFalse(auto.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		// Both helpers add the view they create to the given parent.
		assertEquals(2, root.getChildCount());

		ui.VideoPlayer player = new ui.VideoPlayer(activity);
		activity.getContentView().addView(player);
		// setVisible(false) maps to GONE, so the player also gives up its layout space.
		player.setVisible(false);
		assertEquals(android.view.View.GONE, player.getVisibility());
		player.setVisible(true);
		assertEquals(android.view.View.VISIBLE, player.getVisibility());
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(android.view.View view, Class<T> type, String text)
	{
		// Searches depth-first and returns the first match; a text filter casts to Button, so it
		// must only be given with Button as the type.
		if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString())))
			return (T) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static File picture(File file) throws Exception
	{
		// A 40 by 30 single-colour JPEG at quality 90 gives the picker and camera tests a real
		// image file.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void picturePickedSendsItAsBase64JpegAndWritesTheFiles() throws Exception
	{
		LuaExt.openPictures();
		// peek leaves the started intent in place, so it can be read twice and then reused for the
		// result.
		Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertEquals(0, shadowOf(activity).peekNextStartedActivityForResult().requestCode);

		// A cancelled pick reaches AppActivity with a code other than OK, so no image event is
		// sent.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(LuaEvents.data("EVENT_SELECTIMAGE"));

		LuaExt.openPictures();
		File file = picture(new File(activity.getCacheDir(), "pick.jpg"));
		// An OK result carrying a file URI drives AppActivity's request-code-0 branch into
		// LuaExt.imageInput.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
		String pic = LuaEvents.data("EVENT_SELECTIMAGE");
		assertNotNull(pic);
		String path = Cocos2dxHelper.getCocos2dxWritablePath() + "/";
		// The picked file is copied unchanged, the event's Base64 decodes to the bytes of
		// _input_image_.jpg, and the .log file holds the Base64 text itself.
		assertEquals(file.length(), new File(path + "local_select.jpg").length());
		assertArrayEquals(android.util.Base64.decode(pic, 0),
				java.nio.file.Files.readAllBytes(new File(path + "_input_image_.jpg").toPath()));
		assertEquals(pic, new String(java.nio.file.Files.readAllBytes(new File(path + "_input_image_.log").toPath())));
	}

	@Test
	public void cameraPhotoIsSentAndNoSdCardToasts() throws Exception
	{
		// With storage removed, openCamare only shows a toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LuaExt.openCamare();
		assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device's media store, which the framework asks to scan the camera's file.
		Robolectric.buildContentProvider(Device.class).create(MediaStore.AUTHORITY);
		LuaExt.openCamare();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.getAction());
		assertEquals(1, started.requestCode);
		// The camera would write to EXTRA_OUTPUT; the test writes the picture there itself.
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()));
		// The result carries no data, and request code 1 makes AppActivity call cameraInput, so
		// the image event depends on the file written above.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		assertNotNull(LuaEvents.data("EVENT_SELECTIMAGE"));
	}

	@Test
	public void restartStartsTheLaunchActivityWithClearTop()
	{
		LuaExt.restartApp();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
		// CLEAR_TOP makes the restart reuse the existing activity, clearing whatever sits above it
		// instead of stacking another copy.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** The device's data: two contacts, A with a phone number and B'\ without; a media store. */
	public static class Device extends ContentProvider
	{
		/**
		 * The last phone cursor handed out, kept so a test can check that it was closed.
		 */
		static Cursor phones;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				contacts.addRow(new Object[]{1, "A", 1});
				contacts.addRow(new Object[]{2, "B'\\", 0});
				return contacts;
			}
			// Any other query gets an empty phone cursor, so only contact 1 with this exact
			// selection has a number.
			MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
					&& selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 1"))
				phones.addRow(new Object[]{"123-45 6"});
			return Device.phones = phones;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle scanned = new Bundle();
			// Answers the media store's scan call with a file URI built from its argument.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return scanned;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactsAreSentAsALuaTable()
	{
		// Registers Device under the contacts authority so LuaExt's queries reach it.
		Robolectric.buildContentProvider(Device.class).create(ContactsContract.AUTHORITY);
		LuaExt.requestContacts();
		// In the expected Lua table, phone 123-45 6 loses its dash and space to become 123456. B's
		// quote and backslash are escaped, B has no p field, and every entry ends with a comma.
		assertEquals("{{n='A',p='123456'},{n='B\\'\\\\',},}", LuaEvents.data("EVENT_CONTACTS"));
		// The phone cursor must be closed after use.
		assertTrue(Device.phones.isClosed());
	}

	@Test
	public void gpsSendsTheLastFixAndUpdatesAndAsksWhenBothProvidersAreOff()
	{
		LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		LuaExt.getGPS();
		idle();
		// With both providers off, a dialog is shown and no position is sent.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(LuaEvents.data("EVENT_GPS"));

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.4);
		fix.setLatitude(39.9);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		LuaExt.getGPS();
		idle();
		// Longitude comes first, then latitude, each with six decimals: 116.4 becomes 116.400000.
		assertEquals("116.400000,39.900000", LuaEvents.data("EVENT_GPS"));
		LuaExt.getGPS(); // a second call leaves one listener
		idle();

		Location moved = new Location(LocationManager.NETWORK_PROVIDER);
		moved.setLongitude(121.5);
		moved.setLatitude(31.2);
		shadowOf(lm).simulateLocation(moved);
		idle();
		assertEquals("121.500000,31.200000", LuaEvents.data("EVENT_GPS"));
		// Had the second getGPS added another listener, the moved position would appear twice.
		assertEquals(1, LuaEvents.events.stream().filter(e -> e[1].startsWith("121.5")).count());
	}

	@Test
	public void vibratesOnlyForZd()
	{
		Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		LuaExt.deviceAction("other");
		assertFalse(shadowOf(vibrator).isVibrating());
		LuaExt.deviceAction("zd");
		// Pattern entries alternate wait and vibrate times in milliseconds, starting with a 100 ms
		// wait.
		assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void openUrlViewsIt()
	{
		LuaExt.openURL("http://127.0.0.1/page");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/page", intent.getDataString());
	}

	@Test
	public void deviceTokenIsSentOnlyOnceSet()
	{
		// DEVICE_TOKEN is static, so it is set explicitly rather than left as earlier tests set
		// it.
		LuaExt.DEVICE_TOKEN = null;
		LuaExt.getDeviceToken();
		assertNull(LuaEvents.data("EVENT_DEVICETOKEN"));
		LuaExt.DEVICE_TOKEN = "token-1";
		LuaExt.getDeviceToken();
		assertEquals("token-1", LuaEvents.data("EVENT_DEVICETOKEN"));
	}

	@Test
	public void backKeyReachesLuaAndKeepsTheActivity()
	{
		// Both down and up are sent, since the back key acts on its release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("", LuaEvents.data("onBackKeyPressed"));
		// The activity is not finishing, because AppActivity's onBackPressed skips super.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pingSendsItsOutputOrNoNetwork() throws Exception
	{
		// The host machine's real ping runs; the address carries a line break and trailing text,
		// yet a working five-packet ping is expected.
		LuaExt.ping("127.0.0.1\nignored");
		assertTrue(await("SYSTEM_INFO").contains("5 packets transmitted"));
		// The .invalid name cannot resolve, so ping fails and the host comes back under
		// NO_NETWORK.
		LuaExt.ping("no-such-host.invalid");
		assertEquals("no-such-host.invalid", await("NO_NETWORK"));
	}

	@Test
	public void voiceRecordsStopsAndPlaysTheFile() throws Exception
	{
		// Stopping before any recording sends nothing.
		LuaExt.recorderStopAudio();
		idle();
		assertNull(LuaEvents.data("RECORDER_SUCCESS"));

		LuaExt.recorderAudio();
		idle();
		// A throwaway instance lets the reflection helper read LuaExt's recorder field.
		MediaRecorder recorder = (MediaRecorder) field(new LuaExt(0, null), "recorder");
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		LuaExt.recorderStopAudio();
		idle();
		String path = LuaEvents.data("RECORDER_SUCCESS");
		// The recording goes to _input_audio_.amr under the writable path, and that path is the
		// event's data.
		assertEquals(Cocos2dxHelper.getCocos2dxWritablePath() + "/_input_audio_.amr", path);
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

		// The host's recorder writes nothing: the file stands in for what a device records.
		new FileOutputStream(path).close();
		org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(path);
		// Registering a 1000 ms duration for the path lets the shadow player prepare and start it.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(source, new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		final org.robolectric.shadows.ShadowMediaPlayer[] played = new org.robolectric.shadows.ShadowMediaPlayer[1];
		// The create listener captures the shadow of the player that recorderPlay makes.
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
		LuaExt.recorderPlay();
		idle();
		assertEquals(source, played[0].getDataSource());
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, played[0].getState());
	}
}
