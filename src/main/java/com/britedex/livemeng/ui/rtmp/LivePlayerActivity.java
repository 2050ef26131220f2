/*
 * Fragment tab that plays the room stream cached under live_play_url, using the Tencent live
 * player drawn into a video view it builds itself. The address decides the play mode, and
 * mActivityType picks live or on-demand for FLV; playback stops when the view is destroyed.
 */
package com.britedex.livemeng.ui.rtmp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.Toastui;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 播放页签：直播(类型2)或点播(类型3)直播间的流
 */
public class LivePlayerActivity extends RTMPBaseActivity implements ITXLivePlayListener {
    private TXLivePlayer mLivePlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TXCloudVideoView playerView = new TXCloudVideoView(getActivity());
        mLivePlayer = new TXLivePlayer(getActivity());
        mLivePlayer.setPlayerView(playerView);
        mLivePlayer.setPlayListener(this);
        startPlayRtmp();
        return playerView;
    }

    private void startPlayRtmp() {
        String playUrl = ACache.get(getActivity()).getAsString("live_play_url");
        int playType;
        // An rtmp address plays as live RTMP whatever the tab type.
        if (playUrl != null && playUrl.startsWith("rtmp://")) {
            playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        } else if (playUrl != null && playUrl.contains(".flv")) {
            // Type 2 plays the FLV as live; any other type, such as 3, plays it on demand.
            playType = mActivityType == 2 ? TXLivePlayer.PLAY_TYPE_LIVE_FLV : TXLivePlayer.PLAY_TYPE_VOD_FLV;
        } else {
            Toastui.show("播放地址不合法，目前仅支持rtmp,flv播放方式!");
            // A missing or other address only toasts; the player stays created but idle.
            return;
        }
        mLivePlayer.startPlay(playUrl, playType);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            Toastui.show(param.getString("EVT_DESCRIPTION"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLivePlayer.stopPlay(true);
    }
}
