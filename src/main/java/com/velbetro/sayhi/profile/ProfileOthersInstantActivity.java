/*
 * Shows a read-only profile page for another user, reached either from a profile link or from a
 * Buddy or OthersProfile passed in the launching intent. Binding runs in two stages:
 * _bindView(Activity) fills the header and creates the views and the view holder from mBuddy, then
 * _bindView(OthersProfile) fills the detailed fields once a full profile is at hand, fetched
 * through GetOthersProfileInstantReq when only a Buddy or an id was given. A broadcast receiver,
 * registered only between onStart and onStop, swaps in an updated Buddy and refreshes the avatar
 * and photo strip. Most tappable views lead to the same install prompt instead of a real action.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrabex.chatroulette.interfaces.ProfileViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.GetOthersProfileInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.CrossingInstant;
import com.velbetro.sayhi.INTENT_STR;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.customview.LoopTransitionDrawable;
import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;
import common.utils.LocationMgrInstant;
import common.utils.Log;
import common.utils.UtilInstant;

import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that one onClick method serves the avatar, voice badge, chat
 * button, social buttons and group button, telling them apart by view id.
 */
public final class ProfileOthersInstantActivity extends SwipeActionBarActivity implements View.OnClickListener {

    private static final String TAG = "PflOthersAct";

    /**
     * The user being shown. It is set by _bindView(Parcelable), or built from an OthersProfile
     * there, and can be replaced by the receiver when a matching status update arrives.
     */
    private Buddy mBuddy;
    private OthersProfile mProfile;
    /**
     * Views stored by _bindView(Activity) and read later by _bindView(OthersProfile), so the
     * header binding must run first.
     */
    private ImageView mBackgroundView;
    private TextView mLocation;
    private TextView mVoiceShow;
    /**
     * Stays null until _bindView(Activity) runs, which is why the receiver checks it before
     * refreshing the avatar.
     */
    private ImageView mAvatar;
    private ViewGroup mPhotoLayout;
    /**
     * Static, so the link survives across instances of this activity; onCreate uses a non-empty
     * value to choose the toolbar style before any new profile has loaded.
     */
    private static String mLastBackgroundHttpLink = "";
    /**
     * Its tag carries the ProfileViewHolder built in _bindView(Activity), which
     * _bindView(OthersProfile) reads back.
     */
    private ScrollView mScrollView;

    /**
     * Voice key and duration in seconds from the last bound profile; an empty key means the voice
     * badge is not shown.
     */
    private String mVoiceShowFileName = "";
    private int mVoiceShowDuration = 0;

    private TextView mRealName;

    /**
     * Handles three actions. The error action is ignored, the status update swaps in the new Buddy
     * only when its address matches the one shown, and the refresh action reloads the photo strip.
     * Any exception, for example from a null mBuddy or a null extra, is logged and swallowed so
     * that a bad broadcast cannot crash the screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals(INTENT_STR.ACTION_ERROR_MESSAGE)) {
                    intent.getIntExtra(INTENT_STR.DATA, -1);
                } else if (action.equals(INTENT_STR.ACTION_BUDDY_STATUS_UPDATED)) {
                    Log.i(TAG, "got buddy status updated");
                    Buddy newBuddy = intent.getParcelableExtra(INTENT_STR.DATA);
                    // Matching by address keeps broadcasts about other users from replacing the
                    // buddy on this screen.
                    if (newBuddy.getAddress().equals(mBuddy.getAddress())) {
                        mBuddy = newBuddy;
                        if (mAvatar != null) {
                            _refreshAvatar();
                        } else {
                            Log.i(TAG, "mAvatar is null!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        }
                        _refreshPhotoListView();
                    }
                } else if (action.equals(INTENT_STR.ACTION_REFRESH_OTHERS_PROFILE_VIEW)) {
                    _refreshPhotoListView();
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR in onReceive");
                e.printStackTrace();
            }
        }
    };
    /**
     * Built once in the constructor and registered together with mReceiver in onStart.
     */
    private final IntentFilter mFilter;

