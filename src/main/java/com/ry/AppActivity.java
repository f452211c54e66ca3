/*
 * Hosts the Cocos2d-x game and routes platform callbacks to it. Creation initialises the SDK
 * manager, and successful picker and camera results go to LuaExt. Every activity result also
 * reaches the SDK manager, and the back key becomes a Lua event.
 */
package com.ry;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdk.SDKManager;

public class AppActivity extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKManager.getInstance().init(this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			// 0: LuaExt.openPictures, 1: LuaExt.openCamare
			if (requestCode == 0 && data != null)
			{
				try {
					LuaExt.imageInput(getContentResolver().openInputStream(data.getData()));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			else if (requestCode == 1)
			{
				LuaExt.cameraInput();
			}
		}
		// Runs for every result, cancelled or not, so each loaded SDK sees its own request codes.
		SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// There is no call to super, so the activity stays open and Lua decides what back does.
		runOnGLThread(new LuaExt(LuaExt.ONBACKKEY_PRESSED, ""));
	}
}
