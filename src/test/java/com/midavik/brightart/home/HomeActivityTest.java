package com.midavik.brightart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.midavik.brightart.R;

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

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void addExternalStorage() {
        ShadowEnvironment.addExternalDir("external");
    }

    /** Starts HomeActivity, with or without all-files access. */
    private HomeActivity start(boolean storageManager) {
        if (!storageManager) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        }
        return Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void launchShowsSiteFullScreenWithoutDialogs() throws Exception {
        HomeActivity activity = start(true);
        WebView webview = activity.findViewById(R.id.webview);

        assertEquals("https://web.example", shadowOf(webview).getLastLoadedUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void followedLinkLoadsInSameWebView() throws Exception {
        WebView webview = start(true).findViewById(R.id.webview);

        assertTrue(shadowOf(webview).getWebViewClient()
                .shouldOverrideUrlLoading(webview, "https://web.example/page"));
        assertEquals("https://web.example/page", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void missingAllFilesAccessAsksAndOpensSettings() throws Exception {
        HomeActivity activity = start(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started.intent.getAction());
        assertEquals("package:com.midavik.brightart", started.intent.getDataString());
        assertEquals(0x99, started.requestCode);
    }
}
