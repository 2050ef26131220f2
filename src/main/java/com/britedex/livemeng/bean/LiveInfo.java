/*
 * Envelope whose data carries the room's push and play stream addresses, with field names matching
 * the JSON keys Gson reads.
 */
package com.britedex.livemeng.bean;

/**
 * 直播间的推流和播放地址
 */
public class LiveInfo extends BaseInfo<LiveInfo.Data> {

    public static class Data {
        private String live_push_url;
        private String live_play_url;

        public String getLive_push_url() {
            return live_push_url;
        }

        public String getLive_play_url() {
            return live_play_url;
        }
    }
}
