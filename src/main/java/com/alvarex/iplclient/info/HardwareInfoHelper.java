/*
 * Reads battery, uptime, CPU idle, RAM, storage, SIM and network state from Android services, the
 * sticky battery broadcast, /proc/meminfo and the top command. Each getter works independently and
 * keeps no state. Failures come back as negative sentinel values instead of exceptions; battery
 * reads use separate codes, -1 to -4, to tell which part was missing. The nested enums map
 * platform integer codes to named constants and fall back to an UNKNOWN constant for any code they
 * do not list.
 */
package com.alvarex.iplclient.info;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.alvarex.iplclient.utils.Flag;
import com.alvarex.iplclient.utils.LogHelper;
import com.alvarex.iplclient.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HardwareInfoHelper {
    private static final String TAG = "HardwareInfoHelper";
    /**
     * Also passed as the getIntExtra default, so a missing extra reads as -1.
     */
    private static final int NO_BATTERY_INFO = -1;
    private static final int NO_BATTERY_LEVEL_INFO = -2;
    private static final int NO_BATTERY_SCALE_INFO = -3;
    private static final int NO_BATTERY_TEMPERATURE_INFO = -4;
    private static final int NO_EXTERNAL_STORAGE = -1;
    private static final int NO_RAM_INFO = -1;
    private static final int NO_CPU_USAGE_INFO = -1;
    /**
     * Used when top produced a usage line but the numbers in it could not be found or parsed.
     */
    private static final int USAGE_INFO_UNEXPECTED_FORMAT = -2;
    
    // ----------------------- Device Info to Server -------------------------
    public enum PlugState {
        
        /**
         * Each display name matches its constant name.
         */
        UNKNOWN("UNKNOWN"),
        AC("AC"),
        USB("USB"),
        WIRELESS("WIRELESS"),
        ON_BATTERY("ON_BATTERY");
        
        private final String displayName;
        
        private PlugState(String name) {
            displayName = name;
        }
        
        public String getDisplayName() {
            return this.displayName;
        }
        
        /**
         * Overloads the enum's generated valueOf(String); 0 means unplugged, and the -1 default
         * from getPlugState falls through to UNKNOWN.
         */
        public static PlugState valueOf(int plugState) {
            switch (plugState) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    return AC;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    return USB;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    return WIRELESS;
                case 0:
                    return ON_BATTERY;
                default:
                    return UNKNOWN;
            }
        }
    }
    
    public static PlugState getPlugState(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
        // without subscribing to later changes.
        Intent batteryStatus = context.registerReceiver(null, intentFilter);
        if (batteryStatus == null) {
            return PlugState.UNKNOWN;
        }
        
        int chargePlug = batteryStatus.getIntExtra(
                BatteryManager.EXTRA_PLUGGED, NO_BATTERY_INFO);
        return PlugState.valueOf(chargePlug);
    }
    
    
    public static int getBatteryLevel(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, intentFilter);
        if (batteryStatus == null) {
            return NO_BATTERY_INFO;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, NO_BATTERY_INFO);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, NO_BATTERY_INFO);
        if (level == NO_BATTERY_INFO) {
            return NO_BATTERY_LEVEL_INFO;
        }
        if (scale == NO_BATTERY_INFO) {
            return NO_BATTERY_SCALE_INFO;
        }
        // Percentage truncated toward zero: level 45 of scale 100 gives 45, level 3 of scale 5
        // gives 60.
        return (int) (((float) level / scale) * 100f);
    }
    
    
    public static int getBatteryTemperature(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, intentFilter);
        if (batteryStatus == null) {
            return NO_BATTERY_INFO;
        }
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 
                NO_BATTERY_INFO);
        // The extra is in tenths of a degree Celsius; zero, negatives and the -1 default count as
        // missing.
        if (temperature <= 0) {
            return NO_BATTERY_TEMPERATURE_INFO;
        }
        // Integer division truncates: 312 becomes 31 degrees.
        return temperature / 10;
    }
    
    
    public static int getUpTime(Context context) {
        return (int)(SystemClock.uptimeMillis() / 1000);
    }
    
    
    /**
     * Parses a top line with counts of the form "User a + ... + Idle n + ... = total" and returns
     * idle / total * 100; Idle 150 with total 200 gives 75.0. Returns -1 with no usable line, or
     * -2 when the line does not match the expected pattern.
     */
    public static float getCPUIdle(Context context) {
        String cpuUsage = executeTopForCPUUsage();
        if (cpuUsage != null) {
            Pattern numOfIdle = Pattern.compile("\\+ Idle (\\d+) \\+");
            Matcher m = numOfIdle.matcher(cpuUsage);
            float idleVal, allVal;
            if (m.find()) {
                String value = m.group(1);
                try {
                    idleVal = Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    return USAGE_INFO_UNEXPECTED_FORMAT;
                }
                // The $ anchor means the total must be the last token on the line.
                Pattern numOfAll = Pattern.compile("= (\\d+)$");
                m = numOfAll.matcher(cpuUsage);
                if (m.find()) {
                    String value1 = m.group(1);
                    try {
                        allVal = Float.parseFloat(value1);
                    } catch (NumberFormatException e) {
                        return USAGE_INFO_UNEXPECTED_FORMAT;
                    }
                    return idleVal / allVal * 100f;
                } else {
                    return USAGE_INFO_UNEXPECTED_FORMAT;
                }
                
            } else {
                return USAGE_INFO_UNEXPECTED_FORMAT;
            }
        }
        return NO_CPU_USAGE_INFO;
    }
    
    /**
     * If total ram infomation is not available, return -1
     */
    public static long getMemorySpace(Context context) {
        // The context is not used; RAM comes from /proc/meminfo.
        return getTotalRAMInBytes();
    }
    
    public static long getFreeMemorySpace(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Bytes the system reports as available at this moment.
        return mi.availMem;
    }
    
    /**
     * Total bytes on primary external storage, or -1 when it is not mounted or any step throws;
     * 15,000,000 blocks of 4,096 bytes give 61,440,000,000.
     */
    public static long getFileSystemSpace(Context context) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File targetPath=Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(targetPath.getPath());
                
                // Stored as long so the product below is computed in long and cannot overflow int.
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getBlockCount();
                return blockCount * blockSize;
            } else {
                return NO_EXTERNAL_STORAGE;
            }
        } catch (Exception e) {
            return NO_EXTERNAL_STORAGE;
        }
    }
    
    public static long getFreeFileSystemSpace(Context context) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File targetPath=Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(targetPath.getPath());
                
                long blockSize = stat.getBlockSize();
                // Counts only blocks available to apps, so reserved blocks are excluded from the
                // free figure.
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            } else {
                return NO_EXTERNAL_STORAGE;
            }
        } catch (Exception e) {
            return NO_EXTERNAL_STORAGE;
        }
    }
    
    /**
     * SIM state codes not listed in valueOf map to SIM_STATE_UNKNOWN.
     */
    public enum SIMState {
        SIM_STATE_UNKNOWN, SIM_STATE_ABSENT, SIM_STATE_PIN_REQUIRED, SIM_STATE_PUK_REQUIRED,
        SIM_STATE_NETWORK_LOCKED, SIM_STATE_READY;
        public static SIMState valueOf(int stateVal) {
            switch (stateVal) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    return SIM_STATE_ABSENT;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    return SIM_STATE_NETWORK_LOCKED;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    return SIM_STATE_PIN_REQUIRED;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    return SIM_STATE_PUK_REQUIRED;
                case TelephonyManager.SIM_STATE_READY:
                    return SIM_STATE_READY;
                default:
                    return SIM_STATE_UNKNOWN;
            }
        }
    }
    
    public static SIMState getSIMState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        int state = manager.getSimState();
        return SIMState.valueOf(state);
    }
    
    /**
     * Display names are the lowercase labels such as "wifi" and "4g".
     */
    public static enum NetType {
        _2G("2g"), _3G("3g"), _4G("4g"), WIFI("wifi"), NONE("none"), UNKNOWN("unknown");
        
        private final String displayName;
        
        private NetType(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        // Maps the network type codes returned by NetworkUtils.getNetworkType
        public static NetType valueOf(int type) {
            switch (type) {
                case NetworkUtils.NETWORK_2G:
                    return _2G;
                case NetworkUtils.NETWORK_3G:
                    return _3G;
                case NetworkUtils.NETWORK_4G:
                    return _4G;
                case NetworkUtils.NETWORK_WIFI:
                    return WIFI;
                case NetworkUtils.NETWORK_NONE:
                    return NONE;
                default:
                    return UNKNOWN;
            }
        }
    }
    
    public static NetType getNetType(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        return NetType.valueOf(netType);
    }
    
    // ---------------------------- system helper ----------------------------
    private static long getTotalRAMInBytes() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Closed right after the single read, before the number is parsed.
            reader.close();
            if (m.find()) {
                value = m.group(1);
                return Long.parseLong(value) * 1024;
            } else {
                return NO_RAM_INFO;
            }
        } catch (IOException ex) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "read file error", ex);
            }
            return NO_RAM_INFO;
        }
    }
    
    /**
     * Runs "top -n 1" once and keeps the first output line that passes isCPUUsageLine; the process
     * and reader are released in finally either way.
     */
    private static String executeTopForCPUUsage() {
        String cpuUsage = null;
        Process p = null;
        BufferedReader in = null;
        try {
            p = Runtime.getRuntime().exec("top -n 1");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((cpuUsage = in.readLine()) != null) {
                if (isCPUUsageLine(cpuUsage)) {
                    break;
                }
            }
        } catch (IOException e) {
            if (Flag.DEBUG_LOG) {
                LogHelper.e(TAG, "error in getting CPU line of top", e);
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (p != null) {
                    p.destroy();
                }
            } catch (IOException e) {
            }
        }
        
        // The check is repeated because an I/O error mid-read can leave a non-matching line in
        // cpuUsage.
        if ((cpuUsage != null) && isCPUUsageLine(cpuUsage)) {
            return cpuUsage;
        } else {
            return null;
        }
    }
    
    /**
     * Accepts a line starting with "User" that holds "=" and no "%", so the count form is chosen
     * over a percentage form.
     */
    private static boolean isCPUUsageLine(String cpuUsageLine) {
        return cpuUsageLine.startsWith("User") && cpuUsageLine.contains("=")
                && !cpuUsageLine.contains("%");
    }
}
