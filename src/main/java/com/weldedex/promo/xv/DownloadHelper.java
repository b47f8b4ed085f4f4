/*
 * Downloads a URL into a size-bounded disk LRU cache on one background thread and reports
 * progress, completion or failure through a callback. init picks a writable cache folder and opens
 * the cache, and it must run first: enqueueDownload, getCacheKey and getCachedFile each check the
 * folder path and cache and give up when either is missing. enqueueDownload looks up the URL's key
 * and reports an existing file at once. Otherwise doDownload streams the response into a cache
 * editor, following redirects and resuming with Range requests after interruptions. Entries are
 * keyed by the hex MD5 of the URL string.
 */
package com.weldedex.promo.xv;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galvotor.stump.LogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    /**
     * Created eagerly and shared by every caller, so all downloads go through one cache and one
     * executor.
     */
    private static DownloadHelper instance = new DownloadHelper();

    /**
     * Passed to DiskLruCache.open with one value per entry and MAX_SIZE as the whole cache's
     * limit.
     */
    private static final int VERSION = 1;
    private static final long MAX_SIZE = 50L * 1024 * 1024;// 50MB

    private static String USER_AGENT;

    private String baseCacheFolderPath;
    /**
     * A single thread runs downloads one after another in enqueue order, so a second request waits
     * until the first finishes or fails.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private DiskLruCache diskLruCache;

    private Context mContext;

    /**
     * Registered with the cache but takes no action when entries are trimmed.
     */
    private DiskLruCache.TrimCallback trimCallback = new DiskLruCache.TrimCallback() {
        @Override
        public void onTrimSize(int trimSize) {
        }
    };

    static {
        // Uses the platform's http.agent property when it is set, otherwise a fixed agent string,
        // for every download request.
        String defaultUserAgent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(defaultUserAgent)) {
            USER_AGENT = "fiosdxbs/3.2 (Linux; Android; Tapas OTA) Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.18) Gecko/20110628 Ubuntu/10.04 (lucid) Firefox/3.6.18";
        } else {
            USER_AGENT = defaultUserAgent;
        }
    }

    public static DownloadHelper getInstance() {
        return instance;
    }

    /**
     * When the folder can neither be found nor created, baseCacheFolderPath stays null.
     * isStateError then reports true and downloads are refused.
     */
    public void init(Context context, String businessCacheFolder) {
        mContext = context;
        File cache = null;

        // The external cache is tried only on KitKat and later and only when storage is mounted.
        // An exception from getExternalCacheDir is logged and leaves cache null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    cache = context.getExternalCacheDir();
                } catch (Exception e) {
                    LogHelper.w(TAG, "error ->" + e.getClass().getName() + " : "
                            + e.getMessage());
                }
            }
        }

        // A missing or read-only external directory falls back to the internal cache, so some
        // directory is always chosen.
        if (cache == null || !cache.canWrite()) {
            // Fall back to the internal cache dir
            cache = context.getCacheDir();
        }
        File baseCacheFolder = new File(cache, businessCacheFolder);
        if (baseCacheFolder.exists()) {
            baseCacheFolderPath = baseCacheFolder.getAbsolutePath();
        } else {
            if (baseCacheFolder.mkdirs()) {
                baseCacheFolderPath = baseCacheFolder.getAbsolutePath();
            } else {
                LogHelper.i(TAG, "ERROR: create base dir fail");
            }
        }

        // If open throws, the stack trace is printed and diskLruCache keeps its previous value,
        // which stays null after a first init.
        try {
            diskLruCache = DiskLruCache.open(baseCacheFolder, VERSION, 1, MAX_SIZE);
            diskLruCache.setTrimCallback(trimCallback);
            if (diskLruCache == null) {
                LogHelper.i(TAG, "ERROR: create cache fail\n" + "ERROR: create cache fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * callback must not be null, because the state-error path calls it directly. That call happens
     * on the caller's thread, while every later callback runs on the executor thread.
     */
    public void enqueueDownload(final String url, final DownloadCallback callback) {

        if (isStateError()) {
            callback.onError("base dir empty");
            return;
        }
        LogHelper.i(TAG, "enqueue download -> " + url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getCacheKey returns a key only when the cache already holds an entry for
                    // this URL. A hit reports the file length with fromCache true and opens no
                    // connection.
                    String key = getCacheKey(url);
                    if (!TextUtils.isEmpty(key)) {
                        File itemCacheFile = getCachedFile(key);
                        if (itemCacheFile.exists()) {
                            callback.onCompletion(url, key, (int) itemCacheFile.length(), true);
                            LogHelper.i(TAG, url + "-> already downloaded, onCompletion invoked, key is " + key);
                            return;
                        }
                    }

                    URL downloadUrl = new URL(url);
                    String downloadKey = md5ForString(downloadUrl.toString());
                    // Responses declaring fewer than 50000 bytes are rejected, and the
                    // Content-Type must contain "video".
                    doDownload(downloadUrl, downloadKey, callback, 50000/* 50k */, "video"/* Content-Type必须包含video*/);
                } catch (Exception e) {
                    // doDownload wraps its failures in a RuntimeException, so onError usually
                    // receives that wrapper with the real cause inside.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * True until init has both created the folder and opened the cache.
     */
    private boolean isStateError() {
        return TextUtils.isEmpty(baseCacheFolderPath) || diskLruCache == null;
    }

    /**
     * Runs on the executor thread. It returns normally after committing the entry, or early when
     * no editor is granted for the key. Every other failure aborts the edit and is rethrown as a
     * RuntimeException.
     */
    private void doDownload(URL downloadUrl, String key, DownloadCallback callback,
                            int fileSizeThreshold, String contentType) {

        // A per-file cap (12.5 × 1048576), separate from the 50MB limit on the whole cache.
        int maxSize = 13107200;// 12.5MB
        HttpURLConnection conn = null;


        URL url = downloadUrl;
        // Stays 0 until the first accepted response; once it is positive, each new connection asks
        // for the remaining bytes with a Range header.
        int contentLength = 0;
        int lastPercent = 0;

        InputStream is = null;
        OutputStream os = null;
        DiskLruCache.Editor editor = null;


        try {

            // The editor and its stream are opened once, before the loop, so bytes from a resumed
            // connection are appended after those already written.
            editor = diskLruCache.edit(key);
            if (editor == null) {
                callback.onError("editor open fail, key is " + key);
                return;
            }

            // Index 0 because the cache was opened with one value per entry.
            os = editor.newOutputStream(0);

            boolean succ = false;
            int jumps = 0;
            int retry = 0;
            // bytes already written before an interruption, used as the range start
            int readLen = 0;
            byte[] buffer;

            // Each pass opens a fresh connection, either to follow a redirect or to resume after
            // an interruption.
            OUTER:
            while (!succ) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // Reads may stall for up to 10 minutes and connecting may take up to 1 minute
                // before a timeout exception ends the download.
                conn.setReadTimeout(10 * 60 * 1000);
                conn.setConnectTimeout(1 * 60 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", USER_AGENT);
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Pragma", "no-cache");

                // Example: after 300000 of 1000000 bytes, the header is "bytes=300000-1000000".
                if (contentLength > 0) {
                    String rangeConfig = "bytes=" + readLen + "-" + contentLength;
                    LogHelper.i(TAG, "retryDownload :"
                            + url + ", range config: "
                            + rangeConfig);
                    conn.setRequestProperty("Range",
                            rangeConfig);
                }

                int responseCode = conn.getResponseCode();

                // Redirect codes 301, 302, 303 and 307 switch to the Location URL and loop again.
                // The tenth redirect throws, so at most nine are followed.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                        String location = conn.getHeaderField("Location");
                        url = new URL(location);
                        jumps++;
                        if (jumps >= 10) {
                            throw new RuntimeException("too many http jumps! " + url);
                        }
                        continue;
                    // A full reply (200) and a partial reply (206) are handled alike; any other
                    // code fails the download.
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_PARTIAL:
                        break;
                    default:
                        throw new RuntimeException("connect error, response code is "
                                + responseCode);
                }

                String ct = conn.getHeaderField("Content-Type");
                // Only a 200/206 reply gets here. Replies with no type, or a type mentioning text
                // or json, are rejected.
                if (TextUtils.isEmpty(ct) || ct.contains("text") || ct.contains("json")) {
                    throw new RuntimeException("contentType is :"
                            + ct + ", obviously not a file, url is " + url);
                }
                // ct is lowercased before the test, so "Video/MP4" passes while
                // "application/octet-stream" fails.
                if (!TextUtils.isEmpty(contentType) && !ct.toLowerCase().contains(contentType)) {
                    throw new RuntimeException("contentType is :"
                            + ct + ", didn't include " + contentType + ", url is " + url);
                }

                try {
                    // The total comes only from the first accepted response, so a resumed 206
                    // reply with a smaller Content-Length does not replace it. An unknown length
                    // (-1) falls through to "file too small".
                    if (contentLength <= 0) {
                        contentLength = conn.getContentLength();
                    }
                    LogHelper.d(TAG, "file size:" + contentLength);
                    if (contentLength > maxSize) {
                        throw new RuntimeException("file too large, size is :" + contentLength + ", url is " + url);
                    } else if (fileSizeThreshold <= contentLength) {
                        is = conn.getInputStream();
                        buffer = new byte[4096];
                        // Counting starts at the resume point, so progress percentages continue
                        // from where the interrupted read stopped.
                        int readLength = readLen;
                        int len;
                        try {
                            while ((len = is.read(buffer)) > 0) {
                                os.write(buffer, 0, len);
                                readLength += len;
                                // Example: 250000 of 1000000 bytes gives 25. With contentLength
                                // capped at 13107200, the product readLength * 100 stays within
                                // int range.
                                int percent = (readLength * 100 / contentLength);//max 99%
                                // onProgress fires only when the percentage rises by at least one
                                // point, and a log line is written at each multiple of 10.
                                if (percent - lastPercent < 1) {
                                    continue;
                                }
                                lastPercent = percent;
                                if (callback != null) {
                                    callback.onProgress(url.toString(), percent);
                                    if (percent % 10 == 0) {
                                        LogHelper.d(TAG, "file download progress:" + percent
                                                + ",url:--->" + url.toString());
                                    }
                                }
                            }
                        } catch (ProtocolException e) {
                            // Only ProtocolException leads to a resume. Other read errors leave
                            // this loop and fail the whole download.
                            LogHelper.w(TAG,
                                    "download is interrupted by ProtocolException msg is :"
                                            + e.getMessage());
                            conn.disconnect();
                            close(is);
                            // Resume point for the next Range request. lastPercent keeps its value,
                            // so percentages are not reported twice.
                            readLen = readLength;
                            // The fourth interruption throws, so at most three resumes are
                            // attempted.
                            retry++;
                            if (retry >= 4) {
                                // too many times retry
                                throw new RuntimeException(
                                        "too many interruption, to many retries!");
                            }
                            continue OUTER;
                        }
                        // The stream is flushed, the entry committed and the cache journal flushed
                        // before onCompletion is called.
                        os.flush();
                        editor.commit();
                        diskLruCache.flush();
                        LogHelper.d(TAG, "complete for " + url + "\n key--->" + key);
                        succ = true;

                        if (callback != null) {
                            // Reports the final URL after redirects and the total length, with
                            // fromCache false.
                            callback.onCompletion(url.toString(), key, contentLength, false);
                        }
                    } else {
                        throw new RuntimeException("file too small, size is :"
                                + contentLength + ", url is " + url);
                    }
                } catch (Exception e) {
                    // Aborts the edit, then rethrows to the outer handler.
                    if (editor != null) {
                        editor.abort();
                    }
                    throw e;
                }
            }

        } catch (Exception e) {
            // Any failure ends the edit, so a later download of the same URL can open the entry.
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (Exception ignored) {
            }
            throw new RuntimeException(
                    "error in downloading :" + e.getClass().getName(), e);
        } finally {
            // Runs on every exit, including the early return when no editor was granted; conn is
            // still null at that point.
            if (conn != null) {
                conn.disconnect();
            }
            close(is, os);
        }
    }

    /**
     * Skips null entries and swallows any exception raised while closing.
     */
    private void close(Closeable... closes) {
        try {
            for (Closeable c : closes) {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the hex MD5 of url only if the cache holds an entry for it. Returns null when
     * uninitialised, on a miss, or on any error.
     */
    public String getCacheKey(String url) {
        if (isStateError()) {
            return null;
        }

        String key;
        try {
            key = md5ForString(url);
            DiskLruCache.Snapshot snap = diskLruCache.get(key);
            if (snap != null) {
                return key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the entry's value-0 file. Returns null for an empty key, a miss, an uninitialised
     * helper or an error.
     */
    public File getCachedFile(String key) {
        if (isStateError()) {
            return null;
        }

        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            DiskLruCache.Snapshot snap = diskLruCache.get(key);
            if (snap != null) {
                return snap.getFile(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface DownloadCallback {

        void onCompletion(String realUrl, String fileKey, int fileSize, boolean fromCache);

        void onProgress(String url, int progress);

        /**
         * Receives either a String message or the caught exception.
         */
        void onError(Object e);
    }

    /**
     * Hashes the UTF-8 bytes. If MD5 is unavailable, the decimal hashCode is used as the key.
     */
    static String md5ForString(String s) {
        String md5Str;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(s.getBytes(Charset.forName("UTF-8")));
            md5Str = md5byte2String(digester.digest());
        } catch (NoSuchAlgorithmException ignored) {
            md5Str = String.valueOf(s.hashCode());
        }
        return md5Str;
    }

    private static String md5byte2String(byte[] bArr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArr) {
            // Adding 0x100 yields three hex digits, and dropping the first keeps two with a
            // leading zero. Example: 0x0a gives "10a", then "0a". A 16-byte digest therefore gives
            // 32 characters.
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            // hex
        }
        return sb.toString();
    }
}
