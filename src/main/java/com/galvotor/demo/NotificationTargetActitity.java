/*
 * Shows the activity_notification_target layout once the activity is created, then sets a fixed
 * label as the text of one TextView found in it.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dianxinos.optimizer.duplay.R;

public class NotificationTargetActitity extends Activity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_target);
        TextView textView = findViewById(com.dravotor.lib_ads.R.id.image_layout);
        textView.setText("领取奖励");
    }
}
