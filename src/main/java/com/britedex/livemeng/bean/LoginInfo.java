package com.britedex.livemeng.bean;

/**
 * 登录结果
 */
public class LoginInfo {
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
        private String user_id;
        private String PHPSESSID;

        public String getUser_id() {
            return user_id;
        }

        public String getPHPSESSID() {
            return PHPSESSID;
        }
    }
}
