/*
 * Stand-in for the Tencent RTMP SDK's pusher. The SDK is a camera, an encoder and an RTMP client;
 * none is rebuilt here: it keeps the preview view and the push address so that livemeng's code runs.
 */
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private TXCloudVideoView mPreviewView;
    private String mPushUrl;

    public TXLivePusher(Context context) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        mPreviewView = view;
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        mPreviewView = null;
    }

    /** 0 for an rtmp:// address, then pushing; -1 otherwise. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        mPushUrl = url;
        return 0;
    }

    public void stopPusher() {
        mPushUrl = null;
    }

    public boolean isPushing() {
        return mPushUrl != null;
    }
}
