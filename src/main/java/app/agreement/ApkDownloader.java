/*
 * Downloads APK files through the system DownloadManager and launches the package installer when a
 * download completes, using a single shared instance. Four maps keyed by the APK URL hold the
 * download id, destination path, caller context and completion receiver. download() starts a new
 * request or, for a URL already enqueued, acts on its current status. startDownload registers a
 * receiver that calls checkDownloads, which installs on success and clears the id on failure so
 * the next download() retries.
 */
package app.agreement;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;

public class ApkDownloader {
    public static ApkDownloader instance;

    // 使用Map保存不同的下载ID和相关数据
    public HashMap<String, Long> downloadIds = new HashMap<>();
    public HashMap<String, String> downloadPaths = new HashMap<>();
    public HashMap<String, Context> contexts = new HashMap<>();
    public HashMap<String, BroadcastReceiver> receivers = new HashMap<>();

    public DownloadManager downloadManager;

    public static ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    public void download(Context context, String apkUrl, String filename) {
        if (downloadIds.get(apkUrl) == null) {
            this.contexts.put(apkUrl, context);
            startDownload(apkUrl, filename);
        } else {
            // downloadManager is set by the startDownload call that stored this id, so it is
            // non-null on this branch.
            long downloadId = downloadIds.get(apkUrl);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // An id unknown to DownloadManager yields an empty cursor, and the call then does
            // nothing.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        installApk(apkUrl);
                        break;
                    // The failed request's receiver is unregistered before starting over, so each
                    // URL keeps one registered receiver; the new context replaces the stored one.
                    case DownloadManager.STATUS_FAILED:
                        if (this.contexts.get(apkUrl) != null) {
                            this.contexts.get(apkUrl).unregisterReceiver(receivers.get(apkUrl));
                        }
                        // Mapping the URL to null makes download() treat it like an unknown URL on
                        // later calls.
                        downloadIds.put(apkUrl, null);
                        this.contexts.put(apkUrl, context);
                        startDownload(apkUrl, filename);
                        break;
                    // A download still in progress is left alone, so repeated calls do not enqueue
                    // duplicates.
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_RUNNING:
                    default:
                        break;
                }
            }
            cursor.close();
        }
    }

    public final void chmod(String path) {
        File file = new File(path);
        try {
            // Passing ownerOnly false makes the file readable by all users, not just this app's.
            file.setReadable(true, false);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public final void startDownload(String apkUrl, String filename) {
        // Every later step reads this context, so a URL without one is ignored.
        if (this.contexts.get(apkUrl) == null) {

            return;
        }

        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // 设置下载路径
        File file = new File(this.contexts.get(apkUrl).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        request.setDestinationUri(Uri.fromFile(file));
        downloadPaths.put(apkUrl, file.getAbsolutePath());

        // 获取DownloadManager服务
        if (downloadManager == null) {
            // Obtained once from the first context that reaches here and reused for all later
            // URLs.
            downloadManager = (DownloadManager) this.contexts.get(apkUrl).getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null) {
            Toast toast = Toast.makeText(this.contexts.get(apkUrl), "正在下载安装包...", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            long downLoadId = downloadManager.enqueue(request);

            downloadIds.put(apkUrl, downLoadId);
        }
        // 注册广播接收器监听下载完成
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The broadcast fires for every finished download on the device, so only this
                // URL's id is forwarded. Long.equals returns false when the stored id is null.
                if (Long.valueOf(id).equals(downloadIds.get(apkUrl))) {
                    checkDownloads(id);
                }
            }
        };
        receivers.put(apkUrl, receiver);
        this.contexts.get(apkUrl).registerReceiver(
                receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        );
    }

    // 检查刚完成的下载
    public final void checkDownloads(long completedId) {
        DownloadManager.Query query = new DownloadManager.Query();
        for (String key : downloadIds.keySet()) {
            // The null check must come first, since the comparison unboxes the stored Long and a
            // null would throw NullPointerException.
            if(downloadIds.get(key) == null || downloadIds.get(key) != completedId){
                continue;
            }
            query.setFilterById(downloadIds.get(key));
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // 下载成功
                        installApk(key);
                        if (this.contexts.get(key) != null) {
                            this.contexts.get(key).unregisterReceiver(receivers.get(key));
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // 下载失败
                        if (this.contexts.get(key) != null) {
                            this.contexts.get(key).unregisterReceiver(receivers.get(key));
                        }
                        // Clearing the id lets the next download() for this URL enqueue a fresh
                        // request.
                        downloadIds.put(key, null);
                        break;
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_RUNNING:
                        // 下载中，不需要处理
                        break;
                }
            }
            cursor.close();
        }
    }

    // 安装APK文件
    public final void installApk(String key) {
        if (this.contexts.get(key) == null) {

            return;
        }
        String path = downloadPaths.get(key);
        if (!TextUtils.isEmpty(path)) {
            chmod(path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the stored context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 使用FileProvider处理Android 7.0及以上版本的文件权限问题
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(path);
                // The authority is the package name plus ".fileprovider". It must match a
                // FileProvider declared in the manifest, or getUriForFile throws
                // IllegalArgumentException.
                Uri contentUri = FileProvider.getUriForFile(
                        this.contexts.get(key),
                        this.contexts.get(key).getPackageName() + ".fileprovider",
                        file
                );
                // Lets the installer read the content Uri without broader file access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }

            this.contexts.get(key).startActivity(intent);
        }
    }
}
