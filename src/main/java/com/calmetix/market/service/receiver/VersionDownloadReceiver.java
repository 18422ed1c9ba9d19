/*
 * Reacts to a finished DownloadManager download by comparing its id with the one stored in
 * preferences. On a match, it opens the downloaded APK with the system package installer.
 */
package com.calmetix.market.service.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calmetix.market.utils.SharedPreferencesUtils;

/**
 * When the new version's APK (download id saved as "apk_download_id" by AboutActivity) has been
 * downloaded, hands it to the package installer.
 */
public class VersionDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long apkId = (Long) SharedPreferencesUtils.getParam(context, "apk_download_id", -1L);
        // Returns early for broadcasts without an id and for downloads other than the saved APK,
        // such as other downloads of the app.
        if (id == -1 || id != apkId) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // This is null when the download failed or its file is gone, and then nothing is
        // installed.
        Uri apkUri = downloadManager.getUriForDownloadedFile(id);
        if (apkUri == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a receiver's context. The read grant lets
        // the installer open the download's content URI.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
