package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.galvotor.stump.ToughThreadPool;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * The host's part of a start: Android is the host and Robolectric stands in for it. Launches the activity named by
 * -Dactivity (default: the demo app's menu), prints what is on screen, and clicks the views named by -Dclick in order
 * (id=value types into a text field or gives a rating bar its stars).
 * A screen of the app that a step starts is opened in turn, as the host would, and the next clicks press its views;
 * the click "back" presses the back key, and "allow" or "deny" answers the last permission request. The log lines of each step are printed too.
 * A step written as a call, name(arg;arg), plays the Unity engine's part: the game's script calls that public method
 * of the screen; its result is printed, and after each step the messages the game sent to Unity.
 * The stand-in server for the SDK's remote servers starts beside it, and its setting points the app's requests there.
 * Run through the README's start command; the pom leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static int logged; // the log lines printed so far
    private static int toasts; // the toasts printed so far
    private static int unitySent; // the messages to Unity printed so far

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        System.out.println("== stand-in server: " + StandInServer.start());
        // The device: its shared storage is mounted (blocks of 4 KB, 2 of 8 free) and its media player plays any video (5 s).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8_000_000, 2_000_000, 2_000_000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The app runs as a debug build, as on a developer's device (the game logs only then).
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowChoreographer.setPaused(true); // frames come as the clock moves on (the rating dialog's animation loops)
        open(Class.forName(System.getProperty("activity", "com.galvotor.demo.PoolSampleMainActivity")), null);
        for (String step : System.getProperty("click", "").split(",")) {
            if (step.trim().isEmpty() || screens.isEmpty()) continue;
            Activity activity = screens.peek().get();
            if (step.trim().equals("back")) {
                System.out.println("== back");
                back();
                continue;
            }
            if (step.trim().equals("allow") || step.trim().equals("deny")) {
                answerPermissions(activity, step.trim().equals("allow"));
                continue;
            }
            if (step.trim().endsWith(")") && step.contains("(")) {
                if (call(activity, step.trim())) settleAndFollow(activity);
                continue;
            }
            String[] idValue = step.trim().split("=", 2);
            View view = find(activity, idValue[0]);
            System.out.println("== " + (idValue.length > 1 ? "set " : "click ") + step.trim() + (view == null ? ": not on screen" : ""));
            if (view != null) {
                if (idValue.length == 1) view.performClick();
                else if (view instanceof RatingBar) ((RatingBar) view).setRating(Float.parseFloat(idValue[1]));
                else ((TextView) view).setText(idValue[1]);
                settleAndFollow(activity);
            }
        }
    }

    /**
     * The Unity engine's part: the game's script calls a public method of the screen on top, on the main thread, with
     * its arguments (split by ';') converted to the types the method declares (int, long, boolean, String; any other
     * type gets null). Returns false when there is no such method.
     */
    private static boolean call(Activity activity, String step) throws Exception {
        String name = step.substring(0, step.indexOf('('));
        String list = step.substring(step.indexOf('(') + 1, step.length() - 1);
        String[] args = list.isEmpty() ? new String[0] : list.split(";", -1);
        for (Method method : activity.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                values[i] = type == int.class ? Integer.valueOf(args[i]) : type == long.class ? Long.valueOf(args[i])
                        : type == boolean.class ? (Object) Boolean.valueOf(args[i]) : type == String.class ? args[i] : null;
            }
            System.out.println("== call " + step);
            Object result = method.invoke(activity, values);
            if (method.getReturnType() != void.class) {
                System.out.println("== returned: " + (result instanceof String ? "\"" + result + "\"" : result));
            }
            return true;
        }
        System.out.println("== call " + step + ": " + activity.getClass().getName()
                + " has no public method " + name + " with " + args.length + " arguments");
        return false;
    }

    /** After a step: a screen of the app that it started opens over this one, or this one goes if it finished. */
    private void settleAndFollow(Activity activity) throws Exception {
        Intent started = settleAndPrint(activity);
        if (started != null) open(Class.forName(started.getComponent().getClassName()), started);
        else closeIfFinishing();
    }

    /** Opens a screen over the current one, then whatever screen of the app it starts at once (a launcher's next one). */
    private void open(Class<?> screen, Intent intent) throws Exception {
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) below.pause();
        ActivityController<? extends Activity> top = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        if (below != null) below.stop();
        screens.push(top);
        Intent started = settleAndPrint(top.get());
        if (started != null) open(Class.forName(started.getComponent().getClassName()), started);
    }

    /** The host's permission dialog: the user allows or denies what the screen asked for last. */
    private void answerPermissions(Activity activity, boolean allow) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("== " + (allow ? "allow " : "deny ")
                + (request == null ? ": nothing asked" : Arrays.toString(request.requestedPermissions)));
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settleAndPrint(activity);
    }

    /** The back key: the screen handles it, and goes if it finishes then or once the step settles. */
    private void back() throws Exception {
        screens.peek().get().onBackPressed();
        if (!closeIfFinishing()) settleAndFollow(screens.peek().get());
    }

    /** A screen that finished itself goes, and the one below comes back. */
    private boolean closeIfFinishing() throws Exception {
        ActivityController<? extends Activity> top = screens.peek();
        if (!top.get().isFinishing()) return false;
        screens.pop();
        top.pause();
        if (!screens.isEmpty()) screens.peek().restart().resume();
        top.stop().destroy();
        System.out.println("== finished: " + top.get().getClass().getName());
        if (!screens.isEmpty()) settleAndPrint(screens.peek().get());
        return true;
    }

    /** Lets the SDK's threads finish what the step queued (a strategy pull, an ad load) while the main looper runs. */
    private static Intent settleAndPrint(Activity activity) throws Exception {
        ThreadPoolExecutor pool = ReflectionHelpers.getField(ToughThreadPool.getInstance(), "mThreadPool");
        long end = SystemClock.uptimeMillis() + 1000;
        while (SystemClock.uptimeMillis() < end || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return print(activity);
    }

    /** The view with this id name, or else with this text or hint, in the showing dialog first, then on the screen. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id, idName) : null;
        return view != null ? view : find(activity.getWindow().getDecorView(), id, idName);
    }

    private static View find(View root, int id, String text) {
        View view = id == 0 ? null : root.findViewById(id);
        return view != null ? view : withText(root, text);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return text.contentEquals(textView.getText()) || text.equals(String.valueOf(textView.getHint())) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Prints the screen and returns the last started intent for an activity of this app, or null. */
    private static Intent print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(Math.min(logged, logs.size()), logs.size())) {
            System.out.println("== log " + item.tag + ": " + item.msg);
        }
        logged = logs.size();
        for (; unitySent < UnityPlayer.sent.size(); unitySent++) {
            System.out.println("== to Unity: " + String.join(" ", UnityPlayer.sent.get(unitySent)));
        }
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup:");
            dump(popup.getContentView(), "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started, screen = null;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser's intent
            if (inner != null) System.out.println("   with: " + inner + " " + inner.getExtras());
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(activity.getPackageName())) screen = started;
        }
        return screen;
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
