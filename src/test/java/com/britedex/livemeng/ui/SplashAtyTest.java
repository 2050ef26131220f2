/*
 * Checks where the launcher screen routes: to the review sign-in when the server reports review,
 * to MainActivity when a user id is cached, to LoginActivity otherwise, and to a toast when the
 * review check is refused or unreachable. Each case polls the main looper until the splash acts.
 */
package com.britedex.livemeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.britedex.livemeng.R;
import com.britedex.livemeng.SiteTest;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SiteServer;

public class SplashAtyTest extends SiteTest {

    /** Starts the launcher, waits out the splash and prints the screen that it routes to. */
    private String routedTo() throws InterruptedException {
        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
        // The splash acts only after its wait and the server's reply, so the looper is polled
        // rather than idled once.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        String screen = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        System.out.println("SplashAty -> " + screen);
        assertTrue(splash.isFinishing());
        return screen;
    }

    @Test
    public void reviewOpensReviewSignIn() throws InterruptedException {
        server.isreview = true;
        assertEquals(IsreviewAty.class.getName(), routedTo());
    }

    @Test
    public void cachedUserOpensMainScreen() throws InterruptedException {
        // The cached user id alone routes to MainActivity; the server's isreview is left unset
        // here.
        ACache.get(RuntimeEnvironment.getApplication()).put("user_id", "2");
        assertEquals(MainActivity.class.getName(), routedTo());
    }

    /** Starts the launcher and waits out the splash for a toast. */
    private String toasted() throws InterruptedException {
        // Reset so a toast from an earlier run cannot satisfy the wait.
        ShadowToast.reset();
        Robolectric.buildActivity(SplashAty.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusedOrFailedReviewCheckToastsWhy() throws Exception {
        server.stop();
        // A bare HttpServer takes the site server's port and answers every path with status 0 and
        // a message, so the review check gets a refusal.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", SiteServer.PORT), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"status\":0,\"msg\":\"系统维护中\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            assertEquals("系统维护中", toasted());
        } finally {
            // Stopped in finally so the port is freed even if the assertion fails.
            refusing.stop(0);
        }
        // With both servers stopped the request fails outright, and the no-network string is
        // expected.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_nonetwork), toasted());
    }

    @Test
    public void nobodySignedInOpensSignIn() throws InterruptedException {
        assertEquals(LoginActivity.class.getName(), routedTo());
    }
}
