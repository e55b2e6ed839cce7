/*
 * Drives the nearby-groups tab of the launcher under Robolectric against the test server from
 * ServerTestBase. It checks section headers, paging, cached pages reused by a reopened screen,
 * single searching and error toasts. Before each test the static page cache is cleared and
 * MainActivity is started fresh. The test then waits for a location, which searches need. Helpers
 * find the group list and check one row's header.
 */
package com.easyroid.theme.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrabex.chatroulette.interfaces.ITaskCallbackGroup;
import com.melrabex.chatroulette.request.GroupSearchNearbyInstantReq;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.adapter.InstantFindGroupAdapter;
import com.renlevik.instant.Instant;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.TrackingInstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/** Job 5: groups nearby, tab 1 of the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupsNearbyTest extends ServerTestBase {

    private MainActivity a;

    @Before
    public void launch() throws Exception {
        // The nearby-group page cache is a static field that outlives each activity. Clearing it
        // keeps one test's pages from answering the next test's searches.
        final Field cache = GroupSearchNearbyInstantReq.class.getDeclaredField("mGroupListNearby");
        cache.setAccessible(true);
        cache.set(null, null);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Searches use TrackingInstant.mMyLocation, which is filled after setup returns, so the
        // test polls for it before any tab is used.
        waitFor(() -> TrackingInstant.mMyLocation != null);
    }

    @Test
    public void groupsNearby() throws Exception {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The first page holds 15 rows. The list exists only once the group fragment has a view,
        // hence the null check.
        waitFor(() -> list() != null && list().getAdapter().getItemCount() == 15);
        final RecyclerView rv = list();
        // sections nearest first, the header (address, distance) on each section's first row
        final String[] headers = {"Oakland", null, null, null, null, "Seattle", null, "Denver", null,
                "Austin", null, null, "Chicago", null, "Brooklyn"};
        // A null entry expects the header views hidden. A title expects that text plus a distance
        // such as 3.2km.
        for (int i = 0; i < 15; i++) assertHeader(rv, i, headers[i]);
        // binding that last row loaded the next page, whose groups continue Brooklyn
        waitFor(() -> rv.getAdapter().getItemCount() == 18);
        // The second page added three rows (15 to 18). Rows 15 and 16 therefore show no header.
        for (int i = 15; i < 17; i++) assertHeader(rv, i, null);
        // a page of fewer than 15 stops paging: its last row asks for nothing
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) TrackingInstant.THREAD_POOL;
        // The task count is read before binding row 17. An unchanged count afterwards proves that
        // no further search was submitted.
        final long tasks = pool.getTaskCount();
        assertHeader(rv, 17, null);
        assertEquals(tasks, pool.getTaskCount());
    }

    /** Opened again, the screen pages through the cache, each cached page after the list's layout. */
    @Test
    public void reopenedScreenPagesThroughTheCache() throws Exception {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> list() != null && list().getAdapter().getItemCount() == 15);
        // Binding row 14 asks for the next page, which also fills the static cache that the
        // reopened screen will page through.
        PeopleNearbyTest.row(list(), 14);
        waitFor(() -> list().getAdapter().getItemCount() == 18);
        // A new activity gets a new list, but the static cache survives, because only launch()
        // clears it.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> list() != null && list().getAdapter().getItemCount() == 15);
        // flung to its end twice, as a user does: the cached page that binding row 14 asked for is in
        final RecyclerView rv = list();
        PeopleNearbyTest.fling(rv);
        PeopleNearbyTest.fling(rv);
        // There is no wait here: 18 rows right after the flings means the cached page was added
        // without a new search running.
        assertEquals(18, rv.getAdapter().getItemCount());
        // The last laid-out child being row 17 shows the list really scrolled to its new end.
        assertEquals(17, rv.getChildAdapterPosition(rv.getChildAt(rv.getChildCount() - 1)));
    }

    /** Two calls made before the first search runs, as a fling makes them, search once. */
    @Test
    public void quickCallsSearchOnce() throws Exception {
        // Callbacks may arrive on pool threads, so the list must accept writes from another
        // thread.
        final List<Integer> pages = new CopyOnWriteArrayList<>();
        final ITaskCallbackGroup callback = new ITaskCallbackGroup() {
            public void updateList(int code, List<Group> list, String msg) { pages.add(list.size()); }
            // Error codes are stored negated, so they cannot be mistaken for a page size.
            public void update(int code, Group group, String msg) { pages.add(-code); }
        };
        GroupSearchNearbyInstantReq.make(a, 0, TrackingInstant.mMyLocation, callback);
        GroupSearchNearbyInstantReq.make(a, 0, TrackingInstant.mMyLocation, callback);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) TrackingInstant.THREAD_POOL;
        // Also waiting for an idle pool gives a second search, if one ran, time to report before
        // the assertion.
        waitFor(() -> !pages.isEmpty() && pool.getActiveCount() == 0);
        // Exactly one page of 15: a second search would have added another entry.
        assertEquals(List.of(15), pages);
    }

    @Test
    public void groupErrorsAreToasted() throws Exception {
        final InstantFindGroupAdapter adapter = a.mVPHelper.getFindGroupAdapter();
        // With no location the request fails at once, so the toast is checked without waiting.
        GroupSearchNearbyInstantReq.make(a, 0, null, adapter.mGroupFindCallback);
        assertEquals(a.getString(R.string.title_location_not_found), ShadowToast.getTextOfLatestToast());
        Instant.URL_INSTANT = server.url() + "nowhere/"; // the stand-in fails a call it doesn't know
        GroupSearchNearbyInstantReq.make(a, 0, TrackingInstant.mMyLocation, adapter.mGroupFindCallback);
        // The server's failure is reported from the background, so the toast is polled for.
        waitFor(() -> a.getString(R.string.error_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // A failed search adds no rows to the adapter.
        assertEquals(0, adapter.getItemCount());
    }

    private RecyclerView list() {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a group fragment whose view exists has a list. Otherwise the helper returns
            // null, which the callers' waits treat as not ready.
            if (f instanceof InstantFindGroupFragment && f.getView() != null) return f.getView().findViewById(android.R.id.list);
        }
        return null;
    }

    /** A null title: the row has no header. */
    private static void assertHeader(RecyclerView rv, int position, String title) {
        final ViewGroup row = (ViewGroup) PeopleNearbyTest.row(rv, position);
        // text1 holds the section title and text2 its distance, and the two must share one
        // visibility.
        final TextView t = row.findViewById(android.R.id.text1), distance = row.findViewById(android.R.id.text2);
        assertEquals("row " + position, title == null ? View.GONE : View.VISIBLE, t.getVisibility());
        assertEquals(t.getVisibility(), distance.getVisibility());
        if (title != null) {
            assertEquals(title, t.getText().toString());
            assertTrue(distance.getText().toString().matches("[\\d.]+(km|mi)"));
        }
        // Every row, headed or not, must show some text in the second view of its third child.
        assertTrue(((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(1)).getText().length() > 0);
    }
}
