/*
 * Envelope whose data holds only the integer isreview flag from the review-status call.
 */
package com.britedex.livemeng.bean;

/**
 * 审核状态
 */
public class IsreviewInfo extends BaseInfo<IsreviewInfo.Data> {

    public static class Data {
        private int isreview;

        public int getIsreview() {
            return isreview;
        }
    }
}
