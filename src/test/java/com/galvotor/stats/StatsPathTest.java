/*
 * Checks that an event passed to ToolStatsCore.reportEvent ends up as a row in the records table
 * behind PkxCacheProvider. The row's stype holds the event type, and its content holds the JSON
 * unchanged.
 */
package com.galvotor.stats;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Fresh;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class StatsPathTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts rows whose stype matches. A null cursor counts as zero, so the wait loop keeps
     * polling instead of failing.
     */
    private int rows(Uri uri, String stype) {
        try (Cursor c = context.getContentResolver().query(uri, null, "stype=?", new String[]{stype}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void reportsLandAsRowsInTheStatsDatabase() throws Exception {
        Fresh.sdk((android.app.Application) context);
        Uri records = PkxCacheProvider.getUriByType(context, PkxCacheProvider.RECORD);
        ToolStatsCore.getInstance(context).reportEvent("unit_test", "{\"key\":\"x\"}", 0);
        // The row appears asynchronously, so the test polls until one exists before reading its
        // content.
        Wait.until(() -> rows(records, "unit_test") > 0);
        try (Cursor c = context.getContentResolver().query(records, null, "stype=?", new String[]{"unit_test"}, null)) {
            c.moveToFirst();
            assertEquals("{\"key\":\"x\"}", c.getString(c.getColumnIndexOrThrow("content")));
        }
    }
}
