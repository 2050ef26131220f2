/*
 * Envelope whose data carries the signed-in user's id and PHPSESSID, which LoginActivity caches
 * for later requests.
 */
package com.britedex.livemeng.bean;

/**
 * 登录结果
 */
public class LoginInfo extends BaseInfo<LoginInfo.Data> {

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
