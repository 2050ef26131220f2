package com.britedex.livemeng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.britedex.livemeng.SiteTest;
import com.britedex.livemeng.ui.rtmp.MainActivity;
import com.britedex.livemeng.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashAtyTest extends SiteTest {

    /** Starts the launcher, waits out the splash and prints the screen that it routes to. */
    private String routedTo() throws InterruptedException {
        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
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
        ACache.get(RuntimeEnvironment.getApplication()).put("user_id", "2");
        assertEquals(MainActivity.class.getName(), routedTo());
    }

    @Test
    public void nobodySignedInOpensSignIn() throws InterruptedException {
        assertEquals(LoginActivity.class.getName(), routedTo());
    }
}
