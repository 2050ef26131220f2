/*
 * Stand-in for the Tencent RTMP SDK's player. There is no decoder or renderer here: FLV addresses
 * are pulled by the project's own TXFlvPlayer; an RTMP address is only kept.
 */
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;

    private final Context mContext;
    private TXCloudVideoView mPlayerView;
    private ITXLivePlayListener mListener;
    private TXFlvPlayer mFlvPlayer;
    private String mPlayUrl;

    public TXLivePlayer(Context context) {
        mContext = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        mPlayerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public int startPlay(String playUrl, int playType) {
        mPlayUrl = playUrl;
        if (playType == PLAY_TYPE_LIVE_FLV || playType == PLAY_TYPE_VOD_FLV) {
            mFlvPlayer = new TXFlvPlayer(mContext);
            mFlvPlayer.setPlayType(playType);
            mFlvPlayer.setListener(mListener);
            return mFlvPlayer.start(playUrl);
        }
        return 0;
    }

    public void stopPlay(boolean isNeedClearLastImg) {
        if (mFlvPlayer != null) {
            mFlvPlayer.stop();
            mFlvPlayer = null;
        }
        mPlayUrl = null;
    }
}
