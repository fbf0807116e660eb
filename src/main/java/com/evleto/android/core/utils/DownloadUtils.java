package com.evleto.android.core.utils;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evleto.android.core.R;

public class DownloadUtils {
    /**
     * The receiver is registered before enqueue, so the completion broadcast cannot arrive before
     * anyone is listening. The notification stays after completion. The file goes to
     * the app's external Downloads directory.
     */
    public static void downloadFile(final Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(context.getString(R.string.settings_downloadData_progressTitle));
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(R.string.settings_downloadData_progressTitle), context.getString(R.string.settings_downloadData_progressMessage), true);
        progressDialog.setCancelable(true);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The first DOWNLOAD_COMPLETE unregisters the receiver. The dialog is cancelable;
                // once it is gone, the broadcast is otherwise ignored. While it shows, it closes it.
                receiverContext.unregisterReceiver(this);
                if (!progressDialog.isShowing()) {
                    return;
                }
                progressDialog.dismiss();
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)));
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
                cursor.close();
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadManager.enqueue(request);
    }
}
