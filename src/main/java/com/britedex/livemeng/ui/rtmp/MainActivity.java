/*
 * Hosts a main WebView page and a side panel where a live broadcast can be opened next to it.
 * initView loads AppConfig.url into mwebview1 with JsLiveJavaInterface attached. When the page
 * calls showPlugflowId, mwebview1 and the title bar are hidden and main_web is shown. The room id
 * goes to AppConfig.homeOK, and its reply reaches callback; a successful reply caches the push and
 * play URLs, runs init() and puts the publisher fragment into content_layout. The close icon,
 * closeplugFlow from script, or the back key undo this and stop publishing through
 * LivePublisherActivity's static instance.
 */
package com.britedex.livemeng.ui.rtmp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.britedex.livemeng.AppContext;
import com.britedex.livemeng.R;
import com.britedex.livemeng.ShowShare;
import com.britedex.livemeng.api.AppConfig;
import com.britedex.livemeng.bean.LiveInfo;
import com.britedex.livemeng.ui.ShowImgAty;
import com.britedex.livemeng.ui.bast.BaseActivity;
import com.britedex.livemeng.ui.browser.MyWebViewClient;
import com.britedex.livemeng.utils.ACache;
import com.britedex.livemeng.utils.NetWorkUtils;
import com.britedex.livemeng.utils.Toastui;
import com.britedex.livemeng.widget.CustomProgressDialog;
import com.britedex.livemeng.widget.SlidingLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnKeyListener, View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private LinearLayout mMainTabLayout;
    private ImageView img_right;
    private TextView mPlayerVodText;
    private TextView mLivePublisherText;
    private TextView mPlayerAliveText;

    private Fragment mPlayerVodFragment;
    private Fragment mPlayerAliveFragment;
    private Fragment mPublisherFragment;
    private WebView mwebview1;
    private WebView mwebview2;
    private ProgressBar mProgressBar;
    /**
     * These views are static, so they can be reached without an instance; initView and init assign
     * them, so they are null until those methods have run.
     */
    public static ImageView iv_back;
    public static TextView tv_title;
    private ImageView refresh;
    private WebSettings webSettings;
    private SlidingLayout mSlidingLayout;
    LinearLayout layout_bar;
    public static LinearLayout main_web;
    public static TextView main_text;
    public static RelativeLayout main_rl_full;
    public static ImageView iv_logo;
    /**
     * Set to this activity in initView. The file-chooser callbacks use it to launch pickers.
     */
    public static MainActivity activity;
    public static ImageView content_img_full;
    public static ImageView content_img_close;
    public static FrameLayout content_layout2;
    public static LinearLayout content_layout_tab;
    public static FrameLayout content_layout;
    /**
     * Tracks the live panel's size for the full-screen toggle: 1 means the panel is at its normal
     * weight, 2 means it has been changed to weight 0.
     */
    private int isFulllScreen = 1;
    /**
     * Created once in initView and passed to each MyWebViewClient, so both WebViews share one
     * dialog.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_rtmp;
    }

    @Override
    public void initView() {
        // Published before initData runs, so the chooser callbacks and any code reading
        // MainActivity.activity see this instance.
        activity = this;
        fragmentManager = getSupportFragmentManager();
        mwebview1 = (WebView) findViewById(R.id.main_webview1);
        mwebview2 = (WebView) findViewById(R.id.main_webview2);
        main_web = (LinearLayout) findViewById(R.id.main_web);
        main_text = (TextView) findViewById(R.id.main_text);
        main_rl_full = (RelativeLayout) findViewById(R.id.main_rl_full);
        iv_back = (ImageView) findViewById(R.id.img_back);
        refresh = (ImageView) findViewById(R.id.img_refresh);
        tv_title = (TextView) findViewById(R.id.tv_tiele);
        layout_bar = (LinearLayout) findViewById(R.id.layout_bar);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        mSlidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        content_img_close = (ImageView) findViewById(R.id.content_img_close);
        content_img_full = (ImageView) findViewById(R.id.content_img_full);
        // Only built if still null, so a repeated initView keeps the existing dialog.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        // Set to 1 before the first page loads; showHomeLogo sets it back to 1 later when going
        // back to a page MyWebViewClient.isLogoPage accepts.
        MyWebViewClient.islive = 1;
        // Only mwebview1 is loaded here; mwebview2 is first loaded by showPlugflowId.
        initData(mwebview1, AppConfig.url);
        iv_back.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    /**
     * 页面的初始化数据。
     */
    private void init() {
        // Runs only from callback.onResponse after a valid push URL arrives. It assigns
        // content_layout, content_layout2 and content_layout_tab, which were null until then.
        content_img_close.setVisibility(View.GONE);
        content_img_full.setVisibility(View.GONE);
        content_layout = (FrameLayout) findViewById(R.id.content_layout);
        content_layout2 = (FrameLayout) findViewById(R.id.content_layout2);
        content_layout_tab = (LinearLayout) findViewById(R.id.content_layout_tab);

        mMainTabLayout = (LinearLayout) findViewById(R.id.main_tab_layout);
        mPlayerVodText = (TextView) findViewById(R.id.text_play_vod);
        mPlayerAliveText = (TextView) findViewById(R.id.text_play_alive);
        mLivePublisherText = (TextView) findViewById(R.id.text_publish_rtmp);
        // All three tab labels go to onClick(View), which maps each to a fragment number in
        // onClick(int).
        mLivePublisherText.setOnClickListener(this);
        mPlayerAliveText.setOnClickListener(this);
        mPlayerVodText.setOnClickListener(this);
        //获取权限
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)
                        .build(),
                new AcpListener() {
                    // Both results are ignored, so fragments are created whether or not CAMERA,
                    // RECORD_AUDIO and CALL_PHONE were granted.
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
        //关闭直播间
        content_img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes showPlugflowId: the panel is hidden, content_layout2 is detached from
                // main_web, and mwebview1 with its title bar comes back.
                main_web.setVisibility(View.GONE);
                main_web.removeView(content_layout2);
                mwebview1.setVisibility(View.VISIBLE);
                layout_bar.setVisibility(View.VISIBLE);
                content_img_close.setVisibility(View.GONE);
                content_img_full.setVisibility(View.GONE);
                // Stops the stream and clears the shared publish flag, so later code sees no
                // active broadcast.
                LivePublisherActivity.activity.stopPublishRtmp();
                LivePublisherActivity.mVideoPublish = false;
            }
        });
        //全屏和缩小
        content_img_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two-state toggle. From 1, main_rl_full gets weight 0 and the shrink icon, and
                // the state becomes 2. From 2, it gets weight 2 and the full icon, and the state
                // becomes 1.
                if (1 == isFulllScreen) {
                    // In a LinearLayout, the weight decides how much leftover space this view
                    // takes next to its siblings. Weight 0 gives it none; weight 2 gives it a
                    // larger share.
                    main_rl_full.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    content_img_full.setBackgroundResource(R.mipmap.content_img_fullclse);
                    isFulllScreen = 2;
                } else if (2 == isFulllScreen) {
                    main_rl_full.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 2));
                    content_img_full.setBackgroundResource(R.mipmap.content_img_full);
                    isFulllScreen = 1;
                }
            }
        });

    }

    /**
     * 初始化web数据
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initData(WebView mwebview, String url) {
        // Without a network, nothing is configured or loaded and only a toast is shown. A WebView
        // passed in while offline then stays blank.
        if (NetWorkUtils.checkNetWork(this)) {
            webSettings = mwebview.getSettings();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                // This setter exists from Jelly Bean onward, hence the version check.
                webSettings.setAllowFileAccessFromFileURLs(false);
            }
            // 启用js脚本
            webSettings.setJavaScriptEnabled(true);
            //允许JS弹窗
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置缓存路径
            String cacheDirPath = getFilesDir() + getPackageName() + "/cache";
            // The path is built by plain string joining of the files dir and the package name. App
            // cache is turned off on the next line anyway.
            webSettings.setAppCachePath(cacheDirPath);
            webSettings.setAppCacheEnabled(false);
            webSettings.setDatabaseEnabled(true);
            // 页面不支持缩放
            webSettings.setSupportZoom(false);
            // 内置缩放控件
            webSettings.setBuiltInZoomControls(true);
            // 将图片调整到适合webview的大小
            webSettings.setUseWideViewPort(true);
            // 缩放至屏幕的大小
            webSettings.setLoadWithOverviewMode(true);
            // 自适应屏幕
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // 设置WebView的缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
            // 图片自动加载
            webSettings.setLoadsImagesAutomatically(true);
            // 允许JS自动打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDisplayZoomControls(false);
            // 设置可以访问文件
            webSettings.setAllowFileAccess(true);
            // 默认编码
            webSettings.setDefaultTextEncodingName("UTF-8");
            // DOM storage lets the page keep localStorage data.
            webSettings.setDomStorageEnabled(true);
            // 设置加载图片（解决因加载JS耗时过长，导致视图卡顿问题）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }
            // Replaces the whole default user agent, so pages see only this string for every
            // request.
            webSettings.setUserAgentString("livemeng_android");


            //JS和Java交互
            mwebview.addJavascriptInterface(new JsLiveJavaInterface(), "JsLiveJavaInterface");
            // The interface added just above is visible to page script as
            // window.JsLiveJavaInterface. setCookieWebView runs before loadUrl, so whatever it
            // prepares for url is in place for the first request.
            setCookieWebView(mContext, url);
            //加载网页
            mwebview.loadUrl(url);
            // Each call builds a fresh client bound to this WebView and to the shared
            // progressDialog.
            mwebview.setWebViewClient(new MyWebViewClient(this, mwebview, progressDialog));
            // Key events from the WebView go to onKey, which handles back navigation and leaving
            // the live room.
            mwebview.setOnKeyListener(this);//返回
            //数据适配
            mwebview.setWebChromeClient(new MyWebChromeClient());
            //文件的初始化
            AppContext.fixDirPath();
        } else {
            Toastui.show(getString(R.string.toast_nonetwork));
        }

    }

    /**
     * Shows page load progress in mProgressBar and answers file upload requests from the page.
     * Uploads are stored in mUploadMsg or mUploadMessageForAndroid5 and finished in
     * onActivityResult.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again and updates it, so a new
            // load makes it reappear.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }

        /**
         * The openFileChooser overloads are not overrides; older WebView versions find them by
         * name. Each keeps the callback and opens an image picker with request code 1, which
         * onActivityResult case 1 answers.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "请选择相片"), 1);
        }

        /**
         * The raw ValueCallback matches the signature older WebView versions call; acceptType is
         * ignored and images are always requested.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "请选择相片"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "请选择相片"), 1);
        }

        /**
         * The showFileChooser methods are empty, so a caller using these signatures gets no picker
         * and no reply.
         */
        public void showFileChooser(ValueCallback<String[]> uploadMsg, String acceptType, boolean capture) {

        }

        public void showFileChooser(ValueCallback<String[]> uploadFileCallback, FileChooserParams fileChooserParams) {

        }

        /**
         * Returning true tells WebView the app will answer filePathCallback. It is answered in
         * onActivityResult case 2 with a one-item or empty array.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadMessageForAndroid5 = AppContext.openFileChooserImplForAndroid5(MainActivity.this, filePathCallback);
            return true;
        }
    }

    /**
     * js和java交互
     */
    public class JsLiveJavaInterface {
        private String TAG = JsLiveJavaInterface.class.getSimpleName();

        //js跟java交互直播间id。
        @JavascriptInterface
        public void showPlugflowId(final String plugflowid, final String url) {
            // Script calls reach Java on WebView's bridge thread, not the UI thread, so view
            // changes are posted to mwebview1 to run on the main thread.
            mwebview1.post(new Runnable() {
                @Override
                public void run() {
                    // A null id or URL only shows a toast; the layout is left as it is.
                    if (plugflowid != null && url != null) {
                        // Only http and https URLs continue. For example, a file: or javascript:
                        // URL is logged and ignored, so mwebview2 never loads it.
                        if (!isWebUrl(url)) {
                            Log.d(TAG, "推流:url=" + url);
                            return;
                        }
                        Log.d(TAG, "推流:id=" + plugflowid + "=url=" + url);
                        // The panel is shown before the server reply arrives. The publisher
                        // fragment and control icons appear only if callback.onResponse succeeds;
                        // homeOK then sends the room id to the server, and mwebview2 loads the
                        // page URL.
                        main_web.setVisibility(View.VISIBLE);
                        mwebview1.setVisibility(View.GONE);
                        layout_bar.setVisibility(View.GONE);
                        //获取直播url地址
                        AppConfig.homeOK(plugflowid, callback);
                        initData(mwebview2, url);
                    } else {
                        showToastMsgShort("点击的推流房间id是为空!");
                    }
                }
            });
        }

        //关闭直播间
        @JavascriptInterface
        public void closeplugFlow(final String close){
            // Same teardown as the close icon, but it keeps content_layout2 attached to main_web.
            mwebview1.post(new Runnable() {
                @Override
                public void run() {
                    if (close != null ) {
                        main_web.setVisibility(View.GONE);
                        mwebview1.setVisibility(View.VISIBLE);
                        content_img_close.setVisibility(View.GONE);
                        content_img_full.setVisibility(View.GONE);
                        layout_bar.setVisibility(View.VISIBLE);
                        //关闭直播
                        if (LivePublisherActivity.activity != null) {
                            // Guarded here because the publisher fragment may never have been
                            // created if the push URL request failed.
                            LivePublisherActivity.activity.stopPublishRtmp();
                        }
                        LivePublisherActivity.mVideoPublish = false;
                    } else {
                        showToastMsgShort("点击的推流房间id是为空!");
                    }
                }
            });
        }

        //分享视频
        @JavascriptInterface
        public void shareTo(final String title, final String content, final String description, final String url, final String imageURL) {
            Log.e(TAG, " title:" + title + " content:" + content + " description:" + description + " url:" + url + " image:" + imageURL);
            // ShowShare is built and run on the UI thread with all five page values passed
            // unchanged.
            mwebview1.post(new Runnable() {
                @Override
                public void run() {
                    new ShowShare(mContext).setShowShare(mContext, title, content, description, url, imageURL);
                }
            });

        }

        //查看图片
        @JavascriptInterface
        public void openImage(String img) {
            System.out.println("展示图img===" + img);
            Log.d(TAG, "showImag==" + img);
            // The image URL is passed through the cache under key "img"; ShowImgAty is started
            // with no extras.
            ACache.get(mContext).put("img", img);
            showActivity(ShowImgAty.class);
        }

    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Receives the reply to AppConfig.homeOK from showPlugflowId. The LiveInfo JSON decides
     * whether the broadcast panel is filled in.
     */
    StringCallback callback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            Log.d(TAG, "服务器返回的错误信息：=" + e);
            showToastMsgShort("腾讯直播异常，请重试！");
        }

        @Override
        public void onResponse(String response, int i) {
            Log.d(TAG, "服务器返回的正常数据：=" + response);

            // Gson returns null for an empty body, which the info != null check below covers.
            Gson gson = new Gson();
            LiveInfo info = gson.fromJson(response, LiveInfo.class);
            // Status 1 counts as success; any other status shows the server's msg text.
            if (info != null && 1 == info.getStatus()) {
                // Only the push URL is checked; the play URL is cached as given, even if null.
                if (info.getData().getLive_push_url() != null) {
                    ACache.get(mContext).put("live_play_url", info.getData().getLive_play_url());
                    ACache.get(mContext).put("live_push_url", info.getData().getLive_push_url());
                    // init must run first, because it assigns content_layout and
                    // content_layout_tab used a few lines below. onClick(1) then adds the
                    // publisher fragment, which reads the cached URLs.
                    init();
                    onClick(1);
                    content_img_full.setVisibility(View.VISIBLE);
                    content_layout.setVisibility(View.VISIBLE);
                    content_layout_tab.setVisibility(View.VISIBLE);
                    content_img_close.setVisibility(View.VISIBLE);
                } else {
                    showToastMsgShort("腾讯直播异常，请重试！");
                }
            } else {
                // For a null response the fixed error text is shown instead of msg.
                showToastMsgShort(info != null ? info.getMsg() : "腾讯直播异常，请重试！");
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super is called only up to KitKat; on newer versions the base handling is skipped for
        // every request code.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        switch (requestCode) {
            // Request 1 belongs to the openFileChooser overloads. A cancelled pick or a missing
            // intent sends null, and the callback is cleared so it is answered only once.
            case 1:
                if (mUploadMsg != null) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    mUploadMsg.onReceiveValue(result);
                    mUploadMsg = null;
                }
                break;
            case 2:
                // With no pending Android 5 callback, the method returns at once.
                if (null == mUploadMessageForAndroid5)
                    return;
                // An empty array, not null, tells the page the pick was cancelled. The callback is
                // then cleared so a later result cannot answer it twice.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;
                break;
            default:
                break;
        }
    }

    /**
     * 点击Fragment栏
     *
     * @param position
     */
    private void replaceFragment(final Fragment newFragment, final int position) {
        // position is the container view id. A fragment not yet added replaces whatever the
        // container holds; one already added is only shown.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!newFragment.isAdded()) {
            transaction.replace(position, newFragment);
            transaction.commit();
        } else {
            transaction.show(newFragment);
            transaction.commit();
        }
    }


    @Override
    public void onClick(View v) {
        // The back icon steps back through mwebview1's history and closes the activity when there
        // is none; refresh reloads only mwebview1.
        switch (v.getId()) {
            case R.id.img_back:
                if (mwebview1.canGoBack()) {
                    showHomeLogo(mwebview1);
                    mwebview1.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    finish();
                }
                break;
            case R.id.img_refresh:
                mwebview1.reload();
                break;
            case R.id.text_publish_rtmp:
                // The tabs map to fragment numbers: publish is 1, live playback is 3, and
                // on-demand playback is 2.
                onClick(1);
                break;
            case R.id.text_play_alive:
                onClick(3);
                break;
            case R.id.text_play_vod:
                onClick(2);
                break;
        }
    }

    /**
     * 返回的页面是首页或直播列表时显示logo
     */
    private void showHomeLogo(WebView webView) {
        // The entry just before the current one is checked. The null check covers there being no
        // such entry, for example at index 0.
        WebBackForwardList history = webView.copyBackForwardList();
        WebHistoryItem previous = history.getItemAtIndex(history.getCurrentIndex() - 1);
        // islive is set to 1 only for a logo page; otherwise it is left unchanged.
        if (previous != null && MyWebViewClient.isLogoPage(previous.getUrl())) {
            MyWebViewClient.islive = 1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each fragment is created on first use and cached, so repeat taps reuse the same instance.
     * Case 1 creates a publisher with type 1, case 2 a player with type 3, and case 3 a player
     * with type 2. All go into content_layout.
     */
    public void onClick(int num) {
        switch (num) {
            case 1:
                if (mPublisherFragment == null) {
                    mPublisherFragment = new LivePublisherActivity();
                    ((RTMPBaseActivity) mPublisherFragment).setActivityType(1);
                }
                replaceFragment(mPublisherFragment, R.id.content_layout);
                break;
            case 2:
                if (mPlayerVodFragment == null) {
                    mPlayerVodFragment = new LivePlayerActivity();
                    ((RTMPBaseActivity) mPlayerVodFragment).setActivityType(3);
                }
                replaceFragment(mPlayerVodFragment, R.id.content_layout);

                break;
            case 3:
                if (mPlayerAliveFragment == null) {
                    mPlayerAliveFragment = new LivePlayerActivity();
                    ((RTMPBaseActivity) mPlayerAliveFragment).setActivityType(2);
                }
                replaceFragment(mPlayerAliveFragment, R.id.content_layout);
                break;
            default:
                break;
        }

    }

    /**
     * Counts down for the press-again-to-exit prompt. It starts at 1 and is never reset, so after
     * one prompt the next qualifying key press finishes the activity.
     */
    private int number = 1;
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so each press is counted once; the matching ACTION_UP gets
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//只处理一次
            // Back with history: the live panel is closed if showing, then mwebview1 goes back and
            // the event is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && mwebview1.canGoBack()) {
                // A visible close icon means a live room is open, so publishing is stopped as well
                // as the panel hidden.
                if (main_web.getVisibility() == View.VISIBLE) {
                    main_web.setVisibility(View.GONE);
                    mwebview1.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    layout_bar.setVisibility(View.VISIBLE);
                    //1.控制关闭图标
                    if (content_img_close.getVisibility() == View.VISIBLE){
                        content_img_close.setVisibility(View.GONE);
                        content_img_full.setVisibility(View.GONE);
                        //关闭直播间
                        LivePublisherActivity.activity.stopPublishRtmp();
                        LivePublisherActivity.mVideoPublish = false;
                    }
                }
                showHomeLogo(mwebview1);
                mwebview1.goBack();
                return true;
            } else if (number < 1) {
                finish();
                return true;
            } else {
                // This path returns false, so the key event is not consumed here.
                number--;
                Toastui.show(R.string.toast_exit);
            }
        }
        return false;
    }

}
