/*
 * Exercises MainActivity as the signed-in home screen: its home WebView, the page client's logo,
 * title, progress and error handling, logout, back keys, and the JavaScript bridge calls for
 * images, sharing, file picking and live rooms. Rooms are opened through the bridge, then their
 * push, play, close and full-screen controls are checked against the site server. Static room
 * fields on MainActivity and LivePublisherActivity are cleared before each test so nothing carries
 * over.
 */
package com.britedex.livemeng.ui.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.britedex.livemeng.R;
import com.britedex.livemeng.SiteTest;
import com.britedex.livemeng.api.AppConfig;
import com.britedex.livemeng.ui.LoginActivity;
import com.britedex.livemeng.ui.ShowImgAty;
import com.britedex.livemeng.ui.browser.MyWebViewClient;
import com.britedex.livemeng.utils.ACache;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SiteTest {
    /**
     * A plain article page, which the client shows with a title rather than the logo.
     */
    private static final String PAGE = AppConfig.HOST + "index.php/Home/article/index/id/5";
    /**
     * A live-list page, on which the logo is expected back in place of the title.
     */
    private static final String LIVE_LIST = AppConfig.HOST + "index.php/Home/Liveroom/live_list/type/live";
    /**
     * One key-down event reused for every back press; onKey is called with it directly.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private MainActivity main;
    private WebView home;

    /** Signed in, and no room's views or pusher left from another test, as in a fresh process. */
    @Before
    public void signedIn() {
        // The session is cached before the activity starts, since the home cookie is set from it
        // during startup.
        ACache.get(RuntimeEnvironment.getApplication()).put("PHPSESSID", "abc");
        // Static fields survive between tests in one process, so they are cleared to match a fresh
        // start.
        MainActivity.content_img_close = MainActivity.content_img_full = null;
        LivePublisherActivity.activity = null;
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.findViewById(R.id.main_webview1);
    }

    private MainActivity.JsLiveJavaInterface bridge() {
        // The bridge is fetched under the name the page's script uses to call into Java.
        return (MainActivity.JsLiveJavaInterface) shadowOf(home).getJavascriptInterface("JsLiveJavaInterface");
    }

    private WebViewClient client() {
        return shadowOf(home).getWebViewClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void mainScreenLoadsHomeWithSessionCookieAndBridge() {
        start();
        assertEquals(AppConfig.url, shadowOf(home).getLastLoadedUrl());
        // The cookie store holds exactly the cached session for the home URL.
        assertEquals("PHPSESSID=abc", CookieManager.getInstance().getCookie(AppConfig.url));
        assertNotNull(bridge());
    }

    @Test
    public void mainScreenWithoutNetworkToasts() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app's network check report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(app.getString(R.string.toast_nonetwork), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void webClientLoadsLinksWithCookieAndShowsLogoOrTitle() {
        start();
        // Finishing the home page shows the logo and loads a script that routes image clicks to
        // openImage.
        client().onPageFinished(home, AppConfig.url);
        assertEquals(View.VISIBLE, visibility(R.id.iv_logo));
        assertTrue(shadowOf(home).getLastLoadedUrl().contains("window.JsLiveJavaInterface.openImage"));
        // Link clicks load in the same WebView with the session cookie attached.
        client().shouldOverrideUrlLoading(home, PAGE);
        assertEquals(PAGE, shadowOf(home).getLastLoadedUrl());
        assertEquals("PHPSESSID=abc", CookieManager.getInstance().getCookie(PAGE));
        client().onPageStarted(home, PAGE, null);
        // The progress dialog shows on page start and hides on finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client().onPageFinished(home, PAGE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.tv_tiele));
        assertEquals(View.GONE, visibility(R.id.iv_logo));
        client().shouldOverrideUrlLoading(home, LIVE_LIST);
        client().onPageFinished(home, LIVE_LIST);
        assertEquals(View.VISIBLE, visibility(R.id.iv_logo));
        assertEquals(View.GONE, visibility(R.id.tv_tiele));
        // Load errors replace the page with the bundled error page.
        client().onReceivedError(home, WebViewClient.ERROR_CONNECT, "refused", PAGE);
        assertEquals("file:///android_asset/error.html", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsSessionClosesScreensAndOpensSignIn() {
        ACache.get(RuntimeEnvironment.getApplication()).put("user_id", "2");
        start();
        // Following the logout link clears cookies and the cached user, finishes the screen and
        // opens LoginActivity.
        client().shouldOverrideUrlLoading(home, AppConfig.HOST + "index.php/Home/Public/logout");
        assertNull(CookieManager.getInstance().getCookie(AppConfig.url));
        assertNull(ACache.get(main).getAsString("user_id"));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home page and another page in the history, as the WebView records them. */
    private void visitPage() {
        // The shadow WebView keeps no history by itself, so each visit is also pushed by hand for
        // goBack to use.
        client().onPageFinished(home, AppConfig.url);
        shadowOf(home).pushEntryToHistory(AppConfig.url);
        client().shouldOverrideUrlLoading(home, PAGE);
        shadowOf(home).pushEntryToHistory(PAGE);
    }

    @Test
    public void backKeyGoesBackThenPressTwiceToClose() {
        start();
        visitPage();
        // The first back press goes back in the WebView and is consumed, returning to home.
        assertTrue(main.onKey(home, KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(AppConfig.url, home.getUrl());
        // After going back home, the client's static islive is expected to read 1.
        assertEquals(1, MyWebViewClient.islive);
        // At home a press is not consumed and only toasts; the next press finishes the screen.
        assertFalse(main.onKey(home, KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(main.onKey(home, KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void openImageShowsTheDownloadedPictureUntilClosed() throws Exception {
        // The app's splash image is served from the site folder as the picture to open; its
        // decoded width of 96 is checked later.
        Files.copy(Paths.get("src/main/res/mipmap/splash.png"), site.getRoot().toPath().resolve("pic.png"));
        start();
        bridge().openImage(AppConfig.HOST + "pic.png");
        Intent preview = shadowOf(main).getNextStartedActivity();
        // The preview intent is replayed into a real ShowImgAty, since Robolectric does not start
        // recorded activities.
        ShowImgAty screen = Robolectric.buildActivity(ShowImgAty.class, preview).setup().get();
        ImageView picture = screen.findViewById(R.id.show_webimage_imageview);
        // The picture downloads off the main thread, so the looper is polled until a drawable
        // appears.
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        screen.findViewById(R.id.show_img_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareOpensTheChooserWithTitleAndLink() {
        start();
        bridge().shareTo("Room 7", "content", "description", PAGE, AppConfig.HOST + "pic.png");
        // The share work is expected to be posted to the main thread, so idling is needed before
        // the chooser is recorded.
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Room 7", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));
    }

    @Test
    public void fileChooserHandsThePickedImageOrNothingToThePage() {
        start();
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Each file request is answered through onActivityResult with request code 2.
        shadowOf(home).getWebChromeClient().onShowFileChooser(home, answers::add, null);
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(home).getWebChromeClient().onShowFileChooser(home, answers::add, null);
        // A cancelled pick is expected to answer with an empty array, not null.
        main.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[] {picked}, answers.get(0));
        assertEquals(0, answers.get(1).length);
    }

    private void openRoom() throws InterruptedException {
        // Cleared first so the wait below ends only once this room's publisher tab exists.
        LivePublisherActivity.activity = null;
        // Opening a room fetches its stream addresses from the server before the publisher tab
        // appears, hence the polling wait.
        bridge().showPlugflowId("7", AppConfig.HOST + "index.php/Home/Liveroom/room/id/7");
        waitFor(() -> LivePublisherActivity.activity != null);
    }

    @Test
    public void openRoomPushesToItAndShowsItsControls() throws InterruptedException {
        start();
        openRoom();
        // The site server derives both stream addresses from the room id 7.
        assertEquals("rtmp://localhost/live/7", ACache.get(main).getAsString("live_push_url"));
        assertEquals("http://localhost:8080/live/7.flv", ACache.get(main).getAsString("live_play_url"));
        assertTrue(LivePublisherActivity.activity.mLivePusher.isPushing());
        // Three permissions are requested together when the room opens.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        // The room page loads in the second WebView while the home view and bar are hidden.
        assertEquals(AppConfig.HOST + "index.php/Home/Liveroom/room/id/7",
                shadowOf((WebView) main.findViewById(R.id.main_webview2)).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(R.id.main_webview1));
        assertEquals(View.GONE, visibility(R.id.layout_bar));
        for (int id : new int[] {R.id.main_web, R.id.content_img_close, R.id.content_img_full, R.id.content_layout_tab}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
    }

    @Test
    public void roomNeedsAWebAddressAndAnId() {
        start();
        // A javascript: address is rejected and no room is shown.
        bridge().showPlugflowId("7", "javascript:alert(1)");
        idle();
        assertEquals(View.GONE, visibility(R.id.main_web));
        // A null id is refused with a toast.
        bridge().showPlugflowId(null, PAGE);
        idle();
        assertEquals(View.GONE, visibility(R.id.main_web));
        assertEquals("点击的推流房间id是为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRoomToastsWhyAndBackStillGoesBack() throws InterruptedException {
        start();
        visitPage();
        // An empty id reaches the server, whose refusal message is toasted, and back still
        // navigates the home history.
        bridge().showPlugflowId("", AppConfig.HOST + "index.php/Home/Liveroom/room/id/7");
        waitFor(() -> "缺少直播间id".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.onKey(home, KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(View.GONE, visibility(R.id.main_web));
        assertEquals(AppConfig.url, home.getUrl());
    }

    private void assertRoomClosed() {
        assertEquals(View.GONE, visibility(R.id.main_web));
        assertEquals(View.VISIBLE, visibility(R.id.main_webview1));
        assertEquals(View.VISIBLE, visibility(R.id.layout_bar));
        // Closing must stop the pusher and clear the static published flag.
        assertFalse(LivePublisherActivity.activity.mLivePusher.isPushing());
        assertFalse(LivePublisherActivity.mVideoPublish);
    }

    @Test
    public void closeImageBridgeAndBackKeyEachCloseTheRoom() throws InterruptedException {
        start();
        // Closing with no room open leaves the home view showing.
        bridge().closeplugFlow("close");
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.main_webview1));
        openRoom();
        main.findViewById(R.id.content_img_close).performClick();
        assertRoomClosed();

        // A fresh activity for each of the three closing paths: close image, bridge call and back
        // key.
        start();
        openRoom();
        bridge().closeplugFlow("close");
        idle();
        assertRoomClosed();

        start();
        visitPage();
        openRoom();
        assertTrue(main.onKey(home, KeyEvent.KEYCODE_BACK, BACK));
        assertRoomClosed();
    }

    @Test
    public void fullScreenSwitchesTheRoomHeightAndItsPicture() throws InterruptedException {
        start();
        openRoom();
        View full = main.findViewById(R.id.content_img_full);
        full.performClick();
        // Full screen sets the room area's weight to 0 and swaps the button picture; a second
        // click restores weight 2.
        assertEquals(0, ((LinearLayout.LayoutParams) main.findViewById(R.id.main_rl_full).getLayoutParams()).weight, 0);
        assertEquals(R.mipmap.content_img_fullclse, shadowOf(full.getBackground()).getCreatedFromResId());
        full.performClick();
        assertEquals(2, ((LinearLayout.LayoutParams) main.findViewById(R.id.main_rl_full).getLayoutParams()).weight, 0);
        assertEquals(R.mipmap.content_img_full, shadowOf(full.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tabsPublishOrPlayTheRoomLiveAndOnDemand() throws Exception {
        // A two-tag FLV is placed where the play address points, so the player tabs have a real
        // file to request.
        putFlv("live/7.flv", 2);
        start();
        openRoom();
        main.findViewById(R.id.text_play_alive).performClick();
        // The live tab requests the file plainly; the on-demand tab's request carries a byte range
        // from 0.
        waitFor(() -> "/live/7.flv".equals(server.lastFileRequest));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof LivePlayerActivity);
        main.findViewById(R.id.text_play_vod).performClick();
        waitFor(() -> "/live/7.flv bytes=0-".equals(server.lastFileRequest));
        main.findViewById(R.id.text_publish_rtmp).performClick();
        idle();
        // Switching back to the publish tab shows the same publisher fragment instance.
        assertEquals(LivePublisherActivity.activity, main.getSupportFragmentManager().findFragmentById(R.id.content_layout));
    }

    @Test
    public void refreshReloadsAndBackImageGoesBackOrCloses() {
        start();
        main.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, shadowOf(home).getReloadInvocations());
        visitPage();
        // The back image goes back while history remains, then finishes the screen.
        main.findViewById(R.id.img_back).performClick();
        assertEquals(AppConfig.url, home.getUrl());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.img_back).performClick();
        assertTrue(main.isFinishing());
    }
}
