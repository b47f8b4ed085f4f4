/*
 * Lays out a white vertical column in code and forwards each user action to the one listener
 * field. onCreate drops the title bar and then calls initView, which sets the content view before
 * it attaches the handlers. Each handler reads the listener field only when its event fires and
 * does nothing while the field is null, so the listener can be set before or after the dialog is
 * shown. Sizes pass through dp, so the layout scales with screen density.
 */
package com.selrizo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The older rating dialog: a close icon, a prompt, five stars and a rate button. Its views are
 * built in code. Every action goes to the OnDialogClickListener.
 */
public class GradeDialog extends Dialog {
    /**
     * Read at event time by all three handlers; while it is null every action is dropped.
     */
    private OnDialogClickListener onDialogClickListener;

    public GradeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initView calls; Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public void initView() {
        Context context = getContext();
        // 16 dp of padding: at density 2.0 this is 32 px on the sides and bottom, and half of it,
        // 16 px, on top.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad / 2, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // A fixed 32 dp square, with gravity END so it sits at the trailing edge while the rest of
        // the column stays centred.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(32), dp(32));
        closeParams.gravity = Gravity.END;
        root.addView(close, closeParams);

        TextView title = new TextView(context);
        title.setText("Enjoying the app?");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        root.addView(title, wrap());

        TextView message = new TextView(context);
        message.setText("Please rate us with five stars.");
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(message, wrap());

        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // A step of 1 snaps the stars to whole values, so the listener receives ratings such as
        // 3.0 or 5.0 rather than fractions.
        ratingBar.setStepSize(1f);
        root.addView(ratingBar, wrap());

        Button encourage = new Button(context);
        encourage.setText("Rate");
        root.addView(encourage, wrap());

        setContentView(root);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onImageBackButtonClickListener();
                }
            }
        });
        // RatingBar also reports changes that are made in code, with fromUser false; that flag is
        // not passed on, so the listener cannot tell user changes from code changes.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onRatingChangedListener(rating);
                }
            }
        });
        encourage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onEncourageButtonClickListener();
                }
            }
        });
    }

    private LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates it: 16 dp at density 2.625 gives
        // 42.0, which becomes 42.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Can be called at any time, because handlers read the field when they fire; passing null
     * silences every action.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    public interface OnDialogClickListener {

        void onImageBackButtonClickListener();

        void onRatingChangedListener(float rating);

        void onEncourageButtonClickListener();
    }
}
