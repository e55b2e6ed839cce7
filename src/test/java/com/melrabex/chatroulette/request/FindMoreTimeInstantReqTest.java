package com.melrabex.chatroulette.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.easyroid.theme.base.ServerTestBase;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.TrackingInstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The paging cursor FindMoreTimeInstantReq sends, and how pages merge into the shared list. */
@RunWith(RobolectricTestRunner.class)
public class FindMoreTimeInstantReqTest extends ServerTestBase {

    /**
     * NOW is fixed once so the rows and the expected queries use the same instant.
     */
    private static final long OFFSET = 7000, NOW = System.currentTimeMillis();
    private LineServer lines;
    private Activity activity;
    private final List<Integer> codes = new ArrayList<>();
    private final ICallbackListBuddyInstant callback = (code, list) -> codes.add(code);

    @Before
    public void start() throws Exception {
        lines = new LineServer();
        Instant.URL_INSTANT = lines.url();
        // Times read from a reply are shifted by this much into client time. The cursor in the
        // query must come out back in server time.
        TrackingInstant.sTSOffset = OFFSET; // client clock ahead of the server's
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        lines.stop();
        // The offset is static, so it is reset for the other tests.
        TrackingInstant.sTSOffset = 0;
    }

    /** A person last seen at ls (server time), promoted at pt unless it is 0. */
    private static String row(int h, long ls, long pt) {
        // h goes out as a JSON string, ls and pt as numbers. A zero pt leaves the key out
        // entirely.
        return "{\"h\":\"" + h + "\",\"n\":\"P" + h + "\",\"g\":0,\"ls\":" + ls + (pt == 0 ? "" : ",\"pt\":" + pt) + "}";
    }

    private void page(boolean latest, String of, String... rows) throws Exception {
        // The reply is queued before the call so the server has it ready. `of` is a raw fragment
        // starting with a comma, or empty.
        lines.replies.add("{\"r\":0,\"d\":[" + String.join(",", rows) + "]" + of + "}");
        // Counted before the call, so the wait is for exactly this page's callback.
        final int n = codes.size();
        FindMoreTimeInstantReq.make(activity, latest, 1, null, callback);
        waitFor(() -> codes.size() == n + 1);
        assertEquals(0, (int) codes.get(n));
    }

    @Test
    public void cursor() throws Exception {
        // Each page is one request, so queries.get(i) is the query page i sent. The cursor in it
        // comes from the page before, so the order of these calls matters.
        page(false, "", row(1, NOW - 1000, NOW - 60000), row(2, NOW - 2000, NOW - 90000));
        page(false, "", row(3, NOW - 120000, 0), row(4, NOW - 180000, 0));
        page(false, ",\"of\":9", row(5, NOW - 240000, 0));
        page(false, "", row(6, NOW - 300000, NOW - 30000));
        page(false, "");
        page(true, "");
        // no cursor first, with the device's country for want of a location
        final String where = "gt=ft&ii=1&c=" + Locale.getDefault().getCountry() + "&", lc = "&lc=-1.0%2C-1.0";
        assertEquals(where + "ts=0&of=0" + lc, lines.queries.get(0));
        // after promoted people only: the last one's promotion time, in server time
        assertEquals(where + "ts=" + (NOW - 90000) + "&of=0" + lc, lines.queries.get(1));
        // after other people and no offset back: the last one's last seen, alone
        assertEquals(where + "ts=" + (NOW - 180000), lines.queries.get(2));
        // with an offset back: that offset
        assertEquals(where + "of=9&ts=0" + lc, lines.queries.get(3));
        // a later page of promoted people only: their promotion time again
        assertEquals(where + "ts=" + (NOW - 30000) + "&of=0" + lc, lines.queries.get(4));
        // the newest page starts over
        assertEquals(where + "ts=0&of=0" + lc, lines.queries.get(5));
    }

    @Test
    public void pagesMergeWithoutDuplicates() throws Exception {
        page(false, ",\"of\":2", row(1, NOW - 1000, 0), row(2, NOW - 2000, 0));
        page(false, ",\"of\":4", row(2, NOW - 500, 0), row(3, NOW - 3000, 0));
        // Each entry prints its name, then its h.
        assertEquals("[P1 1, P2 2, P3 3]", FindMoreTimeInstantReq.getFindMoreList().toString());
        // the one seen again keeps its place and takes the newer last seen
        assertEquals(NOW - 500 + OFFSET, FindMoreTimeInstantReq.getFindMoreList().get(1).getLastSeen());
    }

    @Test
    public void noNetworkReportsAtOnce() {
        // With no active network, make reports without sending anything.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FindMoreTimeInstantReq.make(activity, false, 1, null, callback);
        // The code arrives inside make itself, so there is no wait.
        assertEquals(List.of(19235), codes);
    }
}
