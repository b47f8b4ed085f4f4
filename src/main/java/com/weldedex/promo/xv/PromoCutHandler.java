/*
 * Opens a promotion's click target in Google Play, falls back to a browser, and reports through
 * PromoReportHelper which destination was reached. The inherited mIsReport flag lets each handler
 * open at most one destination: both methods return at once when it is set. startGooglePlay clears
 * the flag again when Play cannot be launched and then calls startBrowser. startBrowser prefers
 * the first installed browser from a priority list and otherwise takes the first match from the
 * package manager.
 */
package com.weldedex.promo.xv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvotor.common.tough.R;
import com.galvotor.stats.ToolClickHandler;
import com.galvotor.stats.ToolDataWrapper;
import com.galvotor.stats.ToolStatsHelper;
import com.galvotor.stump.LogHelper;
import com.galvotor.stump.Utils;

import java.util.List;

public class PromoCutHandler extends ToolClickHandler {

    public PromoCutHandler(Context context) {
        super(context);
    }

    @Override
    public void startGooglePlay(ToolDataWrapper wrapper, String url) {
        // Like startBrowser, nothing is opened when a navigation was already reported.
        if (mIsReport) {
            LogHelper.d(TAG, "Has already reported");
            return;
        }
        mIsReport = true;
        Uri uri = Uri.parse(url);
        try {
            uri = filterUri(wrapper.getPkgName(), url);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
            for (StackTraceElement ste : e.getStackTrace()) {
                sb.append(",");
                sb.append(ste);
            }
            ToolStatsHelper.reportException(mContext, wrapper, sb.toString());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to the Play package makes startActivity throw when Play cannot
        // handle it, which triggers the browser fallback below.
        intent.setPackage(PLAY_PACKAGE);
        try {
            LogHelper.d(TAG, "Goto Play");
            mContext.startActivity(intent);
            PromoReportHelper.reportClick2Play(mContext, wrapper);
        } catch (Exception e) {
            LogHelper.d(TAG, "Goto Play failed:", e);
            // Cleared first, so the guard at the top of startBrowser does not block the fallback.
            mIsReport = false;
            startBrowser(wrapper, url);
        }
    }

    @Override
    protected void startBrowser(ToolDataWrapper wrapper, String url) {
        if (mIsReport) {
            LogHelper.d(TAG, "Has already report");
            return;
        }
        mIsReport = true;
        if (url == null) {
            LogHelper.d(TAG, "startBrowser: url is null");
            PromoReportHelper.reportClick2Toast(mContext, wrapper);
            LogHelper.d(TAG, "Please check you network and try again.");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pManager = mContext.getPackageManager();
        ResolveInfo resolveInfo = pManager
                .resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

        // The first loop walks browsers in priority order, and the inner loop looks for that
        // package among the matching activities. The first match ends both loops.
        if (resolveInfo != null) {
            List<ResolveInfo> resolveInfoList = pManager
                    .queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

            // Prefer the first installed browser from the priority list
            String selectedPkgName = null;
            for (String browser : Utils.getPriorityBrowsers(mContext)) {
                for (ResolveInfo resolveInfoTemp : resolveInfoList) {
                    LogHelper.d(TAG, "for loop browser : " + browser
                            + ", actInfo.packageName : "
                            + resolveInfoTemp.activityInfo.packageName);
                    if (browser
                            .equals(resolveInfoTemp.activityInfo.packageName)) {
                        selectedPkgName = browser;
                        break;
                    }
                }
                if (selectedPkgName != null) {
                    break;
                }
            }
            if (selectedPkgName == null) {
                // Get the top one
                selectedPkgName = resolveInfoList.get(0).activityInfo.packageName;
            }
            intent.setPackage(selectedPkgName);

            LogHelper.d(TAG, "Goto browser");
            // Adds the Custom Tabs session and instant-apps extras to the intent before launching
            // it.
            intent.putExtra("android.support.customtabs.extra.SESSION",
                    mContext.getPackageName());
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS",
                    true);
            mContext.startActivity(intent);
            PromoReportHelper.reportClick2Browser(mContext, wrapper);
        } else {
            LogHelper.d(TAG, "Goto browser failed.");
            showToast(R.string.fi_no_browser_play);

            LogHelper.d(TAG, "No browser or Google Play installed");
            PromoReportHelper.reportClick2Toast(mContext, wrapper);
        }
    }
}
