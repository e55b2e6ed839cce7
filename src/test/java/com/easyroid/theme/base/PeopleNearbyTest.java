/*
 * Drives the people-nearby tab of MainActivity against the local ServerStandIn that ServerTestBase
 * starts, and checks the three IP-location parsers. Each test builds the activity and calls
 * waitFor while background requests finish. Rows are read through row(), which scrolls the
 * RecyclerView so that a holder is bound. The shared find-more list from FindMoreTimeInstantReq
 * holds the names and counts; the base class clears it before each test. unlocated() starts a
 * second server whose data lacks the IP table, for cases where the app cannot place the device,
 * and each caller stops it in finally.
 */
package com.easyroid.theme.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.stub.ServerStandIn;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.LoopTransitionDrawable;
import common.utils.LocationMgrInstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Job 4: people nearby, tab 0 of the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleNearbyTest extends ServerTestBase {

    /**
     * This is the live list the fragment fills, so waitFor conditions on its size see each page as
     * it arrives without fetching it again.
     */
    private final List<Buddy> list = FindMoreTimeInstantReq.getFindMoreList();

    /** The stand-in with its data less the address table: the lookups can't place this machine. */
    private static ServerStandIn unlocated() throws Exception {
        final JSONObject data;
        // Reads the same bundled resource the default server uses, so only the removed table
        // differs.
        try (InputStream in = ServerStandIn.class.getResourceAsStream("server-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Without this table none of the three lookups can resolve an address, so each parser
        // returns null.
        data.remove("ipLocations");
        // ServerStandIn.start takes a file path, so the edited JSON goes to a temp file that is
        // deleted when the JVM exits.
        final File f = File.createTempFile("unlocated", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return ServerStandIn.start(f.getPath());
    }

    /** Each service in its own form: ipinfo gives the city, ip-api no city, the app's server a country only. */
    @Test
    public void locationByIpFromEachServiceOrNone() throws Exception {
        final Context c = RuntimeEnvironment.getApplication();
        // The parsers fill different fields: the ipinfo form carries a city, the ip-api form
        // leaves locality empty (hence the double space), and the server form gives only the
        // country, with coordinates 0.0,0.0.
        assertEquals("US California San Francisco 37.7749,-122.4194", place(LocationMgrInstant._parseLocationByIPInfo(c)));
        assertEquals("US California  37.7749,-122.4194", place(LocationMgrInstant._parseLocationByIPAPI(c)));
        assertEquals("US   0.0,0.0", place(LocationMgrInstant._parseLocationByServer(c)));
        // asHttpProxy returns the server itself, so the same reference can be stopped in finally.
        final ServerStandIn none = unlocated().asHttpProxy();
        try {
            assertNull(LocationMgrInstant._parseLocationByIPInfo(c));
            assertNull(LocationMgrInstant._parseLocationByIPAPI(c));
            assertNull(LocationMgrInstant._parseLocationByServer(c));
        } finally {
            // Stopped even when an assert fails, so the extra server does not outlive the test.
            none.stop();
        }
    }

    private static String place(MyLocation l) {
        // Joins the fields with single spaces, so an empty field shows as two spaces in a row, as
        // in the ip-api case.
        return l.country + " " + l.adminArea + " " + l.locality + " " + l.lat + "," + l.lon;
    }

    @Test
    public void peopleNearby() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment's view exists only after the pager attaches it, so fragment(a) is polled
        // together with the 20-entry first page.
        waitFor(() -> list.size() == 20 && fragment(a) != null);
        final InstantFindFragment f = fragment(a);
        final RecyclerView rv = f.getView().findViewById(android.R.id.list);
        final SwipeRefreshLayout spinner = f.getView().findViewById(R.id.progressbar);
        // The adapter can lag behind the list, and the spinner stops on its own schedule; both are
        // awaited before any row is read.
        waitFor(() -> !spinner.isRefreshing() && rv.getAdapter().getItemCount() == 20);
        View row = row(rv, "Leo Dunmore"); // no shared location
        // Leo's expected row: last seen in hours, the super crown, VIP 1 with an animated
        // LoopTransitionDrawable behind it, and the verified mark.
        assertRow(row, "Learning guitar", "1981-07-11", "\\d+ hours ago", R.drawable.vip_crown_super, "VIP 1", true);
        assertTrue(row.findViewById(R.id.tv_vip).getBackground() instanceof LoopTransitionDrawable);
        assertRow(row(rv, "Ava Ashgrove"), "New in town", "1978-04-08", "Online", R.drawable.vip_crown, "VIP 7", false);
        // Emil shares a location, so a distance in km or mi precedes Online; crown 0 and vip null
        // assert that both are hidden.
        assertRow(row(rv, "Emil Thornfield"), "Looking for hiking buddies", "1977-03-07", "[\\d.]+(km|mi) · Online", 0, null, false);

        // the last row loads the next page; an empty one marks the data full and adds the button
        scrollToEnd(rv);
        // The second page adds 7 entries, giving 27; mIsFindMoreLoading must also clear so that
        // the next fling starts a fresh request.
        waitFor(() -> list.size() == 27 && !f.mIsFindMoreLoading);
        // A set of the same size shows that the second page repeated no entry of the first, by
        // Buddy's equals and hashCode.
        assertEquals(27, new HashSet<>(list).size());
        scrollToEnd(rv);
        // The empty third page sets FIND_DATA_FULL, and the adapter shows 28 rows: the 27 people
        // plus the install button at position 27.
        waitFor(() -> a.mVPHelper.FIND_DATA_FULL && rv.getAdapter().getItemCount() == 28);
        final Button install = (Button) row(rv, 27);
        assertEquals(a.getString(R.string.sayhi_not_installed), install.getText().toString());
        // themed: the fill of its ripple takes the theme's colour
        assertNotNull(((GradientDrawable) ((RippleDrawable) install.getBackground()).getDrawable(0)).getColors());
        // With no com.velbetro.sayhi package installed, the button opens its store page; the
        // referrer embeds this app's package name, URL-encoded.
        install.performClick();
        assertEquals("market://details?id=com.velbetro.sayhi&referrer=utm_source%3Dsayhitheme%26utm_campaign%3D"
                + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        // pull-to-refresh over a minute after the last: cleared at once, then reloaded
        InstantFindFragment.sLastFindMoreReadTime = System.currentTimeMillis() - 61000L;
        f.onRefresh();
        assertEquals(0, rv.getAdapter().getItemCount());
        waitFor(() -> list.size() == 20 && !spinner.isRefreshing());
        assertEquals(20, rv.getAdapter().getItemCount());
        // within the minute the list stays
        f.onRefresh();
        // Within the minute the 20 entries stay; the spinner is still awaited so that it does not
        // spill into the next test.
        assertEquals(20, list.size());
        waitFor(() -> !spinner.isRefreshing());
    }

    @Test
    public void nobodyNearbyWithMainAppInstalled() throws Exception {
        final PackageInfo sayHi = new PackageInfo();
        sayHi.packageName = "com.velbetro.sayhi";
        sayHi.applicationInfo = new ApplicationInfo();
        // A bare PackageInfo registered with the shadow PackageManager is enough for the app to
        // treat the main app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sayHi);
        // not placed by IP: the device's country, where nobody is
        final ServerStandIn none = unlocated().asHttpProxy();
        final Locale locale = Locale.getDefault();
        // Locale is JVM-wide, so the default is restored in finally; FRANCE makes the device
        // country FR.
        Locale.setDefault(Locale.FRANCE);
        try {
            final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Captured before the list loads, so the click below can be shown to open a different
            // dialog.
            final Dialog askedAtStart = ShadowDialog.getLatestDialog();
            waitFor(() -> fragment(a) != null && a.mVPHelper.FIND_DATA_FULL);
            assertNull(TrackingInstant.mMyLocation);
            // With nobody nearby and the data full, position 0 holds only the button asking the
            // user to fill in their profile.
            final Button apply = (Button) row(fragment(a).getView().findViewById(android.R.id.list), 0);
            assertEquals(a.getString(R.string.profile_blank_field_hint), apply.getText().toString());
            apply.performClick();
            // The click must open a new dialog, not merely leave the start dialog on top.
            assertNotSame(askedAtStart, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Locale.setDefault(locale);
            none.stop();
        }
    }

    static InstantFindFragment fragment(MainActivity a) {
        // Returns the first InstantFindFragment whose view exists, or null while the pager has not
        // created it yet; callers poll it inside waitFor.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof InstantFindFragment && f.getView() != null) return (InstantFindFragment) f;
        }
        return null;
    }

    private View row(RecyclerView rv, String name) {
        // Indices in the shared list are taken as adapter positions; an unknown name fails with
        // the name as the message.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDisplayName().equals(name)) return row(rv, i);
        }
        throw new AssertionError(name);
    }

    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // scrollToPosition only requests a layout; idling the looper lays out and binds, so that
        // the holder exists on the next line.
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Flings the list from the top to its last row, as a user does, until it comes to rest. */
    static void scrollToEnd(RecyclerView rv) {
        // Starting from the top makes the fling cross every row, so reaching the last row triggers
        // the next-page load as a user's scroll would.
        rv.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        fling(rv);
    }

    /** Flings the list from where it is to its last row until it comes to rest. */
    static void fling(RecyclerView rv) {
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // i < 2 forces at least two 50 ms steps, since the state can still read idle right after
        // smoothScrollToPosition; 100 steps cap the wait at 5 s of looper time.
        for (int i = 0; i < 100 && (i < 2 || rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** crown 0: none; vip null: no diamond. */
    private static void assertRow(View row, String status, String birth, String lastSeen, int crown, String vip,
                                  boolean verified) {
        assertEquals(status, text(row, android.R.id.title));
        // The next assert allows a difference of one year between this count and the age shown, so
        // a birthday near today still passes.
        final int age = Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
        assertEquals(age, Integer.parseInt(text(row, android.R.id.message)), 1);
        // lastSeen is a regex, and the shown text serves as the failure message.
        assertTrue(text(row, R.id.tv_last_seen), text(row, R.id.tv_last_seen).matches(lastSeen));
        final View c = row.findViewById(R.id.iv_crown);
        assertEquals(crown == 0 ? View.GONE : View.VISIBLE, c.getVisibility());
        if (crown != 0) {
            // Drawables are compared by constant state, which matches when both come from the same
            // resource.
            assertEquals(row.getContext().getDrawable(crown).getConstantState(), c.getBackground().getConstantState());
        }
        assertEquals(vip == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_vip).getVisibility());
        if (vip != null) assertEquals(vip, text(row, R.id.tv_vip));
        // Verified means the mark has any background; unverified rows leave it null.
        assertEquals(verified, row.findViewById(R.id.iv_verified).getBackground() != null);
    }
}
