package com.galvotor.stats;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvotor.common.tough.R;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.Utils;

import java.util.List;

/**
 * The ways an ad click can open its target: the installed app, Google Play, a browser. Subclasses
 * decide which one in handleClick and may override each path.
 */
public abstract class ToolClickHandlerBase {

    protected static final String PLAY_PACKAGE = "com.android.vending";

    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;

    /** Main-looper handler: dialogs and toasts are shown through it. */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /** Set once a click has been taken to a target (and reported); reset by each handleClick. */
    protected boolean mIsReport;

    public ToolClickHandlerBase(Context context) {
        mContext = context;
    }

    public abstract void handleClick(ToolDataWrapper tdw);

    /** Launches the installed app of the ad. */
    protected void startApp(ToolDataWrapper tdw) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(tdw.getPkgName());
        if (intent == null) {
            LogHelper.d(TAG, "No launch intent for " + tdw.getPkgName());
            return;
        }
        start(intent);
    }

    /** Called when a subclass checks the network and finds none. */
    protected void startNoNetWork(ToolDataWrapper tdw) {
        LogHelper.d(TAG, "No network for " + tdw.getPkgName() + ", please check your network and try again.");
    }

    /**
     * Open type "download": a market URL goes to Google Play, anything else to a browser, which
     * downloads the file.
     */
    protected void startDownload(ToolDataWrapper tdw, String url) {
        if (isMarketUrl(url) && Utils.isAppInstalled(mContext, PLAY_PACKAGE)) {
            startGooglePlay(tdw, url);
        } else {
            startBrowser(tdw, url);
        }
    }

    /** market://... or a Play Store web link. */
    protected boolean isMarketUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("market://")
                || url.matches("^https?://play\\.google\\.com/store/apps/.*");
    }

    /** Opens the URL in the Play Store app; if that fails, in a browser. */
    protected void startGooglePlay(ToolDataWrapper tdw, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, filterUri(tdw.getPkgName(), url));
        intent.setPackage(PLAY_PACKAGE);
        if (!start(intent)) {
            startBrowser(tdw, url);
        }
    }

    /** Opens the URL in the first installed browser of Utils.getPriorityBrowsers, else the default. */
    protected void startBrowser(ToolDataWrapper tdw, String url) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.d(TAG, "startBrowser: url is empty");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved == null || resolved.isEmpty()) {
            showToast(R.string.fi_no_browser_play);
            return;
        }
        for (String browser : Utils.getPriorityBrowsers(mContext)) {
            for (ResolveInfo info : resolved) {
                if (browser.equals(info.activityInfo.packageName)) {
                    intent.setPackage(browser);
                    start(intent);
                    return;
                }
            }
        }
        if (!start(intent)) {
            showToast(R.string.fi_no_browser_play);
        }
    }

    /**
     * A Play Store web link becomes the market:// URI with the same query, and a market details URI
     * without an id gets the ad's package. Other URLs are returned as parsed.
     */
    protected Uri filterUri(String pkg, String url) {
        Uri uri = Uri.parse(url);
        if (url.matches("^https?://play\\.google\\.com/store/apps/details.*")) {
            uri = Uri.parse("market://details" + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery()));
        }
        if ("market".equals(uri.getScheme()) && !TextUtils.isEmpty(pkg)
                && uri.getQueryParameter("id") == null) {
            uri = uri.buildUpon().appendQueryParameter("id", pkg).build();
        }
        return uri;
    }

    protected void showToast(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Starts the intent, adding FLAG_ACTIVITY_NEW_TASK outside an Activity; false if nothing handles it. */
    private boolean start(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogHelper.d(TAG, "No activity for " + intent, e);
            return false;
        }
    }
}
