/*
 * Inflates a rating layout, sets Grade's first-show time to 0, and then asks Grade to show its
 * rating dialog with this activity as host.
 */
package com.galvotor.demo;

import android.app.Activity;
import android.os.Bundle;

import com.dianxinos.optimizer.duplay.R;
import com.selrizo.Grade;

public class GradeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_rater);
        Grade.setFirstShowTime(0);
        Grade.showRatingDialogUntilPermit(this);
    }
}
