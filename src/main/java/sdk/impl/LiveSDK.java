/*
 * Drives a ZegoLiveRoom session as SDK module 3, with a LivePopuView overlay that holds the camera
 * preview (cv) and the playback view (tv). Calls must follow init, then loginRoom. The
 * asynchronous onLoginCompletion sets loginSuccess and notifies listen, and only after that does
 * startPush publish. ui places the overlay and its two views by screen percentages. stopPush,
 * stopPlay and exitRoom tear down publishing, playback and the room, and leave the overlay hidden.
 */
package sdk.impl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ry.LuaExt;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import sdk.impl.live.LivePopuView;

public class LiveSDK  extends SDK implements IZegoLoginCompletionCallback {

    /*
           ID
        */
    @Override
    public int getID() {
        return 3;
    }

    @Override
    protected void onInitSDK() {
        loginSuccess = false;
        ZegoLiveRoom.setTestEnv(true);
        ZegoLiveRoom.setVerbose(true);
        ZegoLiveRoom.setUser("1000", "hello");
        System.out.println("Live SDK Version: " + ZegoLiveRoom.version());

        g_zegoAV = new ZegoLiveRoom();

        byte[] signkey = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };
        long appID = 0L;
        g_zegoAV.initSDK(appID, signkey, activity);

        // The overlay is shown once here and then hidden. The other methods only toggle it with
        // setHidden.
        g_live = new LivePopuView(activity);
        g_live.show();
        g_live.setHidden(true);
    }

    private boolean loginSuccess;
    private ZegoLiveRoom g_zegoAV;
    private LivePopuView g_live;
    private String roomId;
    private String streamId;
    private int userId;


    /**
     * Arguments are percentages of the screen. Flag 0 moves and sizes the overlay root, 1 the
     * playback view and 2 the preview view. Any other flag changes nothing.
     */
    public void ui(int flag, int x, int y, int width, int height) {
        Point sizeScreen = new Point();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(sizeScreen);
        // The integer product is divided by 100f and then rounded. For example, x 25 on a
        // 1080-pixel-wide screen gives 270, and width 50 gives 540.
        int xx = Math.round(x * sizeScreen.x / 100f);
        int yy = Math.round(y * sizeScreen.y / 100f);
        int w = Math.round(width * sizeScreen.x / 100f);
        int h = Math.round(height * sizeScreen.y / 100f);

        View view = null;
        if (flag == 0) {
            view = g_live.getRoot();
            // The root gets FrameLayout params, while the two inner views below get RelativeLayout
            // params.
            view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        } else if (flag == 1) {
            view = g_live.tv;
            view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        } else if (flag == 2) {
            view = g_live.cv;
            view.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        }
        if (view != null) {
            view.setX(xx);
            view.setY(yy);
        }
    }


    public void loginRoom(String roomID, int userID) {
        roomId = roomID;
        userId = userID;
        // The login is asynchronous, and its result arrives in onLoginCompletion. The stored room
        // and user ids later form the stream id in startPush, so room "r1" with user 7 publishes
        // as "r1-7".
        g_zegoAV.loginRoom(roomID, "none", userId, this);
    }

    public void startPush(boolean isCamera) {
        // Does nothing until onLoginCompletion has reported success.
        if (loginSuccess) {
            // Sets a fixed 200x200 capture and encode size at 15 fps and 200000 bps, before
            // publishing starts.
            ZegoAvConfig config = new ZegoAvConfig(1);
            config.setVideoEncodeResolution(200, 200);
            config.setVideoCaptureResolution(200, 200);
            config.setVideoFPS(15);
            config.setVideoBitrate(200000);
            g_zegoAV.setAVConfig(config);
            ZegoLiveRoom.setWaterMarkImagePath(null);
            ZegoLiveRoom.setPreviewWaterMarkRect(new Rect(-1, -1, -1, -1));
            ZegoLiveRoom.setPublishWaterMarkRect(new Rect(-1, -1, -1, -1));
            //主播端打开摄像头
            g_zegoAV.enableCamera(isCamera);
            // An audio-only push (isCamera false) hides the overlay and skips the preview setup.
            g_live.setHidden(!isCamera);
            if (isCamera) {
                //设置预览视图
                g_zegoAV.setPreviewViewMode(1);
                g_zegoAV.setPreviewView(g_live.cv);
                // //开启预览
                g_zegoAV.startPreview();
                //将预览画面置于顶层
                g_live.cv.bringToFront();
            }
            //用房间号和userid拼接streamid
            g_zegoAV.startPublishing(String.format("%s-%d", roomId, userId), "none", 0);
        }
    }

    public void stopPush() {
        // Clears the preview view before stopping preview and publishing.
        g_live.setHidden(true);
        g_zegoAV.setPreviewView(null);
        // //停止预览
        g_zegoAV.stopPreview();
        g_zegoAV.stopPublishing();
    }

    public void startPlay(String streamID, boolean isCamera) {
        g_live.setHidden(!isCamera);
        g_live.tv.bringToFront();
        // The id is kept so that stopPlay can detach and stop the same stream. A second startPlay
        // overwrites it.
        streamId = streamID;
        // 通过streamid开始播放
        g_zegoAV.startPlayingStream(streamID, isCamera?g_live.tv:null);
        g_zegoAV.setViewMode(1, streamID);
    }

    public void stopPlay() {
        g_live.setHidden(true);
        // Detaches the view first, then stops the stream remembered by startPlay.
        g_zegoAV.updatePlayView(streamId, null);
        g_zegoAV.stopPlayingStream(streamId);
    }

    public void exitRoom() {
        // Stops publishing and playback unconditionally before logging out. Clearing loginSuccess
        // blocks startPush until the next successful login.
        stopPush();
        stopPlay();
        g_zegoAV.logoutRoom();
        loginSuccess = false;
    }


    @Override
    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
        // Non-zero codes leave loginSuccess unchanged and send nothing to listen. The stream list
        // is never read.
        if (errorCode == 0) {
            loginSuccess = true;
            g_live.setHidden(false);
            listen.sdk_result(this, LuaExt.LIVESDKLOGIN, "success");
        }
    }
}
