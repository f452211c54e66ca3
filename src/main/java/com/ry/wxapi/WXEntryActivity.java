/*
 * Receives the WeChat SDK's callback intent, turns a successful response into a Lua event on the
 * GL thread, and closes itself at once.
 */
package com.ry.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ry.LuaExt;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdk.impl.WxSDK;

/**
 * 微信回调: 登录返回 WEIXIN_CODE, 分享成功返回 EVENT_SHAREDSUCCESS
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// handleIntent parses the launching intent and calls onReq or onResp on this activity.
		WXAPIFactory.createWXAPI(this, WxSDK.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// errCode 0 is success; a cancel or a refusal sends nothing.
		if (resp.errCode == 0)
		{
			// Any successful response that is not an auth response is taken as a completed share.
			LuaExt event = resp instanceof SendAuth.Resp
					? new LuaExt(LuaExt.WEIXIN_CODE, ((SendAuth.Resp) resp).code)
					: new LuaExt(LuaExt.ONSHARED_SUCCESS, "");
			((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(event);
		}
		// Finishes on every response, success or not, so the activity never stays on screen.
		finish();
	}
}
