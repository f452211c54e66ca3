// Stand-in for WeChat's OpenSDK (a sign-in, sharing and billing service, not rebuilt).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq
{
    public String transaction;
}
