// Stand-in for WeChat's OpenSDK (a sign-in, sharing and billing service, not rebuilt).
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage
{
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * Takes only a WXWebpageObject; WeChat's constructor takes any IMediaObject.
     */
    public WXMediaMessage(WXWebpageObject mediaObject)
    {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
