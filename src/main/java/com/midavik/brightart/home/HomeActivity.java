/*
 * Shows a full-screen WebView that loads a fixed site, checks a remote endpoint for a newer app
 * version, and on Android 11 and later asks for all-files access. onCreate sets up the window and
 * WebView, starts the version check, then loads the page and calls isManager. The version check
 * parses the server's JSON reply, compares it with the installed version code, and only for a
 * newer release builds the update dialog, its text and the download settings on the shared builder
 * field.
 */
package com.midavik.brightart.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.midavik.brightart.R;
import com.midavik.brightart.home.util.AppUtil;
import com.midavik.brightart.home.util.UpdateDialog;

import org.json.JSONObject;

public class HomeActivity extends Activity {


    /**
     * Holds the download path of a newer release once the version check finds one; it stays empty
     * until then.
     */
    String downPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.home_activity);
        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setUseWideViewPort(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条
        webview.requestFocus();
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setDatabaseEnabled(true);// 开启数据库缓存
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);// 设置支持插件
        webview.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存，始终从网络上取数据
        webview.getSettings().setUserAgentString("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 在5.0上按兼容模式加载http和https混合的页面，拦截http脚本(5.0以下默认允许，5.0+默认禁止)
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The update check starts before the page loads, so it runs even if the page never
        // finishes loading.
        checkVersion();
        webview.loadUrl("https://web.example");

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) { // android sdk版本大于21的版本上处理cookie
            cookieManager.setAcceptThirdPartyCookies(webview, true);
            cookieManager.acceptThirdPartyCookies(webview);
        }
        // Every link the page follows is reloaded in this same WebView and true is returned, so
        // navigation never leaves the app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


        });
        isManager(this);
    }

    // Android 11 及以上检查是否已获得所有文件的管理权限，未获得时提示并跳转到设置页
    public static boolean isManager(Context context) {
        // Below Android 11 no all-files permission exists, so true is returned with no dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Android 是否是管理者
                return true;
            } else {
                // The dialog cannot be cancelled, so the user can only close it through the
                // button, which opens the settings page.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RunningStateDialogStyle);
                builder.setPositiveButton("确认", null);
                builder.setTitle("缺少必要权限");
                builder.setMessage("Android 11 需要授予所有文件的管理权限");
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
                // The button only exists after show(), so its click listener is replaced here. The
                // cast needs context to be an Activity, and the settings page is opened for this
                // package only.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    ((Activity) context).startActivityForResult(intent, 0x99);
                });
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns a dialog factory that the version library calls with its own context. It fills the
     * update dialog's text view with this release's message.
     */
    private CustomVersionDialogListener createCustomDialogOne(ReleaseNote dataBean) {
        return (context, versionBundle) -> {
            UpdateDialog baseDialog = new UpdateDialog(context, R.style.UpdateDialog,
                    R.layout.view_dialog_update);
            TextView update_content = baseDialog.findViewById(R.id.update_content);

            update_content.setText(dataBean.getUpdateMessage());
            return baseDialog;
        };
    }

    /**
     * Kept as a field so the request callback can add the dialog and download path to the same
     * builder that executeMission runs.
     */
    private DownloadBuilder builder;

    private void checkVersion() {
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl("https://api.web.example/api/app/version")
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(
                            DownloadBuilder downloadBuilder,
                            String result) {
                        // An empty reply gives null, the same result used when no newer version
                        // exists.
                        if (TextUtils.isEmpty(result)) {
                            return null;
                        }

                        ReleaseNote versionBean = new ReleaseNote();
                        try {
                            // A reply that is not valid JSON, lacks a field, or has a versionNum
                            // that is not an integer throws here, and the catch below turns this
                            // into null.
                            JSONObject jsonObject = new JSONObject(result);
                            versionBean.setVersionNum(jsonObject.opt("versionNum").toString());
                            versionBean.setVersionName(jsonObject.opt("versionName").toString());
                            versionBean.setUpdateMessage(jsonObject.opt("updateMessage").toString());
                            versionBean.setDownLoadPath(jsonObject.opt("downLoadPath").toString());
                            // Only a strictly higher number counts as an update. With an installed
                            // code of 2, a versionNum of "2" returns null, while "3" goes on to
                            // set up the dialog.
                            if (Integer.parseInt(versionBean.getVersionNum())
                                    <= AppUtil.getAppVersionCode(HomeActivity.this)) {
                                return null;
                            } else {
                                downPath = versionBean.getDownLoadPath();
                                builder.setCustomVersionDialogListener(createCustomDialogOne(versionBean));
                                // The downloaded package goes under the app's private files
                                // directory.
                                builder.setDownloadAPKPath(getFilesDir().getPath());
                                return createUIData(versionBean);
                            }
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {

                    }
                });
        // These options are set after request() and before executeMission, so they apply to the
        // check that executeMission starts.
        builder.setForceRedownload(true);
        builder.setShowDownloadingDialog(true);
        builder.setShowDownloadFailDialog(true);
        builder.executeMission(this);
    }

    private UIData createUIData(ReleaseNote data) {
        UIData uiData = UIData.create();

        // The version name is added straight after the title text. For example, versionName "1.2"
        // gives the title 版本升级1.2.
        uiData.setTitle("版本升级" + data.getVersionName());
        uiData.setDownloadUrl(data.getDownLoadPath());
        uiData.setContent(data.getUpdateMessage());
        return uiData;
    }

}
