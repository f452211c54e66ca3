// Stand-in for WeChat's OpenSDK (a sign-in, sharing and billing service, not rebuilt).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp
{
    /** 0 is success. */
    public int errCode;
    public String errStr;
}
