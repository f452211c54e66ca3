package sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.ry.AppTest;
import com.ry.LuaExt;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.LuaEvents;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sdk.impl.GaoDeLocationSDK;
import sdk.impl.LiveSDK;
import sdk.impl.SDKLoader;
import sdk.impl.live.LivePopuView;
import sdk.impl.wx.WxPayOrderObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SDKManagerTest extends AppTest
{
	@Test
	public void liveSdkPlacesItsViewLogsInAndPublishes() throws Exception
	{
		loadSDK("LiveSDK");
		LiveSDK live = (LiveSDK) sdk(3);
		LivePopuView popu = (LivePopuView) field(live, "g_live");
		assertSame(activity.getContentView(), popu.getRoot().getParent());

		// The asserts read 10 as x and 50 as width, both as percentages of the screen width. On a
		// 480-pixel screen that gives x = round(480 * 0.1) = 48 and width = round(480 * 0.5) =
		// 240.
		LuaExt.callSDK(3, "[\"ui\",0,10,20,50,50]");
		idle();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popu.getRoot().getLayoutParams();
		int width = activity.getContentView().getRootView().getResources().getDisplayMetrics().widthPixels;
		assertEquals(Math.round(width * 0.5f), params.width);
		assertEquals(Math.round(width * 0.1f), popu.getRoot().getX(), 0.5f);

		// Before loginRoom no stream is published, so this startPush leaves publishingStreamID
		// null.
		LuaExt.callSDK(3, "[\"startPush\",true]");
		idle();
		ZegoLiveRoom zego = (ZegoLiveRoom) field(live, "g_zegoAV");
		assertNull(zego.publishingStreamID);

		LuaExt.callSDK(3, "[\"loginRoom\",\"room\",7]");
		idle();
		assertEquals("success", LuaEvents.data("LIVESDKLOGIN"));
		LuaExt.callSDK(3, "[\"startPush\",true]");
		idle();
		// The stream id joins the room and the number with a dash: "room" and 7 give room-7.
		assertEquals("room-7", zego.publishingStreamID);
		assertSame(popu.cv, zego.previewView);

		LuaExt.callSDK(3, "[\"startPlay\",\"other-8\",true]");
		LuaExt.callSDK(3, "[\"exitRoom\"]");
		idle();
		assertNull(zego.publishingStreamID);
		assertTrue(zego.playingStreams.isEmpty());
		assertNull(zego.roomID);
	}

	@Test
	public void unknownIdAndDataThatIsNoJsonArrayAreIgnored()
	{
		// Id 42 has no SDK, and id 0 gets text that is not JSON and then an empty array. None of
		// these raises or sends an event.
		LuaExt.callSDK(42, "[\"ui\",0,0,0,1,1]");
		LuaExt.callSDK(0, "not json");
		LuaExt.callSDK(0, "[]");
		idle();
		assertTrue(LuaEvents.events.isEmpty());
	}

	@Test
	public void amapLocationSendsPlaceOnlyWithoutError() throws Exception
	{
		loadSDK("GaoDeLocationSDK");
		GaoDeLocationSDK gaode = (GaoDeLocationSDK) sdk(2);
		LuaExt.startGPS();
		idle();
		assertTrue(await(() -> gaode.mLocationClient.isStarted())); // AMap starts on a thread of its own

		AMapLocation place = new AMapLocation("lbs");
		place.setLongitude(116.4);
		place.setLatitude(39.9);
		place.setCountry("CN");
		place.setProvince("BJ");
		place.setCity("Beijing");
		place.setDistrict("Dongcheng");
		place.setStreet("Main");
		place.setAddress("1");
		gaode.onLocationChanged(place);
		idle();
		// Coordinates print with six decimals, longitude first, and the place fields join with
		// dashes from country down to address.
		assertEquals("116.400000,39.900000,CN-BJ-Beijing-Dongcheng-Main-1", LuaEvents.data("EVENT_GPS"));

		LuaEvents.events.clear();
		place.setErrorCode(12);
		gaode.onLocationChanged(place);
		idle();
		assertNull(LuaEvents.data("EVENT_GPS"));
	}

	@Test
	public void jumpOffersBaiduAndAmapNavigation() throws Exception
	{
		loadSDK("GaoDeLocationSDK");
		LuaExt.callSDK(2, "[\"jump\",116.4,39.9]");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent baidu = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// The call gives longitude then latitude, and Baidu's marker puts latitude first. The
		// trailing 2s show the values pass through float: 39.9f printed to six decimals is
		// 39.900002.
		assertTrue(baidu.getDataString().startsWith("bdapp://map/marker?location=39.900002,116.400002"));

		LuaExt.callSDK(2, "[\"jump\",116.4,39.9]");
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent amap = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, amap.getAction());
		assertTrue(amap.getDataString().contains("lat=39.900002&lon=116.400002"));
	}

	@Test
	public void loadedLibrariesAreSearchedForClasses() throws Exception
	{
		SDKLoader loader = (SDKLoader) sdk(0);
		// With no library loaded the lookup gives null, even for a class the app itself contains.
		assertNull(loader.getLibraryClass("sdk.impl.LiveSDK"));
		File dex = new File(activity.getCacheDir(), "lib.dex");
		new FileOutputStream(dex).close();
		LuaExt.loadDynamicLibrary(dex.getPath());
		idle();
		assertSame(LiveSDK.class, loader.getLibraryClass("sdk.impl.LiveSDK"));
	}

	@Test
	public void reflectionHelpersCallCreateSetAndRead() throws Exception
	{
		SDKLoader loader = (SDKLoader) sdk(0);
		WxPayOrderObject order = (WxPayOrderObject) loader.ins(WxPayOrderObject.class);
		loader.setField(order, "msg", "OK");
		assertEquals("OK", loader.getField(order, "msg"));
		// Despite their names, callVoid and callStaticVoid return the method's result:
		// "12".substring(1) is "2" and String.valueOf(7) is "7".
		assertEquals("2", loader.callVoid("12", "substring", 1));
		assertEquals("7", loader.callStaticVoid(String.class, "valueOf", 7));
		assertEquals(LuaExt.EVENT_GPS, loader.getField(LuaExt.class, "EVENT_GPS"));
		assertNull(loader.ins(Runnable.class));
	}
}
