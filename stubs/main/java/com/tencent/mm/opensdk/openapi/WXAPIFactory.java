// Stand-in for WeChat's OpenSDK (a sign-in, sharing and billing service, not rebuilt).
// Its IWXAPI keeps the last request it is sent and answers true; handleIntent delivers nothing,
// since no WeChat app answers here.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory
{
    public static IWXAPI createWXAPI(Context context, String appId)
    {
        return new StandIn(appId);
    }

    public static class StandIn implements IWXAPI
    {
        public String appId;
        public boolean registered;
        public BaseReq lastReq;

        StandIn(String appId)
        {
            this.appId = appId;
        }

        public boolean registerApp(String appId)
        {
            // Here registration only compares appId with the one given to createWXAPI; WeChat's
            // registerApp registers with the installed WeChat app.
            registered = appId != null && appId.equals(this.appId);
            return registered;
        }

        public boolean sendReq(BaseReq req)
        {
            lastReq = req;
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
        {
            return false;
        }
    }
}
