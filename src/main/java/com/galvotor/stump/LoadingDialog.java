/*
 * Builds its layout in code with a vertical block holding a spinner above a message line. That
 * block is centred in a full-size frame and used as the dialog's content. Both setMessage
 * overloads only change the message line's text.
 */
package com.galvotor.stump;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, centred on the screen; the back key cancels it.
 */
public class LoadingDialog extends Dialog {

    /**
     * The message view is created in the constructor, so setMessage works at any time after
     * construction.
     */
    private final TextView mMessageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setGravity(Gravity.CENTER);
        content.addView(mMessageView);
        FrameLayout root = new FrameLayout(context);
        // Wrap-content sizing with centre gravity keeps the block in the middle of the frame.
        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        setCancelable(true);
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }
}
