/* Stand-in for the Tencent RTMP SDK's video view: a plain FrameLayout, since nothing renders video here. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
