/*
 * Robolectric tests of the rating screen: each test stores a rater config, launches GradeActivity
 * and checks whether a dialog shows and what its controls start. The config's switch, the
 * organic-user flag, the apprater preferences (dontshowagain, show_count, remindmelater,
 * date_firstlaunch) and the interval decide whether the prompt shows. gp_stars sets the rating
 * from which the store opens instead of feedback, and new_rating_dialog picks GradeDialogNew over
 * GradeDialog. setUp first lets the start's queued work finish so nothing overwrites the stored
 * config, and it pauses the choreographer so the dialog's animation cannot keep the looper busy.
 */
package com.selrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.apprater.FeedbackDialog;
import com.galvotor.common.tough.R;
import com.galvotor.demo.GradeActivity;
import com.galvotor.stump.SharedPrefsUtils;
import com.galvotor.stump.ToughThreadPool;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testutil.Fresh;
import testutil.Wait;

/** The rating screen (GradeActivity): the rater config's gates, the store threshold, close and feedback. */
@RunWith(RobolectricTestRunner.class)
public class GradeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The apprater preferences in which the prompt keeps its counters and flags; set in setUp and
     * edited by the tests to move the gates.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server is started before the SDK so the start's strategy pull can fill the mediation
        // config awaited below.
        StandInServer.start();
        UnityPlayer.currentActivity = null;
        Fresh.sdk(app);
        // Lets the strategy pulls the start queued finish, so none rewrites the rater config set below.
        shadowOf(Looper.getMainLooper()).idle();
        // The pool's private mThreadPool is read so the wait can require no running or queued task
        // as well as a stored mediation config; only then can the rater config set by open stay as
        // set.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(ToughThreadPool.getInstance(), "mThreadPool");
        Wait.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && !TextUtils.isEmpty(SharedPrefsUtils.getInstance(app).getMediationConfig()));
        ReflectionHelpers.setStaticField(Grade.class, "RATING_DIALOG_NEW", 0); // a config only ever turns it on
        prefs = app.getSharedPreferences("apprater", 0);
        ShadowChoreographer.setPaused(true); // the dialog's hand animation restarts itself on every frame
    }

    /** Sets the rater config, opens the rating screen and returns the dialog it showed, or null. */
    private Dialog open(String config) {
        // The shown-dialog count is taken before launch, so only a dialog added by this launch is
        // returned; a gated launch returns null even though earlier dialogs stay listed.
        SharedPrefsUtils.getInstance(app).setRaterConfig(config);
        int shown = ShadowDialog.getShownDialogs().size();
        // setup runs the activity to resume, and idle drains the main looper so that a dialog
        // posted there has shown before the count is read again.
        Robolectric.buildActivity(GradeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    /**
     * Pops the next activity start recorded on the application, or null, so each call sees a
     * single start.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gatesDecideWhetherTheDialogShows() {
        // Switch 0 keeps the prompt off for this organic user.
        assertNull(open("{\"switch\":0}"));
        assertNull(open("{\"switch\":2}")); // organic users only get switch 1 or 3
        // A non-organic user gets nothing from switch 1. With the organic flag back on, switch 3
        // is then blocked first by dontshowagain and then by a show_count of 10.
        SharedPrefsUtils.getInstance(app).setIsOrganicUser(false);
        assertNull(open("{\"switch\":1}"));
        SharedPrefsUtils.getInstance(app).setIsOrganicUser(true);
        prefs.edit().putBoolean("dontshowagain", true).commit();
        assertNull(open("{\"switch\":3}"));
        prefs.edit().putBoolean("dontshowagain", false).putInt("show_count", 10).commit();
        assertNull(open("{\"switch\":3}"));
        // After "later" the remind interval counts from the last prompt.
        prefs.edit().putInt("show_count", 1).putBoolean("remindmelater", true)
                .putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        // With remindmelater set and the last prompt just now, intervals of 24 and 720 both hold
        // the prompt back, while the interval of 0 below lets switch 1 through.
        assertNull(open("{\"switch\":3,\"interval\":24}"));
        assertNull(open("{\"switch\":3,\"interval\":720}")); // a month
        Dialog dialog = open("{\"switch\":1,\"interval\":0}");
        assertEquals(GradeDialog.class, dialog.getClass()); // new_rating_dialog absent: the older dialog

        ((RatingBar) find((ViewGroup) dialog.getWindow().getDecorView(), RatingBar.class)).setRating(5f);
        // On the older dialog, a rating of 5 opens the store with no button press: a market URI
        // aimed at com.android.vending, after which the dialog is closed and dontshowagain is set.
        Intent market = started();
        assertEquals("market://details?id=com.dianxinos.optimizer.duplay", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(!dialog.isShowing() && prefs.getBoolean("dontshowagain", false));
    }

    /**
     * Depth-first search in child order for the first view of the given type, or null if there is
     * none; used for dialogs whose views are not looked up by id here.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void starsBelowTheThresholdAskForFeedbackAndCloseAsksLater() {
        // gp_stars 4 makes 4 the threshold, so 3 stars ask for feedback and 4 opens the store;
        // switch 3 lets the organic user in.
        String config = "{\"switch\":3,\"gp_stars\":4,\"new_rating_dialog\":1}";
        Dialog dialog = open(config);
        assertTrue(dialog instanceof GradeDialogNew);
        // Close counts as remind-me-later and as the first show.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("remindmelater", false));
        assertEquals(1, prefs.getInt("show_count", 0));

        // A date_firstlaunch of 1 puts the last prompt far in the past, so the remind interval has
        // passed and the next open shows again.
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        dialog = open(config);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3f);
        // Below the threshold, the encourage button swaps the rating dialog for FeedbackDialog and
        // counts a second show.
        dialog.findViewById(R.id.encourage_button).performClick();
        assertFalse(dialog.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        assertEquals(2, prefs.getInt("show_count", 0));
        ViewGroup root = (ViewGroup) feedback.getWindow().getDecorView();
        // The buttons' parent is reached through the first Button found, and its second child is
        // Send.
        ViewGroup buttons = (ViewGroup) find(root, Button.class).getParent();
        buttons.getChildAt(1).performClick(); // Send with no text
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        ((EditText) find(root, EditText.class)).setText("More levels");
        // With text entered, Send starts an ACTION_SENDTO mail carrying the text and a subject
        // ending in the rating out of five, e.g. (3/5), and then closes.
        buttons.getChildAt(1).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("More levels", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(3/5)"));
        assertFalse(feedback.isShowing());

        // At the threshold the store opens; without Google Play, the preferred browser from the strategy.
        ComponentName chrome = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        // A browser activity that handles https VIEW intents is registered, and
        // checkActivities(true) makes a start with no matching handler fail. The market intent
        // therefore cannot land, and the https store page opened through that browser is what gets
        // started.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(chrome);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        pm.addIntentFilterForActivity(chrome, https);
        shadowOf(app).checkActivities(true);
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        dialog = open(config);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4f);
        dialog.findViewById(R.id.encourage_button).performClick();
        Intent browser = started();
        assertEquals("https://play.google.com/store/apps/details?id=com.dianxinos.optimizer.duplay", browser.getDataString());
        assertEquals("com.android.chrome", browser.getPackage());
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void aClosedDialogKeepsNoViewsAndTheNextOneStillHighlights() throws Exception {
        String config = "{\"switch\":3,\"new_rating_dialog\":1}";
        Dialog first = open(config);
        ((RatingBar) first.findViewById(R.id.ratingBar)).setRating(2f); // stops this dialog's highlight
        first.findViewById(R.id.close).performClick();
        // Nothing static holds the closed dialog's views, and with them its screen.
        for (Field field : GradeDialogNew.class.getDeclaredFields()) {
            // Static fields are read with a null target, and none of them may hold a View once the
            // first dialog has closed.
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                assertFalse(field.getName(), field.get(null) instanceof View);
            }
        }
        // The last prompt time is reset so remindmelater does not hold back the second open.
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        GradeDialogNew next = (GradeDialogNew) open(config);
        View yellow = next.findViewById(R.id.ratingBar_animation_yellow);
        // The next dialog's stars still light up on its timer.
        Wait.until(() -> next.mHandler.hasMessages(0) || yellow.getVisibility() == View.VISIBLE);
        // The highlight is stopped so its handler posts nothing after the test ends.
        next.stopAnimation();
    }
}
