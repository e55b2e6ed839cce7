/*
 * Drives the group profile screen under Robolectric, reaching it by clicking a group row in the
 * main activity's group list and by opening group links that the manifest resolves. Each path
 * first checks what is bound at once from the intent or link. assertDetails then checks what
 * arrives later from the server answer and the image loads. The last test sets the static version
 * code and then marks the package as an instant app, to see the same screen's actions open either
 * a plain store intent or a prompt started for result.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.easyroid.theme.base.MainActivity;
import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.renlevik.adapter.InstantFindGroupAdapter;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.TrackingInstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 7: a group's profile, from a group row or a group link; job 8: the install prompt its actions open. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileTest extends ProfileTestBase {

    /** Owner, announcement and member avatars of group 5002: the details from the server. */
    static void assertDetails(ProfileGroupInstantActivity a) throws InterruptedException {
        // Member avatars are looked up by child index in this container.
        final ViewGroup members = a.findViewById(R.id.layout_member_list);
        // Image loads finish asynchronously, so this waits for the fourth member avatar's drawable
        // before checking anything.
        waitFor(() -> ((ImageView) members.getChildAt(3)).getDrawable() != null);
        assertEquals("Emil Thornfield", text(a, R.id.tv_group_owner));
        assertEquals("Meet this Saturday at 10.", text(a, R.id.tv_status));
        // Slot 0 of the relative compound drawables is the start-side icon beside the
        // announcement.
        assertNotNull(((TextView) a.findViewById(R.id.tv_status)).getCompoundDrawablesRelative()[0]);
        // The fifth slot stays without a drawable, so only four member images are filled, matching
        // the four icons checked below.
        assertNull(((ImageView) members.getChildAt(4)).getDrawable());
        // fetched matches each path against the end of the recorded Glide addresses, so every
        // member's avatar must have been requested.
        for (String icon : new String[]{"icon/u2000102.jpg", "icon/u2000113.jpg", "icon/u2000107.jpg", "icon/u2000121.jpg"}) {
            assertTrue(icon, fetched(icon));
        }
    }

    @Test
    public void groupRowShowsSummaryThenDetails() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the static location to be set before switching to the group page.
        waitFor(() -> TrackingInstant.mMyLocation != null);
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Runs the page change and fragment work posted to the main looper, so the group
        // fragment's view exists below.
        ShadowLooper.idleMainLooper();
        // fragment returns null when no such fragment is attached, which would fail here with a
        // NullPointerException.
        final RecyclerView rv = fragment(main, InstantFindGroupFragment.class).getView().findViewById(android.R.id.list);
        waitFor(() -> rv.getChildCount() > 0);
        final InstantFindGroupAdapter adapter = (InstantFindGroupAdapter) rv.getAdapter();
        // Scans adapter items from 0 until group 5002 is found, giving its adapter position.
        int pos = 0;
        while (!adapter.getItem(pos).getGroupId().equals("5002")) pos++;
        // A position off screen has no view holder, so the list is scrolled and the looper idled
        // before the holder is fetched.
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The started intent is built into a controller and only create runs, so the summary can
        // be checked before the later lifecycle steps.
        final ActivityController<ProfileGroupInstantActivity> c = Robolectric.buildActivity(
                ProfileGroupInstantActivity.class, shadowOf(main).getNextStartedActivity());
        final ProfileGroupInstantActivity a = c.create().get();

        // The summary at once, from the Group of the row.
        assertEquals("Night Owls Book Club", a.getSupportActionBar().getTitle());
        assertEquals("San Jose", text(a, R.id.tv_group_address));
        assertEquals("5002", text(a, R.id.tv_group_id));
        assertNotNull(((TextView) a.findViewById(R.id.tv_group_level)).getCompoundDrawablesRelative()[0]);
        // The same captured now is used for both the expected span and the time it is measured
        // from: 27 days of 86,400,000 ms each, with minute resolution.
        final long now = System.currentTimeMillis();
        assertEquals(DateUtils.getRelativeTimeSpanString(now - 27 * 86400000L, now, 60000).toString(),
                text(a, R.id.tv_creation_date));
        assertEquals("Night Owls Book Club, meeting around San Jose.", text(a, R.id.tv_group_description));
        assertEquals("Members 4/65", text(a, R.id.tv_group_member));

        // The server details are only expected after the remaining lifecycle steps.
        c.start().postCreate(null).resume().visible();
        assertDetails(a);
    }

    @Test
    public void groupLinkFetchesByIdAndBadLinkCloses() throws Exception {
        // openLink also asserts that the manifest routes this link to the group screen.
        final ProfileGroupInstantActivity a = openLink(ProfileGroupInstantActivity.class, "https://app-one.example/g/5002/");
        assertDetails(a);
        assertEquals("Night Owls Book Club", a.getSupportActionBar().getTitle());
        assertEquals("Members 4/65", text(a, R.id.tv_group_member));
        // The group's background image is requested by a path ending in the country part.
        assertTrue(fetched("plugin/bkg/us"));

        // A non-numeric group id on a second host makes the screen close with the try-later toast.
        final ProfileGroupInstantActivity bad = openLink(ProfileGroupInstantActivity.class, "https://app-two.example/g/50x");
        assertTrue(bad.isFinishing());
        assertEquals(bad.getString(R.string.error_try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installPromptIsTheStorePageOrInAnInstantAppThePlatformPrompt() throws Exception {
        // LAST_UPDATE_VERSION_CODE is static, so the test sets it before opening the screen.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 607;
        final ProfileGroupInstantActivity a = openLink(ProfileGroupInstantActivity.class, "https://app-one.example/g/5003");
        a.findViewById(R.id.bt_chat_or_join).performClick();
        // Uri.encode turns the referrer's '=' into %3D and its '&' into %26, after the MARKET
        // prefix that ends in referrer=.
        assertEquals(MARKET + "utm_source%3Dsayhitheme%26utm_campaign%3Dcom.easyroid.theme.base", started(a));

        final Application app = RuntimeEnvironment.getApplication();
        final PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Sets the instant flag on the package's info and reinstalls it in the shadow package
        // manager, so the package manager reports the app as instant.
        self.applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        shadowOf(app.getPackageManager()).installPackage(self);
        a.findViewById(R.id.iv_avatar).performClick();
        // In instant mode the action goes through startActivityForResult, which Robolectric
        // records with its request code.
        final ShadowActivity.IntentForResult prompt = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5213, prompt.requestCode);
        assertEquals(MARKET + "instant", prompt.intent.getDataString());
    }
}
