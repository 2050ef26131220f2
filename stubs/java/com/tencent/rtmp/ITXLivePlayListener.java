/* Stand-in for the Tencent RTMP SDK's player listener (see TXLiveConstants). */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);
}
