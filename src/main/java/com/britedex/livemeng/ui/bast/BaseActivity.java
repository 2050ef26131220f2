/*
 * Base for the app's screens: onCreate inflates the subclass layout, binds its views with
 * ButterKnife, registers with AppManager and only then calls initView, so subclasses find their
 * views bound. A static field tracks the latest created or resumed screen. Static helpers copy the
 * cached PHPSESSID into the WebView cookie store or clear it.
 */
package com.britedex.livemeng.ui.bast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.britedex.livemeng.AppManager;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.NetWorkUtils;

import butterknife.ButterKnife;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends FragmentActivity {
    private static BaseActivity instance;
    protected Context mContext;
    //网页选择文件的回调
    public ValueCallback<Uri> mUploadMsg;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    protected abstract int getLayoutResource();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // Binding must follow setContentView, because ButterKnife looks views up in the inflated
        // layout.
        ButterKnife.bind(this);
        mContext = this;
        instance = this;
        AppManager.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on resume so getInstance returns the screen in front after coming back from
        // another.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * 把缓存的PHPSESSID交给WebView的cookie
     */
    public static void setCookieWebView(Context context, String url) {
        String session = ACache.get(context).getAsString("PHPSESSID");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Without a cached session no cookie is set, leaving any earlier cookie for that URL in
        // place.
        if (session != null) {
            cookieManager.setCookie(url, "PHPSESSID=" + session);
        }
    }

    public static void clearCookie(Context context) {
        // Removes cookies for every site, not only the one the session was set on.
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 网络是否可用
     */
    public boolean inputNet() {
        return NetWorkUtils.checkNetWork(this);
    }

    public void showToastMsgShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
