/*
 * Shows a two-button confirmation dialog whose title, message, button labels, icon and
 * negative-button visibility are set before showing, mostly through chainable setters. onCreate
 * inflates the layout, binds views, pushes the stored values into them and wires clicks to the
 * OnConfirmListener. show() pushes the values again, so changes made between showings appear.
 * Button clicks only notify the listener and never dismiss the dialog themselves.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuhyaki.cangmm.R;

public class ConfirmDialog extends Dialog {
    public Button negativeButton;
    public Button positiveButton;
    public TextView titleView;
    public TextView messageView;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    /**
     * -1 means no icon: applyContent hides the image view unless a resource id other than -1 has
     * been set.
     */
    public int iconRes = -1;
    public ImageView imageView;
    public boolean hideNegative = false;
    public View divider;

    public interface OnConfirmListener {
        void onPositive();
        void onNegative();
    }

    public OnConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public final void setListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositive();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegative();
            }
        });
    }

    /**
     * Must run after setContentView and before applyContent and setListeners, which dereference
     * these fields and would throw a NullPointerException on unbound views.
     */
    public final void bindViews() {
        negativeButton = findViewById(R.id.per_negtive);
        positiveButton = findViewById(R.id.per_positive);
        titleView = findViewById(R.id.per_title);
        messageView = findViewById(R.id.per_message);
        imageView = findViewById(R.id.per_image);
        divider = findViewById(R.id.per_column_line);
    }

    /**
     * Null or empty text falls back: the title is hidden, the message keeps the layout's own text,
     * and the buttons get built-in default labels.
     */
    public final void applyContent() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) messageView.setText(message);
        if (!TextUtils.isEmpty(positiveText)) positiveButton.setText(positiveText);
        else positiveButton.setText("确定");
        if (!TextUtils.isEmpty(negativeText)) negativeButton.setText(negativeText) ;
        else negativeButton.setText("取消");
        if (iconRes != -1) {
            imageView.setImageResource(iconRes);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Hiding the negative button also hides the divider, so no stray separator line remains
        // beside the positive button.
        if (hideNegative) {
            divider.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        setCanceledOnTouchOutside(false);
        bindViews();
        applyContent();
        setListeners();
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so applyContent runs twice then. Later
        // calls refresh the views from the current fields.
        super.show();
        applyContent();
    }

    public ConfirmDialog setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessageText(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setHideNegative(boolean hideNegative) {
        this.hideNegative = hideNegative;
        return this;
    }

    public ConfirmDialog setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

}
