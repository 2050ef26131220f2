package com.britedex.livemeng.bean;

/**
 * 审核状态
 */
public class IsreviewInfo {
    private int status;
    private String msg;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int isreview;

        public int getIsreview() {
            return isreview;
        }
    }
}
