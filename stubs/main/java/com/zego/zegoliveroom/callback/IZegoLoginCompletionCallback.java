// Stand-in for Zego's live room SDK (a live-video service, not rebuilt): the login answer.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback
{
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streams);
}
