/*
 * Turns a placement's channel priority list into live channel managers and reports how long they
 * may wait in total. createChannels filters the list in two stages: first to the supported
 * channels, then to the channels allowed for the placement's pid type. A stable priority stored
 * for the sid in PkxAudience replaces that filtered result. It then builds one manager for each of
 * the three known channels that is present, puts it into the caller's map and adds up the wait
 * times read from SharedPrefsUtils. distributeCacheSizeForChannel splits a wished cache size
 * across the resulting order.
 */
package com.galvotor.stump;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import com.galvotor.bub.BuBManager;
import com.galvotor.buis.BuIntersitialManager;
import com.galvotor.entity.strategy.Native;
import com.galvotor.entity.strategy.StumpFruit;
import com.galvotor.gdtis.GdtIntersitialManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FruitFactory {

    public static final String CHANNEL_BUIS_NAME = "bufv";
    public static final String CHANNEL_GDTIS_NAME = "gdtis";
    public static final String CHANNEL_BUB_NAME = "bub";


    private static final String TAG = FruitFactory.class.getSimpleName();

    // minimum wished cache size
    private static final int DEFAULT_CACHE_SIZE = 1;
    // cache size given to a channel that gets no extra share
    private static final int DEFAULT_SET_CACHE_SIZE = 1;

    /**
     * Upper bound for the wished cache size, but it applies only when the wish also exceeds the
     * priority length minus one.
     */
    private static final int MAX_CACHE_SIZE = 5;

    /* only the channels which are in that array will be created */
    public static final String[] supportedChannels = new String[]{CHANNEL_BUIS_NAME, CHANNEL_GDTIS_NAME,
            CHANNEL_BUB_NAME};

    /**
     * Keys are the pid types returned by ToughLicenseManager. Type 1 allows only bub, and type 2
     * allows bufv and gdtis. A type with no entry gets no filtering at all.
     */
    public static final SparseArray<List<String>> typeAllowMap = new SparseArray<>();

    static {
        typeAllowMap.put(1, Arrays.asList(CHANNEL_BUB_NAME));
        typeAllowMap.put(2, Arrays.asList(CHANNEL_BUIS_NAME, CHANNEL_GDTIS_NAME));
    }

    /**
     * 需要同步加载的广告渠道（当前为空）
     *
     * @return the channel names to load synchronously
     */
    public static Set<String> getLoadSyncChannels() {

        // A new mutable set is returned on each call, so callers may add to it without affecting
        // other callers.
        Set<String> set = new HashSet<>();

        return set;
    }

    /**
     * Carries the channel order that createChannels settled on, plus the sum of the wait times of
     * the managers it created.
     */
    public static class PriorityBean {
        String[] priorityArray;
        long totalWT;

        public PriorityBean(String[] priorityArray, long totalWT) {
            this.priorityArray = priorityArray;
            this.totalWT = totalWT;
        }

        public String[] getPriority(){
            return priorityArray;
        }

        public long getTotalWT() {
            return totalWT;
        }
    }

    /**
     * Returns null for a null context, array or map, or for an empty array. cacheSize is only
     * logged here. A filter that removes everything still yields a bean with an empty array and a
     * totalWT of 0.
     */
    public static PriorityBean createChannels(final Context context, int sid, int cacheSize, String[] priorityArray, ConcurrentHashMap<String, StumpFruit<Native>> channelMap) {
        if (context == null || priorityArray == null || priorityArray.length == 0 || channelMap == null) {
            return null;
        }

        long totalWT = 0;
        LogHelper.d(TAG, "cacheSize==" + cacheSize);

        String[] checkPriority = checkPriority(priorityArray, context);

        List<String> allowChannels = typeAllowMap.get(ToughLicenseManager.getInstance(context).getPidType(sid));
        if (allowChannels != null) {
            checkPriority = checkTypeAllowPriority(checkPriority, allowChannels);
        }

        // The stable array is used as stored, without the supported or allowed filtering, so it
        // fully overrides the steps above.
        SparseArray<String[]> stablePriorityMap = PkxAudience.stablePriorityMap;
        if (stablePriorityMap != null && stablePriorityMap.get(sid) != null) {
            checkPriority = stablePriorityMap.get(sid);
        }

        if (checkPriority == null) {
            return null;
        }

        // Each manager is created at most once, even if its name appears several times. Creation
        // always follows this fixed order rather than the priority order, and put replaces any
        // manager already stored under the same name. With wait times of 300 and 200 for bufv and
        // gdtis, totalWT becomes 500.
        if (isHasChannel(CHANNEL_BUIS_NAME, checkPriority)) {

            LogHelper.d(TAG, "create BuIntersitialManager, SID = " + sid);
            int buIsWT = SharedPrefsUtils.getInstance(context).getBuISWaitTime(sid);
            totalWT += buIsWT;
            BuIntersitialManager manager = new BuIntersitialManager(context,
                    sid, buIsWT);
            channelMap.put(CHANNEL_BUIS_NAME, manager);
        }
        if (isHasChannel(CHANNEL_GDTIS_NAME, checkPriority)) {

            LogHelper.d(TAG, "create GdtIntersitialManager, SID = " + sid);
            int gdtIsWT = SharedPrefsUtils.getInstance(context).getGdtISWaitTime(sid);
            totalWT += gdtIsWT;
            GdtIntersitialManager manager = new GdtIntersitialManager(context,
                    sid, gdtIsWT);
            channelMap.put(CHANNEL_GDTIS_NAME, manager);
        }
        if (isHasChannel(CHANNEL_BUB_NAME, checkPriority)) {

            LogHelper.d(TAG, "create BuBManager, SID = " + sid);
            int bubWT = SharedPrefsUtils.getInstance(context).getBubWaitTime(sid);
            totalWT += bubWT;
            BuBManager manager = new BuBManager(context, sid, bubWT);
            channelMap.put(CHANNEL_BUB_NAME, manager);
        }

        return new PriorityBean(checkPriority, totalWT);
    }

    /**
     * Keeps the order and any duplicates of the input; names outside allowChannels are dropped.
     */
    private static String[] checkTypeAllowPriority(String[] checkPriority, List<String> allowChannels) {
        List<String> priority = new ArrayList<>();
        for (String prio : checkPriority) {
            if (allowChannels.contains(prio)) {
                priority.add(prio);
            }
        }

        String[] priorityArr = new String[priority.size()];
        return priority.toArray(priorityArr);
    }

    /**
     * @param ctx app context
     * @return whether a presage key is configured and the device runs KitKat or later
     */
    private static boolean isOguryValid(Context ctx) {
        // The key stays 0 when the package lookup fails, which makes the result false.
        int key = 0;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getInt("presage_key");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        //noinspection SimplifiableIfStatement
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && key != 0;
    }

    private static boolean isHasChannel(String channelName, String[]
            priorityArray) {
        // A null entry in the array is skipped, because equals is called on channelName rather
        // than on the entry.
        if (priorityArray == null || priorityArray.length == 0 || channelName == null) {
            return false;
        } else {
            for (int i = 0; i < priorityArray.length; i++) {
                if (channelName.equals(priorityArray[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 检查上游优先级数组与当前支持上游，只保留支持的上游渠道
     */
    private static String[] checkPriority(String[] priority, Context context) {
        // Keeps order and duplicates. If every name is unsupported, the result is an empty array,
        // not null.
        if (priority == null || priority.length == 0 || context == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        List<String> supportedList = Arrays.asList(supportedChannels);
        for (int j = 0; j < priority.length; j++) {

            if (supportedList.contains(priority[j])) {
                list.add(priority[j]);
            }
        }
        String[] priorityArr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            priorityArr[i] = list.get(i);
        }
        return priorityArr;
    }

    /**
     * 缓存量的分发
     *
     * @param priorityArray the priority sequency array
     * @param cacheSize     the total wish cache size
     * @param channelName   the distributing channel name
     * @return the distributed cache size for the specific channel
     */
    public static int distributeCacheSizeForChannel(String[] priorityArray, int cacheSize,
                                                    String channelName) {

        if (priorityArray == null || priorityArray.length == 0 || channelName == null) {
            return 0;
        }

        // A wish of zero or less is raised to 1.
        if (cacheSize < DEFAULT_CACHE_SIZE) {
            cacheSize = DEFAULT_CACHE_SIZE;
        }

        // For example, a length of 3 with a wish of 8 is capped to 5, while a length of 10 with a
        // wish of 8 keeps 8.
        if (cacheSize > priorityArray.length - 1 && cacheSize > MAX_CACHE_SIZE) {
            cacheSize = MAX_CACHE_SIZE;
        }
        List<String> priorityList = new ArrayList<String>(Arrays.asList(priorityArray));
        // Only the first channel in the order receives the surplus. With ["bufv","gdtis"] and a
        // wish of 4, bufv gets 4-1=3 and gdtis gets 1, for a total of 4.
        if (cacheSize > priorityList.size() && priorityList.size() > 0
                && priorityList.get(0).equals(channelName)) {
            return cacheSize - (priorityList.size() - 1);
        }

        // When the wish does not exceed the channel count, every channel gets 1. With three
        // channels and a wish of 2, each still gets 1.
        return DEFAULT_SET_CACHE_SIZE;
    }

}
