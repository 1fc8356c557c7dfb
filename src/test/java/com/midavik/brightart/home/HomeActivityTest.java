/*
 * Robolectric tests that launch HomeActivity while UpdateServer serves a temporary release folder,
 * then drive its dialogs and check the intents it starts. Tests publish the version JSON and, when
 * needed, an APK by writing files into that folder, call start to create the activity, and use
 * awaitMain so results posted from background threads reach the main looper before asserting. The
 * published versionNum decides the case: with 1 no dialog appears, while with 2 the update dialog
 * appears.
 */
package com.midavik.brightart.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.midavik.brightart.R;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Temporary folder handed to UpdateServer; files written under it are what the server returns
     * for the matching request paths.
     */
    private Path release;
    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        release = Files.createTempDirectory("release");
        // The api/app folder must exist before publish writes the version file, since
        // Files.writeString does not create parent folders.
        Files.createDirectories(release.resolve("api/app"));
        server = UpdateServer.start(release);
        ShadowEnvironment.addExternalDir("external");
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the server's port, so the next test's @Before can start a
        // new server on it.
        server.stop(0);
    }

    /**
     * Creates, starts and resumes HomeActivity, then waits for its first main-looper posts. With
     * storageManager false, the MANAGE_EXTERNAL_STORAGE app-op is first set to MODE_ERRORED for
     * this app's uid, so the activity sees all-files access as denied; with true the mode is left
     * untouched.
     */
    private HomeActivity start(boolean storageManager) throws Exception {
        if (!storageManager) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        }
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        awaitMain();
        return activity;
    }

    /**
     * Polls every 10 ms while the main looper is still idle, giving up after 500 polls (about 5
     * s), then runs everything queued. If nothing is posted in time, idle() still runs and the
     * assertions that follow see the state as it is.
     */
    private static void awaitMain() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        looper.idle();
    }

    /**
     * Writes the JSON returned for api/app/version; only versionNum varies, and the path /app.apk
     * in downLoadPath matches the app.apk file a test may put in the release folder.
     */
    private void publish(int versionNum) throws Exception {
        Files.writeString(release.resolve("api/app/version"), """
                {"versionNum": %d, "versionName": "1.2", "updateMessage": "新功能",
                 "downLoadPath": "https://api.web.example/app.apk"}""".formatted(versionNum));
    }

    @Test
    public void launchShowsSiteFullScreenWithoutDialogs() throws Exception {
        // versionNum 1 is published so this launch also covers a release that brings up no update
        // dialog.
        publish(1);
        HomeActivity activity = start(true);
        WebView webview = activity.findViewById(R.id.webview);

        assertEquals("https://web.example", shadowOf(webview).getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webview.getSettings().getMixedContentMode());
        assertFalse(webview.getSettings().getBlockNetworkImage());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void followedLinkLoadsInSameWebView() throws Exception {
        WebView webview = start(true).findViewById(R.id.webview);

        // True means the WebView does not handle the navigation itself; the next assertion shows
        // the activity loaded the link into the same view.
        assertTrue(shadowOf(webview).getWebViewClient()
                .shouldOverrideUrlLoading(webview, "https://web.example/page"));
        assertEquals("https://web.example/page", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void missingAllFilesAccessAsksAndOpensSettings() throws Exception {
        HomeActivity activity = start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back and outside taps can't dismiss the prompt, so the user has to press its button.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:com.midavik.brightart", started.intent.getDataString());
        // 0x99 (153 in decimal) is the request code the activity passes with the settings intent.
        assertEquals(0x99, started.requestCode);
    }

    @Test
    public void newerReleaseDownloadsAndInstalls() throws Exception {
        // Four arbitrary bytes; the test only checks that the install intent's file holds exactly
        // these, not that they form a valid APK.
        byte[] apk = {1, 2, 3, 4};
        publish(2);
        Files.write(release.resolve("app.apk"), apk);
        HomeActivity activity = start(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());

        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        // After commit, the latest dialog is the downloading one, which must still be showing
        // before the download thread reports back.
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        // Lets the download thread post its result, which closes the downloading dialog and starts
        // the install activity.
        awaitMain();

        assertFalse(downloading.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file URI, so reading its path shows the saved file holds the
        // bytes the server sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void missingApkEndsInFailureDialog() throws Exception {
        // No app.apk is written, so the server answers 404 for the download URL and the download
        // fails.
        publish(2);
        HomeActivity activity = start(true);

        ShadowDialog.getLatestDialog().findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        awaitMain();

        assertEquals("下载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed download must start no install activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
