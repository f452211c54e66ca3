// Stand-in for Zego's live room SDK (a live-video service, not rebuilt): keeps the video settings.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig
{
    public int level, encodeWidth, encodeHeight, captureWidth, captureHeight, fps, bitrate;

    /**
     * Stores level only; Zego's also presets resolution, fps and bitrate from it.
     */
    public ZegoAvConfig(int level)
    {
        this.level = level;
    }

    public void setVideoEncodeResolution(int width, int height)
    {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height)
    {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoFPS(int fps)
    {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }
}
