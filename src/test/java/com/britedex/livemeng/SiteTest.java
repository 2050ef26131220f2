package com.britedex.livemeng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        // Each test gets a new server serving its own temporary folder, with two accounts given as
        // name:password.
        server = new SiteServer(site.getRoot().toPath(), false, Arrays.asList("anna:secret", "demo:123456"));
        server.start();
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next one can bind the same port.
        server.stop();
    }

    /** Writes an FLV file of video tags 500 ms apart into the site folder; returns its size. */
    protected int putFlv(String path, int tags) throws IOException {
        ByteArrayOutputStream flv = new ByteArrayOutputStream();
        flv.write(new byte[] {'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0});
        // Each tag is an 11-byte header, 600 zero bytes and a 4-byte back pointer, 615 bytes in
        // all; two tags give 13 + 1230 = 1243.
        for (int i = 0, size = 600, ts = 0; i < tags; i++, ts += 500) {
            // Timestamps are written in two bytes, so they are exact only up to 65535 ms, which
            // covers the first 132 tags.
            flv.write(new byte[] {9, 0, (byte) (size >> 8), (byte) size, 0, (byte) (ts >> 8), (byte) ts, 0, 0, 0, 0});
            flv.write(new byte[size]);
            flv.write(new byte[] {0, 0, (byte) ((size + 11) >> 8), (byte) (size + 11)});
        }
        File file = new File(site.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), flv.toByteArray());
        return flv.size();
    }

    /** Idles the main looper until the condition holds, while other threads run on their own. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            // Idling runs queued main-thread work, such as callbacks posted back from network
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
