/*
 * Splash screen that waits three seconds on a background thread, then asks the server through
 * AppConfig.isreviewOK whether the app is in review mode. The JSON reply is parsed into
 * IsreviewInfo. With status 1 and isreview 1 it opens IsreviewAty; with status 1 and any other
 * isreview it opens MainActivity if a user_id is cached, else LoginActivity. Each of these routes
 * finishes the splash. A failed request or another status only shows a toast and leaves the splash
 * open.
 */
package com.britedex.livemeng.ui;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.britedex.livemeng.R;
import com.britedex.livemeng.api.AppConfig;
import com.britedex.livemeng.bean.IsreviewInfo;
import com.britedex.livemeng.ui.bast.BaseActivity;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.Toastui;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 等待页签
 */
public class SplashAty extends BaseActivity {
    private static final String TAG = "SplashAty";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_splash;
    }

    @Override
    public void initView() {
        startView();
    }

    private void startView() {
        // The sleep runs on its own thread so the splash layout is not blocked. If the sleep is
        // interrupted, the stack trace is printed and the request is sent at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppConfig.isreviewOK(callback);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "服务器返回的错误信息：=" + e);
            Toastui.show(R.string.toast_nonetwork);
        }

        @Override
        public void onResponse(String response, int id) {
            Log.d(TAG, "服务器返回的正常数据：=" + response);
            Gson gson = new Gson();
            IsreviewInfo info = gson.fromJson(response, IsreviewInfo.class);
            if (info != null && 1 == info.getStatus()) {
                Log.d(TAG, "服务器返回的正常数据：=" + info.getData().getIsreview());
                if (1 == info.getData().getIsreview()) {
                    startActivity(new Intent(mContext, IsreviewAty.class));
                    finish();
                } else {
                    String user_id = ACache.get(mContext).getAsString("user_id");
                    System.out.println("user_id====" + user_id);
                    // A cached user_id counts as logged in when it is neither null, empty nor "0";
                    // for example, the "3" stored by IsreviewAty leads to MainActivity.
                    if (!"".equals(user_id) && !"0".equals(user_id) && null != user_id) {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    }
                }
            } else {
                // A message that is null or equal to "0" is not shown.
                if (info != null && info.getMsg() != null && !"0".equals(info.getMsg())) {
                    Toastui.show(info.getMsg());
                    Log.d(TAG, "服务器返回的错误消息 ：=" + info.getMsg());
                }
            }
        }
    };
}
