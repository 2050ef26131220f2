/*
 * Builds every endpoint address from one host prefix and wraps the three API calls in OkHttpUtils
 * requests. Each call runs asynchronously and reports its raw response body to the given
 * StringCallback, which LoginActivity, for one, parses into the matching bean.
 */
package com.britedex.livemeng.api;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * 站点地址与接口
 */
public class AppConfig {
    //站点地址：本机的服务端替身(stubs/server)
    public static final String HOST = "http://localhost:8080/";
    //首页
    public static final String url = HOST + "index.php/Home/user/index";
    public static final String ISREVIEW = HOST + "index.php/Api/Public/isreview";
    public static final String LOGIN = HOST + "index.php/Api/Public/login";
    public static final String LIVE_URL = HOST + "index.php/Api/Liveroom/live_url";

    /**
     * 是否在审核中
     */
    public static void isreviewOK(StringCallback callback) {
        OkHttpUtils.get().url(ISREVIEW).build().execute(callback);
    }

    /**
     * 登录
     */
    public static void loginOK(String username, String password, StringCallback callback) {
        // Credentials go as form parameters in the POST body rather than in the URL.
        OkHttpUtils.post().url(LOGIN).addParams("username", username).addParams("password", password)
                .build().execute(callback);
    }

    /**
     * 直播间的推流和播放地址
     */
    public static void homeOK(String plugflowid, StringCallback callback) {
        // The room id travels as a query parameter on the GET.
        OkHttpUtils.get().url(LIVE_URL).addParams("plugflowid", plugflowid).build().execute(callback);
    }
}
