// Stand-in for Zego's live room SDK (a live-video service, not rebuilt): it keeps what it is told
// (views, stream ids, states), sends and receives no video, and answers loginRoom through its
// callback with 0 and no streams.
package com.zego.zegoliveroom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

public class ZegoLiveRoom
{
    public static boolean testEnv, verbose;
    public static String userID, userName, waterMarkImagePath;
    public static Rect previewWaterMarkRect, publishWaterMarkRect;

    public long appID;
    public String roomID;
    public ZegoAvConfig config;
    public boolean cameraEnabled, previewing;
    public int previewViewMode;
    public View previewView;
    public String publishingStreamID;
    public HashMap<String, View> playingStreams = new HashMap<>();
    public HashMap<String, Integer> viewModes = new HashMap<>();

    public static void setTestEnv(boolean flag) { testEnv = flag; }
    public static void setVerbose(boolean flag) { verbose = flag; }
    public static void setUser(String id, String name) { userID = id; userName = name; }
    /**
     * A fixed string here; Zego's version() reports the SDK's own version.
     */
    public static String version() { return "stand-in"; }
    public static void setWaterMarkImagePath(String path) { waterMarkImagePath = path; }
    public static void setPreviewWaterMarkRect(Rect rect) { previewWaterMarkRect = rect; }
    public static void setPublishWaterMarkRect(Rect rect) { publishWaterMarkRect = rect; }

    /**
     * signKey and context are ignored and the answer is always true; Zego's initSDK uses them to
     * start its engine.
     */
    public boolean initSDK(long appID, byte[] signKey, Context context)
    {
        this.appID = appID;
        return true;
    }

    public boolean loginRoom(String roomID, String roomName, int role, IZegoLoginCompletionCallback callback)
    {
        this.roomID = roomID;
        // The callback runs at once, inside loginRoom; Zego's answers later, after its server
        // replies.
        callback.onLoginCompletion(0, new ZegoStreamInfo[0]);
        return true;
    }

    public boolean logoutRoom()
    {
        roomID = null;
        return true;
    }

    public void setAVConfig(ZegoAvConfig config) { this.config = config; }
    public void enableCamera(boolean flag) { cameraEnabled = flag; }
    public void setPreviewViewMode(int mode) { previewViewMode = mode; }
    public void setPreviewView(View view) { previewView = view; }
    public void startPreview() { previewing = true; }
    public void stopPreview() { previewing = false; }

    public boolean startPublishing(String streamID, String title, int flag)
    {
        publishingStreamID = streamID;
        return true;
    }

    public boolean stopPublishing()
    {
        publishingStreamID = null;
        return true;
    }

    public boolean startPlayingStream(String streamID, View view)
    {
        playingStreams.put(streamID, view);
        return true;
    }

    public void setViewMode(int mode, String streamID) { viewModes.put(streamID, mode); }

    public boolean updatePlayView(String streamID, View view)
    {
        if (playingStreams.containsKey(streamID))
            playingStreams.put(streamID, view);
        return true;
    }

    public boolean stopPlayingStream(String streamID)
    {
        playingStreams.remove(streamID);
        return true;
    }
}
