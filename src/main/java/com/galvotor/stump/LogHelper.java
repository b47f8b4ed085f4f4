package com.galvotor.stump;

import android.util.Log;

import java.util.Arrays;

/**
 * Android 标签  用于过滤  同时输出每条log的线程名字
 */
public class LogHelper {
    /**
     * Every entry uses this one tag; the sub tag goes into the message.
     */
    public static final String TAG = "PKX_TAG";
    public static final String USER_LOG_TAG = "PKX_USER";
    /**
     * Read once when the class loads; it follows the loggable setting of the PKX_GAME tag.
     */
    public static final boolean userLogEnable = Log.isLoggable("PKX_GAME", Log.DEBUG);
    private static boolean mLogEnabled = true;
    /**
     * Copied when the class loads and does not follow later changes to mLogEnabled.
     */
    public static final boolean DEBUG = mLogEnabled;

    /**
     * 总开关
     *
     * @return true 则 输出  log
     */
    public static boolean isLogEnabled() {
        return mLogEnabled;
    }

    /**
     * 信息 log
     *
     * @param subTag  子tag
     * @param content 内容
     */
    public static void i(String subTag, String content) {
        if (mLogEnabled)
            Log.i(TAG, getLogMsg(subTag, content));
    }

    /**
     * 信息 log
     *
     * @param subTag    子tag
     * @param content   内容
     * @param throwable 异常
     */
    public static void i(String subTag, String content, Throwable throwable) {
        if (mLogEnabled)
            Log.i(TAG, getLogMsg(subTag, content), throwable);
    }

    /**
     * 警告 log
     *
     * @param subTag  子tag
     * @param content 内容
     */
    public static void w(String subTag, String content) {
        if (mLogEnabled)
            Log.w(TAG, getLogMsg(subTag, content));
    }

    /**
     * 警告 log
     *
     * @param subTag    子tag
     * @param content   内容
     * @param throwable 异常
     */
    public static void w(String subTag, String content, Throwable throwable) {
        if (mLogEnabled)
            Log.w(TAG, getLogMsg(subTag, content), throwable);
    }

    /**
     * 调试 log
     *
     * @param subTag  子tag
     * @param content 内容
     */
    public static void d(String subTag, String content) {
        if (mLogEnabled)
            Log.d(TAG, getLogMsg(subTag, content));
    }

    /**
     * 调试 log
     *
     * @param subTag  子tag
     * @param content 内容
     */
    public static void v(String subTag, String content) {
        // Writes at debug level, not verbose.
        if (mLogEnabled)
            Log.d(TAG, getLogMsg(subTag, content));
    }

    /**
     * 输出 某 log
     *
     * @param msg 内容
     */
    public static void userLog(Object msg) {
        if (!userLogEnable) {
            return;
        }

        if (msg == null) {
            return;
        }

        String output = null;
        // Arrays of any element type, int[] included, are printed element by element.
        if (msg.getClass().isArray()) {
            output = Arrays.deepToString(new Object[]{msg});
            output = output.substring(1, output.length() - 1);
        } else {
            output = msg.toString();
        }
        Log.i("PKX_GAME", getLogMsg("test", output));
    }


    /**
     * 调试 log
     *
     * @param subTag    子tag
     * @param content   内容
     * @param throwable 异常
     */
    public static void d(String subTag, String content, Throwable throwable) {
        if (mLogEnabled)
            Log.d(TAG, getLogMsg(subTag, content), throwable);
    }

    /**
     * 切换到新的方法执行时
     */
    public static void enter(Object... args) {

        if (mLogEnabled) {
            // Index 3 skips the frames of the stack capture and of this method, leaving the method
            // that called it. A call through another helper would shift the frame.
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String className = ste.getClassName();
            String localClassName = className.substring(className.lastIndexOf('.') + 1);

            StringBuilder content = new StringBuilder();
            String methodName = ste.getMethodName();
            content.append("<").append(methodName).append("> ");
            if (args != null && args.length > 0) {
                for (Object o : args) {
                    // A null argument is written as "null".
                    content.append(o).append(", ");
                }
                // Drops the trailing ", " left after the last argument.
                content.setLength(content.length() - 2);
            }
            Log.d(TAG, getLogMsg(localClassName, content.toString()));
        }
    }

    public static void enterV(Object... args) {
        if (mLogEnabled) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String className = ste.getClassName();
            String localClassName = className.substring(className.lastIndexOf('.') + 1);

            StringBuilder content = new StringBuilder();
            String methodName = ste.getMethodName();
            content.append("<").append(methodName).append("> ");
            if (args != null && args.length > 0) {
                for (Object o : args) {
                    content.append(o).append(", ");
                }
                content.setLength(content.length() - 2);
            }
            Log.v(TAG, getLogMsg(localClassName, content.toString()));
        }
    }


    /**
     * 错误 log 无视开关
     *
     * @param subTag  子tag
     * @param content 内容
     */
    public static void e(String subTag, String content) {
        Log.e(TAG, getLogMsg(subTag, content));
    }

    /**
     * 错误 log 无视开关
     *
     * @param subTag  子tag
     * @param content 内容
     * @param throwable 异常
     */
    public static void e(String subTag, String content, Throwable throwable) {
        Log.e(TAG, getLogMsg(subTag, content), throwable);
    }

    /**
     * 拼接 log 信息
     *
     * @param tag     子tag
     * @param content 信息内容
     */
    private static String getLogMsg(String tag, String content) {
        // For example, "{main}[FruitFactory] cacheSize==2".
        return "{" + Thread.currentThread().getName() + "}" + "[" + tag + "] " + content;
    }

}
