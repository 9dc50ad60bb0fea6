/*
 * Checks the crash manager from crash to upload against a stub HTTP server. A thread's uncaught
 * exception is written as a report file under the app's files directory. The test reads that file
 * back, checks its multipart sections and breadcrumbs, then starts the manager twice more: once
 * while the stub throttles, which keeps the file, and once after, which uploads it and deletes it.
 * setUp routes the crash prefix to a handler whose throttled flag and captured reports the test
 * shares, and tearDown puts back the default handler that setUp cleared.
 */
package com.yahoo.mobile.client.share.crashmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.CrashReportHandler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YCrashManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CrashReportHandler crashes = new CrashReportHandler();
    /**
     * Read when the test instance is built, before setUp clears it, so tearDown can restore it.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.route(CrashReportHandler.PREFIX, crashes);
        // Each test starts with no default uncaught-exception handler in place.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        server.stop();
    }

    /** An app start: the crash manager initialised as the app does, against the stub server. */
    private YCrashManager start(YCrashManager manager) {
        YCrashManagerConfig config = new YCrashManagerConfig();
        // Uploads go to the stub server, where they arrive under /ycrash/crashes, the path the
        // checks below poll.
        config.serverBaseURL = server.url() + "ycrash/";
        // Turning on these three groups is what puts displayDetails, environmentDetails and
        // systemSettingDetails among the sections asserted below.
        config.includeDisplayDetails = config.includeEnvironmentDetails = config.includeSystemSettingDetails = true;
        manager.initialize(app, config);
        return manager;
    }

    @Test
    public void crashIsWrittenWithBreadcrumbsAndUploadedOnALaterStartUnlessThrottled() throws Exception {
        crashes.throttled = true;
        YCrashManager manager = new YCrashManager();
        // Tracked before initialize; the report must not contain it.
        manager.trackBreadcrumb("before init");
        start(manager).trackBreadcrumb("video failed");
        // The exception escapes on a named worker thread, and join waits until that thread has
        // ended, by which time the report file must exist.
        Thread player = new Thread(() -> { throw new IllegalStateException("boom"); }, "player");
        player.start();
        player.join();

        File[] reports = new File(app.getFilesDir(), "ycrashmanager").listFiles((dir, name) -> name.endsWith(".ycrashreport"));
        assertEquals(1, reports.length);
        // The report file as read here is a 4-byte int length, a modified-UTF-8 content type, then
        // the body bytes to the end of the file.
        DataInputStream in = new DataInputStream(new FileInputStream(reports[0]));
        int length = in.readInt();
        String contentType = in.readUTF();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            body.write(b);
        }
        in.close();
        assertEquals(body.size(), length);
        String text = body.toString("UTF-8");
        for (String section : new String[] {"stackTraceJson", "threadDetails", "breadcrumbLog", "configurationDetails",
                "displayDetails", "environmentDetails", "systemSettingDetails", "osBuildDetails", "installationId",
                "diskFreeBytes", "memoryUsedBytes"}) {
            assertTrue(section, text.contains("name=\"" + section + "\""));
        }
        // The report holds the exception message, the "(crashed)" marker and the breadcrumb as a
        // line ending in a newline.
        assertTrue(text.contains("boom") && text.contains("(crashed)") && text.contains(": video failed\n"));
        assertFalse(text.contains("before init"));

        // The next start is throttled and keeps the report; the one after sends it and deletes it.
        start(new YCrashManager());
        // While throttled, the send still reaches the server, so waiting for any post shows the
        // attempt was made and the file was kept.
        await(() -> !server.received("/ycrash/crashes").isEmpty());
        crashes.throttled = false;
        start(new YCrashManager());
        // With throttling off, the next start sends the report and deletes its file.
        await(() -> !reports[0].exists());

        assertEquals(1, crashes.reports.size());
        assertTrue(crashes.reports.get(0).get("breadcrumbLog").endsWith(": video failed\n"));
        List<StubServer.Request> posts = server.received("/ycrash/crashes");
        StubServer.Request upload = posts.get(posts.size() - 1);
        // The upload is the stored body byte for byte, and its Content-Type and Content-Length are
        // the values stored ahead of the body.
        assertEquals(contentType, upload.header("Content-Type"));
        assertEquals(String.valueOf(length), upload.header("Content-Length"));
        assertArrayEquals(body.toByteArray(), upload.body);
    }

    /** Sends are at least 10 s apart, so this waits up to 30 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms and fails once 30 s have passed without the condition holding.
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(100)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
