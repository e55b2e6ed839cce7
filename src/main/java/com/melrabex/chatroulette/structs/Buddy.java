/*
 * Buddy holds one contact's profile: an id, name, gender, avatar link, status text, last-seen
 * time, user-type flags, fever, points, an optional location, and two packed longs (mScore,
 * mNearNoti) whose bits carry the score, binding flags, raise time, age and visibility settings. A
 * Buddy is built from server JSON (createFromJSON), from an OthersProfile (createFromProfile) or
 * from a Parcel. refresh later merges a newer profile and reports whether anything worth redrawing
 * changed. The rest decode those bit fields and turn them into badge drawables laid side by side
 * in LayerDrawables, tiered royal icons picked by score thresholds, display strings, and avatar
 * loads through Glide. Aliases are cached in the shared static ALIAS_MAP and backed by the default
 * SharedPreferences; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.LoopTransitionDrawable;
import common.utils.Log;
import common.utils.UtilInstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both Parcelable and Serializable, so the fields must stay writable through both the
 * Parcel methods below and standard Java serialization.
 */
public class Buddy implements Parcelable, Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    public static final long serialVersionUID = 19811011L;

    public static final String TAG_LIST = "BuddyList";
    public static final String TAG = "Bdy";
    /**
     * Starts empty rather than null so that setIconLink can call equals on it; getIconHttpLink
     * maps an empty link to the generated default link, because it lacks the "hi-icon" marker.
     */
    private String mIconLink = "";
    /**
     * For male users the badge methods use this as the royal-level value; other genders use the
     * low 32 bits of mScore instead.
     */
    public int mPoints;
    /**
     * Null until it is set; createFromJSON stores a placeholder with -1 coordinates when no
     * location is shown, so callers there get a non-null value.
     */
    private MyLocation mLocation = null;
    protected String mCustomStatus = "";
    /**
     * The identity of the buddy: equals, hashCode, the alias cache and the alias preference keys
     * all use it.
     */
    private String mHiNo;
    private String mDisplayName = "";
    /**
     * Holds the LAST_SEEN_SHOULD_RETRIEVE sentinel right after the basic constructor; 0 is treated
     * as a removed account, and any value at or below 0 shows the removed-account text.
     */
    private long mLastSeen;
    /**
     * Bit field: bits 0-1 give the VIP type, bit 2 banned, bit 3 rich and bit 4 verified, as read
     * by the helpers further down.
     */
    protected long mUserType;
    protected int mFever;
    /**
     * Packed long: low 32 bits are the score (getScoreOnly); bits 32, 33, 36 and 39 are binding
     * flags, bits 34-35 email state, bit 37 hides the location in createFromJSON, bit 40 voice
     * show, bit 45 map hiding, and bits 47-63 the raise time in hours.
     */
    protected long mScore;
    /**
     * Packed long: bits 20-34 hold the birth date in days, bit 45 invisibility, bits 49-50 and
     * 51-52 the two page-visibility values.
     */
    protected long mNearNoti;
    private int mGender;

    /**
     * Values of the two-bit page-visibility fields read from mNearNoti; the field can also hold 3,
     * which has no constant here.
     */
    public static final short PAGE_VISIBILITY_PUBLIC = 0;
    public static final short PAGE_VISIBILITY_FRIENDS = 1;
    public static final short PAGE_VISIBILITY_PRIVATE = 2;

    /**
     * Sentinel stored by the three-argument constructor; shouldRetrieveProfile compares mLastSeen
     * against it to decide whether the full profile still has to be fetched.
     */
    public static final long LAST_SEEN_SHOULD_RETRIEVE = 1688888L;
    public static final int LAST_SEEN_VIEW_TYPE_FACEBOOK_FAN = 168889;
    public static final int LAST_SEEN_VIEW_TYPE_ADMOB_CONTENT = 1688890;
    public static final int LAST_SEEN_VIEW_TYPE_ADMOB_INSTALL = 1688891;

    // mGender
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_BOTH = 2;

    /**
     * Values of the low two bits of mUserType; getVIPLevel and getVIPLevelInt use them to pick
     * which 10-bit slice holds the level.
     */
    public static final int USER_TYPE_VIP = 1;
    public static final int USER_TYPE_SUPER_VIP = 2;

    /**
     * Static map shared with TrackingInstant; it caches aliases per hiNo across all Buddy
     * instances, so a change made through saveAlias is seen everywhere.
     */
    public static final HashMap<String, String> ALIAS_MAP = TrackingInstant.ALIAS_MAP;

    /**
     * Sets last seen to the sentinel, so shouldRetrieveProfile answers true until createFromJSON,
     * setLastSeen or refresh stores a real time.
     */
    public Buddy(String hiNo, String name, int gender) {
        mHiNo = hiNo;
        mDisplayName = name;
        mGender = gender;
        mLastSeen = LAST_SEEN_SHOULD_RETRIEVE;
    }

    /**
     * Rebuilds a Buddy from the exact field order used by writeToParcel; any change to one side
     * must be mirrored in the other. A null first string means writeToParcel wrote nothing more, so
     * the rest of the fields keep their defaults and gender falls back to female.
     */
    public Buddy(Parcel in) {
        mHiNo = in.readString();
        if (mHiNo == null) {
            mDisplayName = "";
            mGender = GENDER_FEMALE;
            return;
        }
        mDisplayName = in.readString();
        mIconLink = in.readString();
        mGender = in.readInt();
        mCustomStatus = in.readString();
        mLastSeen = in.readLong();
        mUserType = in.readLong();
        mFever = in.readInt();
        // Reads the presence flag written before the location; 0 leaves mLocation null.
        if (in.readInt() > 0) {
            mLocation = in.readParcelable(MyLocation.class.getClassLoader());
        }
        try {
            // Points, score and nearNoti are read only while data remains, so a shorter parcel
            // that ends before them still loads, and the missing fields stay 0; a read failure is
            // swallowed and also leaves its field at 0.
            if (in.dataAvail() > 0) {
                mPoints = in.readInt();
            } else {
                mPoints = 0;
            }
        } catch (Exception ignore) {
        }

        try {
            if (in.dataAvail() > 0) {
                mScore = in.readLong();
            } else {
                mScore = 0;
            }
            if (in.dataAvail() > 0) {
                mNearNoti = in.readLong();
            } else {
                mNearNoti = 0;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Entries that throw, for example when "h", "n" or "g" is missing, are logged and skipped, so
     * the list can be shorter than the input; an empty array gives an empty list.
     */
    public static ArrayList<Buddy> createFromJSONArray(JSONArray list) {
        ArrayList<Buddy> buddies = new ArrayList<Buddy>();
        int N = list.length();
        for (int i = 0; i < N; ++i) {
            try {
                buddies.add(createFromJSON(list.getJSONObject(i)));
            } catch (Exception e) {
                Log.e(TAG, "ERROR in createFromJSONArray", e);
            }
        }
        return buddies;
    }

    /**
     * "h", "n" and "g" are required and throw to the caller; every other key is optional and read
     * inside a try block, so a bad optional value is logged and the buddy is returned with that
     * field and the later ones left at their defaults.
     */
    public static Buddy createFromJSON(JSONObject json) throws Exception {
        final String hiNo = json.getString("h");
        final Buddy b = new Buddy(hiNo, json.getString("n"), json.getInt("g"));
        try {
            // Without "img" the link is generated from the hiNo and gender that were just set.
            b.mIconLink = json.optString("img",
                    ProtocolInstant.generateDefaultIconLink(b.getAddress(), b.getGender()));

            if (json.has("ls")) {
                // The server time gets TrackingInstant.sTSOffset added. A missing "ls" counts as
                // seen now, so getLastSeenString reports online for the next hour.
                b.mLastSeen = json.getLong("ls") + TrackingInstant.sTSOffset;
            } else {
                b.mLastSeen = System.currentTimeMillis();
            }
            if (json.has("ut")) {
                b.mUserType = json.getLong("ut");
            }
            if (json.has("v")) {
                b.mFever = json.getInt("v");
            }
            if (json.has("sm")) {
                b.mCustomStatus = json.getString("sm");
            }
            if (json.has("p")) {
                b.mPoints = json.getInt("p");
            }
            if (json.has("j")) {
                b.mScore = json.getLong("j");


            }
            if (json.has("nn")) {
                b.mNearNoti = json.getLong("nn");
            }

            // A location is parsed only when "lc" is present and bit 37 of the score is clear; in
            // both other cases a placeholder with -1 coordinates is stored instead of null.
            if (json.has("lc")) {
                // location hidden by the user
                if ((b.mScore & 0x2000000000L) != 0) {
                    b.mLocation = new MyLocation(-1.0, -1.0, "",
                            "", "");
                } else {
                    b.mLocation = MyLocation.createFromJSON(json);
                }
            } else {
                b.mLocation = new MyLocation(-1.0, -1.0, "",
                        "", "");
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR in createFromJSON in Buddy!!!", e);
        }
        return b;
    }

    /**
     * A null or empty link, or any link containing "avatar", counts as a default avatar.
     */
    public static boolean isDefaultAvatar(String iconLink) {
        return iconLink == null
                || iconLink.length() == 0
                || iconLink.indexOf("avatar") != -1;
    }

    /**
     * Loads getIconHttpLink center-cropped into the given view; passing the activity to Glide ties
     * the request to that activity's lifecycle.
     */
    public void fillAvatarForMap(Activity act, ImageView avatar, UpdateListener listener) {


        Log.i(TAG, "here willFill avatar for map!");
        String url = getIconHttpLink();

        Glide.with(act).load(url).centerCrop().into(avatar);
    }

    /**
     * Applies one changed field from a push message, keyed the same way as createFromJSON; unknown
     * keys are ignored. A missing key or a wrong type is logged and leaves that field as it was.
     * "ls" is stored as given, without the sTSOffset that createFromJSON adds.
     */
    public void update(String field, JSONObject json) {
        try {
            if (field.equals("n")) {
                mDisplayName = json.getString(field);
            } else if (field.equals("g")) {
                mGender = json.getInt(field);
            } else if (field.equals("img")) {
                if (field != null && field.length() > 0) {
                    mIconLink = json.getString(field);
                }
            } else if (field.equals("sm")) {
                mCustomStatus = json.getString(field);
            } else if (field.equals("v")) {
                mFever = json.getInt(field);
            } else if (field.equals("ls")) {
                mLastSeen = json.getLong(field);
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR in update!!! field:" + field, e);
        }
    }

    /**
     * Copies every field that differs from the profile and returns true when a change should
     * trigger a redraw. A new icon link also evicts the cached bitmap for this hiNo. Last seen is
     * always copied, but it counts as a change only past 30 minutes: 1,000,000 to 2,000,000 ms is
     * about 16.7 minutes, so it is stored and nothing is flagged.
     */
    public boolean refresh(OthersProfile p) {
        boolean changed = false;
        if (!p.mDisplayName.equals(mDisplayName)) {
            mDisplayName = p.mDisplayName;
            changed = true;
        }
        if (p.getGender() != mGender) {
            mGender = p.getGender();
            changed = true;
        }
        if (!p.getIconLink().equals(mIconLink)) {
            mIconLink = p.getIconLink();
            TrackingInstant.removeBitmapFromMemCache(mHiNo);
            changed = true;
        }
        if (!p.getStrCustomStatus().equals(mCustomStatus)) {
            mCustomStatus = p.getStrCustomStatus();
            changed = true;
        }
        if (p.getLastSeen() != mLastSeen) {
            // if the difference is more than 30 minutes, we think the new status is different
            if (Math.abs(p.getLastSeen() - mLastSeen) > 30L * 60000L) {
                changed = true;
            }
            mLastSeen = p.getLastSeen();
        }

        if (p.getFever() != mFever) {
            mFever = p.getFever();
            changed = true;
        }
        if (p.getPointsLeft() != mPoints) {
            mPoints = p.getPointsLeft();
            changed = true;
        }
        if (p.getScoreWithAppendingFields() != mScore) {
            mScore = p.getScoreWithAppendingFields();
            changed = true;
        }
        if (p.mNearNoti != mNearNoti) {
            mNearNoti = p.mNearNoti;
            changed = true;
        }
        // do we now have a  location?
        MyLocation myLoc = p.getLocation();
        // A null profile location keeps the current one; an existing location is replaced only
        // when latitude or longitude moved by more than 0.0001, so a 0.00005 drift is ignored and
        // does not count as a change.
        if (myLoc != null) {
            if (mLocation == null) {
                mLocation = myLoc;
                changed = true;
            } else {
                // do we have a significant location delta?
                final double dLat = Math.abs(myLoc.lat - mLocation.lat);
                final double dLon = Math.abs(myLoc.lon - mLocation.lon);
                if (dLat > 0.0001f || dLon > 0.0001f) {
                    mLocation = myLoc;
                    changed = true;
                }
            }
        }
        // USER TYPE
        if (p.getUserType() != mUserType) {
            mUserType = p.getUserType();
            changed = true;
        }
        return changed;
    }

    /**
     * Fills a new buddy through the setters; setIconLink and setStrCustomStatus ignore null, so
     * null profile values leave the empty-string defaults.
     */
    public static Buddy createFromProfile(OthersProfile p) {
        Buddy b = new Buddy(p.getHiNo(), p.mDisplayName, p.getGender());

        b.setUserType(p.mUserType);
        b.setIconLink(p.getIconLink());
        b.setLocation(p.getLocation());
        b.setLastSeen(p.getLastSeen());
        b.setStrCustomStatus(p.getStrCustomStatus());
        b.setFever(p.getFever());
        b.setScoreWithAppendingFields(p.getScoreWithAppendingFields());
        b.setPoints(p.getPointsLeft());
        b.setNearNoti(p.mNearNoti);

        return b;
    }

    /**
     * True for ids that fail the hiNo check and do not start with 'v'; a null id gives false.
     */
    public boolean isChatroom() {
        return mHiNo != null && !UtilInstant.isValidHiNo(mHiNo)
                && mHiNo.charAt(0) != 'v';
    }

    /**
     * Male badges stack icons of two tiers; other genders go to getRoyalDrawable, which stacks the
     * same way. Example: a score of 60000 takes the 48000 branch, so first = 1 and last = (60000 %
     * 48000) / 12000 = 1, giving one male_3 and one male_2. A score of 5000 gives 5000 / 3000 = 1
     * and last = 0, which is a single male_1.
     */
    public static Drawable getRoyalDrawableMyself(Context ctx, int gender, int score) {
        if (gender == GENDER_MALE) {
            if (score < 500) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_0);
            } else if (score < 3000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_1);
            } else if (score >= 768000 * 4) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_6);
            } else if (score >= 768000) {
                return _getRoyalDrawable(ctx, score / (768000), (score % (768000)) / (192000), R.drawable.zroyal_male_5, R.drawable.zroyal_male_4);
            } else if (score >= 192000) {
                return _getRoyalDrawable(ctx, score / (192000), (score % (192000)) / (48000), R.drawable.zroyal_male_4, R.drawable.zroyal_male_3);
            } else if (score >= 48000) {
                return _getRoyalDrawable(ctx, score / (48000), (score % (48000)) / (12000), R.drawable.zroyal_male_3, R.drawable.zroyal_male_2);
            } else if (score >= 12000) {
                return _getRoyalDrawable(ctx, score / (12000), (score % (12000)) / (3000), R.drawable.zroyal_male_2, R.drawable.zroyal_male_1);
            } else {
                return _getRoyalDrawable(ctx, score / 3000, 0, R.drawable.zroyal_male_1, -1);
            }
        } else {
            return getRoyalDrawable(ctx, gender, score);
        }
    }


    /**
     * Returns the next threshold and the size of the current step. Example: 50000 falls below
     * 192000, so the next threshold is 50000 / 12000 * 12000 + 12000 = 60000 and the step is
     * 12000; 7000 gives [9000, 3000]. From 3,072,000 upward the score itself comes back as the
     * next threshold.
     */
    public static int[] getNextLevelPoints(int score) { // returns [next,diff]
        if (score < 500) {
            return new int[]{500, 500};
        } else if (score >= 768000 * 4) {
            return new int[]{score, 768000 * 4};
        } else if (score < 12000) {
            if (score < 6000) {
                return new int[]{6000, 5500};
            } else if (score < 9000) {
                return new int[]{9000, 3000};
            } else {
                return new int[]{12000, 3000};
            }
        } else if (score < 48000) {
            return new int[]{score / 3000 * 3000 + 3000, 3000};
        } else if (score < 192000) { // 48000 * 4 = 192000
            return new int[]{score / (12000) * 12000 + 12000, 12000};
        } else if (score < 768000) { // 192000 * 4 = 768000
            return new int[]{score / (48000) * 48000 + 48000, 48000};
        }
        return new int[]{score / (192000) * 192000 + 192000, 192000};
    }

    /**
     * The top 17 bits of mScore hold hours since 1356998400000 ms; the result is the time elapsed
     * since that raise.
     */
    public long getRaiseTimeCollapsed(long now) {
        return now - (1356998400000L + (mScore >>> 47) * 3600000);
    }

    /**
     * Collects up to four badges in this order: raise, phone, then the two social bindings.
     * Returns null when none apply. Layer i is inset to slot i of a strip N icons wide, and every
     * slot uses the first icon's width. Example: N = 3 and width 20 give a strip of 60, with
     * insets of left 0 right 40, left 20 right 20, and left 40 right 0.
     */
    public Drawable getRiseTwitterFbookPhoneDrawable(Context ctx, long now) {
        ArrayList<Drawable> drawables = null;

        if (isRaised(now)) {
            drawables = new ArrayList<Drawable>();
            drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrise_up));
        }

        if (isPhoneNumberBinding()) {
            if (drawables == null) drawables = new ArrayList<Drawable>();
            drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zbind_mobile));
        }

        if (isTwitterBinding()) {
            if (drawables == null)
                drawables = new ArrayList<Drawable>();
            drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zbind_twitter));
        }

        if (isFacebookBinding()) {
            if (drawables == null)
                drawables = new ArrayList<Drawable>();
            drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zbind_facebook));
        }
        if (drawables == null) {
            return null;
        }

        final int N = drawables.size();
        Drawable[] drawableList = new Drawable[N];
        drawables.toArray(drawableList);
        final LayerDrawable layerDrawable = new LayerDrawable(drawableList);
        final int identityWidth = drawables.get(0).getIntrinsicWidth();
        final int stripsWidth = drawables.size() * identityWidth;
        for (int i = 0; i < N; ++i) {
            layerDrawable.setLayerInset(i, i * identityWidth, 0,
                    stripsWidth - identityWidth * (i + 1), 0);
        }
        return layerDrawable;
    }

    /**
     * Circle-crops the avatar and sets it as the left compound drawable of the TextView; because
     * the target's clear callback does nothing, the view keeps its drawable when Glide clears the
     * request.
     */
    public void fillAvatar(final Activity act, final TextView avatar) {
        final String url = this.getIconHttpLink();

        Glide.with(act).load(url).circleCrop().into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                UtilInstant.setSCompoundDrawablesWithIntrinsicBounds(avatar, resource, null, null, null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    /**
     * The expiry is stored as seconds shifted left by 9 bits; shifting right and multiplying by
     * 1000 gives milliseconds. Example: ts = 1000 << 9 gives 1,000,000 ms. The result is true
     * while server time is still before that.
     */
    public static boolean isMonthlyPlanUser(long ts) {
        long sts = (ts >> 9) * 1000;
        return TrackingInstant.getServerTS() < sts;
    }

    public static String getMonthlyPlanDaysLeftStr(Activity act, long ts) {
        long sts = (ts >> 9) * 1000;
        // Integer division truncates, so 1.9 days left shows as one day and anything under one
        // day, or already past, shows the less-than-one-day text.
        long daysLeft = (sts - TrackingInstant.getServerTS()) / 86400000;

        if (daysLeft <= 0) {
            return act.getString(R.string.less_than_one_day);
        } else if (daysLeft == 1) {
            return act.getString(R.string.day_one_left);
        }
        return act.getString(R.string.days_left, String.valueOf(daysLeft));
    }

    /**
     * Here ts is already in milliseconds, and half a day is added before dividing so the count
     * rounds to the nearest day: 1.6 days gives 2. Truncation toward zero maps anything from 1.5
     * days past expiry up to half a day left to 0, which shows the less-than-one-day text; a value
     * of 0 for ts gives an empty string.
     */
    public static String getVIPDaysLeft(Activity act, long ts) {
        long now = TrackingInstant.getServerTS();
        if (ts == 0) {
            return "";
        }
        long daysLeft = (ts - now + 86400000 / 2) / 86400000;

        if (daysLeft < 0) {
            return "";
        } else if (daysLeft == 0) {
            return act.getString(R.string.less_than_one_day);
        } else if (daysLeft == 1) {
            return act.getString(R.string.day_one_left);
        }
        return act.getString(R.string.days_left, String.valueOf(daysLeft));
    }

    /**
     * Keeps what follows the first underscore and appends it to the CDN address, so "x_abc.jpg"
     * becomes the CDN address plus "abc.jpg"; a link without an underscore gives an empty string.
     */
    public static String getIconHttpLink(String customIconLink) {
        int underscore = customIconLink.indexOf("_");
        if (underscore > -1) {
            return Config.ADDRESS_CDN_ICON + customIconLink.substring(underscore + 1);
        }
        return "";
    }

    /**
     * Collects the applicable badges, in a different order for right-to-left layouts. The royal
     * badge appears only at 12000 or more, using mPoints for male users and the low 32 bits of
     * mScore for others. Returns null for no badges and the bare drawable for one.
     */
    public Drawable getDrawableForAll(Context ctx) {
        ArrayList<Drawable> drawables = new ArrayList<Drawable>();

        if (UtilInstant.isRtlLayout(ctx)) {
            if (Config.isFeverUser(mFever)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zfever));
            }
            if (isRaised(TrackingInstant.getServerTS())) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrise_up));
            }
            if (isRich(mUserType)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrich));
            }
            int points = mGender == GENDER_MALE ? mPoints : getScoreOnly();
            if (points >= 12000) {
                drawables.add(getRoyalDrawableOne(ctx, mGender, points));
            }
            if (hasVoiceShow(getScoreWithAppendingFields())) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_voice));
            }
            if (isPhoneNumberBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_mobile));
            }
            if (isFacebookBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_facebook));
            }
            if (isTwitterBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_twitter));
            }
        } else {
            if (isPhoneNumberBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_mobile));
            }
            if (isFacebookBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_facebook));
            }
            if (isTwitterBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_twitter));
            }
            if (hasVoiceShow(getScoreWithAppendingFields())) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_voice));
            }
            if (Config.isFeverUser(mFever)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zfever));
            }
            if (isRaised(TrackingInstant.getServerTS())) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrise_up));
            }
            if (isRich(mUserType)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrich));
            }
            int points = mGender == GENDER_MALE ? mPoints : getScoreOnly();
            if (points >= 12000) {
                drawables.add(getRoyalDrawableOne(ctx, mGender, points));
            }
        }

        final int N = drawables.size();
        if (N == 0) {
            return null;
        }
        if (N == 1) {
            return drawables.get(0);
        }
        Drawable[] drawableList = new Drawable[N];
        for (int i = 0; i < N; ++i) {
            drawableList[i] = drawables.get(i);
        }
        final LayerDrawable ald = new LayerDrawable(drawableList);
        // The last layer may be wider than the rest, so the strip is the last icon's width plus N
        // - 1 slots. Example: N = 3, slot width 20 and last width 30 give a strip of 70, with
        // insets of left 0 right 50, left 20 right 30, and left 40 right 0.
        final int identityWidth = drawables.get(0).getIntrinsicWidth();
        final int stripsWidth = drawableList[N - 1].getIntrinsicWidth()
                + (drawables.size() - 1) * identityWidth;
        for (int i = 0; i < N; ++i) {
            if (i < N - 1) {
                ald.setLayerInset(i, i * identityWidth, 0,
                        stripsWidth - identityWidth * (i + 1), 0);
            } else {
                ald.setLayerInset(i, Math.max(i, 1) * identityWidth, 0,
                        0, 0);
            }
        }
        return ald;
    }

    public void setPoints(int n) {
        mPoints = n;
    }

    public void setScoreWithAppendingFields(long score) {
        mScore = score;
    }

    public long getScoreWithAppendingFields() {
        return mScore;
    }

    public void setNearNoti(long nearNoti) {
        this.mNearNoti = nearNoti;
    }

    public long getNearNoti() {
        return mNearNoti;
    }

    // bits 20-34 of mNearNoti: birth date in days, counted from -504921600000 ms
    public String getAgeStr() {
        String str = "";
        try {
            final long ageInDays = (mNearNoti >> 20) & 0x7FFF;
            // Zero in the 15-bit field means no birth date is stored, so no age is shown.
            if (ageInDays == 0) {
                return "";
            }
            final int age = AbsProfileNew.getAgeNew(ageInDays * 86400000L - 504921600000L);
            // Ages of 60 or more, like any exception, leave the empty string.
            if (age < 60) {
                str = String.valueOf(age);
            }
        } catch (Exception e) {
        }
        return str;
    }

    public int getScoreOnly() {
        // Masks the low 32 bits and casts to int, so values of 2^31 or more become negative.
        return (int) (mScore & 0xFFFFFFFFL);
    }

    public int getUserTypeVIP() {
        return (((int) mUserType) & 3);
    }

    /**
     * Type 1 reads bits 0-9 of the level bits and type 2 reads bits 10-19. Example: levels (5 <<
     * 10) | 3 give "VIP 3" for type 1 and "VIP 5" for type 2; other types give an empty string.
     */
    public static String getVIPLevel(long userType, long mVIPBits) {
        int vipType = ((int) userType) & 3;
        if (vipType == USER_TYPE_VIP) {
            return "VIP " + ((int) (mVIPBits & 0x3FF));
        } else if (vipType == USER_TYPE_SUPER_VIP) {
            return "VIP " + ((int) ((mVIPBits >> 10) & 0x3FF));
        }
        return "";
    }

    public long getUserType() {
        return mUserType;
    }

    public void setUserType(long n) {
        mUserType = n;
    }

    public boolean isVIP() {
        return (((int) mUserType) & 3) != 0;
    }

    public boolean isBanned() {
        return (((int) mUserType) & 4) != 0;
    }

    /**
     * Returns true only when the name actually changed; null is ignored.
     */
    public boolean setName(String name) {
        if (name == null) {
            return false;
        }
        if (mDisplayName.equals(name)) {
            return false;
        }
        mDisplayName = name;
        return true;
    }

    public long getLastSeen() {
        return mLastSeen;
    }

    public void setLastSeen(long lastSeen) {
        mLastSeen = lastSeen;
    }

    public void setLocation(MyLocation location) {
        mLocation = location;
    }

    public MyLocation getLocation() {
        return mLocation;
    }

    public String getDisplayName() {
        // The sentinel value is positive, so a buddy not yet fetched still shows its name.
        if (mLastSeen > 0) {
            return mDisplayName;
        } else {
            return "ACCOUNT REMOVED";
        }
    }

    /**
     * Checks run in priority order: the message-center id, then the banned bit, then the
     * removed-account test.
     */
    public String getDisplayName(Context ctx) {
        if (isMessageCenter()) {
            return ctx.getString(R.string.message_center);
        } else if (isBanned()) {
            return ctx.getString(R.string.account_banned);
        } else if (mLastSeen > 0) {
            return mDisplayName;
        } else {
            return "ACCOUNT REMOVED";
        }
    }

    /**
     * A non-empty alias wins; a null or empty alias, or any exception while reading it, falls back
     * to getDisplayName(ctx).
     */
    public String getAliasOrName(Context ctx) {
        try {
            String alias = getAlias(ctx);
            if (alias != null && alias.length() > 0) {
                return alias;
            }
        } catch (Exception e) {
        }
        return getDisplayName(ctx);
    }

    /**
     * The first lookup reads the preference keyed by hiNo and caches the result, an empty string
     * included, so later calls skip the preferences.
     */
    public String getAlias(Context ctx) {
        if (ALIAS_MAP.containsKey(mHiNo)) {
            return ALIAS_MAP.get(mHiNo);
        } else {
            String alias = PreferenceManager.getDefaultSharedPreferences(ctx).getString(mHiNo, "");
            ALIAS_MAP.put(mHiNo, alias);
            return alias;
        }
    }

    /**
     * The cache is updated at once and the preference is written asynchronously through apply. A
     * null or empty alias removes the preference key, but the cache still holds that null or empty
     * value, which getAliasOrName treats as no alias.
     */
    public static void saveAlias(Context ctx, String hiNo, String alias) {
        ALIAS_MAP.put(hiNo, alias);

        android.content.SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(ctx).edit();
        if (alias != null && alias.length() > 0) {
            editor.putString(hiNo, alias).apply();
        } else {
            editor.remove(hiNo).apply();
        }
    }

    public String getDisplayNameCompact(Context ctx) {
        String text = getDisplayName(ctx);
        // Keeps the first 12 UTF-16 chars of the name.
        if (text.length() > 12) {
            text = text.substring(0, 12);
        }
        return text;
    }

    public String getAddress() {
        return mHiNo;
    }

    public void setAddress(String hiNo) {
        mHiNo = hiNo;
    }

    public String getStrCustomStatus() {
        // For support ids the stored status is passed through ProtocolInstant's compact form
        // before display.
        if (UtilInstant.isSupportHiNo(mHiNo)) {
            return ProtocolInstant.generateStatusShownCompact(mCustomStatus);
        }
        return mCustomStatus;
    }

    public void setStrCustomStatus(String sc) {
        // Null is ignored, so the previous status stays.
        if (sc != null) {
            mCustomStatus = sc;
        }
    }

    /**
     * Equality is decided only by mHiNo, so two Buddies with the same hiNo are equal whatever their
     * other fields. A null hiNo hashes to -191; anything that is not a Buddy, null too, is unequal.
     */
    @Override
    public int hashCode() {
        // Matches equals: both use only mHiNo, so Buddies can be deduplicated in hash-based
        // collections by id.
        return mHiNo == null ? -191 : mHiNo.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Buddy && Objects.equals(mHiNo, ((Buddy) o).mHiNo);
    }

    public boolean shouldRetrieveProfile() {
        // True only while last seen still holds the sentinel and the id is not a support id; a
        // null id gives false.
        return mHiNo == null ? false : mLastSeen == LAST_SEEN_SHOULD_RETRIEVE
                && !UtilInstant.isSupportHiNo(mHiNo);
    }

    public boolean isMessageCenter() {
        return mHiNo.equals("10003");
    }

    public boolean isVerified() {
        return (mUserType & 16) != 0;
    }

    public static int getVerifiedResource() {
        return R.drawable.avatar_verified;
    }

    @Override
    public String toString() {
        return mDisplayName + " " + mHiNo;
    }

    public String getIconLink() {
        return mIconLink;
    }

    /**
     * Rules apply in order: null gives the generated default; a link starting with "a-u" gives the
     * CDN address plus everything from index 4 on, so "a-u_xyz" gives the CDN address plus "xyz";
     * a link without "hi-icon", the empty default included, gives the generated default; the rest
     * goes to ProtocolInstant.
     */
    public String getIconHttpLink() {
        if (mIconLink == null) {
            return ProtocolInstant.generateDefaultIconHttpLink(mHiNo, mGender);
        }
        if (mIconLink.startsWith("a-u")) {
            return Config.ADDRESS_CDN_ICON + mIconLink.substring(4);
        }
        if (mIconLink.indexOf("hi-icon") == -1) {
            return ProtocolInstant.generateDefaultIconHttpLink(mHiNo, mGender);
        }
        return ProtocolInstant.getIconHttpLink(mIconLink);
    }

    public void setFever(int fever) {
        mFever = fever;
    }

    public int getFever() {
        return mFever;
    }

    /**
     * Returns true only when the link changed; null is ignored. Unlike refresh, this does not
     * evict the cached bitmap.
     */
    public boolean setIconLink(String iconLink) {
        if (iconLink == null) {
            return false;
        }
        if (mIconLink.equals(iconLink)) {
            return false;
        }
        mIconLink = iconLink;
        return true;
    }

    public void fillAvatar(Context act, ImageView iconImg,
                           Drawable loadingDrawable) {
        String url = this.getIconHttpLink();
        // The cross-fade runs only for loads whose data source is REMOTE; loads from Glide's
        // caches appear without animation, and the placeholder shows while loading.
        Glide.with(act).load(url).circleCrop()
                .placeholder(loadingDrawable).transition(
                        DrawableTransitionOptions.with((dataSource, isFirstResource) -> {
                            if (dataSource != DataSource.REMOTE) {
                                return NoTransition.get();
                            }

                            return new DrawableCrossFadeFactory.Builder().build().build(dataSource, isFirstResource);
                        })
                ).into(iconImg);
    }

    /**
     * Same loading rules as the instance overload, but with a caller-supplied URL instead of this
     * buddy's link.
     */
    public static void fillAvatar(Context act, ImageView iconImg, String url,
                                  Drawable loadingDrawable) {

        Glide.with(act).load(url).circleCrop()
                .placeholder(loadingDrawable).transition(
                        DrawableTransitionOptions.with((dataSource, isFirstResource) -> {
                            if (dataSource != DataSource.REMOTE) {
                                return NoTransition.get();
                            }
                            return new DrawableCrossFadeFactory.Builder().build().build(dataSource, isFirstResource);
                        })
                ).into(iconImg);

    }

    public static String getGenderStr(Context ctx, int gender) {
        return ctx.getString(getGenderStrId(gender));
    }

    /**
     * Any value other than male or female, GENDER_BOTH included, maps to the "either" string.
     */
    private static int getGenderStrId(int gender) {
        if (gender == GENDER_MALE) {
            return R.string.gender_male;
        } else if (gender == GENDER_FEMALE) {
            return R.string.gender_female;
        }
        return R.string.gender_either;
    }

    public boolean isInvisible() {
        // Bit 45 of mNearNoti; the same bit position in mScore is read separately by
        // isLocationHideOnMap.
        return ((mNearNoti >> 45) & 1) == 1;
    }

    public CharSequence getLastSeenString(Context ctx, long now) {
        return getLastSeenString(ctx, mLastSeen, now, isInvisible());
    }

    /**
     * Invisibility overrides everything. Under one hour since last seen, a future time included,
     * shows online; over seven days shows "recently"; anything between uses DateUtils with
     * one-minute resolution, so three hours back gives a relative phrase for three hours.
     */
    public static String getLastSeenString(Context ctx, long lastSeen, long now,
                                           boolean isInvisible) {
        if (isInvisible) {
            return ctx.getString(R.string.status_invisible);
        }
        long deltaTime = now - lastSeen;
        if (deltaTime < 60L * 60L * 1000L) {
            return ctx.getString(R.string.last_seen_online);
        } else if (deltaTime > 7L * 24L * 3600L * 1000L) {// 7days
            return ctx.getString(R.string.last_seen_recently);
        } else {
            return DateUtils.getRelativeTimeSpanString(lastSeen, now, 60L * 1000L).toString();
        }
    }

    /**
     * True for 24 hours after the raise hour stored in the top 17 bits. Example: a stored value of
     * 10 puts the raise at the base plus 36,000,000 ms, and it shows until 86,400,000 ms after
     * that.
     */
    public boolean isRaised(long now) {
        return now - (1356998400000L + (mScore >>> 47) * 3600000L) < 86400000L;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        this.mGender = gender;
    }

    /**
     * Male scores stack copies of one tier's icon; female scores stack two tiers. Example: 100000
     * takes the 48000 branch; a male gets 100000 / 48000 = 2 copies of male_3, and a female gets
     * first = 2 and last = (100000 % 48000) / 12000 = 0, so also two copies of female_3. Each
     * branch's score is at least its divisor, so every count is at least 1.
     */
    public static Drawable getRoyalDrawable(Context ctx, int gender, int score) {
        if (gender == GENDER_MALE) {
            if (score < 500) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_0);
            } else if (score < 3000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_1);
            } else if (score >= 768000 * 4) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_6);
            } else if (score >= 768000) {
                return _getRoyalDrawable(ctx, score / (768000), R.drawable.zroyal_male_5);
            } else if (score >= 192000) {
                return _getRoyalDrawable(ctx, score / (192000), R.drawable.zroyal_male_4);
            } else if (score >= 48000) {
                return _getRoyalDrawable(ctx, score / (48000), R.drawable.zroyal_male_3);
            } else if (score >= 12000) {
                return _getRoyalDrawable(ctx, score / (12000), R.drawable.zroyal_male_2);
            } else {
                return _getRoyalDrawable(ctx, score / 3000, R.drawable.zroyal_male_1);
            }
        } else {
            if (score < 500) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_0);
            } else if (score < 3000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_1);
            } else if (score >= 768000 * 4) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_6);
            } else if (score >= 768000) {
                return _getRoyalDrawable(ctx, score / (768000),
                        (score % (768000)) / (192000),
                        R.drawable.zroyal_female_5,
                        R.drawable.zroyal_female_4);
            } else if (score >= 192000) {
                return _getRoyalDrawable(ctx, score / (192000),
                        (score % (192000)) / (48000),
                        R.drawable.zroyal_female_4,
                        R.drawable.zroyal_female_3);
            } else if (score >= 48000) {
                return _getRoyalDrawable(ctx, score / (48000),
                        (score % (48000)) / (12000),
                        R.drawable.zroyal_female_3,
                        R.drawable.zroyal_female_2);
            } else if (score >= 12000) {
                return _getRoyalDrawable(ctx, score / (12000),
                        (score % (12000)) / (3000),
                        R.drawable.zroyal_female_2,
                        R.drawable.zroyal_female_1);
            } else {
                return _getRoyalDrawable(ctx, score / 3000,
                        0,
                        R.drawable.zroyal_female_1,
                        -1);
            }
        }
    }

    /**
     * Lays N copies of one icon side by side, each inset to its own slot of the first icon's
     * width; a count of 1 returns the plain drawable.
     */
    private static Drawable _getRoyalDrawable(Context ctx, int first, int drawRes) {
        int N = first;
        if (N == 1) {
            return ThemeInfoInstant.getDefaultDrawable(ctx, drawRes);
        }
        final Drawable[] dlist = new Drawable[N];
        for (int i = 0; i < N; ++i) {
            dlist[i] = ThemeInfoInstant.getDefaultDrawable(ctx, drawRes);
        }
        final int identityWidth = dlist[0].getIntrinsicWidth();
        final LayerDrawable lad = new LayerDrawable(dlist);
        for (int i = 0; i < N; ++i) {
            lad.setLayerInset(i, i * identityWidth, 0, (N - i - 1) * identityWidth, 0);
        }
        return lad;
    }


    /**
     * Places first copies of resource A followed by last copies of resource B. Example: first = 2
     * and last = 3 give A A B B B across five slots. A total of 1 returns A alone.
     */
    protected static Drawable _getRoyalDrawable(Context ctx, int first, int last, int drawResA, int drawResB) {
        int N = first + last;
        if (N == 1) {
            return ThemeInfoInstant.getDefaultDrawable(ctx, drawResA);
        }
        final Drawable[] dlist = new Drawable[N];
        for (int i = 0; i < N; ++i) {
            dlist[i] = ThemeInfoInstant.getDefaultDrawable(ctx, i < first ? drawResA : drawResB);
        }
        final int identityWidth = dlist[0].getIntrinsicWidth();
        final LayerDrawable lad = new LayerDrawable(dlist);
        for (int i = 0; i < N; ++i) {
            lad.setLayerInset(i, i * identityWidth, 0, (N - i - 1) * identityWidth, 0);
        }
        return lad;
    }

    public boolean isSocialBinding() {
        // True when any bit above 31 is set, so the raise-hour bits and the other flags count as
        // well, not only the binding bits.
        return (mScore >> 32) != 0;
    }

    public boolean isFacebookBinding() {
        return isFacebookBinding(mScore);
    }

    public boolean isTwitterBinding() {
        return isTwitterBinding(mScore);
    }


    public boolean isPhoneNumberBinding() {
        return isPhoneNumberBinding(mScore);
    }

    public boolean isOfficialAccount() {
        // Email-style ids are never official; otherwise only five-character ids starting with
        // "100" are.
        if (UtilInstant.isValidEmail(mHiNo)) {
            return false;
        }
        return mHiNo.startsWith("100") && mHiNo.length() == 5;
    }

    /**
     * Returns one icon for the tier the score falls in, with no stacking, using the same
     * thresholds as getRoyalDrawable.
     */
    public static Drawable getRoyalDrawableOne(Context ctx, int gender, int score) {
        if (gender == GENDER_MALE) {
            if (score < 500) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_0);
            } else if (score < 3000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_1);
            } else if (score >= 768000 * 4) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_6);
            } else if (score >= 768000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_5);
            } else if (score >= 192000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_4);
            } else if (score >= 48000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_3);
            } else if (score >= 12000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_2);
            } else {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_male_1);
            }
        } else {
            if (score < 500) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_0);
            } else if (score < 3000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_1);
            } else if (score >= 768000 * 4) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_6);
            } else if (score >= 768000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_5);
            } else if (score >= 192000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_4);
            } else if (score >= 48000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_3);
            } else if (score >= 12000) {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_2);
            } else {
                return ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zroyal_female_1);
            }
        }
    }

    /**
     * Wraps the two super-VIP resources in a LoopTransitionDrawable; resources are loaded through
     * the activity, so it needs an attached activity.
     */
    public static LoopTransitionDrawable getSuperVIPDrawableLong(Activity act) {
        Resources res = act.getResources();
        return new LoopTransitionDrawable(act,
                res.getDrawable(R.drawable.vip_diamond_super_1_long),
                res.getDrawable(R.drawable.vip_diamond_super_2_long));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only a null string when mHiNo is null, which the Parcel constructor detects by reading
     * a null first string. The order here must match Buddy(Parcel): hiNo, name, icon, gender,
     * status, lastSeen, userType, fever, location flag and location, points, score, nearNoti.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mHiNo == null) {
            dest.writeString(null);
            return;
        }
        dest.writeString(mHiNo);
        dest.writeString(mDisplayName);
        dest.writeString(mIconLink);
        dest.writeInt(mGender);
        if (mCustomStatus == null) {
            dest.writeString("");
        } else {
            dest.writeString(mCustomStatus);
        }
        dest.writeLong(mLastSeen);
        dest.writeLong(mUserType);
        dest.writeInt(mFever);
        if (mLocation != null) {
            dest.writeInt(1);
            dest.writeParcelable(mLocation, 0);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(mPoints);
        dest.writeLong(mScore);
        dest.writeLong(mNearNoti);
    }

    /**
     * The platform calls this to rebuild Buddies from a Parcel; it delegates to the Parcel
     * constructor, so that constructor's field order rules apply.
     */
    public static final Parcelable.Creator<Buddy> CREATOR
            = new Parcelable.Creator<Buddy>() {
        @Override
        public Buddy createFromParcel(Parcel in) {
            return new Buddy(in);
        }

        @Override
        public Buddy[] newArray(int size) {
            return new Buddy[size];
        }
    };

    /**
     * Writes the same keys that createFromJSON reads; the location's fields are merged into the
     * same object by MyLocation.toJSONObject. Any exception gives null.
     */
    public JSONObject toJSONObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("h", mHiNo);
            json.put("n", mDisplayName);
            json.put("g", mGender);
            json.put("img", mIconLink);
            json.put("ls", mLastSeen);
            json.put("ut", mUserType);
            json.put("v", mFever);
            json.put("sm", mCustomStatus);
            json.put("p", mPoints);
            json.put("j", mScore);
            json.put("nn", mNearNoti);

            if (mLocation != null) {
                return mLocation.toJSONObject(json);
            } else {
                return json;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isLocationHideOnMap() {
        // Reads bit 45 of mScore, not of mNearNoti.
        return ((getScoreWithAppendingFields() >> 45) & 1) == 1;
    }

    public short getFacebookPageVisibility() {
        return getFacebookPageVisibility(mNearNoti);
    }

    public short getTwitterPageVisibility() {
        return getTwitterPageVisibility(mNearNoti);
    }

    public boolean isAccountRemoved() {
        // Only exactly 0 counts as removed here, while getDisplayName shows the removed text for
        // any value at or below 0.
        return mLastSeen == 0;
    }

    /**
     * Builds the badge strip like getDrawableForAll, but takes the caller's time for the raise
     * check, adds the verified badge and leaves out the social and voice badges. Right-to-left and
     * left-to-right layouts use different orders, and the last icon may be wider, as in
     * getDrawableForAll.
     */
    public Drawable getFeverRichRoyalPhoneDrawable(Context ctx, long now) {
        ArrayList<Drawable> drawables = new ArrayList<Drawable>();
        if (UtilInstant.isRtlLayout(ctx)) {
            if (Config.isFeverUser(mFever)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zfever));
            }
            if (isRaised(now)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrise_up));
            }
            if (isRich(mUserType)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrich));
            }
            int points = mGender == GENDER_MALE ? mPoints : getScoreOnly();
            if (points >= 12000) {
                drawables.add(getRoyalDrawableOne(ctx, mGender, points));
            }
            if (isPhoneNumberBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_mobile));
            }
            if (isVerified()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.avatar_verified));
            }
        } else {
            if (isVerified()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.avatar_verified));
            }
            if (isPhoneNumberBinding()) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx,
                        R.drawable.zbind_mobile));
            }
            if (isRaised(now)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrise_up));
            }
            if (isRich(mUserType)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zrich));
            }
            int points = mGender == GENDER_MALE ? mPoints : getScoreOnly();
            if (points >= 12000) {
                drawables.add(getRoyalDrawableOne(ctx, mGender, points));
            }
            if (Config.isFeverUser(mFever)) {
                drawables.add(ThemeInfoInstant.getDefaultDrawable(ctx, R.drawable.zfever));
            }
        }


        final int N = drawables.size();
        if (N < 2) {
            if (N == 0) {
                return null;
            }
            if (N == 1) {
                return drawables.get(0);
            }
        }
        Drawable[] drawableList = new Drawable[N];
        for (int i = 0; i < N; ++i) {
            drawableList[i] = drawables.get(i);
        }
        final LayerDrawable ald = new LayerDrawable(drawableList);
        final int identityWidth = drawables.get(0).getIntrinsicWidth();
        final int stripsWidth = drawableList[N - 1].getIntrinsicWidth() + (drawables.size() - 1) * identityWidth;
        for (int i = 0; i < N; ++i) {
            if (i < N - 1) {
                ald.setLayerInset(i, i * identityWidth, 0, stripsWidth - identityWidth * (i + 1), 0);
            } else {
                ald.setLayerInset(i, Math.max(i, 1) * identityWidth, 0, 0, 0);
            }
        }
        return ald;
    }

    /**
     * Static forms of the mUserType checks above, for callers that only hold the raw value.
     */
    public static boolean isBanned(long userType) {
        return (((int) userType) & 4) != 0;
    }

    public static int getVIPType(long userType) {
        return ((int) userType) & 3;
    }

    public static boolean isVIP(long userType) {
        return (((int) userType) & 3) != 0;
    }

    public static boolean isRich(long userType) {
        return (userType & 8) != 0;
    }

    /**
     * Static form of isRaised for a raw score: true within 24 hours of the raise hour stored in
     * bits 47-63.
     */
    public static boolean isRaised(long now, long score) {
        final long THE_TIME = 1356998400000L; // 1st Jan 2013 UTC
        return now - (THE_TIME + (score >>> 47) * 3600000L) < 86400000L;
    }

    public static boolean isVerified(long userType) {
        return (userType & (16)) != 0;
    }

    /**
     * Bit 36 of the score; unbindMobile clears the same bit.
     */
    public static boolean isPhoneNumberBinding(long score) {
        return (((score >> 32) & 16)) != 0;
    }

    /**
     * Bit 32 of the score; unbindFacebook clears it.
     */
    public static boolean isFacebookBinding(long score) {
        return (((score >> 32) & 1)) != 0;
    }

    /**
     * Bit 33 of the score; unbindTwitter clears it.
     */
    public static boolean isTwitterBinding(long score) {
        return (((score >> 32) & 2)) != 0;
    }

    /**
     * Bit 39 of the score.
     */
    public static boolean isGooglePlusBinding(long score) {
        return (((score >> 39) & 1)) != 0;
    }

    /**
     * True when either bit 34 or bit 35 is set.
     */
    public static boolean isEmailBound(long score) {
        return ((score >> 32) & 12) != 0;
    }

    /**
     * True only when both bits 34 and 35 are set, so a bound but unverified email has just one of
     * them.
     */
    public static boolean isEmailVerified(long score) {
        score >>= 32;
        return ((score & 8) != 0 && (score & 4) != 0);
    }

    public static boolean hasVoiceShow(long score) {
        // The mask is 2^40, so this tests bit 40 of the score.
        return (score & 1099511627776L) != 0;
    }

    public static long appendRich(long score) {
        // Sets bit 3, the same bit that isRich tests on a user type.
        return score | (1 << 3);
    }

    public static short getFacebookPageVisibility(long nearNoti) {
        // Bits 51-52, giving 0 to 3; 0, 1 and 2 match the PAGE_VISIBILITY constants.
        return (short) ((nearNoti >> 51) & 3);
    }

    public static short getTwitterPageVisibility(long nearNoti) {
        // Bits 49-50, decoded the same way as the field above.
        return (short) ((nearNoti >> 49) & 3);
    }

    public static long unbindFacebook(long score) {
        score &= ~0x100000000L;
        return score;
    }

    public static long unbindTwitter(long score) {
        score &= ~0x200000000L;
        return score;
    }

    public static long unbindMobile(long score) {
        score &= ~0x1000000000L;
        return score;
    }

    /**
     * Integer form of getVIPLevel: bits 0-9 for type 1, bits 10-19 for type 2, and 0 for anything
     * else.
     */
    public static int getVIPLevelInt(long userType, long vipBits) {
        int vipType = ((int) userType) & 3;
        if (vipType == USER_TYPE_VIP) {
            return (int) (vipBits & 0x3FF);
        } else if (vipType == USER_TYPE_SUPER_VIP) {
            return (int) ((vipBits >> 10) & 0x3FF);
        } else {
            return 0;
        }
    }


}
