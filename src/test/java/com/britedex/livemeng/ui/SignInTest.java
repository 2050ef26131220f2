/*
 * Drives the sign-in screens through their fields and button against the site server. The review
 * screen is checked for its blank-field toasts and fixed user, while LoginActivity is checked for
 * caching the server's session on success and toasting its message on a wrong password.
 */
package com.britedex.livemeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.britedex.livemeng.R;
import com.britedex.livemeng.SiteTest;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends SiteTest {

    private static void tap(IsreviewAty screen, String user, String password) {
        screen.etUser.setText(user);
        screen.etPwd.setText(password);
        screen.findViewById(R.id.bt_login).performClick();
        // Idling runs the click's queued main-thread work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(IsreviewAty screen) {
        // getNextStartedActivity also consumes the recorded intent, so each call returns the next
        // one.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void reviewSignInChecksBothFieldsThenEntersAsUser3() {
        IsreviewAty screen = Robolectric.buildActivity(IsreviewAty.class).setup().get();
        // A single space is expected to count as no account.
        tap(screen, " ", "pw");
        assertEquals("请输入账号！", ShadowToast.getTextOfLatestToast());
        tap(screen, "demo", "");
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        tap(screen, "demo", "pw");
        // No waitFor is used, so the review path is expected to finish within the click itself.
        assertEquals("3", ACache.get(screen).getAsString("user_id"));
        assertEquals(MainActivity.class.getName(), opened(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signInCachesTheServersSessionAndOpensMainScreen() throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(screen, "demo", "123456");
        // The login reply arrives asynchronously, so the main looper is polled until MainActivity
        // is started.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("2", ACache.get(screen).getAsString("user_id"));
        // Only the session's length is checked, since the server generates its value.
        assertEquals(32, ACache.get(screen).getAsString("PHPSESSID").length());
        assertEquals(MainActivity.class.getName(), opened(screen));
    }

    @Test
    public void wrongPasswordToastsTheServersMessage() throws InterruptedException {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(screen, "demo", "654321");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave no user cached and no screen started.
        assertNull(ACache.get(screen).getAsString("user_id"));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
