/*
 * Inflates every layout in the module's R.layout under a Material light theme, so a broken layout
 * or a missing theme attribute fails the test. It also checks that the interstitial_channels array
 * has a first entry.
 */
package com.dianxinos.optimizer.duplay;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The layouts are inflated through a themed wrapper so that theme attributes they use can
        // resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each static int field of R.layout is a layout id, and the field name serves as the
        // failure message.
        for (Field layout : R.layout.class.getFields()) {
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
        }
        assertNotNull(context.getResources().getStringArray(R.array.interstitial_channels)[0]);
    }
}
