/*
 * Builds the ViewHolder for one list row by looking up its child views, mostly by id, and applying
 * the theme's hooks to them. It stores the holder as the row's tag so the row can be bound again
 * without looking the views up a second time.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.velbetro.sayhi.R;

import java.util.HashSet;

public class ViewHelperBase {

	public static final HashSet<String> FetchedIconSet = new HashSet<>();

    public static ViewHolder initItem(final Activity act, final ViewGroup vg, final boolean unread) {
        final ViewHolder vh = new ViewHolder();
        vh.iv = vg.findViewById(android.R.id.icon);
        vh.verified = vg.findViewById(R.id.iv_verified);
        vh.name = vg.findViewById(android.R.id.text1);
        vh.status = vg.findViewById(android.R.id.title);

        vh.gender_age = vg.findViewById(android.R.id.message);
        ThemeInfoInstant.bindListGenderTextColor(vh.gender_age);

        vh.last_seen = vg.findViewById(R.id.tv_last_seen);
        vh.msg_status = vg.findViewById(R.id.tv_msg_status);

        vh.vip = vg.findViewById(R.id.tv_vip);
        // The unread marker has no id lookup: it is the row's fourth child, kept only if that
        // child is an ImageView. Otherwise unreadView stays null, and the bind code checks for
        // that.
        if (unread) {
            View view = vg.getChildAt(3);
            if (view instanceof ImageView) {
                vh.unreadView = (ImageView) view;
            }
        }
        // The holder keeps this drawable, and _bindAvatar uses it as the Glide placeholder on
        // every bind.
        vh.waitingDrawable = ThemeInfoInstant.getAvatarLoadingDrawable(act);
        vh.crown = vg.findViewById(R.id.iv_crown);
        vh.shimmer = vg.findViewById(R.id.shimmer_view_container);
        // Runs only after every field is assigned, so the theme hook sees the complete holder.
        ThemeInfoInstant.initFindItem(vh);
        vg.setTag(vh);
        return vh;
    }

}
