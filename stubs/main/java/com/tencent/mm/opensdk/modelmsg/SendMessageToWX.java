// Stand-in for WeChat's OpenSDK (a sign-in, sharing and billing service, not rebuilt).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX
{
    public static class Req extends BaseReq
    {
        public static final int WXSceneSession = 0;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp
    {
    }
}
