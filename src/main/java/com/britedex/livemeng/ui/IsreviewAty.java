/*
 * Screen opened when the server reports review mode. It takes an account and a password and
 * rejects either if it is blank after trimming. It then stores a fixed user id and session value
 * in ACache and opens MainActivity.
 */
package com.britedex.livemeng.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.britedex.livemeng.R;
import com.britedex.livemeng.ui.bast.BaseActivity;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.Toastui;

public class IsreviewAty extends BaseActivity {
    @Bind(R.id.et_user)
    EditText etUser;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.bt_login)
    LinearLayout btLogin;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_isreview;
    }

    @Override
    public void initView() {
    }

    @OnClick(R.id.bt_login)
    void login() {
        String username = etUser.getText().toString().trim();
        String password = etPwd.getText().toString().trim();
        // The checks run in order, so with both fields blank only the account prompt appears;
        // whitespace-only input counts as blank because of trim.
        if ("".equals(username)) {
            Toastui.show("请输入账号！");
            return;
        }
        if ("".equals(password)) {
            Toastui.show("请输入密码!");
            return;
        }
        signIn(username, password);
    }

    /**
     * 审核账号：以固定用户进入主界面
     */
    void signIn(String username, String password) {
        // signIn does not use the entered username or password. The stored user_id "3" later makes
        // SplashAty route straight to MainActivity.
        ACache.get(mContext).put("user_id", "3");
        ACache.get(mContext).put("PHPSESSID", "YOUR_PHPSESSID");
        startActivity(new Intent(mContext,MainActivity.class));
        finish();
    }
}
