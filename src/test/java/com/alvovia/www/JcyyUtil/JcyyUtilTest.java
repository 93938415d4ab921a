/*
 * Exercises the utility modules against the running app. A local HTTP server on a free port sends
 * a fixed 5000-byte payload in 1000-byte chunks, and it pauses a second after each chunk when the
 * URL has a query, which gives cancel tests time to act. Tests poll the events AppHarness records,
 * compare downloaded files with the payload, and check the intents, preferences and promise values
 * that the bundle, bar, launch-data and settings methods produce.
 */
package com.alvovia.www.JcyyUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.alvovia.AndroidHost;
import com.alvovia.AppHarness;
import com.alvovia.MainActivity;
import com.alvovia.www.APKManager.APKManagerModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

public class JcyyUtilTest extends AppHarness {
    /**
     * Five chunks of 1000 bytes; the chunk loop needs the length to be a multiple of 1000.
     */
    private static final byte[] APK = new byte[5000];
    private HttpServer server;
    private String url;

    static {
        // Bytes vary with position, so stale or shifted data shows up in the byte comparisons.
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31);
    }

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back for url below; a backlog of 0 means
        // the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The declared length lets a client know the 5000-byte total before the body ends.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < APK.length; i += 1000) {
                    body.write(APK, i, 1000);
                    // Flushing each chunk sends it before any pause, so a slow download has
                    // partial data on disk.
                    body.flush();
                    // Any query, such as ?slow, makes the server sleep a second after every chunk,
                    // about five seconds for the whole file.
                    if (exchange.getRequestURI().getQuery() != null) Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupted sleep ends the response early, and the interrupt flag is set
                // again on the handler thread.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stop() {
        // Stopping with no delay keeps a slow handler from holding up the next test.
        server.stop(0);
    }

    private File download(String name) {
        // The test reads files from the app's external Downloads files directory, where the
        // modules write.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private String awaitEvent(String part) throws InterruptedException {
        // Polls 100 times at 50 ms, about five seconds, because download events arrive from other
        // threads.
        for (int i = 0; i < 100; i++) {
            for (String event : events) if (event.contains(part)) return event;
            Thread.sleep(50);
        }
        throw new AssertionError("no event with " + part + " in " + events);
    }

    @Test
    public void downloadAPKReplacesAnOldFileWithTheServersBytes() throws Exception {
        APKManager apkManager = module("APKManager");
        // A shorter old file with other bytes shows the download replaces it rather than appending
        // or keeping it.
        Files.write(download("app.apk").toPath(), new byte[]{1, 2, 3});
        apkManager.downloadAPK(url, "app.apk");
        assertEquals("APKManager {\"type\":\"downAPK\",\"status\":\"complete\",\"totalBytes\":\"5000\",\"receivedBytes\":\"5000\"}",
                awaitEvent("complete"));
        assertArrayEquals(APK, Files.readAllBytes(download("app.apk").toPath()));
    }

    @Test
    public void downloadsEndInErrorForANameOutsideTheDirOrAMissingFile() throws Exception {
        APKManager apkManager = module("APKManager");
        // A name with .. would leave the download directory; it must end in error and create
        // nothing one level up.
        apkManager.downloadAPK(url, "../x.apk");
        awaitEvent("error");
        assertFalse(download("../x.apk").exists());
        // Clearing events keeps the next wait from matching the previous error.
        events.clear();
        // The server answers 404 for any path other than /app.apk, so both download methods must
        // report an error.
        apkManager.downloadAPK(url.replace("app.apk", "missing.apk"), "missing.apk");
        awaitEvent("error");
        events.clear();
        apkManager.downloadAPKTimeout(url.replace("app.apk", "missing.apk"), "missing.apk");
        awaitEvent("error");
    }

    @Test
    public void downloadAPKNewDownloadsThroughFileDownloader() throws Exception {
        // FileDownloader needs its download service bound, which Robolectric does not do on its
        // own.
        AndroidHost.bindDownloadService(app);
        APKManager apkManager = module("APKManager");
        apkManager.downloadAPKNew(url, "new.apk");
        // Settling advances the main looper clock as well as real time, up to 200 rounds of about
        // 50 ms.
        for (int i = 0; i < 200 && !events.toString().contains("complete"); i++) AndroidHost.settle(50);
        // The last event must be the complete one, so no progress or error follows it.
        assertTrue(events.toString(), events.get(events.size() - 1).contains("\"status\":\"complete\""));
        assertArrayEquals(APK, Files.readAllBytes(download("new.apk").toPath()));
        apkManager.downloadAPKNew(url, "../x.apk");
        // Checked with no settling, so the bad name is reported at once, before any download
        // starts.
        assertTrue(events.get(events.size() - 1).contains("\"error\":\"Invalid file name: ../x.apk\""));
    }

    @Test
    public void downloadAPKTimeoutTwiceLeavesExactlyTheServersBytes() throws Exception {
        APKManager apkManager = module("APKManager");
        apkManager.downloadAPKTimeout(url, "timeout.apk");
        awaitEvent("complete");
        events.clear();
        // A second run onto the existing file must leave exactly the payload, not a longer file.
        apkManager.downloadAPKTimeout(url, "timeout.apk");
        awaitEvent("complete");
        assertArrayEquals(APK, Files.readAllBytes(download("timeout.apk").toPath()));
    }

    @Test
    public void cancelDownStopsASlowDownload() throws Exception {
        APKManager apkManager = module("APKManager");
        // The query slows the server, so the download is still running when it is cancelled.
        apkManager.downloadAPK(url + "?slow", "slow.apk");
        awaitEvent("run");
        Answer answer = new Answer();
        apkManager.cancelDown(answer);
        assertEquals(Arrays.asList("ok"), answer.got);
        // The file must stay short of the full 5000 bytes after the wait.
        Thread.sleep(1500);
        assertTrue(download("slow.apk").length() < APK.length);
    }

    @Test
    public void cancelDownRightAfterDownloadAPKTimeoutStopsItBeforeItEnds() throws Exception {
        APKManager apkManager = module("APKManager");
        apkManager.downloadAPKTimeout(url + "?slow", "slowTimeout.apk");
        // Cancel comes straight after the call with no wait, so it must stop a download that may
        // not have begun.
        apkManager.cancelDown(new Answer());
        Thread.sleep(2500);
        // Without the cancel, 2.5 s at one chunk per second would give about 3000 bytes; under
        // 2000 means no more than the first chunk was written.
        assertTrue(download("slowTimeout.apk").length() < 2000);
    }

    @Test
    public void apkManagerModuleDownloadsAgainAfterADownloadAndReportsAFailure() throws Exception {
        // Built directly, since StartTest's module list does not include it.
        APKManagerModule apkManagerModule = new APKManagerModule(app.getReactNativeHost().getReactContext());
        for (String name : new String[]{"first.apk", "second.apk"}) {
            apkManagerModule.downloadAPKKKK(url, name);
            // Waits up to five seconds for the full size, then 200 ms more for writing to finish
            // before reading.
            for (int i = 0; i < 100 && download(name).length() < APK.length; i++) Thread.sleep(50);
            Thread.sleep(200);
            assertArrayEquals(APK, Files.readAllBytes(download(name).toPath()));
        }
        apkManagerModule.downloadAPKKKK(url, "../x.apk");
        // This module reports the bad name as an APKMANAGE_STATUS event holding only an error
        // field.
        awaitEvent("APKMANAGE_STATUS {\"error\":\"Invalid file name: ../x.apk\"}");
    }

    @Test
    public void installApkAndFileInstallApkStartTheInstallerThroughTheFileProvider() throws Exception {
        APKManager apkManager = module("APKManager");
        apkManager.downloadAPKTimeout(url, "install.apk");
        awaitEvent("complete");
        // installApk takes no name, yet its intent names install.apk, the file just downloaded.
        apkManager.installApk();
        assertInstaller(shadowOf(app).getNextStartedActivity(), "install.apk");
        apkManager.FileInstallApk(download("install.apk").getPath(), "install.apk");
        assertInstaller(shadowOf(app).getNextStartedActivity(), "install.apk");
    }

    private static void assertInstaller(Intent intent, String name) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is offered through a content URI under the download path and needs the read
        // grant checked below.
        assertEquals("content://com.alvovia.www.fileprovider/download/" + name, intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void getHashResolvesTheBundlesSha256OrRejectsWithoutIt() throws Exception {
        BundleInfo bundleInfo = module("BundleInfo");
        File bundle = new File(app.getFilesDir(), "index.android.bundle");
        // Deleting first makes the missing-bundle case independent of earlier tests.
        bundle.delete();
        Answer missing = new Answer();
        bundleInfo.getHash(missing);
        assertTrue(missing.got.get(0).toString().startsWith("reject"));
        // The expected value is the SHA-256 hex digest of these seven UTF-8 bytes.
        Files.write(bundle.toPath(), "bundle5".getBytes("UTF-8"));
        Answer hash = new Answer();
        bundleInfo.getHash(hash);
        assertEquals(Arrays.asList("03ee79ac7117c628ddc313231a7022c8a517646d73e80aa943d055c3e37d7131"), hash.got);
    }

    @Test
    public void syncIsFirstStatusSavesTrueOnlyForOne() {
        BundleInfo bundleInfo = module("BundleInfo");
        // Each value is read back with the opposite default, so the assertion shows a value was
        // really written.
        bundleInfo.syncIsFirstStatus("1");
        assertTrue(BundleInfo.getSpBoolean(app, "isFirst", false));
        bundleInfo.syncIsFirstStatus("0");
        assertFalse(BundleInfo.getSpBoolean(app, "isFirst", true));
    }

    @Test
    public void getHeightResolvesTheNavBarGapOrRejectsWithoutAnActivity() {
        BarStatus barStatus = module("BarStatus");
        android.view.Display display = main.get().getWindowManager().getDefaultDisplay();
        // Making the real display 126 px taller than the usable height gives a bar gap, which
        // getHeight reports.
        shadowOf(display).setRealHeight(display.getHeight() + 126);
        Answer answer = new Answer();
        barStatus.getHeight(answer);
        assertEquals(Arrays.asList("{\"status\":\"1\",\"height\":\"126\"}"), answer.got);
        // Clearing the activity that BarStatus holds makes getHeight reject with status 0.
        BarStatus.initActivity(null);
        Answer none = new Answer();
        barStatus.getHeight(none);
        assertTrue(none.got.get(0).toString().startsWith("reject {\"status\":\"0\",\"msg\":"));
    }

    @Test
    public void getUrlAndGetJPushDataGiveWhatMainActivityWasOpenedWithOnce() {
        InvokeAppFromUrl invoke = module("InvokeAppFromUrl");
        // Launching MainActivity with a data URI and a JPush extra runs the caching in its
        // onCreate.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .setData(android.net.Uri.parse("alvovia://www/goods?id=9"))
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"order\"}")).setup();
        Answer answer = new Answer();
        invoke.getUrl(answer);
        invoke.getUrl(answer);
        invoke.getJPushData(answer);
        invoke.getJPushData(answer);
        // Each value is handed out once, and the second call resolves an empty string.
        assertEquals(Arrays.asList("alvovia://www/goods?id=9", "", "{\"page\":\"order\"}", ""), answer.got);
    }

    @Test
    public void badgeAndSettingsGoThroughJPushAndTheSystem() {
        InvokeAppFromUrl invoke = module("InvokeAppFromUrl");
        // The count must appear as badge_count on the last broadcast sent.
        invoke.clearJPushBadge(3);
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        invoke.openSetting();
        Intent notificationSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notificationSettings.getAction());
        assertEquals(app.getPackageName(), notificationSettings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        Answer answer = new Answer();
        invoke.openPermissionSetting(answer);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        main.pause();
        // The callback gives true while MainActivity is resumed and false once it is paused.
        invoke.openPermissionSetting(answer);
        assertEquals(Arrays.asList(Arrays.asList(true), Arrays.asList(false)), answer.got);
    }
}
