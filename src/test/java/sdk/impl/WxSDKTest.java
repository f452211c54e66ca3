package sdk.impl;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ry.AppTest;
import com.ry.LuaExt;
import com.ry.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.cocos2dx.lib.LuaEvents;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sdk.impl.wx.WxPayOrderObject;
import sdk.impl.wx.WxPayParser;

import static org.junit.Assert.*;

public class WxSDKTest extends AppTest
{
	/**
	 * A unified-order reply in which return_code is wrapped in CDATA while return_msg is not, and
	 * mch_id appears twice. The tests below show the parser reads both forms and keeps the first
	 * mch_id.
	 */
	private static final String SUCCESS = "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg>OK</return_msg>"
			+ "<mch_id>1900000109</mch_id><nonce_str>5K8264ILTKCH16CQ</nonce_str><result_code>SUCCESS</result_code>"
			+ "<prepay_id>wx201410272009395522657a690389285100</prepay_id><mch_id>other</mch_id></xml>";

	private WXAPIFactory.StandIn wechat;

	@Before
	public void loadWx() throws Exception
	{
		loadSDK("WxSDK");
		wechat = (WXAPIFactory.StandIn) field(sdk(1), "api");
		assertTrue(wechat.registered);
	}

	@Test
	public void parserReadsTheReplyAndRefusesBrokenXml()
	{
		WxPayOrderObject order = WxPayParser.parse(SUCCESS);
		assertTrue(order.isSuccess);
		assertEquals("OK", order.msg);
		assertEquals("1900000109", order.mchid);
		assertEquals("5K8264ILTKCH16CQ", order.nonce_str);
		assertEquals("SUCCESS", order.resultcode);
		assertEquals("wx201410272009395522657a690389285100", order.prepayid);
		assertFalse(WxPayParser.parse("<xml><return_code>FAIL</return_code></xml>").isSuccess);
		assertNull(WxPayParser.parse("<xml><return_code>"));
	}

	@Test
	public void wxPayOnASuccessReplySendsASignedPayReq() throws Exception
	{
		LuaExt.payCenter("gold", "100 gold", "1", SUCCESS, "wx");
		idle();
		PayReq req = (PayReq) wechat.lastReq;
		assertEquals(WxSDK.APP_ID, req.appId);
		assertEquals("1900000109", req.partnerId);
		assertEquals("wx201410272009395522657a690389285100", req.prepayId);
		assertEquals("5K8264ILTKCH16CQ", req.nonceStr);
		assertEquals("Sign=WXPay", req.packageValue);
		// timeStamp is in whole seconds and must be within a minute of now.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(req.timeStamp), 60);
		// The sign is the MD5 of the fields in alphabetical key order, each written as key=value
		// and joined by &, with a key= pair appended last. %032X prints it as 32 uppercase hex
		// digits, keeping leading zeros.
		String signed = "appid=" + WxSDK.APP_ID + "&noncestr=5K8264ILTKCH16CQ&package=Sign=WXPay&partnerid=1900000109"
				+ "&prepayid=wx201410272009395522657a690389285100&timestamp=" + req.timeStamp
				+ "&key=00000000000000000000000000000000";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("utf-8"));
		assertEquals(String.format("%032X", new BigInteger(1, md5)), req.sign);
	}

	@Test
	public void wxPayOnAFailedReplyOnlyToasts()
	{
		LuaExt.payCenter("gold", "100 gold", "1", "<xml><return_code>FAIL</return_code><return_msg>bad sign</return_msg></xml>", "wx");
		idle();
		assertNull(wechat.lastReq);
		// The reply's return_msg is what the toast shows.
		assertEquals("bad sign", ShadowToast.getTextOfLatestToast());
		LuaExt.payCenter("gold", "100 gold", "1", "not xml", "wx");
		idle();
		assertNull(wechat.lastReq);
	}

	@Test
	public void alipayGetsTheOrderAndNullsOrOtherTypesDoNothing() throws Exception
	{
		// lastOrder is static and outlives earlier tests, so it is reset first.
		PayTask.lastOrder = null;
		// None of these three may pay: "x" is not a pay type, and a null second argument stops
		// both wx and zfb.
		LuaExt.payCenter("gold", "100 gold", "1", SUCCESS, "x");
		LuaExt.payCenter("gold", null, "1", SUCCESS, "wx");
		LuaExt.payCenter("gold", null, "1", "order", "zfb");
		idle();
		// Alipay is paid off the main thread, as the await below shows, so this pause gives a
		// stray payment time to show before lastOrder is checked.
		Thread.sleep(200);
		assertNull(wechat.lastReq);
		assertNull(PayTask.lastOrder);
		LuaExt.payCenter("gold", "100 gold", "1", "app_id=1&sign=x", "zfb");
		idle();
		await(() -> PayTask.lastOrder != null);
		assertEquals("app_id=1&sign=x", PayTask.lastOrder);
	}

	@Test
	public void shareAndLoginSendTheirRequests() throws Exception
	{
		File image = new File(activity.getCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A real PNG on disk lets the share build its thumbnail, so thumbData is set.
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LuaExt.shareSDK("title", "text", null, image.getPath(), null, "http://127.0.0.1/s");
		idle();
		SendMessageToWX.Req share = (SendMessageToWX.Req) wechat.lastReq;
		assertEquals("http://127.0.0.1/s", share.message.mediaObject.webpageUrl);
		assertEquals("title", share.message.title);
		assertEquals("text", share.message.description);
		assertNotNull(share.message.thumbData);

		LuaExt.loginWeixin();
		idle();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) wechat.lastReq).scope);
	}

	@Test
	public void wechatAnswersSendTheCodeOrTheShareAndNothingOnError()
	{
		// A cancelled login (errCode -2) sends nothing to Lua, yet the activity still finishes.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp cancelled = new SendAuth.Resp();
		cancelled.errCode = -2;
		cancelled.code = "none";
		entry.onResp(cancelled);
		idle();
		assertTrue(LuaEvents.events.isEmpty());
		assertTrue(entry.isFinishing());

		SendAuth.Resp auth = new SendAuth.Resp();
		auth.code = "code-1";
		// Each answer goes to a fresh activity, since the activity that handles an answer
		// finishes. A new SendAuth.Resp has errCode 0, so its code is passed on.
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(auth);
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new SendMessageToWX.Resp());
		idle();
		assertEquals("code-1", LuaEvents.data("WEIXIN_CODE"));
		// A successful share sends its event with empty data.
		assertEquals("", LuaEvents.data("EVENT_SHAREDSUCCESS"));
	}
}
