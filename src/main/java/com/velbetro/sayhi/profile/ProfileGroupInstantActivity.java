/*
 * Displays a group's profile: name, id, level, address, creation date, description and member
 * count, and, once the group info is complete, the owner, announcement and up to eight member
 * avatars, plus a background image. The group comes either from a parcelable DATA intent extra,
 * shown at once and then refreshed from the server, or from a deep-link URI whose last path
 * segment is validated as a group id and fetched with GroupGetProfileInstantReq. _bindView must
 * run before refreshView, because refreshView writes into the views that _bindView stores in
 * fields. Every registered click goes to onClick, which prompts an install only when the last
 * update version code is at least 607.
 */
package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.GroupGetProfileInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.CrossingInstant;
import com.velbetro.sayhi.INTENT_STR;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.utils.Log;
import common.utils.UtilInstant;

import java.util.List;

import org.json.JSONObject;

public class ProfileGroupInstantActivity extends SwipeActionBarActivity implements
        View.OnClickListener {

    private static final String TAG = "ProfileGroupAct";

    /**
     * Static, so it survives across instances of this activity. _bindView passes whether it is
     * non-empty into the toolbar setup, and refreshView uses it to skip reloading an unchanged
     * background.
     */
    private static String mLastBackgroundHttpLink = "";
    private ViewGroup mAvatarList;
    private Button mBtBottom;
    private View mBtUpgrade;

    private ImageView mBackgroundView;
    private Group mGroup;
    private TextView mTVRecentNews;
    private TextView mTvGroupMember;
    private TextView mTvStatus;

    private ImageView mAvatar;

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        Intent intent = getIntent();

        // Views are bound before either branch runs, so responses arriving later can call
        // refreshView safely.
        _bindView();

        // With no DATA extra, the group id must come from the intent's deep-link URI.
        if (!intent.hasExtra(INTENT_STR.DATA)) {
            final String hiNo= _handleDeepLink(intent);

            // A null or empty id shows an error, finishes the activity and returns, so no request
            // is made.
            if(hiNo == null || hiNo.length() == 0){
                UtilInstant.makeTextLong(this, R.string.error_try_later);
                finish();
                return;
            }
            // The response is handled on the UI thread. The first successful response builds
            // mGroup from the JSON, and refreshGroup then merges the same JSON into it. If the
            // info is still incomplete, a second, detailed request follows.
            GroupGetProfileInstantReq.make(this, hiNo, (errorCode, data) -> runOnUiThread(() -> {
                try {
                    if (errorCode == 0) {
                        JSONObject js = (JSONObject) data;
                        if(mGroup==null){
                            mGroup = Group.createFromJSON(js);
                        }
                        Group.refreshGroup(mGroup,js);
                        refreshView();
                        if(!mGroup.isInfoComplete()){
                            _retrieveDetailGroupInfo();
                        }
                    } else {
                        UtilInstant.makeTextLong(ProfileGroupInstantActivity.this, getString(R.string.error_try_later));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }));
            // Returning here keeps the deep-link path from reading the DATA extra below.
            return;
        }
        // The parcelled group is shown immediately with whatever it holds, then refreshed from the
        // server.
        mGroup = intent.getParcelableExtra(INTENT_STR.DATA);
        refreshView();
        _retrieveDetailGroupInfo();
    }

    private void _retrieveDetailGroupInfo(){
        // On success the merge and redraw are posted to the UI thread. The group must already be
        // set, since its id keys the request.
        GroupGetProfileInstantReq.make(this, mGroup.getGroupId(), (errorCode, data) -> {
            if (errorCode == 0) {
                runOnUiThread(() -> {
                    try {
                        JSONObject js = (JSONObject) data;
                        Group.refreshGroup(mGroup, js);
                        refreshView();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                UtilInstant.makeTextShort(ProfileGroupInstantActivity.this, R.string.error_try_later);
            }

        });
    }

    /**
     * Example: a link ending in "/g/12345/" has its trailing slash removed, becomes ".../g/12345",
     * and yields "12345" after the last slash. That id is returned only if isValidHiNo accepts it;
     * otherwise the result is null.
     */
    private String _handleDeepLink(final Intent newIntent) {
        if (newIntent == null) {
            return null;
        }
        try {
            final Uri data = newIntent.getData();
            if (data != null && data.toString().length()>0) {
                String link = data.toString();
                // The link must contain one of the two host-plus-"/g" markers. Any other link
                // yields null.
                if (link.indexOf("app-one.example/g") == -1 && link.indexOf("app-two.example/g") == -1) {
                    return null;
                }
                // Strips one trailing slash. Without this, the text after the last slash would be
                // empty.
                if (link.endsWith("/")) {
                    link = link.substring(0, link.length() - 1);
                }
                final String groupId = link.substring(link.lastIndexOf("/") + 1);
                Log.i(TAG, "groupid:"+groupId+" deepLink data:"+link);
                if (UtilInstant.isValidHiNo(groupId)) {
                    return groupId;
                }
            }
        } catch (Exception e) {
            // Any exception during parsing is logged, and the method falls through to return null.
            Log.e(TAG, "ERROR in _handleDeepLink!!!", e);
        }
        return null;
    }

    private void _bindView() {
        // On Lollipop and later, the translucent-status flag is cleared before
        // setStatusBarTranslucent applies its own status bar handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        UtilInstant.setStatusBarTranslucent(this);
        View rootView = getLayoutInflater().inflate(R.layout.profile_group_new, null,false);
        rootView.setBackgroundResource(R.drawable.background);
        setContentView(rootView);
        
        final ScrollView sv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View tb=findViewById(R.id.toolbar);
            // Pads the toolbar's top edge by the status bar height so its contents sit below the
            // status bar.
            tb.setPadding(tb.getPaddingLeft(),
                    UtilInstant.getStatusBarHeight(this),
                    tb.getPaddingRight(),
                    tb.getPaddingBottom());

            sv=rootView.findViewById(R.id.layout_scroll);
            ViewGroup parent = (ViewGroup) sv.getParent();
            ViewGroup.MarginLayoutParams lp=  (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            // The scroll view's parent is pulled up by 110 dp, and the first child of the scroll
            // content is pushed down by 90 dp. At a density of 2.0 these margins are -220 px and
            // 180 px.
            lp.topMargin=-UtilInstant.getPixelsByDpi(this, 110);

            ViewGroup root = (ViewGroup) sv.getChildAt(0);

            lp= (ViewGroup.MarginLayoutParams) root.getChildAt(0).getLayoutParams();
            lp.topMargin=UtilInstant.getPixelsByDpi(this, 90);
        }

        // The last argument is true only when a background link is remembered from an earlier
        // instance.
        ThemeInfoInstant.initToolbar(this, rootView, true, mLastBackgroundHttpLink!=null && mLastBackgroundHttpLink.length()>0);
        ThemeInfoInstant.bindSelection((TextView) rootView.findViewById(R.id.tv_status));
        ThemeInfoInstant.bindSelection((ViewGroup)rootView.findViewById(R.id.layout_group_owner));

        mBackgroundView=findViewById(R.id.iv_bkg);
        final Button bt = rootView.findViewById(R.id.bt_chat_or_join);
        // Below version code 607 the bottom button is hidden and never wired. Otherwise it is
        // themed, made clickable and animated.
        if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
            bt.setVisibility(View.GONE);
        }
        else {
            ThemeInfoInstant.bindProfileBottom(bt);
            bt.setOnClickListener(this);
            CrossingInstant.startProfileBottomAnimatioin(this, bt,true);
        }
        mBtBottom=bt;

        mTvGroupMember=findViewById(R.id.tv_group_member);
        ThemeInfoInstant.bindSelection(mAvatarList=findViewById(R.id.layout_member_list));
        mAvatarList.setOnClickListener(this);

        final ImageView ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        mAvatar = ivAvatar;
        ViewHelperInstant.bindProfileAvatarRoundBkg(this, ivAvatar);

        mTvStatus = findViewById(R.id.tv_status);
        ThemeInfoInstant.bindSelection(mTvStatus);
        mTvStatus.setOnClickListener(this);

        // mGroup is still null at this point in both onCreate branches, so the location passed is
        // null and the remembered link is reloaded. The value returned is stored back into the
        // static field.
        mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, mLastBackgroundHttpLink, mGroup!=null?mGroup.getLocation():null,mBackgroundView, true);

        ThemeInfoInstant.bindProfileOthersScrollView(
                findViewById(R.id.layout_scroll),
                new int[] {R.id.splitter_1, R.id.splitter_2, R.id.splitter_3, R.id.splitter_4});

        // Each bringToFront moves a view to the top of its own parent, so among siblings the later
        // calls (toolbar, status, avatar) end up above the earlier ones.
        mBackgroundView.bringToFront();

        findViewById(R.id.toolbar).bringToFront();

        // mask
        ThemeInfoInstant.bindTransparentMask(findViewById(R.id.mask_for_layout_trans));

        mTvStatus.bringToFront();

        final View vSplitter=findViewById(R.id.iv_splitter);
        ThemeInfoInstant.bindProfileSplitter(vSplitter,false);
        // Without a theme, the splitter gets a fixed divider colour instead.
        if (!ThemeInfoInstant.hasTheme()) {
            vSplitter.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_profile_divider2));
        }
        ivAvatar.bringToFront();
        
        mBtUpgrade=findViewById(R.id.bt_upgrade);
        mBtUpgrade.setOnClickListener(this);
    }

    /**
     * Redraws every field from mGroup. The whole body is inside a try, so the first failure is
     * logged and the remaining updates are skipped.
     */
    public void refreshView() {
        try {
            final Group group = mGroup;

            getSupportActionBar().setTitle(group.getName());
            getSupportActionBar().setSubtitle(group.getAddr());

            mBtBottom.setText(getString(R.string.group_apply_to_join));

            int hashCode=group.getAddr().hashCode();

            mAvatar.setTag(hashCode);
            group.fillAvatar(this, mAvatar, 1, ThemeInfoInstant.getAvatarLoadingDrawable(this));
            final TextView tvId= findViewById(R.id.tv_group_id);
            tvId.setText(mGroup.getGroupId());

            final TextView tvLevel = findViewById(R.id.tv_group_level);

            Drawable levelDrawable= this.mGroup.getGroupLevelDrawable(this);
            UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(tvLevel,levelDrawable,null,null,null);

            final TextView tvAddress=findViewById(R.id.tv_group_address);
            final Drawable drawableRightArrow=ThemeInfoInstant.getDefaultDrawable(this, R.drawable.arrow_right);
            UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(tvAddress,null,null,drawableRightArrow,null);
            tvAddress.setText(mGroup.getAddr());
            final View vAddress=findViewById(R.id.layout_address);
            ThemeInfoInstant.bindSelection(vAddress);
            vAddress.setOnClickListener(this);


            final TextView tvCreateTs=findViewById(R.id.tv_creation_date);
            tvCreateTs.setText(mGroup.getCreateTimeStr());

            final TextView tvDesc=findViewById(R.id.tv_group_description);
            tvDesc.setText(mGroup.getDescription());


            mTvGroupMember.setText(getString(R.string.group_member_list,
                    String.valueOf(mGroup.getMemberCount()),
                    String.valueOf(mGroup.getPeopleLimit())));

            // Owner, announcement and member avatars are set only when the info is complete.
            // Otherwise those views keep their previous content.
            if(mGroup.isInfoComplete()){
                Buddy owner=mGroup.getGroupOwner();

                final TextView tvOwner=findViewById(R.id.tv_group_owner);

                if(owner!=null){
                    tvOwner.setText(owner.getDisplayName());
                    // Loads the owner icon circle-cropped into a custom target. When it is ready,
                    // it becomes the left drawable, with a right arrow. onLoadCleared does
                    // nothing, so the drawables stay set.
                    Glide.with(this).load( owner.getIconHttpLink()).circleCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    Drawable rightIcon= ThemeInfoInstant.getDefaultDrawable(ProfileGroupInstantActivity.this, R.drawable.arrow_right);
                                    UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(tvOwner,resource,null,rightIcon,null);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
                ((View)tvOwner.getParent()).setOnClickListener(this);


                mTvStatus.setText(mGroup.getGroupAnnouncement(this));

                // The announcement icon depends on whether the latest announcement is an activity.
                if(mGroup.isLastGroupAnnouncementActivity()){
                    UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(mTvStatus,ThemeInfoInstant.getDrawable(this, R.drawable.group_activity),null,ThemeInfoInstant.getDefaultDrawable(this, R.drawable.arrow_right),null);
                }else {
                    UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(mTvStatus,ThemeInfoInstant.getDrawable(this, R.drawable.group_announcement),null,ThemeInfoInstant.getDefaultDrawable(this, R.drawable.arrow_right),null);
                }

                final List<String> memberAvatarList=group.getMemberIconList();


                // Fills at most eight slots, and the second loop clears the rest. Example: with 3
                // icons, slots 0 to 2 are loaded and slots 3 to 7 get a null drawable. Each
                // getChildAt(i), for i up to 7, is cast to ImageView.
                int size = Math.min(8, memberAvatarList.size());
                for(int i=0;i<size;i++) {
                    final String memberIcon= memberAvatarList.get(i);
                    final ImageView imageView=(ImageView) mAvatarList.getChildAt(i);
                    Glide.with(this).load(ProtocolInstant.getIconHttpLink(memberIcon)).circleCrop().into(imageView);
                }

                for(int i=size;i<8;i++) {
                    final ImageView imageView=(ImageView) mAvatarList.getChildAt(i);
                    imageView.setImageDrawable(null);
                }
            }

            // A non-empty link is loaded only when it differs from the remembered one. An empty
            // link calls fillImageBkg with "" on every refresh. Either way, the returned link
            // becomes the remembered one.
            final String groupBg=mGroup.getBackgroundHttpLink();
            if(groupBg.length()>0){
                if (!groupBg.equals(mLastBackgroundHttpLink)) {
                    mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, groupBg, mGroup!=null?mGroup.getLocation():null, mBackgroundView, true);
                }
            }else{
                mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, "", mGroup!=null?mGroup.getLocation():null, mBackgroundView, true);
            }
            // hide upgrade button
            mBtUpgrade.setVisibility(View.INVISIBLE);

        } catch(Exception e) {
            Log.e(getClass(), "ERROR in refreshView", e);
        }
    }
    @Override
    public void onClick(View v) {
        // All click listeners route here. At version code 607 or above, every click prompts the
        // install; below that, clicks do nothing.
        if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE >= 607) {
            Instant.promptInstallSayHi(this);
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home/up item closes the activity. Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
