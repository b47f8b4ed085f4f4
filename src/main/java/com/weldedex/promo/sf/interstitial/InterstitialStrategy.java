/*
 * Decides whether an interstitial promo may be shown, using settings and counters stored through
 * SharedPreUtils under one of two key sets picked by the state string, IS or IS_NO_AD. The
 * constructor takes a snapshot of those settings. strategy(Data) runs its checks in order and
 * reports the first reason that blocks the promo through PromoReportHelper. It returns false only
 * when the promo may be shown. show() then raises the stored count and records the show time, so a
 * later instance sees the new values.
 */
package com.weldedex.promo.sf.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.galvotor.stump.SharedPrefsUtils;
import com.weldedex.promo.sf.stump.Data;
import com.weldedex.promo.xv.PromoReportHelper;
import com.weldedex.promo.xv.SharedPreUtils;

import java.util.Calendar;

public class InterstitialStrategy {

    public static final String IS = "is";
    public static final String IS_NO_AD = "is_no_ad";

    private Context mContext;
    private String mStrategyState;

    /**
     * Audience switch: 1 lets only organic users through, 2 only non-organic users, and 3
     * everyone; any other value, including the default 0, makes strategy() report AD_RESULT_SW_0.
     */
    private int switchType = 0;
    /**
     * When 0, the one-time new-user report is active; for IS it is always 0.
     */
    private int newUser = 0;

    private int dlShowTotal = 0;
    private int dlShowNum = 0;
    private long dlShowTime = 0L;

    /**
     * Minimum gap between shows, in minutes.
     */
    private long dLTimeInterval = 0L;

    /**
     * Created with the object, so strategy() reads the day on which this instance was built.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * An unknown state matches neither case and leaves every setting at 0, which strategy()
     * reports as AD_RESULT_SW_0.
     */
    public InterstitialStrategy(Context context, String strategyState) {
        this.mContext = context;
        this.mStrategyState = strategyState;
        switch (strategyState) {
        case IS:
            this.switchType = SharedPreUtils.getDLIsSwitch(mContext);
            this.newUser = 0;

            this.dlShowTotal = SharedPreUtils.getDLIsShowTotal(mContext);
            this.dlShowNum = SharedPreUtils.getDLIsShowNum(mContext);
            this.dlShowTime = SharedPreUtils.getDLIsShowTime(mContext);
            this.dLTimeInterval = SharedPreUtils.getDLIsTimeInterval(mContext);

            break;
        case IS_NO_AD:
            this.switchType = SharedPreUtils.getDLIsSwitchNoAd(mContext);
            this.newUser = SharedPreUtils.getDLIsNewUserNoAd(mContext);

            this.dlShowTotal = SharedPreUtils.getDLIsShowTotalNoAd(mContext);
            this.dlShowNum = SharedPreUtils.getDLIsShowNumNoAd(mContext);
            this.dlShowTime = SharedPreUtils.getDLIsShowTimeNoAd(mContext);

            this.dLTimeInterval = SharedPreUtils.getDLIsTimeIntervalNoAd(mContext);
            break;
        default:
            break;
        }
    }

    /**
     *     策略控制流程：
     *     0.买量和自然用户判断，与开关配置不一致则直接上报并返回
     *     1.新用户策略：未记录过展示则记录、上报并返回
     *     2.每天展示次数限制检测（跨天重置计数）
     *     3.判断与上次展示的间隔时间
     *
     * @param data 上报使用的数据
     * @return true 表示已上报对应结果码，false 表示未命中上述任何条件
     */
    public boolean strategy(Data data) {
        boolean isOrganic = SharedPrefsUtils.getInstance(mContext).getIsOrganicUser();
        if (this.switchType == 1 && isOrganic
                || this.switchType == 2 && !isOrganic
                || this.switchType == 3) {
            // The first qualifying call for a key set goes to the new-user report. The persistent
            // flag is set to 1 before reporting, so the next call goes on to the cap and interval
            // checks.
            if (this.newUser == 0) {
                boolean isDisplayed = false;
                if (TextUtils.equals(this.mStrategyState, IS_NO_AD)) {
                    isDisplayed = SharedPreUtils.getDLIsNewUserNoAd(mContext) != 0;
                    if (!isDisplayed) {
                        SharedPreUtils.setDLIsNewUserNoAd(mContext, 1);
                        PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_NEW_USER);
                        return true;
                    }
                } else if (TextUtils.equals(this.mStrategyState, IS)) {
                    isDisplayed = SharedPreUtils.getDLIsNewUser(mContext) != 0;
                    if (!isDisplayed) {
                        SharedPreUtils.setDLIsNewUser(mContext, 1);
                        PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_NEW_USER);
                        return true;
                    }
                }
            }

            // Only the day of the month is compared. On a different day the stored day is updated
            // and the counts of both states drop to 0 before the cap is checked.
            int dayTemp = SharedPreUtils.getDLIsShowDayNoAd(mContext);
            int today = calendar.get(Calendar.DAY_OF_MONTH);
            // 判断是否是第二天
            if (today != dayTemp) {
                SharedPreUtils.setDLIsShowDayNoAd(mContext, today);
                SharedPreUtils.setDLIsShowNumNoAd(mContext, 0);
                SharedPreUtils.setDLIsShowNum(mContext, 0);
                // Reread from the NoAd count, which was just set to 0, so after a day change the
                // in-memory count is 0 for either state.
                this.dlShowNum = SharedPreUtils.getDLIsShowNumNoAd(mContext);
            }
            // A total of 0 means no daily cap. With a total of 3 and a count of 3,
            // AD_RESULT_OUT_OF_COUNT is reported; a count of 2 goes on to the interval check.
            if (dlShowTotal != 0 && dlShowNum >= dlShowTotal) {
                PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_OUT_OF_COUNT);
                return true;
            }

            // With a 5-minute interval and a last show 2 minutes ago, 120000 < 300000 reports
            // AD_RESULT_INTERVAL; an interval of 0 never blocks while the clock moves forward.
            if (System.currentTimeMillis() - dlShowTime < (long) dLTimeInterval * 60 * 1000) {
                PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_INTERVAL);
                return true;
            }
        } else {
            PromoReportHelper.reportShow(mContext, data, PromoReportHelper.AD_RESULT_SW_0);
            return true;
        }
        // Nothing is reported or stored on this path; the count and time change only through
        // show().
        return false;
    }

    /**
     * Updates only the stored values for this instance's state, not its own fields; an unknown
     * state changes nothing.
     */
    public void show() {
        switch (this.mStrategyState) {
        case IS:
            int tempIs = SharedPreUtils.getDLIsShowNum(mContext) + 1;
            SharedPreUtils.setDLIsShowNum(mContext, tempIs);
            SharedPreUtils.setDLIsShowTime(mContext);
            break;
        case IS_NO_AD:
            int tempNoAd = SharedPreUtils.getDLIsShowNumNoAd(mContext) + 1;
            SharedPreUtils.setDLIsShowNumNoAd(mContext, tempNoAd);
            SharedPreUtils.setDLIsShowTimeNoAd(mContext);
            break;
        default:
            break;
        }
    }
}
