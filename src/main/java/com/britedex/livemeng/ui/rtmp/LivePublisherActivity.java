/*
 * Fragment tab that previews the camera and pushes it to the rtmp address cached under
 * live_push_url. The latest instance and whether its push started sit in static fields, reachable
 * outside the fragment, and stopPublishRtmp ends both preview and push.
 */
package com.britedex.livemeng.ui.rtmp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.Toastui;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 推流页签：摄像头预览并推流到直播间
 */
public class LivePublisherActivity extends RTMPBaseActivity {
    public static LivePublisherActivity activity;
    public static boolean mVideoPublish;
    TXLivePusher mLivePusher;
    private TXCloudVideoView mCaptureView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this;
        mCaptureView = new TXCloudVideoView(getActivity());
        mVideoPublish = startPublishRtmp();
        return mCaptureView;
    }

    private boolean startPublishRtmp() {
        String pushUrl = ACache.get(getActivity()).getAsString("live_push_url");
        // Anything but an rtmp address is refused before the pusher or preview starts.
        if (pushUrl == null || !pushUrl.startsWith("rtmp://")) {
            Toastui.show("推流地址不合法，目前支持rtmp推流!");
            return false;
        }
        if (mLivePusher == null) {
            mLivePusher = new TXLivePusher(getActivity());
        }
        mLivePusher.startCameraPreview(mCaptureView);
        // A startPusher result of 0 is read as success, and that result becomes mVideoPublish.
        return mLivePusher.startPusher(pushUrl) == 0;
    }

    public void stopPublishRtmp() {
        // Does nothing when no pusher was ever created, as after a refused address.
        if (mLivePusher != null) {
            mLivePusher.stopCameraPreview(true);
            mLivePusher.stopPusher();
        }
    }
}
