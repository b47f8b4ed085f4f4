/*
 * Exercises the native list cache, where PkxNativeCache hands out one NativeListRequest per slot
 * id and loadList delivers either ads or an error to a ListArrivalListener. The recorder appends
 * each delivery to one shared list, so each Wait.until counts deliveries in arrival order. Before
 * each test, setUp resets the SDK and drops the cache singleton, so pools from an earlier test are
 * not reused. The second load depends on the slot's pull controller having been refilled by the
 * first.
 */
package com.galvotor.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.galvotor.CarpError;
import com.galvotor.PkxNativeTest;
import com.galvotor.PullRequestController;
import com.galvotor.RequestController;
import com.galvotor.entity.strategy.Native;
import com.galvotor.list.cache.NativeListRequest;
import com.galvotor.list.cache.PkxNativeCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class NativeListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> lists = new ArrayList<>();
    /**
     * Stores the list on success and the integer error code on failure, so the assertions can tell
     * the two apart by type.
     */
    private final ListArrivalListener recorder = new ListArrivalListener() {
        @Override public void onLoaded(List list) { lists.add(list); }
        @Override public void onError(CarpError error) { lists.add(error.getErrorCode()); }
    };

    @Before
    public void setUp() throws Exception {
        PkxNativeTest.fresh(app, Activity.class);
        // Clearing the static mInstance forces getInstance to build a new cache with no pools.
        ReflectionHelpers.setStaticField(PkxNativeCache.class, "mInstance", null);
    }

    @Test
    public void poolDeliversUpToCountAds() throws Exception {
        NativeListRequest pool = PkxNativeCache.getInstance(app).getCachePool(156788, 2);
        // Asking again for the same slot returns the existing pool. The later check that the
        // second list holds exactly 2 ads shows that the count of 5 passed here does not replace
        // the first count of 2.
        assertSame(pool, PkxNativeCache.getInstance(app).getCachePool(156788, 5));
        pool.setListener(recorder);
        pool.loadList();
        Wait.until(() -> lists.size() == 1);
        List<?> first = (List<?>) lists.get(0);
        assertTrue(!first.isEmpty() && first.size() <= 2 && first.get(0) instanceof Native);

        // the load refills the caches; the next list comes from them at once
        RequestController controller = (RequestController) PullRequestController.getInstance(app).getPullController(156788);
        // Waiting until the controller holds at least two ads lets the second loadList fill its
        // whole count of 2 from cache.
        Wait.until(() -> controller.getTotal() >= 2);
        pool.loadList();
        Wait.until(() -> lists.size() == 2);
        assertEquals(2, ((List<?>) lists.get(1)).size());

        // Slot 900099 has no configured properties, so loading it ends in a MISSING_PROPERTIES
        // error instead of a list.
        NativeListRequest unknown = PkxNativeCache.getInstance(app).getCachePool(900099, 2);
        unknown.setListener(recorder);
        unknown.loadList();
        Wait.until(() -> lists.size() == 3);
        assertEquals(CarpError.MISSING_PROPERTIES.getErrorCode(), lists.get(2));
    }
}
