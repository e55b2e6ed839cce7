package com.velbetro.sayhi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.Locale;

/**
 * Pieces shared by the profile screens.
 */
public class CrossingInstant {

    /**
     * Loads the profile background from link, or, when link is empty, the default background of
     * the location's country (a generic one without a country). Returns the link it loaded.
     */
    public static String fillImageBkg(Activity act, String link, MyLocation location,
                                      ImageView bkg, boolean fade) {
        final String url;
        // An empty link counts as absent, so a blank value falls back to the country background.
        if (link != null && link.length() > 0) {
            url = link;
        } else if (location != null && location.country != null && location.country.length() > 0) {
            // Locale.ENGLISH keeps the lower-casing independent of the device locale (a Turkish
            // locale would change the letter I); e.g. country "US" gives bkg/us.
            url = Config.ADDRESS_CDN_PLUGIN + "bkg/" + location.country.toLowerCase(Locale.ENGLISH);
        } else {
            url = Config.ADDRESS_CDN_PLUGIN + "bkg/default";
        }
        RequestBuilder<Drawable> request = Glide.with(act).load(url).centerCrop();
        if (fade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        request.into(bkg);
        return url;
    }

    /**
     * Slides the profile's bottom bar up into place (show) or down out of sight, where it stays.
     */
    public static void startProfileBottomAnimatioin(Activity act, View bottom, boolean show) {
        if (bottom == null) return;
        // The Y values are fractions of the bar's own height: show runs from 1 (fully below) to 0,
        // and hide runs the reverse.
        final Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, show ? 1f : 0f, Animation.RELATIVE_TO_SELF, show ? 0f : 1f);
        a.setDuration(act.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        a.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());
        // Only the hidden end state needs keeping; a shown bar already sits at its layout
        // position.
        a.setFillAfter(!show);
        // Made visible first so that a bar left GONE can slide in; a hidden bar stays out of sight
        // through fillAfter.
        bottom.setVisibility(View.VISIBLE);
        bottom.startAnimation(a);
    }
}
