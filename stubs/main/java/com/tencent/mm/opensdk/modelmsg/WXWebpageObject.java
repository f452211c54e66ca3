// Stand-in for WeChat's OpenSDK (a sign-in, sharing and billing service, not rebuilt).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject
{
    public String webpageUrl;
}
