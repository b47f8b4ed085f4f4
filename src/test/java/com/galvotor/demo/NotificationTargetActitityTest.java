/*
 * Builds NotificationTargetActitity through Robolectric's full lifecycle and checks the label it
 * shows in the view with id image_layout, which the test reads as a TextView from the lib_ads
 * resources.
 */
package com.galvotor.demo;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTargetActitityTest {

    @Test
    public void showsTheRewardText() {
        // setup() runs create, start, resume and visible, so the layout is inflated before the
        // view lookup below.
        NotificationTargetActitity activity = Robolectric.buildActivity(NotificationTargetActitity.class).setup().get();
        TextView text = activity.findViewById(com.dravotor.lib_ads.R.id.image_layout);
        assertEquals("领取奖励", text.getText().toString());
    }
}
