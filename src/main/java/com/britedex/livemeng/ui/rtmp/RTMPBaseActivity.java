/*
 * Fragment base holding the tab type that the player reads to pick live or on-demand play.
 */
package com.britedex.livemeng.ui.rtmp;

import android.support.v4.app.Fragment;

/**
 * 直播间各页签的基类
 */
public class RTMPBaseActivity extends Fragment {
    //1 推流，2 直播播放，3 点播播放
    protected int mActivityType;

    public void setActivityType(int type) {
        mActivityType = type;
    }
}
