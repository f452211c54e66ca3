// Stand-in for Zego's live room SDK (a live-video service, not rebuilt): a stream of a room.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo
{
    public String streamID;
}
