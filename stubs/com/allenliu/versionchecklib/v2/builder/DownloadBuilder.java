// Stand-in for the update library com.allenliu.versionchecklib.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DownloadBuilder {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String requestUrl;
    private RequestVersionListener listener;
    private CustomVersionDialogListener customVersionDialogListener;
    private String downloadAPKPath;
    private boolean forceRedownload;
    private boolean showDownloadingDialog;
    private boolean showDownloadFailDialog;

    public DownloadBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public DownloadBuilder request(RequestVersionListener listener) {
        this.listener = listener;
        return this;
    }

    public void setCustomVersionDialogListener(CustomVersionDialogListener customVersionDialogListener) {
        this.customVersionDialogListener = customVersionDialogListener;
    }

    public void setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
    }

    public void setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
    }

    public void setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
    }

    public void setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
    }

    public void executeMission(Context context) {
        new Thread(() -> {
            try {
                String result = new String(fetch(requestUrl), StandardCharsets.UTF_8);
                main.post(() -> showVersion(context, listener.onRequestVersionSuccess(this, result)));
            } catch (IOException e) {
                main.post(() -> listener.onRequestVersionFailure(e.getMessage()));
            }
        }).start();
    }

    private void showVersion(Context context, UIData uiData) {
        if (uiData == null) {
            return;
        }
        if (customVersionDialogListener == null) {
            new AlertDialog.Builder(context).setTitle(uiData.title).setMessage(uiData.content)
                    .setPositiveButton(android.R.string.ok, (d, which) -> download(context, uiData))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.findViewById(id(context, "versionchecklib_version_dialog_commit")).setOnClickListener(v -> {
            dialog.dismiss();
            download(context, uiData);
        });
        dialog.findViewById(id(context, "versionchecklib_version_dialog_cancel"))
                .setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void download(Context context, UIData uiData) {
        String url = uiData.downloadUrl;
        File apk = new File(downloadAPKPath, "update.apk");
        Dialog downloading = showDownloadingDialog
                ? new AlertDialog.Builder(context).setMessage("正在下载…").setCancelable(false).show()
                : null;
        new Thread(() -> {
            boolean saved = save(url, apk);
            main.post(() -> {
                if (downloading != null) {
                    downloading.dismiss();
                }
                if (saved) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else if (showDownloadFailDialog) {
                    new AlertDialog.Builder(context).setMessage("下载失败")
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            });
        }).start();
    }

    private boolean save(String url, File apk) {
        try {
            if (forceRedownload || !apk.exists()) {
                Files.write(apk.toPath(), fetch(url));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
