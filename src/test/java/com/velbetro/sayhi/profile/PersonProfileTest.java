/*
 * Drives the person profile screen, opened from a people-list row in MainActivity, from profile
 * links, and from Buddy rows built out of the server's list answer. Tests first check the header
 * bound at once from the Buddy. They then check the full profile after the remaining lifecycle:
 * coded fields shown as text, the "Not specified" blanks, and the image addresses recorded by the
 * base class. Other tests vary the static LAST_UPDATE_VERSION_CODE to see which actions open the
 * store page and which do nothing. One test points Instant.URL_INSTANT at a stopped server to see
 * what stays without an answer.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easyroid.theme.base.MainActivity;
import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.AbsProfileNew;
import com.melrabex.chatroulette.structs.Buddy;
import com.renlevik.instant.Instant;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.stub.ServerStandIn;
import com.velbetro.sayhi.TrackingInstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

/** Job 6: a person's profile, opened from a row of the people list or from a profile link. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest extends ProfileTestBase {

    @Test
    public void rowClickShowsHeaderThenFullProfile() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final InstantFindFragment f = fragment(main, InstantFindFragment.class);
        // onRefresh starts loading the people list into the static list read below.
        f.onRefresh();
        // The list reference is taken once, so the wait below relies on rows being added to this
        // same list object.
        final List<Buddy> list = FindMoreTimeInstantReq.getFindMoreList();
        // This Buddy serves only as a key for contains and indexOf, which match it against the
        // loaded rows through Buddy.equals.
        final Buddy opal = new Buddy("2000117", "", 1);
        waitFor(() -> list.contains(opal) && TrackingInstant.mMyLocation != null);
        final RecyclerView rv = f.getView().findViewById(android.R.id.list);
        rv.scrollToPosition(list.indexOf(opal));
        // Scrolling lays out rows asynchronously, so the test waits until the row's view holder
        // exists before clicking it.
        waitFor(() -> rv.findViewHolderForAdapterPosition(list.indexOf(opal)) != null);
        rv.findViewHolderForAdapterPosition(list.indexOf(opal)).itemView.performClick();
        // Only create runs at first, so the header can be checked before start and resume.
        final ActivityController<ProfileOthersInstantActivity> c = Robolectric.buildActivity(
                ProfileOthersInstantActivity.class, shadowOf(main).getNextStartedActivity());
        final ProfileOthersInstantActivity a = c.create().get();

        // The header at once, from the Buddy of the row.
        final String age = String.valueOf(AbsProfileNew.getAgeNew(
                LocalDate.of(1992, 6, 22).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()));
        assertEquals("Opal Brindle", text(a, R.id.tv_display_name));
        assertEquals("Opal Brindle", a.getSupportActionBar().getTitle());
        assertEquals("VIP 3", text(a, R.id.tv_vip));
        // The expected age comes from the app's own getAgeNew for a fixed birth date at UTC
        // midnight, so it follows the current date instead of a hard-coded number of years.
        assertEquals(age, text(a, R.id.tv_gender_age));
        // The distance depends on the current location, so only its form is matched: digits and
        // dots followed by mi. The actual text is the failure message.
        assertTrue(text(a, R.id.tv_location), text(a, R.id.tv_location).matches("[\\d.]+mi · 7 hours ago"));
        // The status may carry more after its opening words, so only the start is compared.
        assertTrue(text(a, R.id.tv_status).startsWith("Board games tonight"));
        assertEquals("2000117", text(a, R.id.tv_id));

        // Then the full profile from the server: coded fields through their arrays, blanks "Not specified".
        c.start().postCreate(null).resume().visible();
        // Waits on three separate signs of the full answer (astro text, groups count, the visible
        // last-seen row) before any field is read.
        waitFor(() -> text(a, R.id.tv_astro).length() > 0 && text(a, R.id.bt_group_tv_number).length() > 0
                && a.findViewById(R.id.tv_last_seen).getVisibility() == View.VISIBLE);
        // Pairs of view id and expected text, read two at a time by the loop below.
        final Object[] fields = {R.id.tv_interest_in, "Male", R.id.tv_age, age, R.id.tv_astro, "Cancer",
                R.id.tv_gifts_received, "1", R.id.tv_introduction, "Hi, I am Opal from Brooklyn.",
                R.id.tv_height, "5′5″", R.id.tv_body_type, "Average", R.id.tv_ethnicity, "Hispanic / Latino",
                R.id.tv_blood, "B", R.id.tv_hair, "Blond", R.id.tv_eye, "Blue", R.id.tv_personality, "Cheerful",
                R.id.tv_hobby, "Painting", R.id.tv_fashion, "Classic", R.id.tv_diet, "Vegetarian",
                R.id.tv_smoking, "Socially", R.id.tv_drinking, "Socially", R.id.tv_marital, "Engaged",
                R.id.tv_children, "Yes, not living with me", R.id.tv_occupation, "Student",
                R.id.tv_company, "Not specified", R.id.tv_school, "Riverside Institute",
                R.id.tv_academic, "Associate degree", R.id.tv_annal, "$100,000 to $150,000",
                R.id.tv_residence, "Brooklyn"};
        for (int i = 0; i < fields.length; i += 2) {
            // The view's resource entry name is the failure message, so a mismatch names the
            // field.
            assertEquals(a.getResources().getResourceEntryName((Integer) fields[i]), fields[i + 1],
                    text(a, (Integer) fields[i]));
        }
        // Voice label, groups button (4 groups), flag, avatar, photos and the background from the profile's link.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_voice_show).getVisibility());
        // The voice label shows its length followed by a double-quote sign.
        assertEquals("22\"", text(a, R.id.tv_voice_show));
        assertEquals("4", text(a, R.id.bt_group_tv_number));
        // The start-side drawable of the last-seen row holds the flag image.
        assertNotNull(((TextView) a.findViewById(R.id.tv_last_seen)).getCompoundDrawablesRelative()[0]);
        final ViewGroup photos = a.findViewById(R.id.layout_photo_list);
        // Child 1 of the photo strip is shown and child 2 hidden, so the strip ends after its
        // second child.
        assertEquals(View.VISIBLE, photos.getChildAt(1).getVisibility());
        assertEquals(View.GONE, photos.getChildAt(2).getVisibility());
        // Flag, avatar, small photo and background must each appear among the recorded image
        // addresses.
        for (String path : new String[]{"plugin/flag/us", "icon/u2000117.jpg", "photo/s/p2000117b.jpg",
                "photo/l/b2000117.jpg"}) {
            assertTrue(path, fetched(path));
        }

        // The list said version 612: the chat button slides in and prompts the install.
        assertEquals(612, FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE);
        final View bottom = a.findViewById(R.id.profile_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Robolectric records the animations started on the view; the first one must be a
        // TranslateAnimation.
        assertTrue(shadowOf(bottom).getAnimations().get(0) instanceof TranslateAnimation);
        a.findViewById(R.id.bt_start_chat).performClick();
        // started pops the next started intent, and a store link must begin with MARKET.
        assertTrue(started(a).startsWith(MARKET));
    }

    @Test
    public void profileLinkOpensPersonById() throws Exception {
        final ProfileOthersInstantActivity a = openLink(ProfileOthersInstantActivity.class,
                "https://link.example/p/2000130/");
        // Waits both for the id bound from the link and for the background path ending in gb.
        waitFor(() -> text(a, R.id.tv_id).equals("2000130") && fetched("plugin/bkg/gb"));
        assertEquals("Leo Vane", text(a, R.id.tv_display_name));
        assertEquals("Hiking, chess", text(a, R.id.tv_hobby));
        // Blank fields in this profile show the not_specified string.
        for (int id : new int[]{R.id.tv_introduction, R.id.tv_height, R.id.tv_blood, R.id.tv_annal, R.id.tv_school}) {
            assertEquals(a.getString(R.string.not_specified), text(a, id));
        }
        assertEquals("15\"", text(a, R.id.tv_voice_show));
        // The royal badge image is set for this person.
        assertNotNull(((ImageView) a.findViewById(R.id.iv_royal)).getDrawable());

        // An id the server doesn't know leaves the screen unbound.
        final ProfileOthersInstantActivity unknown = openLink(ProfileOthersInstantActivity.class,
                "https://web.example/p/999999");
        // Nothing visible changes for an unknown id, so the test waits for the thread pool to go
        // idle instead of waiting on a view.
        waitForRequests();
        assertEquals("", text(unknown, R.id.tv_id));
        assertEquals("", text(unknown, R.id.tv_display_name));
        // A link without a usable id, and no buddy, closes the screen.
        assertTrue(openLink(ProfileOthersInstantActivity.class, "https://link.example/p/abc").isFinishing());
    }

    /** Opens a person of the US list and waits until the groups button has its image and count. */
    static ProfileOthersInstantActivity openWithGroups(String id) throws Exception {
        // row fetches the person from the US list, and open starts the screen with it as a row
        // click would.
        final ProfileOthersInstantActivity a = open(row(id, "US"));
        waitFor(() -> text(a, R.id.bt_group_tv_number).length() > 0);
        return a;
    }

    @Test
    public void actionsPromptInstallFromVersion607AndPrivatePageShowsHint() throws Exception {
        // Five actions tried at each version code.
        final int[] actions = {R.id.iv_avatar, R.id.tv_voice_show, R.id.bt_group, R.id.bt_facebook, R.id.bt_start_chat};
        // Below 607 the chat button is hidden and no action opens anything.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 606;
        ProfileOthersInstantActivity a = openWithGroups("2000124");
        assertEquals(View.GONE, a.findViewById(R.id.bt_start_chat).getVisibility());
        for (int id : actions) a.findViewById(id).performClick();
        assertNull(started(a));
        // ShadowToast.getLatestToast is null, so no action showed a toast either.
        assertNull(ShadowToast.getLatestToast());

        // From 607 each action prompts the install, except a private page, which shows the hint.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 607;
        // A new screen is opened after raising the version code; the earlier one is not reused.
        a = openWithGroups("2000124");
        for (int id : actions) {
            // Each click is followed by started, which pops that click's intent, so each check
            // sees only its own action.
            a.findViewById(id).performClick();
            if (id == R.id.bt_facebook) {
                // For this person the page button is dimmed to 0.4 alpha and shows the
                // private-page hint instead of opening anything.
                assertEquals(0.4f, a.findViewById(id).getAlpha(), 0.001f);
                assertEquals(a.getString(R.string.page_permission_private_hint), ShadowToast.getTextOfLatestToast());
                assertNull(started(a));
            } else {
                assertTrue(a.getResources().getResourceEntryName(id), started(a).startsWith(MARKET));
            }
        }
        // For a person whose page is not private, the same button opens the store page.
        a = open(row("2000104", "US"));
        a.findViewById(R.id.bt_facebook).performClick();
        assertTrue(started(a).startsWith(MARKET));
    }

    @Test
    public void headerRules() throws Exception {
        // A banned account shows the banned text for its name and has no chat button.
        FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE = 612;
        // This person is taken from the GB list.
        final ProfileOthersInstantActivity banned = open(row("2000131", "GB"));
        waitForRequests();
        assertEquals(banned.getString(R.string.account_banned), text(banned, R.id.tv_display_name));
        assertEquals(View.GONE, banned.findViewById(R.id.bt_start_chat).getVisibility());

        // Without an answer from the server the header from the Buddy stays and the fields stay empty.
        final ServerStandIn gone = ServerStandIn.start(null);
        Instant.URL_INSTANT = gone.url();
        gone.stop();
        final ProfileOthersInstantActivity a = open(row("2000105", "US"));
        // Waits for the failed request to finish before checking that nothing else was bound.
        waitForRequests();
        assertEquals("Opal Vantrell", text(a, R.id.tv_display_name));
        // The verify mark from the Buddy stays shown even without an answer.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_verify_status).getVisibility());
        assertEquals("2000105", text(a, R.id.tv_id));
        // Fields filled only from the server answer stay empty.
        assertEquals("", text(a, R.id.tv_astro));
    }
}
