/*
 * Drives page loading for the app's main WebView. Every navigation and resource URL is passed to
 * BaseActivity.setCookieWebView, and navigations are loaded by this client itself. When the logout
 * URL appears, it clears cookies and the cache and returns to LoginActivity. A progress dialog
 * covers each load. On finish, an image click hook is injected and MainActivity's header shows the
 * logo or the page title, chosen by the static islive flag.
 */
package com.britedex.livemeng.ui.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.britedex.livemeng.AppManager;
import com.britedex.livemeng.ui.LoginActivity;
import com.britedex.livemeng.ui.bast.BaseActivity;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MyWebViewClient extends WebViewClient {
	private Context context;
	/**
	 * The flag is static, so the value set in shouldOverrideUrlLoading is seen by onPageFinished;
	 * 1 means the next finished page shows the logo, and onPageFinished resets it to 0.
	 */
	public static int islive = 0;
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private CustomProgressDialog progressDialog;
	private WebView mwebview;
	public MyWebViewClient(Context context,WebView mwebview,CustomProgressDialog progressDialog) {
		this.context = context; 
		this.progressDialog=progressDialog;
		this.mwebview = mwebview;
	}	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String link = url;
		try {
			// Only the decoded copy is used for matching and cookies; link keeps the encoded form
			// for loading.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(isLogoPage(url)){
			islive = 1;
		}
		//设置cookie
		BaseActivity.setCookieWebView(context, url);
		view.loadUrl(link);
		//调用登出界面
		if (url.contains("Public/logout")) {
			//清除缓存中的cookie
			BaseActivity.clearCookie(context);
			//清除缓存中用户信息
			ACache.get(context).clear();
			//退出界面
			AppManager.getInstance().AppExit(BaseActivity.getInstance());
			//跳转到登录界面
			BaseActivity.getInstance().startActivity(new Intent(context,LoginActivity.class));
			BaseActivity.getInstance().finish();
		}
		// Returning true stops WebView from loading the URL itself, since loadUrl above already
		// did.
		return true;
	}

	/**
	 * 首页和直播列表显示logo，其他页面显示标题
	 */
	public static boolean isLogoPage(String url) {
		return url.contains("user/index") || url.contains("Liveroom/live_list/type/live");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressDialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (url.contains("ajax")) {
			BaseActivity.setCookieWebView(context, url);
		}
		// This runs for each resource the page fetches, not only for navigations, so every request
		// URL reaches setCookieWebView.
		BaseActivity.setCookieWebView(context, url);
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		String url = request.getUrl().toString();
		BaseActivity.setCookieWebView(context, url);
		return super.shouldInterceptRequest(view, request);
	}


	@Override
	public void onPageFinished(WebView view, String url) {
		progressDialog.dismiss();
		super.onPageFinished(view, url);
		addImageClickListner();
		
		if(BaseActivity.getInstance().inputNet()){
			// For example, navigating to a URL containing user/index sets islive to 1, so this
			// page shows the logo and the flag drops back to 0 for the next page.
			if(1 == islive){
				MainActivity.iv_logo.setVisibility(View.VISIBLE);
				MainActivity.tv_title.setVisibility(View.GONE);
				islive = 0;
			}else{
				MainActivity.tv_title.setVisibility(View.VISIBLE);
				MainActivity.iv_logo.setVisibility(View.GONE);
				MainActivity.tv_title.setText(view.getTitle());
			}	
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
		progressDialog.dismiss();
		mwebview.loadUrl("file:///android_asset/error.html");
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	/**
	 * Injected after every finished page. Clicks on an img whose class attribute is exactly
	 * "upload-img" pass the image src to the JsLiveJavaInterface object, which must be registered
	 * on the WebView under that name.
	 */
	private void addImageClickListner() {
		// 在页面上监听点击，点到 class 为 upload-img 的图片时调用本地java接口并传递图片地址过去
		mwebview.loadUrl("javascript:(function(){"
				 + "document.addEventListener(\"click\",function(e){"
				+"    var target=e.target,"
				+"    nodeName=e.target.nodeName.toLowerCase();"
				+"    className=e.target.className;"
				+"    if(nodeName==\"img\" && className==\"upload-img\"){" +
						"     window.JsLiveJavaInterface.openImage(target.src);"
				+"     }"
				+"},false)"
				+"})()");
	}
}
