/*
 * Wraps the WeChat open SDK for login, web-page sharing and in-app payment, and also starts Alipay
 * payment. onInitSDK must run before any of these, because it creates and registers the api they
 * all use. Login and share results come back through the callback activity, not through these
 * methods.
 */
package sdk.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

import sdk.impl.wx.WxPayOrderObject;
import sdk.impl.wx.WxPayParser;

public class WxSDK extends SDK {

    /*
           ID
        */
    @Override
    public int getID() {
        return 1;
    }

    /*
        微信 AppID 与商户支付密钥
     */
    public static final String APP_ID = "wx0000000000000000";
    private static final String PAY_KEY = "00000000000000000000000000000000";

    /**
     * Set only by onInitSDK; every request method uses it.
     */
    private IWXAPI api;

    @Override
    protected void onInitSDK() {
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // The answer arrives later as a SendAuth.Resp, whose code becomes WEIXIN_CODE for Lua.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        api.sendReq(req);
    }

    public void share(String name, String text, String imagepath, String imageurl, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = name;
        msg.description = text;
        // Without an existing image file, the message is sent with no thumbnail.
        if (imagepath != null && new File(imagepath).exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imagepath);
            // decodeFile gives null for data it cannot decode; the thumbnail is forced to 120 by
            // 120 whatever the aspect ratio.
            if (bmp != null) {
                //缩略图
                msg.setThumbImage(Bitmap.createScaledBitmap(bmp, 120, 120, true));
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp gives each call its own transaction string.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the page to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /*
        order 为游戏服务器返回的统一下单 XML
     */
    public void pay(String name, String des, String price, String order) {
        WxPayOrderObject obj = WxPayParser.parse(order);
        // Payment starts only when isSuccess holds and the result code is SUCCESS; anything else,
        // including an order that cannot be parsed, shows a toast instead.
        if (obj != null && obj.isSuccess && "SUCCESS".equals(obj.resultcode)) {
            PayReq req = new PayReq();
            req.appId = APP_ID;
            req.partnerId = obj.mchid;
            req.prepayId = obj.prepayid;
            req.nonceStr = obj.nonce_str;
            // Seconds, not milliseconds: 1500 ms becomes "1".
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            req.packageValue = "Sign=WXPay";
            // The signed string lists the fields by key in alphabetical order, joined with &, then
            // appends the key; changing the order or a field name changes the signature.
            req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                    + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                    + "&key=" + PAY_KEY);
            api.sendReq(req);
        } else {
            Toast.makeText(activity, obj != null && obj.msg != null ? obj.msg : "支付失败", Toast.LENGTH_LONG).show();
        }
    }

    /*
        order 为游戏服务器签好的支付宝订单; 支付宝不能在 UI 线程调用
     */
    public void payZFB(String name, String des, String price, final String order) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, which is why it runs on its own
                // thread; its result map is only printed and never sent to Lua.
                Map<String, String> result = new PayTask(activity).payV2(order, true);
                System.out.println("payZFB: " + result);
            }
        }).start();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"))) {
                // %02X gives two uppercase hex digits per byte, a negative byte such as -1
                // becoming FF, so the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            // Callers get null if hashing or encoding fails.
            return null;
        }
    }
}
