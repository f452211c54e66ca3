/*
 * Transparent FrameLayout that fills its parent, with a setter that either shows it or removes it
 * from layout.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 *
 * 视频播放器
 */
public class VideoPlayer extends FrameLayout
{
    public  static VideoPlayer instance;
    private boolean needPush;
    private String  pushUrl;

    public VideoPlayer(Context context)
    {
        super(context);

        // MATCH_PARENT in both directions makes the player cover its parent's full area.
        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(framelayout_params);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setVisible(boolean flag)
    {
        // GONE rather than INVISIBLE, so a hidden player takes no layout space.
        this.setVisibility(flag ? VISIBLE : GONE);
    }

    public void streamAction(int type, String data)
    {
    }
}
