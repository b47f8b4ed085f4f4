/*
 * Builds the feedback form in code when the dialog is created: a title with the star count, a
 * multi-line input and a row with Cancel and Send. Each button reports its event name through
 * StatsReportHelper before dismissing. Send first rejects blank input with a toast and keeps the
 * dialog open. The rating given to the constructor feeds both the title and the mail subject.
 */
package com.apprater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotor.stats.StatsReportHelper;

/**
 * Asks a user who gave a low rating what to improve. Sending opens the mail app with the text,
 * the rating and the app package; the user picks the recipient there.
 */
public class FeedbackDialog extends Dialog {
    /**
     * Shown and sent truncated to an int, so a 3.5 rating appears as 3.
     */
    private final float mStars;

    public FeedbackDialog(Context context, float stars) {
        super(context);
        mStars = stars;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Context context = getContext();
        // 16 dp converted to pixels for this screen, e.g. 48 px at a density of 3.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        // Only an exact 1f takes the singular "star"; every other value, 0 included, reads
        // "stars".
        title.setText("You rated us " + (int) mStars + (mStars == 1f ? " star" : " stars")
                + ". Tell us what we can do better:");
        title.setTextColor(Color.BLACK);
        root.addView(title, match());

        final EditText input = new EditText(context);
        input.setMinLines(3);
        input.setHint("Your feedback");
        root.addView(input, match());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button send = new Button(context);
        send.setText("Send");
        // A width of 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(send, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, match());
        setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReportHelper.reportFeedBackEventName(context, "rr_cancel");
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so nothing is reported or
                // sent.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(context, "Please enter your feedback", Toast.LENGTH_SHORT).show();
                    return;
                }
                StatsReportHelper.reportFeedBackEventName(context, "rr_send");
                sendMail(context, text);
                dismiss();
            }
        });
    }

    private void sendMail(Context context, String text) {
        // A bare mailto: URI leaves the recipient blank. The subject reads like "Feedback
        // com.example.app (2/5)".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + context.getPackageName() + " (" + (int) mStars + "/5)");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Needed to start the mail app from a context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No mail app installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full width and wrap-content height. Each call returns a new instance, so no two views share
     * one.
     */
    private static LinearLayout.LayoutParams match() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
