// Stand-in for Cocos2d-x's Java activity (the engine is not rebuilt): a full-screen FrameLayout
// as content view, the running activity as the context, and the UI thread as the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity
{
    private static Context sContext;
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sContext = this;
        // No GL surface view is added; Cocos2d-x's onCreate also builds its Cocos2dxGLSurfaceView.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public static Context getContext()
    {
        return sContext;
    }

    public FrameLayout getContentView()
    {
        return mFrameLayout;
    }

    public void runOnGLThread(Runnable runnable)
    {
        runOnUiThread(runnable);
    }
}
