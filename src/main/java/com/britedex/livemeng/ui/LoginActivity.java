/*
 * Extends IsreviewAty and overrides only signIn, sending the credentials to the server's login
 * call. On status 1 it caches the returned user_id and PHPSESSID, opens MainActivity and finishes;
 * any other status toasts the server's msg.
 */
package com.britedex.livemeng.ui;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.britedex.livemeng.api.AppConfig;
import com.britedex.livemeng.bean.LoginInfo;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.Toastui;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 登录页：与审核页同样的界面和检查，账号交给服务器验证
 */
public class LoginActivity extends IsreviewAty {
    private static final String TAG = "LoginActivity";

    @Override
    void signIn(String username, String password) {
        AppConfig.loginOK(username, password, callback);
    }

    StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Network failures are only logged, so the user sees no message.
            Log.d(TAG, "服务器返回的错误信息：=" + e);
        }

        @Override
        public void onResponse(String response, int id) {
            LoginInfo info = new Gson().fromJson(response, LoginInfo.class);
            if (1 == info.getStatus()) {
                // Both values are cached before MainActivity starts, so its cookie setup can read
                // the session.
                ACache.get(mContext).put("user_id", info.getData().getUser_id());
                ACache.get(mContext).put("PHPSESSID", info.getData().getPHPSESSID());
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            } else {
                Toastui.show(info.getMsg());
            }
        }
    };
}
