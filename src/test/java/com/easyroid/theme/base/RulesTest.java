/*
 * Checks the helpers that the screens depend on: distance strings and unit choice, status text,
 * last-seen, age and VIP strings, badge drawables, JSON and Parcel round trips of Buddy,
 * MyLocation, GiftReceived, Group and OthersProfile, and how theme colours are bound. Each test
 * uses a fresh AppCompatActivity as its context. reset() runs after each test and puts back km and
 * a themeless state, since these settings outlive a test. Round trips go through unparcel(), and
 * badge checks read drawable resource names through badges().
 */
package com.easyroid.theme.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melrabex.chatroulette.plugin.ThemeData;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.structs.*;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.LocationMgrInstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Built per test instance, so each test gets its own resumed activity.
     */
    private final AppCompatActivity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    @After
    public void reset() {
        // Tests switch to miles or load a theme; this puts km back and drops theme data, so later
        // tests see the defaults.
        OptionInstant.setLengthUnitKM(ctx, true);
        ThemeData.init(ctx, null);
        ThemeInfoInstant.init(ctx, "no.such.theme");
    }

    private static <T> T unparcel(Parcelable p, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading, or the creator would start past the written
        // data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    /** Each "metres=text" for a distance east along the equator. */
    private void distances(boolean smaller1000, String... expect) {
        for (String e : expect) {
            // The -1 limit keeps a trailing empty string, so "1500000=" expects an empty result
            // instead of failing on a missing index.
            final String[] mt = e.split("=", -1);
            // Dividing by the metres in one degree of longitude at the equator places the point
            // that many metres east of 0,0.
            assertEquals(e, mt[1], LocationMgrInstant.calculateDistanceStr(ctx, 0, 0, 0,
                    Double.parseDouble(mt[0]) / 111319.4908, smaller1000));
        }
    }

    @Test
    public void distanceInBothUnits() {
        // The expectations show truncation, not rounding: 99.5 m gives 0.099km, 150 m gives 0.1km
        // and 2350 m gives 2.3km; 3050 m drops the trailing zero to 3km, and from 12345 m whole
        // kilometres show.
        distances(true, "5=0.01km", "57.3=0.057km", "99.5=0.099km", "150=0.1km", "2350=2.3km", "3050=3km",
                "12345=12km", "1500000=1500km");
        // With smaller1000 false the output stops below 1000 km: 998500 m still gives 998km, while
        // 1500000 m gives an empty string.
        distances(false, "998500=998km", "1500000=");
        OptionInstant.setLengthUnitKM(ctx, false);
        // In miles, 2350 m is about 1.46 mi and shows as 1.4mi, and 57.3 m is about 0.0356 mi and
        // shows as 0.035mi.
        distances(true, "10=0.01mi", "57.3=0.035mi", "2350=1.4mi", "3250=2mi", "20000=12mi", "1700000=1055mi");
        distances(false, "1700000=");
    }

    @Test
    public void milesForUsUkGb() {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        for (String sim : new String[]{"gb", "fr"}) {
            shadowOf(tm).setSimCountryIso(sim);
            for (String c : new String[]{"FR", "US", "UK", "GB", "UN", ""}) {
                // Reset to km first, so each case shows what refreshUnitLength sets and not what
                // the previous case left.
                OptionInstant.setLengthUnitKM(ctx, true);
                OptionInstant.refreshUnitLength(ctx, new MyLocation(1, 1, c, "", ""));
                // Expected: US, UK and GB give miles whatever the SIM, and FR gives km; an empty
                // code or UN follows the SIM, so only a fr SIM gives km. For example, a gb SIM
                // with UN gives miles.
                final boolean km = c.equals("FR") || sim.equals("fr") && (c.isEmpty() || c.equals("UN"));
                assertEquals(sim + c, km, OptionInstant.isLengthUnitKM(ctx));
            }
        }
    }

    @Test
    public void statusText() {
        // Each case is input|expected. A status in the form gender,min,max,text shows the text and
        // then a wish: 1 is a girl, 0 a guy, 2 anyone; a max of 80 reads "or older", and min equal
        // to max gives a single age. Anyone with 18 to 80 adds no ages, which leaves a trailing
        // space. The text keeps its own commas (a,b), and input that does not parse, like
        // 1,x,30,hi or 1,20, shows as given.
        final String[] cases = {"|Free to chat", "hi there|hi there", "1,20,30,hi|hi · looking for a girl aged 20 to 30",
                "0,25,25,yo|yo · looking for a guy aged 25", "2,18,80,a,b|a,b · looking for anyone ",
                "1,30,80,x|x · looking for a girl aged 30 or older", "1,18,40,x|x · looking for a girl aged 18 to 40",
                "1,x,30,hi|1,x,30,hi", "1,20|1,20"};
        for (String c : cases) assertEquals(c.split("\\|")[1], ProtocolInstant.generateStatusShown(ctx, c.split("\\|")[0]));
        // The compact form gives the text alone: a blank status shows Free to chat, the full form
        // keeps "hi,you", and a short one shows unchanged.
        assertEquals("Free to chat hi,you 1,20", ProtocolInstant.generateStatusShownCompact(ctx, " ") + " "
                + ProtocolInstant.generateStatusShownCompact(ctx, "1,20,30,hi,you") + " "
                + ProtocolInstant.generateStatusShownCompact(ctx, "1,20"));
    }

    @Test
    public void lastSeenAgeAndVipStrings() {
        final long now = System.currentTimeMillis();
        // 59 minutes counts as Online, 2 hours shows as hours ago, and 8 days becomes Seen
        // recently.
        assertEquals("Online|2 hours ago|Seen recently", Buddy.getLastSeenString(ctx, now - 59 * 60000, now, false) + "|"
                + Buddy.getLastSeenString(ctx, now - 2 * HOUR, now, false) + "|"
                + Buddy.getLastSeenString(ctx, now - 8 * DAY, now, false));
        final Buddy b = new Buddy("1", "x", 0);
        // A Buddy with no birth data gives an empty age.
        assertEquals("", b.getAgeStr());
        // The day count sits from bit 20 up and bit 45 sets Invisible: a birth 25.5 years back
        // shows age 25 and "Invisible".
        b.setNearNoti(1L << 45 | birthDays(25.5) << 20);
        assertEquals("Invisible 25", b.getLastSeenString(ctx, now) + " " + b.getAgeStr());
        // A birth 61 years back yields no age string.
        b.setNearNoti(birthDays(61) << 20);
        assertEquals("", b.getAgeStr());
        // Level 5 sits in the low 10 bits and 7 in the next 10: type 1 reads the first, type 2 the
        // second, and types 0 and 3 give empty strings.
        final long bits = 5 | (7 << 10);
        assertEquals("VIP 5|VIP 7||", Buddy.getVIPLevel(1, bits) + "|" + Buddy.getVIPLevel(2, bits) + "|"
                + Buddy.getVIPLevel(0, bits) + "|" + Buddy.getVIPLevel(3, bits));
    }

    private static long birthDays(double yearsAgo) {
        // Uses 365.25 days per year; dividing by DAY gives the whole-day value that the tests
        // shift into the near-noti field.
        return (System.currentTimeMillis() - (long) (yearsAgo * 365.25 * DAY) + 504921600000L) / DAY;
    }

    /** The drawable names of a badge strip. */
    private String badges(Drawable d) {
        if (d == null) return "";
        // Null means no badges, and a single drawable is wrapped so that one loop handles both
        // shapes.
        final LayerDrawable ld = d instanceof LayerDrawable ? (LayerDrawable) d : new LayerDrawable(new Drawable[]{d});
        String s = "";
        for (int i = 0; i < ld.getNumberOfLayers(); i++) {
            // Robolectric records the resource id each layer came from, which gives names such as
            // zfever.
            s += " " + ctx.getResources().getResourceEntryName(shadowOf(ld.getDrawable(i)).getCreatedFromResId());
        }
        return s.trim();
    }

    @Test
    public void badges() {
        // Scores just below and at each threshold; from 12000 each step is four times the last, so
        // 11999 stays at level 1 and 12000 reaches level 2.
        final int[] scores = {499, 2999, 11999, 12000, 48000, 192000, 768000, 3072000};
        final int[] level = {0, 1, 1, 2, 3, 4, 5, 6};
        for (int i = 0; i < scores.length; i++) {
            assertEquals("zroyal_male_" + level[i] + " zroyal_female_" + level[i],
                    badges(Buddy.getRoyalDrawableOne(ctx, 0, scores[i])) + " " + badges(Buddy.getRoyalDrawableOne(ctx, 1, scores[i])));
        }
        final long now = System.currentTimeMillis();
        final Buddy b = new Buddy("1", "x", Buddy.GENDER_MALE);
        // A fresh male with no flags has no badges.
        assertEquals("", badges(b.getDrawableForAll(ctx)));
        b.setFever(1);
        assertEquals("zfever", badges(b.getDrawableForAll(ctx)));
        // User type bits 8 and 16 together add the mobile and facebook badges, and 50000 points
        // give a man royal level 3.
        b.setUserType(8 | 16);
        b.setPoints(50000);
        // The packed fields, including the current raise hour in the top bits, add zrise_up and
        // zrich.
        b.setScoreWithAppendingFields((now - 1356998400000L) / HOUR << 47 | 1L << 36 | 1L << 32);
        assertEquals("zbind_mobile zbind_facebook zfever zrise_up zrich zroyal_male_3", badges(b.getDrawableForAll(ctx)));
        // This strip adds avatar_verified first and puts fever last.
        assertEquals("avatar_verified zbind_mobile zrise_up zrich zroyal_male_3 zfever",
                badges(b.getFeverRichRoyalPhoneDrawable(ctx, now)));
        // a woman's royal level comes from the score, not the points
        b.setGender(Buddy.GENDER_FEMALE);
        // A score of 200000 gives female level 4, between the 192000 and 768000 thresholds.
        b.setScoreWithAppendingFields(200000);
        assertEquals("zfever zrich zroyal_female_4", badges(b.getDrawableForAll(ctx)));
    }

    @Test
    public void buddyMyLocationGiftJsonAndParcel() throws Exception {
        // createFromJSON adds sTSOffset to ls, so 1000 becomes 1500; the offset is reset at once
        // so that other parses are unaffected.
        TrackingInstant.sTSOffset = 500;
        final Buddy b = Buddy.createFromJSON(new JSONObject("{h:'12345',n:'Ann',g:1,img:'hi-icon_a1',"
                + "ls:1000,ut:17,v:2,sm:'hi',p:7,j:4294967308,nn:99,lc:[2.123456789,48.1],c:'FR',a:'IDF',i:'Paris'}"));
        TrackingInstant.sTSOffset = 0;
        final MyLocation l = b.getLocation();
        // lc is [lon, lat], and lon prints as 2.1234568 because it is held as a float; j
        // 4294967308 is 2^32 + 12, and getScoreOnly keeps the 12.
        assertEquals("1500 48.1 2.1234568 Paris 12", b.getLastSeen() + " " + l.lat + " " + l.lon + " " + l.locality + " " + b.getScoreOnly());
        // Compared as JSON, which covers every serialised field.
        assertEquals(b.toJSONObject().toString(), unparcel(b, Buddy.CREATOR).toJSONObject().toString());
        // a Buddy with no id, parcelled before another, leaves the next one whole
        final Parcel two = Parcel.obtain();
        // A null id must still write data that the creator reads past, or the second read would be
        // misaligned.
        new Buddy(null, "x", 0).writeToParcel(two, 0);
        b.writeToParcel(two, 0);
        two.setDataPosition(0);
        // The first read yields the Buddy with no id, whose address is null.
        assertNull(Buddy.CREATOR.createFromParcel(two).getAddress());
        assertEquals(b.toJSONObject().toString(), Buddy.CREATOR.createFromParcel(two).toJSONObject().toString());
        assertEquals(l, unparcel(l, MyLocation.CREATOR));
        // equals returns false for null and for objects of other types.
        assertFalse(l.equals(null) || l.equals("FR"));
        assertEquals(l, MyLocation.createFromJSON(l.toJSONObject(new JSONObject())));
        // a hidden (bit 37 of "j") or missing location is the unknown place; rows missing "g" are skipped
        assertTrue(Buddy.createFromJSON(new JSONObject("{h:'1',n:'x',g:0,j:137438953472,lc:[1,2]}")).getLocation().isEmpty());
        assertTrue(Buddy.createFromJSON(new JSONObject("{h:'1',n:'x',g:0}")).getLocation().isEmpty());
        assertEquals(1, Buddy.createFromJSONArray(new JSONArray("[{h:'1',n:'x'},{h:'2',n:'y',g:0}]")).size());
        // a raise's hour since 2013 fills the top 17 bits of "j", its top bit set since 2020
        final long now = 1356998400000L + 122250 * HOUR;
        final Buddy raised = Buddy.createFromJSON(new JSONObject("{h:'1',n:'x',g:0}").put("j", 122248L << 47));
        assertEquals(2 * HOUR, raised.getRaiseTimeCollapsed(now));
        final MyLocation bare = MyLocation.createFromJSON(new JSONObject("{lc:[1,2],a:'x',i:'y'}"));
        // Without a country code c, the area and locality are dropped too, and all three come out
        // empty.
        assertEquals("", bare.adminArea + bare.locality + bare.country);

        final GiftReceived g = GiftReceived.createFromJSON(new JSONObject("{h:'12345',n:'Ann',g:1,d:'rose',gt:2,ts:99}"));
        final GiftReceived gp = unparcel(g, GiftReceived.CREATOR);
        assertEquals(g, gp);
        // fromGender 1 and giftType 2 print as "12" after the name.
        assertEquals("rose Ann12", gp.gift.getName() + " " + gp.fromName + gp.fromGender + gp.giftType);
    }

    @Test
    public void groupJsonParcelAndNotification() throws Exception {
        // This JSON carries the fields a group needs; the g3 case below has only _id, h and n, and
        // must throw.
        final Group g = Group.createFromJSON(new JSONObject("{_id:'g1',h:'2000102',n:'Hikers',st:99,ta:5,tc:6,"
                + "c:'US',lc:[-122.25,37.76],li:'California',ln:'Oakland',des:'We hike',gnum:3,img:'i.jpg',k:'b.jpg'}"));
        // refreshGroup brings in the member, admin and icon lists, the announcement from d.des and
        // the owner from go.
        Group.refreshGroup(g, new JSONObject("{mem:['a','b'],adm:['b'],img2:['ia'],d:{des:'Walk',sts:7},go:{h:'2',n:'Emil',g:0}}"));
        final Group p = unparcel(g, Group.CREATOR);
        assertEquals(g.toJSONString(), p.toJSONString());
        // getMemberCount gives 2 from the mem list, not the gnum of 3.
        assertEquals("[a, b] [b] [ia] Walk Emil 2", p.getMemberList() + " " + p.getAdminList() + " " + p.getMemberIconList()
                + " " + p.announcement + " " + p.getGroupOwner().getDisplayName() + " " + p.getMemberCount());
        assertEquals(g.getLocation(), p.getLocation());
        // The location survives both the parcel and a JSON re-parse.
        assertEquals(g.getLocation(), Group.createFromJSON(new JSONObject(g.toJSONString())).getLocation());
        // an update with as many member icons as before, but other links, brings its links
        g.refresh(Group.refreshGroup(p, new JSONObject("{img2:['ib']}")));
        assertEquals("[ib]", g.getMemberIconList().toString());
        // A default unknown group has no owner, and the parcel keeps it null.
        assertNull(unparcel(Group.obtainUnknownDefault("g2"), Group.CREATOR).getGroupOwner());
        try {
            Group.createFromJSON(new JSONObject("{_id:'g3',h:'1',n:'x'}"));
            fail();
        } catch (Exception expected) {
        }
        // Notifications are on unless switched off, per group id: turning g1 off leaves g2 on.
        Group.setGroupNotification(ctx, false, "g1");
        assertEquals("false true", Group.isGroupNotificationOn(ctx, "g1") + " " + Group.isGroupNotificationOn(ctx, "g2"));
        Group.setGroupNotification(ctx, true, "g1");
        assertTrue(Group.isGroupNotificationOn(ctx, "g1"));
    }

    /** A group's age counts back from the server's time. */
    @Test
    public void groupCreationTimeIsRelative() throws Exception {
        // tc comes from getServerTS, so "3 days ago" holds whatever offset the device clock has.
        final Group g = Group.createFromJSON(new JSONObject("{_id:'g1',h:'2000102',n:'Hikers',st:0,ta:5,"
                + "c:'US',lc:[-122.25,37.76],li:'California',ln:'Oakland'}").put("tc", TrackingInstant.getServerTS() - 3 * DAY));
        assertEquals("3 days ago", g.getCreateTimeStr());
    }

    @Test
    public void othersProfileJsonAndParcel() throws Exception {
        // With no n field the display name is Unknown; blo 1 shows as B, and the voice key and
        // duration come from the nested JSON string ot.
        final OthersProfile o = OthersProfile.createFromJSON(new JSONObject("{h:'2000105',g:1,ls:77,j:4294967296,"
                + "lc:[-87.67,41.87],c:'US',a:'Illinois',i:'Chicago',bir:0,blo:1,plk:['p1','p2'],pts:40,p:5,nn:9,"
                + "k:'bk',ot:'{\"voice\":{\"k\":\"v.m4a\",\"du\":8}}',d:[{_id:'g1',n:'Hikers',img:'i.jpg'}]}"));
        final OthersProfile p = unparcel(o, OthersProfile.CREATOR);
        assertEquals("Unknown 0 77 4294967296 Chicago 40 9 v.m4a 8 B Hikers [p1, p2]", p.getDisplayName(ctx) + " "
                + p.getInterestIn() + " " + p.getLastSeen() + " " + p.getScoreWithAppendingFields() + " "
                + p.getLocation().locality + " " + p.getPointsLeft() + " " + p.mNearNoti + " " + p.getVoiceKey() + " "
                + p.getVoiceDuration() + " " + p.getBloodString(ctx) + " " + p.getGroupsJoined().get(0).getName() + " "
                + p.getPhotoLinkList());
        // Age and background link are compared across the parcel, not against fixed values.
        assertEquals(o.getAge() + o.getBackgroundHttpLink(), p.getAge() + p.getBackgroundHttpLink());
        // Bit 37 of j hides the location: OthersProfile returns null where Buddy returns an empty
        // MyLocation.
        assertNull(OthersProfile.createFromJSON(new JSONObject("{h:'1',n:'x',g:0,j:137438953472,lc:[1,2]}")).getLocation());
    }

    /** Selection colour, then toolbar background, name and status colours, splitter as a screen binds them. */
    private String colours() {
        final Toolbar t = new Toolbar(ctx);
        // The toolbar gets R.id.toolbar and becomes the content view, as on a screen, before
        // initToolbar binds it.
        t.setId(R.id.toolbar);
        ctx.setContentView(t);
        ThemeInfoInstant.initToolbar(ctx, t, true, false);
        final TextView name = new TextView(ctx), status = new TextView(ctx), splitter = new TextView(ctx);
        // Status starts at colour 1, so a state that sets no status colour leaves 1, as the
        // themeless expectation shows.
        status.setTextColor(1);
        ThemeInfoInstant.bindName(ctx, name);
        ThemeInfoInstant.bindNameAndStatus(name, status);
        ThemeInfoInstant.bindProfileSplitter(splitter, true);
        // A toolbar background that is not a ColorDrawable counts as 0.
        final int[] c = {ThemeInfoInstant.getSelectionColor(), ThemeInfoInstant.getSlidingTabIndicatorColor(),
                t.getBackground() instanceof ColorDrawable ? ((ColorDrawable) t.getBackground()).getColor() : 0,
                name.getCurrentTextColor(), status.getCurrentTextColor(), ((ColorDrawable) splitter.getBackground()).getColor()};
        String s = "";
        // Hex without leading zeros: colour 0 prints as 0 and colour 1 as 1.
        for (int i : c) s += " " + Integer.toHexString(i);
        return s.trim();
    }

    /** The theme the screens bind from. */
    private static class Theme extends ThemeInfoInstant {
        static ThemeData get() {
            // Subclassing reaches the static sTheme, so the test can change theme values in place.
            return sTheme;
        }
    }

    @Test
    public void themeColoursAndDefaults() throws Exception {
        // The test app's own package supplies the theme data, so init finds a theme.
        ThemeInfoInstant.init(ctx, ctx.getPackageName());
        assertTrue(ThemeInfoInstant.hasTheme());
        // Six values in colours() order: selection 5f26a69a, white indicator, toolbar ff00897b,
        // name and status greys, and splitter 1f26a69a.
        assertEquals("5f26a69a ffffffff ff00897b ff212121 ff757575 1f26a69a", colours());
        // an edit text takes the theme's edit text colour; no action bar colour leaves the bar as it is
        final EditText edit = new EditText(ctx);
        edit.setBackground(new ColorDrawable(0));
        // bindSelection reads the edit text colour from the ebc key and applies it as an SRC_ATOP
        // filter.
        Theme.get().obj.put("ebc", 0xff112233);
        ThemeInfoInstant.bindSelection(edit);
        assertEquals(new PorterDuffColorFilter(0xff112233, PorterDuff.Mode.SRC_ATOP), edit.getBackground().getColorFilter());
        final View bar = new View(ctx);
        // With an action bar colour of 0, bindActionBar leaves the background unset, which is null
        // here.
        Theme.get().mainActionbarColor = 0;
        ThemeInfoInstant.bindActionBar(bar);
        assertNull(bar.getBackground());
        ThemeInfoInstant.init(ctx, "no.such.theme");
        assertFalse(ThemeInfoInstant.hasTheme());
        // Themeless defaults: the toolbar has no ColorDrawable, so it reads 0, and status keeps
        // the 1 set in colours().
        assertEquals("ff00c89d ff5bc0ba 0 ff212121 1 3f00c89d", colours());
    }
}
