/*
 * Fills recycled list rows for buddies and groups, and tints a round background behind a profile
 * avatar. bindItemInstant takes a holder built by initItem and sets or resets every view it
 * touches. It resets the VIP styling, shimmer, unread background, compound drawables and texts, so
 * a reused row carries nothing over from the buddy it showed before. _bindAvatar loads the avatar
 * through Glide. The last-seen line joins a distance from TrackingInstant.mMyLocation with a
 * last-seen text. bindGroupItemInstant reads its views by child position instead of through a
 * holder.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.NoTransition;
import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.LoopTransitionDrawable;
import common.utils.LocationMgrInstant;
import common.utils.UtilInstant;

public class ViewHelperInstant extends ViewHelperBase {


    /**
     * curTS is the reference time handed to getLastSeenString. The crown branch uses vh.iv,
     * vh.name and vh.shimmer without null checks, so a layout that has iv_crown must also have
     * those views.
     */
    public static void bindItemInstant(final Activity ctx, final Buddy buddy,
                                       final ViewHolder vh, final long curTS) {
        if (vh.crown != null) {
            if (buddy.isVIP()) {
                if (buddy.getUserTypeVIP() == Buddy.USER_TYPE_SUPER_VIP) {
                    vh.crown.setBackgroundResource(R.drawable.vip_crown_super);
                    vh.iv.setBackgroundResource(R.drawable.bkg_round_vip_red);
                    vh.name.setTextColor(ctx.getResources().getColor(R.color.vip_red));
                    // Both checks come first so that rebinding a row whose shimmer is already
                    // running does not restart it. showShimmer(false) only makes the shimmer
                    // visible, and startShimmer starts the animation.
                    if (!vh.shimmer.isShimmerVisible()) {
                        vh.shimmer.showShimmer(false);
                    }
                    if (!vh.shimmer.isShimmerStarted()) {
                        vh.shimmer.startShimmer();
                    }
                } else {
                    vh.crown.setBackgroundResource(R.drawable.vip_crown);
                    vh.iv.setBackgroundResource(R.drawable.bkg_round_vip_blue);
                    vh.name.setTextColor(ctx.getResources().getColor(R.color.vip_blue));
                    // Plain VIP rows, like non-VIP rows, stop and hide the shimmer, so a row that
                    // last showed a super VIP loses it.
                    vh.shimmer.stopShimmer();
                    vh.shimmer.hideShimmer();
                }
                vh.crown.setVisibility(View.VISIBLE);
                vh.name.setTypeface(UtilInstant.getTypeface(ctx), Typeface.BOLD);
                vh.name.setTextSize(18f);
            } else {
                // Undoes each thing the VIP branch set: background resource 0 clears the ring, a
                // null typeface and size 14 restore the plain name, and bindName reapplies the
                // theme's name color.
                vh.iv.setBackgroundResource(0);
                vh.crown.setVisibility(View.GONE);
                vh.name.setTypeface(null);
                vh.name.setTextSize(14f);
                ThemeInfoInstant.bindName(ctx, vh.name);
                vh.shimmer.stopShimmer();
                vh.shimmer.hideShimmer();
            }
        }
        if (vh.vip != null) {
            if (buddy.isVIP()) {
                if (buddy.getUserTypeVIP() == Buddy.USER_TYPE_VIP) {
                    vh.vip.setBackgroundResource(R.drawable.vip_diamond_normal_long);
                } else {
                    // Any VIP type other than USER_TYPE_VIP gets a new LoopTransitionDrawable on
                    // each bind. After startTransition it fades its second layer in over 300 ms,
                    // waits 800 ms, fades back, and keeps looping.
                    LoopTransitionDrawable ltd = Buddy.getSuperVIPDrawableLong(ctx);
                    vh.vip.setBackground(ltd);
                    ltd.startTransition();
                }
                vh.vip.setText(Buddy.getVIPLevel(buddy.getUserType(), buddy.getNearNoti()));
                vh.vip.setVisibility(View.VISIBLE);
            } else {
                vh.vip.setVisibility(View.GONE);
            }
        }


        _bindAvatar(ctx, buddy, vh);

        vh.name.setText(buddy.getAliasOrName(ctx));
        if (vh.vip != null) {
            if (buddy.isVIP()) {
                if (buddy.getUserTypeVIP() == Buddy.USER_TYPE_VIP) {
                    vh.vip.setBackgroundResource(R.drawable.vip_diamond_normal_long);
                } else {
                    LoopTransitionDrawable ltd = Buddy.getSuperVIPDrawableLong(ctx);
                    vh.vip.setBackground(ltd);
                    ltd.startTransition();
                }
                vh.vip.setText(Buddy.getVIPLevel(buddy.getUserType(), buddy.getNearNoti()));
                vh.vip.setVisibility(View.VISIBLE);
            } else {
                vh.vip.setVisibility(View.GONE);
            }
        }

        final Drawable statusDrawable = buddy.getDrawableForAll(ctx);

        // Any gender value other than GENDER_MALE, including an unset one, gets the female
        // background and icon.
        if (buddy.getGender() == Buddy.GENDER_MALE) {
            vh.gender_age.setBackground(ThemeInfoInstant.getDrawable(ctx,R.drawable.profile_gender_corner_male));
            UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(vh.gender_age,
                    ThemeInfoInstant.getDefaultDrawable(ctx,R.drawable.profile_gender_male),
                    null, null, null);
        } else {
            vh.gender_age.setBackground(ThemeInfoInstant.getDrawable(ctx,R.drawable.profile_gender_corner_female));
            UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(vh.gender_age,
                    ThemeInfoInstant.getDefaultDrawable(ctx,R.drawable.profile_gender_female),
                    null, null, null);
        }
        // Clears drawables on the status line that an earlier bind of this row may have left.
        UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(vh.status,
                null, null, null, null);

        if (vh.unreadView != null) {
            vh.unreadView.setBackground(null);
        }
        // The message-status view shows only the drawable from getDrawableForAll; its text is
        // emptied.
        vh.msg_status.setText("");
        UtilInstant.setSCompoundDrawablesWithIntrinsicBoundsForSubItem(vh.msg_status, statusDrawable, null, null, null);

        // The message center row shows a fixed string instead of a custom status.
        if (buddy.isMessageCenter()) {
            vh.status.setText(R.string.no_new_messages);
        } else {
            vh.status.setText(ProtocolInstant.generateStatusShownCompact(ctx, buddy.getStrCustomStatus()));
        }


        // The distance stays empty unless the buddy has a non-empty location and our own location
        // is known. Any exception while computing it also leaves it empty.
        String distance = "";
        if (buddy.getLocation() != null) {
            try {
                MyLocation loc = buddy.getLocation();
                if (!loc.isEmpty()) {
                    MyLocation me = TrackingInstant.mMyLocation;

                    if (me != null) {
                        distance = LocationMgrInstant.calculateDistanceStr(ctx, loc.lat, loc.lon,
                                me.lat, me.lon, false);
                    }
                }
            } catch (Exception e) {
                distance = "";
            }
        }
        String lastSeen;
        // A last-seen value of zero or below counts as unknown and shows the "recently" text.
        if (buddy.getLastSeen() > 0) {
            lastSeen = buddy.getLastSeenString(ctx, curTS).toString();
        } else {
            lastSeen = ctx.getText(R.string.last_seen_recently).toString();
        }
        // For example, distance "2 km" and last seen "5 min" are passed together into the
        // dot_split format; with no distance, only the last-seen text is shown.
        if (distance.length() == 0) {
            vh.last_seen.setText(lastSeen);
        } else {
            vh.last_seen.setText(ctx.getString(R.string.dot_split, distance, lastSeen));
        }

        vh.gender_age.setText(buddy.getAgeStr());
    }

    private static void _bindAvatar(Activity ctx, Buddy buddy, ViewHolder vh) {
        String link = buddy.getIconHttpLink();

        // The image is cropped to a circle, and waitingDrawable shows until the load finishes.
        Glide.with(ctx)
                .load(link)
                .circleCrop()
                .placeholder(vh.waitingDrawable)
                .transition(DrawableTransitionOptions.with((dataSource, isFirstResource) -> {
                    // Only images fetched from the network cross-fade in. Loads from the memory or
                    // disk cache appear at once, so scrolling back to a row does not fade its
                    // avatar again.
                    if (dataSource != DataSource.REMOTE) {
                        return NoTransition.get();
                    }

                    return
                            new DrawableCrossFadeFactory.Builder()
                            .build().build(dataSource, isFirstResource);
                }))
                .into(vh.iv);


        // Resource 0 clears the badge on unverified buddies, which matters because the row is
        // reused.
        vh.verified.setBackgroundResource(buddy.isVerified() ? R.drawable.avatar_verified : 0);

    }


    /**
     * The layout must hold an ImageView and three TextViews at child indexes 0 to 3; any other
     * order fails the casts with a ClassCastException.
     */
    public static void bindGroupItemInstant(Activity ctx, final ViewGroup vg,
                                            final Group group, final int position, Drawable df) {


        final ImageView iv = (ImageView) vg.getChildAt(0);
        final TextView title = (TextView) vg.getChildAt(1);
        final TextView memberCount = (TextView) vg.getChildAt(2);
        final TextView summary = (TextView) vg.getChildAt(3);

        // The position is stored on the image view before fillAvatar is called with it.
        iv.setTag(position);
        group.fillAvatar(ctx, iv, 1, df);

        title.setText(group.getName());

        // The owner's gender picks the corner background for the member-count label; any value
        // other than male gets the female one.
        final int resourceId = group.getOwnerGender() == Buddy.GENDER_MALE
                ? R.drawable.profile_gender_corner_male
                : R.drawable.profile_gender_corner_female;
        // Shown as current over limit, for example 12 members with a limit of 50 gives "12/50".
        memberCount.setText(group.getGroupMemberCount() + "/" + group.getPeopleLimit());
        memberCount.setBackground(ThemeInfoInstant.getDrawable(ctx, resourceId));

        summary.setText(group.getDescription());
    }

    public static void bindProfileAvatarRoundBkg(Context ctx, View avatar) {
        if(avatar==null) return;
        int color = ThemeInfoInstant.getSelectionColor();
        // With no selection color, a fixed fallback is used. Otherwise the mask keeps the RGB and
        // caps alpha at 0x3f. For example, 0xFF336699 becomes 0x3F336699, and 0x20336699 stays the
        // same because 0x20 is already below the cap.
        if (color == 0) {
            color = 0x3f303030;
        } else {
            color &= 0x3fffffff;
        }

        Drawable d = ContextCompat.getDrawable(ctx,R.drawable.avatar_bkg_round);
        // SRC_ATOP paints the color only over the drawable's opaque pixels, so the round shape is
        // kept.
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        avatar.setBackground(d);
    }
}
