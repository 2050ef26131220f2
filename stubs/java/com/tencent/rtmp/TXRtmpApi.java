/*
 * Stand-in for the Tencent RTMP SDK's native bridge. There is no decoder here: it cuts the FLV
 * stream into whole tags, keeps the file offset and a timestamp index for seeking, and reports
 * progress in whole seconds to the player that started.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.rtmp.player.TXMediaPlayer;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class TXRtmpApi {
    public interface ITXFLVConnectListener {
        void onRecvConnectNofity();
    }

    private static final int FLV_HEADER_SIZE = 9 + 4;
    private static final int TAG_HEADER_SIZE = 11;
    private static ITXFLVConnectListener sConnectListener;
    private static TXMediaPlayer sPlayer;
    private static byte[] sPending = new byte[64 * 1024];
    private static int sPendingSize;
    private static int sFileOffset;
    private static int sLastSecond = -1;
    private static final TreeMap<Long, Integer> sTagOffsets = new TreeMap<>();
    private static boolean sPaused;
    private static boolean sLoadFinished;
    private static String sServerIP;

    public static void setTXFlvConnectListener(ITXFLVConnectListener listener) {
        sConnectListener = listener;
    }

    public static void startPlay(TXMediaPlayer player) {
        synchronized (TXRtmpApi.class) {
            sPlayer = player;
            sTagOffsets.clear();
            seek(0);
        }
        if (sConnectListener != null) {
            sConnectListener.onRecvConnectNofity();
        }
    }

    public static synchronized void stopPlay(TXMediaPlayer player) {
        if (sPlayer == player) {
            sPlayer = null;
        }
    }

    public static void onPushEvent(int event, Bundle bundle) {
        TXMediaPlayer player = sPlayer;
        if (player != null) {
            player.onPlayEvent(event, bundle);
        }
    }

    /** Returns the bytes that wait without a whole tag. */
    public static synchronized int parseStreamData(byte[] data, int size) {
        if (sPendingSize + size > sPending.length) {
            sPending = Arrays.copyOf(sPending, Math.max(2 * sPending.length, sPendingSize + size));
        }
        System.arraycopy(data, 0, sPending, sPendingSize, size);
        sPendingSize += size;
        int pos = 0;
        if (sFileOffset == 0) {
            if (sPendingSize < FLV_HEADER_SIZE) {
                return sPendingSize;
            }
            pos = sFileOffset = FLV_HEADER_SIZE;
        }
        while (sPendingSize - pos >= TAG_HEADER_SIZE) {
            int tagSize = TAG_HEADER_SIZE + uint24(pos + 1) + 4;
            if (sPendingSize - pos < tagSize) {
                break;
            }
            long timestamp = uint24(pos + 4) | (long) (sPending[pos + 7] & 0xff) << 24;
            sTagOffsets.putIfAbsent(timestamp, sFileOffset);
            sFileOffset += tagSize;
            pos += tagSize;
            int second = (int) (timestamp / 1000);
            if (second > sLastSecond) {
                sLastSecond = second;
                Bundle bundle = new Bundle();
                bundle.putInt("EVT_PLAY_PROGRESS", second);
                onPushEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, bundle);
            }
        }
        sPendingSize -= pos;
        System.arraycopy(sPending, pos, sPending, 0, sPendingSize);
        return sPendingSize;
    }

    private static int uint24(int pos) {
        return (sPending[pos] & 0xff) << 16 | (sPending[pos + 1] & 0xff) << 8 | sPending[pos + 2] & 0xff;
    }

    /** The file offset after the last whole tag. */
    public static synchronized int getFileOffset() {
        return sFileOffset;
    }

    /**
     * The offset to fetch from: the current one for -1, 0 for 0, else that of the first tag seen at
     * or after the time. A partial tag is dropped, since data is fetched again from there.
     */
    public static synchronized int seek(int seconds) {
        sPendingSize = 0;
        if (seconds >= 0) {
            Map.Entry<Long, Integer> tag = sTagOffsets.ceilingEntry(seconds * 1000L);
            sFileOffset = seconds == 0 ? 0 : tag != null ? tag.getValue() : sFileOffset;
            sLastSecond = -1;
        }
        return sFileOffset;
    }

    public static synchronized void pause() {
        sPaused = true;
    }

    public static synchronized void resume() {
        sPaused = false;
    }

    public static synchronized void setLoadFinished(boolean finished) {
        sLoadFinished = finished;
    }

    public static synchronized void notifyConnectedServerIP(String ip) {
        sServerIP = ip;
    }
}
