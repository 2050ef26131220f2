package com.britedex.livemeng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SiteServer;

/** Runs each test against the site server stand-in, serving files from a fresh folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    protected SiteServer server;

    @Before
    public void startServer() throws IOException {
        server = new SiteServer(site.getRoot().toPath(), false, Arrays.asList("anna:secret", "demo:123456"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, while other threads run on their own. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
