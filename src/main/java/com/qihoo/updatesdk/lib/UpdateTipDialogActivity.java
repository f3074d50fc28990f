/*
 * Shows an update prompt as a dialog-themed activity whose views are built in code. show records
 * the tip time and starts the activity with the AppUpdateInfo as an extra, which onCreate reads
 * back for the title and text. The first button downloads the APK on a background thread and
 * installs it when the download succeeds. Any other click stores the hashed key so the version
 * counts as skipped. Either way the activity finishes at once.
 */
package com.qihoo.updatesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.model.AppUpdateInfo;
import com.qihoo.store.record.RecordStore;
import com.qihoo.utils.ApkUtils;
import com.qihoo.utils.DisplayUtils;
import com.qihoo.utils.HashUtils;
import com.qihoo.utils.PathUtils;

import java.io.File;

/**
 * The update tip: the new version with "update" (downloads the APK and hands it to the installer)
 * and "skip" (records the version so that the next check stays quiet).
 */
public class UpdateTipDialogActivity extends Activity implements View.OnClickListener {
    /**
     * These extra keys are shared by show, which writes them, and onCreate, which reads them.
     */
    private static final String EXTRA_INFO = "info";
    private static final String EXTRA_MODE = "mode";

    private AppUpdateInfo info;

    // data is the query's answer text, which info already holds
    public static void show(Context context, String data, AppUpdateInfo info, int mode) {
        // The time is recorded before the launch, so UpdateCheckTimer.isCheckDue measures its
        // interval from when the tip opened.
        UpdateCheckTimer.recordTip();
        Intent intent = new Intent(context, UpdateTipDialogActivity.class);
        // Android requires this flag when startActivity is called from a context that is not an
        // Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_INFO, info);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, or the window is created without the
        // dialog style.
        setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        super.onCreate(savedInstanceState);
        // info must be present, because the next line reads its fields; launching through show
        // guarantees this.
        info = (AppUpdateInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        setTitle(ApkUtils.getAppLabel(this, info.packageName) + " " + info.versionName);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        TextView description = new TextView(this);
        description.setText(info.description);
        layout.addView(description);
        // The platform ids button1 and button2 are what onClick uses to tell update from skip.
        addButton(layout, android.R.id.button1, "立即更新");
        addButton(layout, android.R.id.button2, "忽略此版本");
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        layout.addView(button);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            // The application context is used because the download thread outlives this activity,
            // which finishes below.
            final Context context = getApplicationContext();
            // The APK is saved under the app's data folder and named after the update key plus
            // ".apk".
            final String path = new File(PathUtils.getAppDataDir(context), info.getKey() + ".apk").getPath();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The installer is called only when download returns true; a failed download
                    // ends silently.
                    if (DownloadManager.getInstance(context).download(info.downloadUrl, path)) {
                        ApkUtils.install(context, path);
                    }
                }
            }, "updateDownload").start();
        } else {
            // The key is stored as the MD5 hex of info.getKey(), the form RecordStore is keyed by.
            RecordStore.getInstance().addRecord(HashUtils.hashString(info.getKey()));
        }
        // This runs right after the thread starts, so the download goes on after the dialog is
        // gone.
        finish();
    }
}