    public ProfileOthersInstantActivity() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_STR.ACTION_ERROR_MESSAGE);
        filter.addAction(INTENT_STR.ACTION_BUDDY_STATUS_UPDATED);
        filter.addAction(INTENT_STR.ACTION_REFRESH_OTHERS_PROFILE_VIEW);
        mFilter = filter;
    }

    /**
     * Pulls a user id out of the intent's data URI. It returns null for a null intent, a missing
     * or empty URI, a URI containing neither of the two profile-link fragments, an id rejected by
     * UtilInstant.isValidHiNo, or any exception. The id is the text after the last slash once a
     * single trailing slash has been dropped.
     */
    private String _handleDeepLink(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            final Uri data = intent.getData();
            // If the data contain valid data, use it
            if (data != null && data.toString().length() > 0) {
                String idStr = data.toString();
                // The URI must contain one of these literal fragments somewhere in its text; the
                // check does not parse host or path.
                if (idStr.indexOf("link.example/p") == -1 && idStr.indexOf("web.example/p") == -1) {
                    return null;
                }
                // Only one trailing slash is removed, so "link.example/p/abc/" gives "abc", while
                // a doubled slash at the end would leave an empty segment that fails validation.
                if (idStr.endsWith("/")) {
                    idStr = idStr.substring(0, idStr.length() - 1);
                }

                // lastIndexOf returns -1 when no slash exists, and the +1 makes that 0, so the
                // whole string is then taken as the id.
                final int sPos = idStr.lastIndexOf("/") + 1;
                idStr = idStr.substring(sPos);
                if (UtilInstant.isValidHiNo(idStr)) {
                    return idStr;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR in _handleDeepLink!!!", e);
        }
        return null;
    }

    /**
     * Loads mBuddy's icon link, cropped to a circle, into mAvatar. Both fields must already be
     * set, so callers run this only after _bindView(Activity).
     */
    private void _refreshAvatar() {
        Glide.with(this)
                .load(mBuddy.getIconHttpLink())
                .circleCrop()
                .into(mAvatar);
    }

    /**
     * Fills up to eight thumbnails in mPhotoLayout from the photo links cached for mBuddy's
     * address, then fades the whole strip in. It is called from several places, so each call
     * restarts every load. With no list or an empty list it returns before touching any view, and
     * the strip keeps whatever visibility the layout gave it.
     */
    private void _refreshPhotoListView() {
        final List<String> list = TrackingInstant.getPhotoLinkList(mBuddy.getAddress());

        // Returning here also skips the fade-in, so a user without photos gets no animation.
        if (list == null || list.size() == 0) {
            return;
        }

        // Caps the loop at eight children, for example ten links give eight thumbnails. The layout
        // must hold at least that many ImageView children, because each one is cast and shown by
        // index.
        final int photoCount = Math.min(list.size(), 8);

        int visibility = View.VISIBLE;

        // Scan for the first child that is already visible.
        for (int i = 0; i < photoCount; ++i) {
            if (mPhotoLayout.getChildAt(i).getVisibility() == visibility) {
                break;
            }
        }
        for (int i = 0; i < photoCount; ++i) {
            final ImageView iv = (ImageView) mPhotoLayout.getChildAt(i);
            final String photoLink = list.get(i);
            // Stored links are relative and become full URLs by prefixing the small-photo CDN
            // address.
            final String photoUrl = Config.ADDRESS_CDN_PHOTO_SMALL + photoLink;
            iv.setVisibility(visibility);
            // Tapping a thumbnail only opens the install prompt, whatever the photo is.
            iv.setOnClickListener(v -> Instant.promptInstallSayHi(ProfileOthersInstantActivity.this));
            // The custom target lets the bitmap be wrapped in rounded and background drawables
            // before it reaches the ImageView, which a plain into(ImageView) would not allow.
            Glide.with(this)
                    .asBitmap()
                    .load(photoUrl)
                    .centerCrop()
                    .placeholder(ThemeInfoInstant.getAvatarLoadingDrawable(ProfileOthersInstantActivity.this))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            // The last argument is 3 dp converted to pixels for the current screen
                            // density.
                            final RoundDrawable rd = new RoundDrawable(ProfileOthersInstantActivity.this, resource, false, RoundDrawable.VERIFIED_RESOURCE_NONE,
                                    UtilInstant.getPixelsByDpi(ProfileOthersInstantActivity.this, 3));
                            iv.setImageDrawable(new MyBackgroundDrawable(rd));
                        }

                        @Override
                        public void onLoadStarted(Drawable p) {
                            // Shows the theme's loading placeholder while the request runs.
                            iv.setImageDrawable(p);
                        }

                        @Override
                        public void onLoadCleared(Drawable p) {

                        }
                    });
        }
        // Fade in the layout_photo layout.
        mPhotoLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets up the window and layout, then chooses a data source in order: a valid profile link in
     * the intent data, then a parcelable extra, and otherwise closes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The translucent-status flag is cleared first so that UtilInstant.setStatusBarTranslucent
        // decides the final status bar style on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        UtilInstant.setStatusBarTranslucent(this);

        final View v = getLayoutInflater().inflate(com.easyroid.theme.base.R.layout.profile_others_new, null);
        setContentView(v);
        // On Lollipop and later the content runs under the status bar. The toolbar gains top
        // padding equal to the status bar height, the scroll area's parent is pulled up 80 dp by a
        // negative margin, and the first inner layout gets 60 dp of top padding so its content
        // still starts below the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Toolbar myToolbar = findViewById(com.easyroid.theme.base.R.id.toolbar);
            myToolbar.setPadding(myToolbar.getPaddingLeft(), UtilInstant.getStatusBarHeight(this),
                    myToolbar.getPaddingRight(), myToolbar.getPaddingBottom());

            final ScrollView scrollView = v.findViewById(com.easyroid.theme.base.R.id.layout_scroll);

            // Assumes the scroll view's parent uses margin layout params and that the scroll
            // content is a ViewGroup whose first child is the padded layout.
            final View parent = (View) scrollView.getParent();
            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            p.topMargin = -UtilInstant.getPixelsByDpi(this, 80);

            final ViewGroup holderView = (ViewGroup) scrollView.getChildAt(0);
            final View linearLayout = holderView.getChildAt(0);

            linearLayout.setPadding(linearLayout.getPaddingLeft(), UtilInstant.getPixelsByDpi(this, 60),
                    linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());
        }

        // The last flag is true only when a background link was cached by an earlier instance,
        // since the static field starts as an empty string.
        ThemeInfoInstant.initToolbar(this, v,
                true, mLastBackgroundHttpLink != null && mLastBackgroundHttpLink.length() > 0);

        final String id = _handleDeepLink(intent);
        if (id != null) {
            // Only a result code of 0 counts as success. The callback may arrive off the UI
            // thread, so binding is posted with runOnUiThread and any failure there is logged
            // rather than thrown.
            GetOthersProfileInstantReq.make(this, id, (retCode, retData) -> {
                if (retCode != 0) {
                    return;
                }
                runOnUiThread(() -> {
                    try {
                        _bindView((Parcelable) retData);
                        _refreshPhotoListView();
                        _startDeepLink();
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                });
            });
        } else if (intent.hasExtra(INTENT_STR.DATA)) {
            // A Buddy extra shows the header at once and then fetches the full profile; an
            // OthersProfile extra is bound fully without a request.
            _bindView((Parcelable) intent.getParcelableExtra(INTENT_STR.DATA));
        } else {
            // Neither a usable profile link nor a buddy: there is no one to show.
            finish();
        }
    }

    /**
     * Binds either kind of parcelable. A Buddy binds the header now and asks the server for the
     * full profile, while anything else is cast to OthersProfile, turned into a Buddy, and bound
     * in both stages at once. Either way the photo strip is refreshed at the end.
     */
    private void _bindView(Parcelable p) {
        if (p instanceof Buddy) {
            mBuddy = (Buddy) p;
            // The header stage must run before the request returns, because
            // _bindView(OthersProfile) uses the views and the tagged holder created here.
            _bindView(this);
            GetOthersProfileInstantReq.make(this, mBuddy.getAddress(), (retCode, retData) -> {
                if (retCode != 0) {
                    return;
                }

                runOnUiThread(() -> {
                    try {
                        final OthersProfile profile = (OthersProfile) retData;
                        // Drops a response whose id differs from the buddy now shown, which can
                        // happen if the receiver replaced mBuddy while the request was in flight.
                        if (!profile.getHiNo().equals(mBuddy.getAddress())) {
                            return;
                        }
                        _bindView(profile);

                        _refreshPhotoListView();
                        _startDeepLink();

                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                });
            });
        } else {
            // A parcelable that is neither a Buddy nor an OthersProfile makes this cast throw.
            OthersProfile op = (OthersProfile) p;
            // Copies the profile fields the header stage reads into a fresh Buddy, since
            // _bindView(Activity) works only from mBuddy.
            mBuddy = new Buddy(op.getHiNo(), op.getDisplayName(this), op.getGender());
            mBuddy.setIconLink(op.getIconLink());
            mBuddy.setUserType(op.getUserType());
            mBuddy.setLastSeen(op.getLastSeen());
            mBuddy.setFever(op.getFever());
            mBuddy.setScoreWithAppendingFields(op.getScoreWithAppendingFields());
            mBuddy.setPoints(op.getPointsLeft());
            mBuddy.setNearNoti(op.mNearNoti);
            mBuddy.setLocation(op.getLocation());
            // The order matters: the header pass sets mScrollView's tag, mRealName, mLocation,
            // mAvatar and the other views that the profile pass reads, so swapping these two calls
            // would lead to null dereferences.
            _bindView(this);
            _bindView(op);
        }

        // mPhotoLayout is set by the header pass above, so the strip can be refreshed only at this
        // point.
        _refreshPhotoListView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregisterReceiver in onStop, so updates reach this screen
        // only while it is started.
        registerReceiver(mReceiver, mFilter);
        _startDeepLink();
    }

    @Override
    protected void onStop() {
        _stopDeepLink();
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    /**
     * Titles the action bar with a fixed banned-account string or the buddy's alias or name. It
     * needs mBuddy set and a support action bar in place, so it is called only after binding has
     * begun.
     */
    public void refreshActionBarTitle() {
        final ActionBar actionBar = getSupportActionBar();
        if (mBuddy.isBanned()) {
            actionBar.setTitle(com.easyroid.theme.base.R.string.account_banned);
        } else {
            actionBar.setTitle(mBuddy.getAliasOrName(this));
        }
    }

    /**
     * Binds the header and the scroll area from mBuddy alone. Along the way it looks up and stores
     * the views that later passes reuse, builds the ProfileViewHolder and stores it as the scroll
     * view's tag. Some resources come from c, others from this; every caller passes this activity.
     */
    private void _bindView(final Activity c) {
        final Buddy buddy = mBuddy;

        // Set background image.

        mBackgroundView = findViewById(com.easyroid.theme.base.R.id.iv_bkg);

        // Set real name.
        mRealName = findViewById(com.easyroid.theme.base.R.id.tv_display_name);
        // Banned accounts show a fixed string instead of the name, both here and in the action bar
        // title.
        if (buddy.isBanned()) {
            mRealName.setText(com.easyroid.theme.base.R.string.account_banned);
        } else {
            mRealName.setText(buddy.getDisplayName());
        }

        // Set VIP status.
        if (buddy.isVIP()) {
            final TextView tv = findViewById(com.easyroid.theme.base.R.id.tv_vip);
            final Resources r = c.getResources();
            // Super VIP users get a looping animated background that starts at once; every other
            // VIP type gets the static diamond drawable.
            if (Buddy.getVIPType(buddy.getUserType()) == Buddy.USER_TYPE_SUPER_VIP) {
                final LoopTransitionDrawable ldrawable = Buddy.getSuperVIPDrawableLong(c);
                tv.setBackgroundDrawable(ldrawable);
                ldrawable.startTransition();
            } else {
                tv.setBackgroundDrawable(r.getDrawable(com.easyroid.theme.base.R.drawable.vip_diamond_normal_long));
            }

            String levelStr = Buddy.getVIPLevel(buddy.getUserType(), buddy.getNearNoti());
            tv.setText(levelStr);
        }

        // Set Gender.
        final TextView tv = findViewById(com.easyroid.theme.base.R.id.tv_gender_age);
        // Only GENDER_MALE gets the male icon and background; any other value, including unknown,
        // falls through to the female ones.
        if (buddy.getGender() == Buddy.GENDER_MALE) {
            UtilInstant.setSCompoundDrawablesWithIntrinsicBounds(tv,
                    ThemeInfoInstant.getDrawable(ProfileOthersInstantActivity.this,
                            com.easyroid.theme.base.R.drawable.profile_gender_male), null, null, null);
            tv.setBackgroundDrawable(ThemeInfoInstant.getDrawable(
                    ProfileOthersInstantActivity.this, com.easyroid.theme.base.R.drawable.profile_gender_corner_male));
        } else {
            UtilInstant.setSCompoundDrawablesWithIntrinsicBounds(tv,
                    ThemeInfoInstant.getDrawable(ProfileOthersInstantActivity.this,
                            com.easyroid.theme.base.R.drawable.profile_gender_female), null, null, null);
            tv.setBackgroundDrawable(ThemeInfoInstant.getDrawable(
                    ProfileOthersInstantActivity.this, com.easyroid.theme.base.R.drawable.profile_gender_corner_female));
        }
        // An empty or null age leaves the text the layout already had.
        final String age = buddy.getAgeStr();
        if (age != null && age.length() > 0) {
            tv.setText(age);
        }

        ThemeInfoInstant.bindListGenderTextColor(tv);

        refreshActionBarTitle();

        mLocation = findViewById(com.easyroid.theme.base.R.id.tv_location);
        mPhotoLayout = findViewById(com.easyroid.theme.base.R.id.layout_photo_list);

        // The last-seen text is computed against the device clock and takes into account whether
        // the buddy is invisible.
        final String lastSeen = Buddy.getLastSeenString(this, buddy.getLastSeen(), System.currentTimeMillis(), buddy.isInvisible());

        String locationText = "";
        final MyLocation buddyLocation = buddy.getLocation();
        final MyLocation myLocation = TrackingInstant.mMyLocation;
        // A distance is shown only when both locations exist and the buddy's is not empty. For
        // example, with no own location yet the label shows only the last-seen text, and otherwise
        // the two parts are joined through the dot_split string.
        if (buddyLocation != null && myLocation != null && !buddyLocation.isEmpty()) {
            locationText = LocationMgrInstant.calculateDistanceStr(this,
                    buddyLocation.lat, buddyLocation.lon, myLocation.lat, myLocation.lon);
        }

        if (locationText.length() == 0) {
            mLocation.setText(lastSeen);
        } else {
            mLocation.setText(getString(com.easyroid.theme.base.R.string.dot_split, locationText, lastSeen));
        }

        // Avatar opens the install prompt on click.
        mAvatar = findViewById(com.easyroid.theme.base.R.id.iv_avatar);
        _refreshAvatar();
        // The click goes to onClick, which opens the install prompt for the iv_avatar id.
        mAvatar.setOnClickListener(this);
        mVoiceShow = findViewById(com.easyroid.theme.base.R.id.tv_voice_show);
        final TextView tvStatus = findViewById(com.easyroid.theme.base.R.id.tv_status);

        ThemeInfoInstant.bindNameAndStatus(mRealName, tvStatus);
        ViewHelperInstant.bindProfileAvatarRoundBkg(this, mAvatar);

        final ImageView royal = findViewById(com.easyroid.theme.base.R.id.iv_royal);
        // The royal badge depends on the server timestamp rather than on the device clock.
        royal.setImageDrawable(mBuddy.getFeverRichRoyalPhoneDrawable(this, TrackingInstant.getServerTS()));

        final TextView tv_verify_status = findViewById(com.easyroid.theme.base.R.id.tv_verify_status);
        // The badge is only switched on here; when the user is not verified it keeps the layout's
        // own visibility.
        if (buddy.isVerified()) {
            tv_verify_status.setVisibility(View.VISIBLE);
        }

        // Find views in scrollview and bind data.
        final ScrollView scrollView = mScrollView = findViewById(com.easyroid.theme.base.R.id.layout_scroll);
        ThemeInfoInstant.bindProfileOthersScrollView(scrollView, new int[]{
                com.easyroid.theme.base.R.id.splitter_0,
                com.easyroid.theme.base.R.id.splitter_1,
                com.easyroid.theme.base.R.id.splitter_2,
                com.easyroid.theme.base.R.id.splitter_3,
        });

        final TextView id = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_id);
        id.setText(mBuddy.getAddress());

        // Holds the detail text views so that _bindView(OthersProfile) can fill them without
        // looking each one up again.
        final ProfileViewHolder h = new ProfileViewHolder();
        h.tvInterestIn = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_interest_in);
        h.tvGiftsReceived = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_gifts_received);
        h.tvAge = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_age);
        h.tvAstro = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_astro);
        h.tvIntroduction = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_introduction);
        h.tvHeight = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_height);
        h.tvBodyType = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_body_type);
        h.tvEthnicity = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_ethnicity);
        h.tvBlood = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_blood);
        h.tvHairColor = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_hair);
        h.tvEyeColor = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_eye);
        h.tvPersonality = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_personality);
        h.tvSmoking = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_smoking);
        h.tvDrinking = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_drinking);
        h.tvFashion = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_fashion);
        h.tvDiet = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_diet);
        h.tvHobby = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_hobby);
        h.tvMarital = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_marital);
        h.tvChildren = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_children);
        h.tvAnnal = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_annal);
        h.tvOccupation = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_occupation);
        h.tvSchool = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_school);
        h.tvCompany = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_company);
        h.tvAcademic = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_academic);
        h.tvResidence = scrollView.findViewById(com.easyroid.theme.base.R.id.tv_residence);
        scrollView.setTag(h);

        // Uses the compact status form for addresses that UtilInstant.isSupportHiNo accepts and
        // the full form for all others.
        if (UtilInstant.isSupportHiNo(mBuddy.getAddress())) {
            tvStatus.setText(ProtocolInstant.generateStatusShownCompact(c, buddy.getStrCustomStatus()));
        } else {
            tvStatus.setText(ProtocolInstant.generateStatusShown(c, buddy.getStrCustomStatus()));
        }

        final View bottomBt = findViewById(com.easyroid.theme.base.R.id.bt_start_chat);
        // The chat button is removed for banned or removed accounts and whenever
        // LAST_UPDATE_VERSION_CODE is below 607; onClick applies the same version check.
        if (mBuddy.isBanned() || mBuddy.isAccountRemoved() || FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
            bottomBt.setVisibility(View.GONE);
        } else {
            ThemeInfoInstant.bindProfileBottom(bottomBt);
            bottomBt.setOnClickListener(this);
            CrossingInstant.startProfileBottomAnimatioin(this, findViewById(com.easyroid.theme.base.R.id.profile_bottom), true);
        }

        // Facebook & Twitter
        final ViewGroup binding = findViewById(com.easyroid.theme.base.R.id.layout_social_binding);
        final View facebookBtn = binding.findViewById(com.easyroid.theme.base.R.id.bt_facebook);
        final View twitterBtn = binding.findViewById(com.easyroid.theme.base.R.id.bt_twitter);

        // Each social button is shown only for its own binding flag. A private page is dimmed to
        // 40% opacity but stays clickable, and onClick shows a hint for it instead of the install
        // prompt.
        if (mBuddy.isSocialBinding()) {

            final boolean facebookVisibility = mBuddy.isFacebookBinding();
            final boolean twitterVisibility = mBuddy.isTwitterBinding();
            if (!facebookVisibility) {
                facebookBtn.setVisibility(View.GONE);
            } else {
                facebookBtn.setBackground(new MyBackgroundDrawable(
                        ThemeInfoInstant.getDefaultDrawable(this, com.easyroid.theme.base.R.drawable.zprofile_bind_facebook_normal)));
                facebookBtn.setVisibility(View.VISIBLE);
                facebookBtn.setOnClickListener(this);
                if (mBuddy.getFacebookPageVisibility() == Buddy.PAGE_VISIBILITY_PRIVATE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    facebookBtn.setAlpha(0.4f);
                }
            }
            if (!twitterVisibility) {
                twitterBtn.setVisibility(View.GONE);
            } else {
                twitterBtn.setBackground(new MyBackgroundDrawable(
                        ThemeInfoInstant.getDefaultDrawable(this, com.easyroid.theme.base.R.drawable.zprofile_bind_twitter_normal)));
                twitterBtn.setVisibility(View.VISIBLE);
                twitterBtn.setOnClickListener(this);
                if (mBuddy.getTwitterPageVisibility() == Buddy.PAGE_VISIBILITY_PRIVATE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    twitterBtn.setAlpha(0.4f);
                }
            }
            // Called with both flags even when neither button is visible; the animation then does
            // nothing.
            _startSocialBindingAnimation(facebookVisibility, twitterVisibility, facebookBtn, twitterBtn);

        } else {
            facebookBtn.setVisibility(View.GONE);
            twitterBtn.setVisibility(View.GONE);
        }

        // Background
        mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, mLastBackgroundHttpLink, mBuddy.getLocation(),
                mBackgroundView, true);
        // Each bringToFront lifts a view above its siblings raised before it, so the later calls
        // leave the toolbar, then the mask and finally the avatar stacked on top of the
        // background.
        mBackgroundView.bringToFront();

        final Toolbar toolbar = findViewById(com.easyroid.theme.base.R.id.toolbar);
        toolbar.bringToFront();

        final View maskView = findViewById(com.easyroid.theme.base.R.id.layout_trans);
        ThemeInfoInstant.bindTransparentMask(findViewById(com.easyroid.theme.base.R.id.mask_for_layout_trans));
        maskView.bringToFront();

        final View splitter = findViewById(com.easyroid.theme.base.R.id.iv_splitter);
        ThemeInfoInstant.bindProfileSplitter(splitter, false);
        // Without an active theme the splitter falls back to a fixed divider color.
        if (!ThemeInfoInstant.hasTheme()) {
            splitter.setBackgroundColor(ContextCompat.getColor(this, com.easyroid.theme.base.R.color.bkg_profile_divider2));
        }

        mAvatar.bringToFront();
    }

    /**
     * Plays a shake on the visible social buttons after a delay, chaining them when both show.
     * Every error, including an interrupted sleep, is swallowed, so a failure just skips the
     * animation.
     */
    private void _startSocialBindingAnimation(final boolean isFacebookVisible, final boolean isTwitterVisible,
                                              final View fbook, final View twitter) {
        TrackingInstant.THREAD_POOL.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // 500 * 3 + 300 gives a delay of 1800 ms, spent on a pool thread so the UI
                    // thread is not blocked.
                    Thread.sleep(500 * 3 + 300);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (isFacebookVisible) {
                                    final Animation a = AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this,
                                            com.easyroid.theme.base.R.anim.shake_social_binding);
                                    // With both buttons visible the second shake starts from the
                                    // first one's end callback, so the two play one after the
                                    // other rather than together.
                                    if (isTwitterVisible) {
                                        a.setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationEnd(Animation arg0) {
                                                try {
                                                    final Animation b = AnimationUtils.loadAnimation(
                                                            ProfileOthersInstantActivity.this,
                                                            com.easyroid.theme.base.R.anim.shake_social_binding);
                                                    twitter.startAnimation(b);
                                                } catch (Exception e) {
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation arg0) {
                                            }

                                            @Override
                                            public void onAnimationStart(Animation arg0) {
                                            }
                                        });

                                    }
                                    fbook.startAnimation(a);
                                } else if (isTwitterVisible) {
                                    final Animation a = AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this,
                                            com.easyroid.theme.base.R.anim.shake_social_binding);
                                    twitter.startAnimation(a);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Fills the detail fields from a full profile and refreshes the header parts it can change. It
     * needs the holder tag and the views set by _bindView(Activity). The voice badge, groups and
     * flag sit inside one try, so an exception in an earlier step there skips the later ones.
     */
    private void _bindView(OthersProfile profile) {
        mProfile = profile;
        final ProfileViewHolder h = (ProfileViewHolder) mScrollView.getTag();
        mBuddy.getIconLink().equals(profile.getIconLink());
        // Updates mBuddy from the profile before the title and name are rebound, so both reflect
        // the newer data.
        mBuddy.refresh(profile);
        refreshActionBarTitle();
        // Set real name.
        if (Buddy.isBanned(profile.getUserType())) {
            mRealName.setText(com.easyroid.theme.base.R.string.account_banned);
        } else {
            mRealName.setText(mBuddy.getDisplayName());
        }

        // Set status.
        final String convertedStatus = UtilInstant.isSupportHiNo(profile.getHiNo())
                ? ProtocolInstant.generateStatusShownCompact(this, profile.getStrCustomStatus())
                : ProtocolInstant.generateStatusShown(this, profile.getStrCustomStatus());

        ((TextView) findViewById(com.easyroid.theme.base.R.id.tv_status)).setText(convertedStatus);

        // Set "last seen" and location.
        final String lastSeen = Buddy.getLastSeenString(this, profile.getLastSeen(), System.currentTimeMillis(), profile.isInvisible());

        String locationText = "";
        final MyLocation buddyLocation = profile.getLocation();
        final MyLocation myLocation = TrackingInstant.mMyLocation;
        // Same rule as in the header pass, but fed from the profile's location and last-seen
        // fields.
        if (buddyLocation != null && myLocation != null && !buddyLocation.isEmpty()) {
            locationText = LocationMgrInstant.calculateDistanceStr(this,
                    buddyLocation.lat, buddyLocation.lon, myLocation.lat, myLocation.lon);
        }

        if (locationText.length() == 0) {
            mLocation.setText(lastSeen);
        } else {
            mLocation.setText(getString(com.easyroid.theme.base.R.string.dot_split, locationText, lastSeen));
        }

        mBuddy.fillAvatar(this, mAvatar, ThemeInfoInstant.getAvatarLoadingDrawable(ProfileOthersInstantActivity.this));

        h.tvInterestIn.setText(Buddy.getGenderStr(this, profile.getInterestIn()));
        h.tvGiftsReceived.setText(String.valueOf(profile.getGiftReceivedNumber()));

        // A birthday of -1 marks a profile without one. Then the buddy's age string is preferred
        // when it is not empty, with the profile's own age as the fallback.
        if (profile.getBirthday() == -1) {
            // When profile does not have a birthday field, display buddy's age.
            String age = mBuddy.getAgeStr();
            if (age.length() > 0) {
                h.tvAge.setText(age);
            } else {
                h.tvAge.setText(profile.getAge());
            }
        } else {
            h.tvAge.setText(profile.getAge());
        }
        // Each of these fields falls back to the not_specified text when its value is null or
        // empty.
        _bindField(h.tvAstro, profile.getAstroString(this));
        _bindField(h.tvBlood, profile.getBloodString(this));
        _bindField(h.tvHeight, profile.getHeightString(this));
        _bindField(h.tvBodyType, profile.getBodyString(this));
        _bindField(h.tvFashion, profile.getFashion());
        _bindField(h.tvPersonality, profile.getCharacter());
        _bindField(h.tvHobby, profile.getHobby());
        _bindField(h.tvOccupation, profile.getJob());
        _bindField(h.tvIntroduction, profile.getDescription());
        _bindField(h.tvResidence, profile.getResidence());
        _bindField(h.tvEthnicity, profile.getEthnicityString(this));
        _bindField(h.tvHairColor, profile.getHairColorString(this));
        _bindField(h.tvEyeColor, profile.getEyeColorString(this));
        _bindField(h.tvMarital, profile.getMaritalString(this));
        _bindField(h.tvChildren, profile.getChildrenString(this));
        _bindField(h.tvSmoking, profile.getSmokingString(this));
        _bindField(h.tvDrinking, profile.getDrinkingString(this));
        _bindField(h.tvDiet, profile.getDietString(this));
        _bindField(h.tvAcademic, profile.getAcademicString(this));
        _bindField(h.tvSchool, profile.getSchool());
        _bindField(h.tvAnnal, profile.getAnnualString(this));
        _bindField(h.tvCompany, profile.getCompany());

        // Only request fill image when image is changed.
        final String newBackgroundHttpLink = profile.getBackgroundHttpLink();
        // A non-empty link is loaded only when it differs from the cached one; an empty link still
        // calls fillImageBkg with an empty string and the profile's location. The cache is static,
        // so an unchanged link is not reloaded even by a new instance.
        if (newBackgroundHttpLink.length() > 0) {
            if (!newBackgroundHttpLink.equals(mLastBackgroundHttpLink)) {
                mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, newBackgroundHttpLink, mBuddy.getLocation(),
                        mBackgroundView, true);
            }
        } else {
            mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, "", buddyLocation, mBackgroundView, true);
        }

        try {

            // An empty voice key leaves the badge hidden and skips the scroll listener.
            mVoiceShowFileName = profile.getVoiceKey();
            if (mVoiceShowFileName.length() > 0) {
                mVoiceShowDuration = profile.getVoiceDuration();
                // The duration is shown with a trailing quote mark, so 12 becomes 12".
                mVoiceShow.setText(String.valueOf(mVoiceShowDuration) + "\"");
                mVoiceShow.bringToFront();
                mVoiceShow.setOnClickListener(this);
                mVoiceShow.setVisibility(View.VISIBLE);
                mVoiceShow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                // Fades the voice badge linearly over the first 250 px of scroll and hides it
                // fully beyond that.
                mScrollView.getViewTreeObserver()
                        .addOnScrollChangedListener(
                                new ViewTreeObserver.OnScrollChangedListener() {
                                    @Override
                                    public void onScrollChanged() {
                                        if (mVoiceShow.getVisibility() == View.VISIBLE) {
                                            final int scrollY = mScrollView.getScrollY();
                                            if (scrollY > 250) {
                                                mVoiceShow.setAlpha(0.0f);
                                            } else {
                                                // For example, a scroll of 100 px gives 1 - 100/250
                                                // = 0.6 opacity.
                                                final float alpha = 1.0f - scrollY / 250.0f;
                                                mVoiceShow.setAlpha(alpha);
                                            }
                                        }
                                    }
                                }
                        );
            }

            // Group
            final List<Group> groups = profile.getGroupsJoined();
            // The group list must not be null, since size() is called on it directly.
            final int groupQty = groups.size();
            profile.getShowLatestTS();
            if (groupQty > 0) {
                String groupUrl = null;
                // Picks the first group whose image link is non-empty; the remaining groups count
                // only toward the number shown.
                for (int i = 0; i < groupQty; ++i) {
                    final String imgLink = groups.get(i).getImgLink();
                    if (imgLink != null && imgLink.length() > 0) {
                        groupUrl = imgLink;
                        break;
                    }
                }

                // With no usable image the button is shown at once with the default icon, the
                // group label and the group count.
                if (groupUrl == null || groupUrl.length() == 0) {
                    final View bt_group = findViewById(com.easyroid.theme.base.R.id.bt_group);
                    bt_group.setVisibility(View.VISIBLE);
                    bt_group.setOnClickListener(this);
                    ((ImageView) bt_group.findViewById(com.easyroid.theme.base.R.id.bt_group_iv))
                            .setImageResource(com.easyroid.theme.base.R.drawable.zbind_group);
                    ((TextView) bt_group.findViewById(com.easyroid.theme.base.R.id.bt_group_tv_name))
                            .setText(com.easyroid.theme.base.R.string.sub_tab_group);
                    ((TextView) bt_group.findViewById(com.easyroid.theme.base.R.id.bt_group_tv_number))
                            .setText(String.valueOf(groupQty));
                } else {
                    // The stored link is relative and is turned into a URL with the group-photo
                    // CDN prefix.
                    final String actualUrl = Config.ADDRESS_CDN_GROUP_PHOTO_SMALL + groupUrl;
                    Glide.with(this)
                            .load(actualUrl)
                            .placeholder(com.easyroid.theme.base.R.drawable.zbind_group)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    try {
                                        final View bt_group = findViewById(com.easyroid.theme.base.R.id.bt_group);
                                        bt_group.setVisibility(View.VISIBLE);
                                        bt_group.setOnClickListener(ProfileOthersInstantActivity.this);
                                        ((ImageView) bt_group.findViewById(com.easyroid.theme.base.R.id.bt_group_iv))
                                                .setImageDrawable(new MyBackgroundDrawable(
                                                        resource,
                                                        Color.LTGRAY,
                                                        Color.DKGRAY));
                                        ((TextView) bt_group.findViewById(com.easyroid.theme.base.R.id.bt_group_tv_name))
                                                .setText(com.easyroid.theme.base.R.string.sub_tab_group);
                                        ((TextView) bt_group.findViewById(com.easyroid.theme.base.R.id.bt_group_tv_number))
                                                .setText(String.valueOf(groupQty));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadStarted(Drawable p) {
                                    // Shows the button with the placeholder as soon as loading
                                    // starts, before the image or its click listener arrive.
                                    final View bt_group = findViewById(com.easyroid.theme.base.R.id.bt_group);
                                    bt_group.setVisibility(View.VISIBLE);
                                    ((ImageView) bt_group
                                            .findViewById(com.easyroid.theme.base.R.id.bt_group_iv))
                                            .setImageDrawable(p);
                                }

                                @Override
                                public void onLoadCleared(Drawable p) {

                                }
                            });
                }
            }

            // Runs last in the try, so an earlier exception in this method leaves the flag unset.
            _bindCountryFlag(profile.getLocation());

        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Puts s into tv, or the not_specified string when s is null or empty.
     */
    private static void _bindField(TextView tv, String s) {
        if (s != null && s.length() > 0) {
            tv.setText(s);
        } else {
            tv.setText(com.easyroid.theme.base.R.string.not_specified);
        }
    }

    /**
     * Every handled button first returns silently while LAST_UPDATE_VERSION_CODE is below 607.
     * Past that check the social buttons show a hint for private pages and the install prompt
     * otherwise, and all the other listed ids open the install prompt. Ids not listed here are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.easyroid.theme.base.R.id.bt_facebook) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            if (mBuddy.getFacebookPageVisibility() != Buddy.PAGE_VISIBILITY_PRIVATE) {
                Instant.promptInstallSayHi(this);
            } else {
                UtilInstant.makeTextLong(this, com.easyroid.theme.base.R.string.page_permission_private_hint);
            }

        } else if (id == com.easyroid.theme.base.R.id.bt_twitter) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            if (mBuddy.getTwitterPageVisibility() != Buddy.PAGE_VISIBILITY_PRIVATE) {
                Instant.promptInstallSayHi(this);
            } else {
                UtilInstant.makeTextLong(this, com.easyroid.theme.base.R.string.page_permission_private_hint);
            }

        } else if (id == com.easyroid.theme.base.R.id.iv_avatar) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            Instant.promptInstallSayHi(this);
        } else if (id == com.easyroid.theme.base.R.id.tv_voice_show) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            Instant.promptInstallSayHi(this);
        } else if (id == android.R.id.button1) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            Instant.promptInstallSayHi(this);

        } else if (id == com.easyroid.theme.base.R.id.bt_start_chat) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            Instant.promptInstallSayHi(this);
        } else if (id == com.easyroid.theme.base.R.id.bt_video) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            Instant.promptInstallSayHi(this);
        } else if (id == com.easyroid.theme.base.R.id.bt_group) {
            if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
                return;
            }
            Instant.promptInstallSayHi(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a country flag as the leading drawable of the last-seen text. Nothing happens for a
     * null location, a null or empty country code, or the code "UN".
     */
    private void _bindCountryFlag(final MyLocation buddyLocation) {
        if (buddyLocation == null) {
            return;
        }
        try {
            final String code = buddyLocation.country;
            if (code == null) {
                return;
            }
            if (code.length() == 0) {
                return;
            }
            if (code.equals("UN")) {
                return;
            }
            // The code is lowercased in the English locale so the URL does not change with device
            // language; for example "DE" gives a path ending in "flag/de".
            final String url = Config.ADDRESS_CDN_PLUGIN + "flag/" + code.toLowerCase(Locale.ENGLISH);
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Built with the activity's resources so that the bitmap's density is
                            // taken from the screen.
                            final BitmapDrawable d = new BitmapDrawable(getResources(), resource);
                            final int bWidth = d.getBitmap().getWidth();
                            final int bHeight = d.getBitmap().getHeight();
                            final int width = UtilInstant.getPixelsByDpi(ProfileOthersInstantActivity.this, 16);
                            // Height in dp, keeping the flag's aspect ratio at a 16dp width.
                            final int height = bHeight * 16 / bWidth;
                            // Width is fixed at 16 dp. Height keeps the aspect ratio using integer
                            // math, so a 64 x 48 bitmap gives 48 * 16 / 64 = 12 dp before
                            // conversion to pixels.
                            d.setBounds(0, 0, width, UtilInstant.getPixelsByDpi(ProfileOthersInstantActivity.this, height));
                            final TextView tv = findViewById(com.easyroid.theme.base.R.id.tv_last_seen);
                            // Above Jelly Bean the relative variant places the flag on the leading
                            // side, which is the right side in RTL layouts.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                tv.setCompoundDrawablesRelative(d, null, null, null);
                            } else {
                                tv.setCompoundDrawables(d, null, null, null);
                            }
                            tv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(Drawable p) {

                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * The home button closes the screen, with a shared-element exit on Lollipop and later. The
     * slide animations are mirrored for RTL layouts, and the event is marked handled by returning
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
            if (UtilInstant.isRtlLayout(this)) {
                overridePendingTransition(com.easyroid.theme.base.R.anim.slide_in_right, com.easyroid.theme.base.R.anim.slide_out_left);
            } else {
                overridePendingTransition(com.easyroid.theme.base.R.anim.slide_in_left, com.easyroid.theme.base.R.anim.slide_out_right);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void _startDeepLink() {
    }

    private void _stopDeepLink() {

    }
}
