/*
 * Tests TXFlvPlayer, which fetches an FLV file over HTTP and reports play events, against files
 * that putFlv writes under the SiteTest base and against a socket server that each test can start.
 * One shared listener records every event as "code@second", with seconds counted from the first
 * event, and records every progress second; the tests then compare those lists. serveFlv runs a
 * single-thread server, and its Answer callback decides how much of the file each request gets, so
 * a test can break a transfer or hold it while the player stops. The retry tests advance
 * Robolectric's main-looper clock one second at a time, so retry delays pass without real waiting.
 */
package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.britedex.livemeng.SiteTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TXFlvPlayerTest extends SiteTest {
    private static final String STREAM = "http://localhost:8080/live/9.flv";
    private final List<String> events = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Uptime of the first event. Later events are stamped relative to it, so the first event is
     * always at second 0.
     */
    private long firstEventTime;
    /**
     * The socket server serveFlv opened, or null. closeRaw closes it after each test.
     */
    private ServerSocket raw;

    /** Notes each event with the second (of the test's clock) at which it arrived after the first. */
    private final ITXLivePlayListener listener = (event, param) -> {
        if (events.isEmpty()) {
            firstEventTime = SystemClock.uptimeMillis();
        }
        // Integer division gives whole seconds. An event 3999 ms after the first is recorded as
        // "@3", so retries set 4 s apart read "@0", "@4", "@8".
        events.add(event + "@" + (SystemClock.uptimeMillis() - firstEventTime) / 1000);
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            progress.add(param.getInt("EVT_PLAY_PROGRESS"));
        }
    };

    /**
     * A player set to VOD FLV and wired to the shared listener. The tests that use it call start
     * and stop directly, not through TXLivePlayer.
     */
    private TXFlvPlayer vodPlayer() {
        TXFlvPlayer player = new TXFlvPlayer(RuntimeEnvironment.getApplication());
        player.setPlayType(TXLivePlayer.PLAY_TYPE_VOD_FLV);
        player.setListener(listener);
        return player;
    }

    /**
     * request counts accepted connections from 0. from is the Range start or 0. out already
     * carries the status line and headers.
     */
    private interface Answer {
        void send(int request, int from, Socket socket, OutputStream out) throws Exception;
    }

    /** Answers each request on a port of its own with a chunked head; the answer sends the body from the asked offset. */
    private int serveFlv(Answer answer) throws IOException {
        // Port 0 lets the system choose a free port, which is returned so the test can build its
        // address.
        raw = new ServerSocket(0);
        new Thread(() -> {
            try {
                // Requests are served one after another on this one thread. An answer that blocks,
                // as in stopClosesTheConnectionBeingRead, delays the next accept.
                for (int request = 0; ; request++) {
                    Socket socket = raw.accept();
                    BufferedReader head = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    int from = 0;
                    // Reads header lines up to the blank line that ends the request head.
                    for (String line; !(line = head.readLine()).isEmpty(); ) {
                        // Keeps only the start of a byte range. "Range: bytes=12928-" gives 12928.
                        // Without a Range header, from stays 0.
                        from = line.startsWith("Range: bytes=") ? Integer.parseInt(line.replaceAll("\\D*(\\d+)-.*", "$1")) : from;
                    }
                    OutputStream out = socket.getOutputStream();
                    // The reply is 200 even for a range request. Chunked encoding lets the answer
                    // end the body wherever it likes, or leave it unterminated.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes());
                    answer.send(request, from, socket, out);
                }
            } catch (Exception closed) {
            }
        }).start();
        return raw.getLocalPort();
    }

    private static void chunk(OutputStream out, byte[] data, int from, int to) throws IOException {
        // The chunk size is written in hex. A 615-byte chunk starts with "267".
        out.write((Integer.toHexString(to - from) + "\r\n").getBytes());
        out.write(data, from, to - from);
        out.write("\r\n".getBytes());
        out.flush();
    }

    @After
    public void closeRaw() throws IOException {
        if (raw != null) {
            // Closing the socket makes the pending accept throw, which ends the server thread
            // through its catch.
            raw.close();
        }
    }

    /** The byte offset just past the first n tags of a putFlv file: a 13-byte head, then 615 bytes a tag. */
    private static int afterTags(int n) {
        // afterTags(21) = 13 + 21 * 615 = 12928.
        return 13 + n * 615;
    }

    private byte[] flv(int tags) throws IOException {
        putFlv("live/9.flv", tags);
        return Files.readAllBytes(site.getRoot().toPath().resolve("live/9.flv"));
    }

    @Test
    public void vodStreamConnectsLoadsWholeFileAndReportsProgress() throws Exception {
        // The expected progress list shows that 8 tags span seconds 0 to 3, two tags a second.
        int size = putFlv("live/9.flv", 8);
        TXLivePlayer player = new TXLivePlayer(RuntimeEnvironment.getApplication());
        player.setPlayListener(listener);
        assertEquals(0, player.startPlay(STREAM, TXLivePlayer.PLAY_TYPE_VOD_FLV));
        // The wait covers both conditions, so the whole file is parsed and all four progress
        // reports have arrived.
        waitFor(() -> TXRtmpApi.getFileOffset() == size && progress.size() == 4);
        assertEquals(TXLiveConstants.PLAY_EVT_CONNECT_SUCC + "@0", events.get(0));
        assertEquals(Arrays.asList(0, 1, 2, 3), progress);
        player.stopPlay(true);
    }

    @Test
    public void startRefusesNonFlvAddressesAndPlayTypes() {
        TXFlvPlayer player = vodPlayer();
        assertEquals(-1, player.start("http://localhost:8080/live/9.mp4"));
        player.setPlayType(TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        // A .flv address alone is not enough. The RTMP play type is refused too.
        assertEquals(-1, player.start(STREAM));
    }

    @Test
    public void missingStreamEndsInDisconnect() throws InterruptedException {
        TXFlvPlayer player = vodPlayer();
        player.start(STREAM);
        waitFor(() -> !events.isEmpty());
        // Nothing is put at live/9.flv, so a single disconnect at second 0 is the only event, with
        // no reconnect warning before it.
        assertEquals(Arrays.asList(TXLiveConstants.PLAY_ERR_NET_DISCONNECT + "@0"), events);
        player.stop();
    }

    /** Steps the clock a second at a time, letting the player's thread run, until done or out of seconds. */
    private static void stepSecondsUntil(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int second = 0; second < seconds && !done.getAsBoolean(); second++) {
            // The real sleep gives the player's background threads time to act before the looper
            // clock jumps a second. idleFor then runs any main-looper task due in that second.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Steps the clock a second at a time until the player gives up on a port that refuses. */
    private List<String> retries(int count, int interval) throws Exception {
        int port;
        // Opens a free port and closes it at once, so connecting to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        TXFlvPlayer player = vodPlayer();
        player.setConnectRetryCount(count);
        player.setConnectRetryInterval(interval);
        player.start("http://localhost:" + port + "/live/9.flv");
        // The loop stops as soon as the disconnect code -2301 appears, or after 40 stepped
        // seconds.
        stepSecondsUntil(40, () -> events.toString().contains("-2301"));
        player.stop();
        return events;
    }

    @Test
    public void refusedConnectionRetriesAsSetThenDisconnects() throws Exception {
        // Two retries 4 s apart, then the disconnect another 4 s later.
        assertEquals(Arrays.asList("2103@0", "2103@4", "-2301@8"), retries(2, 4));
    }

    @Test
    public void retrySettingsOutOfRangeFallBackToThree() throws Exception {
        // Both 11 and 2 are refused. Three retries at 3 s give warnings at 0, 3 and 6 and the
        // disconnect at 9.
        assertEquals(Arrays.asList("2103@0", "2103@3", "2103@6", "-2301@9"), retries(11, 2));
    }

    @Test
    public void readErrorReconnectsFromTheLoadedOffsetAndProgressGoesOn() throws Exception {
        byte[] flv = flv(24);
        int port = serveFlv((request, from, socket, out) -> {
            // The first answer breaks off after the tag at 10 s, without the closing chunk.
            chunk(out, flv, from, request == 0 ? afterTags(21) : flv.length);
            // "0\r\n\r\n" is the last chunk, which ends a chunked body. The first answer omits it
            // and closes, so the player sees a broken read. The second request's Range then starts
            // at 12928.
            out.write((request == 0 ? "" : "0\r\n\r\n").getBytes());
            socket.close();
        });
        TXFlvPlayer player = vodPlayer();
        player.start("http://localhost:" + port + "/live/9.flv");
        stepSecondsUntil(20, () -> progress.size() == 12);
        player.stop();
        // Exactly 0 to 11 with no repeats: the 24 tags reach second 11. Had the reconnect started
        // from offset 0, seconds would repeat.
        assertEquals(IntStream.rangeClosed(0, 11).boxed().collect(Collectors.toList()), progress);
    }

    @Test
    public void stopClosesTheConnectionBeingRead() throws Exception {
        byte[] flv = flv(4);
        CountDownLatch stopped = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        AtomicBoolean closed = new AtomicBoolean();
        int port = serveFlv((request, from, socket, out) -> {
            chunk(out, flv, 0, afterTags(2));
            // Holds the rest of the file until the player has stopped.
            stopped.await();
            chunk(out, flv, afterTags(2), flv.length);
            // A read timeout throws an exception that is not a SocketException. It escapes the
            // answer, answered never counts down, and the await below fails after 5 s.
            socket.setSoTimeout(3000);
            try {
                // read returns -1 once the player has closed its end. A reset arrives as the
                // SocketException caught below.
                closed.set(socket.getInputStream().read() < 0);
            } catch (SocketException reset) {
                closed.set(true);
            }
            answered.countDown();
        });
        TXFlvPlayer player = vodPlayer();
        player.start("http://localhost:" + port + "/live/9.flv");
        // Stops the player after exactly two tags, while the connection is still open.
        waitFor(() -> TXRtmpApi.getFileOffset() == afterTags(2));
        player.stop();
        stopped.countDown();
        assertTrue(answered.await(5, TimeUnit.SECONDS) && closed.get());
    }

    @Test
    public void progressThatGoesBackOrJumpsTenSecondsIsDropped() {
        TXFlvPlayer player = vodPlayer();
        // 3 is kept. 2 goes back. 13 is 10 s past the last kept value, 3. 12 is only 9 s past 3.
        // Comparing against the last kept value, not the last seen, is what lets 12 through.
        for (int second : new int[] {3, 2, 13, 12}) {
            Bundle param = new Bundle();
            param.putInt("EVT_PLAY_PROGRESS", second);
            player.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
        }
        // Progress reaches the listener through the main looper, so the events are delivered only
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(3, 12), progress);
    }

    @Test
    public void pauseThenResumeGoesOnFromTheLoadedOffset() throws Exception {
        int loaded = putFlv("live/9.flv", 4);
        TXFlvPlayer player = vodPlayer();
        player.start(STREAM);
        waitFor(() -> TXRtmpApi.getFileOffset() == loaded);
        // Replaces the file with a longer one after the first load, so resuming has more bytes to
        // fetch.
        int size = putFlv("live/9.flv", 8);
        player.pause();
        player.resume();
        waitFor(() -> TXRtmpApi.getFileOffset() == size);
        // The resumed request must start at the old file's end, so only the new tags are fetched
        // again.
        assertEquals("/live/9.flv bytes=" + loaded + "-", server.lastFileRequest);
        player.stop();
    }
}
