/* Stand-in for the Tencent RTMP SDK's player base (see TXRtmpApi): what TXFlvPlayer builds on. */
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXRtmpApi;

public abstract class TXMediaPlayer {
    protected final Handler mNotifyHandler = new Handler(Looper.getMainLooper());
    protected int mPlayType;
    protected String mPlayUrl;
    protected ITXLivePlayListener mListener;
    protected int mCurrentPlaybackTime;

    public TXMediaPlayer(Context context) {
    }

    public void setPlayType(int playType) {
        mPlayType = playType;
    }

    public void setListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    /** Keeps the url; the native layer then tells the FLV connect listener that it is ready. */
    public int start(String playUrl) {
        mPlayUrl = playUrl;
        TXRtmpApi.startPlay(this);
        return 0;
    }

    public void stop() {
        TXRtmpApi.stopPlay(this);
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void seek(long position);

    public void onPlayEvent(int event, Bundle param) {
        if (mListener != null) {
            mListener.onPlayEvent(event, param);
        }
    }
}
