/*
 * Base class for each SDK module. init stores the activity, saved bundle and result listener, then
 * calls the subclass's onInitSDK. call dispatches a method by name on the UI thread through
 * reflection.
 */
package sdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

import sdk.ISDK;
import sdk.ISDKResult;

public abstract class SDK implements ISDK {

    /*
        初始化
     */
    protected Activity activity;
    protected Bundle bundle;
    /*
        调用C++监听
     */
    protected ISDKResult listen;

    public void init(Activity activity,Bundle save,ISDKResult listen){
        this.activity = activity;
        this.bundle = save;
        this.listen = listen;
        // Runs last, so that onInitSDK can use activity, bundle and listen.
        onInitSDK();
    }

    /*
        自定义函数,因为和StartAcivity的返回有关,带返回值,所以跟随SDK
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    /*
        通用调用
    */
    public void call(final String method,final Object... args){
        Cocos2dxActivity c2dx = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // The work is posted to the UI thread, so call returns before the target method runs.
        c2dx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                call0(method,args);
            }
        });
    }

    protected void call0(String method,Object... args){
        try {
            // getDeclaredMethods lists only methods declared by the concrete subclass, not
            // inherited ones. The first name match wins whatever its parameters, and a failed
            // invoke is only printed.
            Method[] methods = getClass().getDeclaredMethods();
            for (int i = 0 ; i < methods.length ; i ++){
                Method t = methods[i];
                if(t.getName().equals(method)){
                    t.invoke(this,args);
                    break;
                }
            }

        } catch (Throwable t){
            t.printStackTrace();
        }
    }

    /*
        SDK虚函数
     */
    protected abstract void onInitSDK();

}
