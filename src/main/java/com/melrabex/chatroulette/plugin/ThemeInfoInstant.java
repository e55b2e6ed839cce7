/*
 * Applies an optional colour theme, loaded from another installed package, to the app's views,
 * drawables and loading animations. init stores the package name and the parsed ThemeData in
 * static fields, and every other method reads them; a null sTheme means no theme, and most methods
 * then leave the view alone or fall back to the app's own resources and fixed colours. Theme
 * colours of 0 mean "not set" and are skipped. Drawables are tinted with PorterDuff colour filters
 * or, on ripple backgrounds, by replacing the ripple colour. Some drawables are kept in a shared
 * cache keyed by the app's own resource id.
 */
package com.melrabex.chatroulette.plugin;

import static android.graphics.PorterDuff.Mode.SRC;
import static android.graphics.PorterDuff.Mode.SRC_ATOP;
import static android.graphics.PorterDuff.Mode.SRC_IN;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieTask;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.google.android.material.navigation.NavigationView;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.R;

import org.json.JSONObject;

import common.customview.SlidingTabLayout;
import common.customview.SlidingTabStrip;
import common.utils.UtilInstant;

/**
 * Static helpers only; callers must run init before the binders for the theme to take effect,
 * otherwise they take the unthemed paths.
 */
public class ThemeInfoInstant {

    private static final String TAG = "ThemIi";

    /**
     * Parsed theme data, or null when no theme is active; most binders return early or fall back
     * to defaults when it is null.
     */
    protected static ThemeData sTheme;
    /**
     * Drawables keyed by the app's own default resource id, not by the theme resource name, so all
     * lookups with one defaultId share a single entry and the same Drawable instance.
     */
    protected static final SparseArray<Drawable> CACHE = new SparseArray<>();
    /**
     * Package whose resources supply themed drawables; null or empty means the app's own resources
     * are used.
     */
    protected static String mPkgName;


    public static void init(Context context, String pkgName) {
        // A null or empty name returns before touching any state, so an earlier theme, if any,
        // stays active.
        if (pkgName == null || pkgName.length() == 0) return;
        mPkgName = pkgName;
        sTheme = ThemeData.init(context, pkgName);
    }

    /**
     * Reports true when no theme package is set or when the set package is the app's own package,
     * matching the package of the R class used here.
     */
    public static boolean isDefaultTheme() {
        if (mPkgName == null || mPkgName.length() == 0) {
            return true;
        }
        return mPkgName.equals("com.velbetro.sayhi");
    }

    /**
     * Tints one tab view from the static colours on SlidingTabLayout, where 0 means unset. On API
     * 21 and later (above KITKAT_WATCH) a RippleDrawable background gets a one-colour
     * ColorStateList; any other background gets an SRC_ATOP filter, which colours only the pixels
     * the drawable already paints.
     */
    public static void bindSlidingTab(View tabStrip) {
        final int color = SlidingTabLayout.SELECTION_COLOR;
        if (color != 0) {
            final Drawable bkg = tabStrip.getBackground();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (bkg instanceof RippleDrawable) {
                    // The pressed, enabled and disabled entries all map to the same colour, so the
                    // ripple looks the same in every state.
                    final ColorStateList csl = new ColorStateList(new int[][]{
                            {android.R.attr.state_pressed},
                            {android.R.attr.state_enabled},
                            {-android.R.attr.state_enabled}
                    }, new int[]{color, color, color});
                    ((RippleDrawable) bkg).setColor(csl);
                } else {
                    bkg.setColorFilter(color, SRC_ATOP);
                }
            } else {
                bkg.setColorFilter(color, SRC_ATOP);
            }
        }
        if (SlidingTabLayout.TEXT_COLOR != 0) {
            // Requires a child with id tab_text inside the tab view.
            TextView tv = tabStrip.findViewById(R.id.tab_text);
            tv.setTextColor(SlidingTabLayout.TEXT_COLOR);
        }
    }

    /**
     * Without a theme the upper tab strip uses 0xff5bc0ba and any other uses 0xff7b7b7b; with a
     * theme the argument is ignored and SlidingTabLayout.TEXT_COLOR is returned.
     */
    public static int getSlidingTabTextColor(boolean upSlidingTab) {
        return (sTheme == null) ? (upSlidingTab ? 0xff5bc0ba : 0xff7b7b7b) : SlidingTabLayout.TEXT_COLOR;
    }

    public static int getSlidingTabIndicatorColor() {
        return (sTheme == null) ? 0xff5bc0ba : SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR;
    }

    public static boolean hasTheme() {
        return sTheme != null;
    }

    /**
     * Returns null for id 0 instead of asking Resources for a missing drawable.
     */
    public static Drawable getDefaultDrawable(Context c, int defaultId) {
        if (defaultId == 0) return null;
        return c.getResources().getDrawable(defaultId);
    }

    /**
     * Tints a splitter drawable and returns its height in pixels, 1 by default. Without a theme
     * only night mode darkens it to 0xFF222222. With a theme, key "sp" gives the tint and "sph" a
     * height in dp converted through UtilInstant.getPixelsByDpi. Any exception, such as a
     * non-integer value, is swallowed and the method returns 1.
     */
    public static int bindSplitterAndGetHeight(Context c, Drawable splitter) {
        try {
            if (sTheme == null) {
                Configuration configuration = c.getResources().getConfiguration();
                boolean isNightMode = UtilInstant.isNightMode(configuration);
                if (isNightMode) {
                    splitter.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF222222, BlendModeCompat.SRC_ATOP));
                }
                return 1;
            }
            final JSONObject obj = sTheme.obj;
            if (obj.has("sp")) {
                splitter.setColorFilter(sTheme.obj.getInt("sp"), SRC_ATOP);
            }
            if (sTheme.obj.has("sph")) {
                return UtilInstant.getPixelsByDpi(c, sTheme.obj.getInt("sph"));
            }
        } catch (Exception ignored) {
        }
        return 1;
    }

    /**
     * Looks up a drawable by resource name in the theme package and falls back to the app's own
     * defaultId when the name is not found or the package is not installed. With withCache, a hit
     * under defaultId is returned at once and any newly loaded drawable is stored under defaultId.
     */
    public static Drawable returnPkgDrawable(Context c, String name, int defaultId, boolean withCache) {
        if (withCache) {
            final Drawable cachedDrawable = CACHE.get(defaultId);
            if (cachedDrawable != null) return cachedDrawable;
        }
        try {
            // Loads the Resources of the other installed package; an uninstalled package throws
            // NameNotFoundException, which the catch below turns into the default drawable.
            final Resources res = c.getPackageManager().getResourcesForApplication(mPkgName);

            // getIdentifier returns 0 when the theme package has no drawable with this name.
            final int resId = res.getIdentifier(name, "drawable", mPkgName);
            if (resId != 0) {
                final Drawable drawable = res.getDrawable(resId);
                if (withCache) CACHE.put(defaultId, drawable);
                return drawable;
            } else {
                // A defaultId of 0 means the caller has no fallback, so null is returned.
                if (defaultId == 0) return null;
                final Drawable drawable = c.getResources().getDrawable(defaultId);
                if (withCache) CACHE.put(defaultId, drawable);
                return drawable;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (defaultId == 0) return null;
            final Drawable drawable = c.getResources().getDrawable(defaultId);
            if (withCache) CACHE.put(defaultId, drawable);
            return drawable;

        }
    }

    /**
     * Defaults to 1 when no theme is loaded.
     */
    public static int getIconCornerDpi() {
        return (sTheme == null) ? 1 : sTheme.mIconCornerDpi;
    }

    /**
     * Returns 0, meaning no colour, when there is no theme or ThemeData throws.
     */
    public static int getChatBottomIconColor() {
        if (sTheme == null) return 0;
        try {
            return sTheme.getChatBottomIconColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Both filters go onto the same background and setColorFilter replaces the previous one, so
     * when the icon colour is non-zero it wins over the list selection colour.
     */
    public static void bindChatBottomIcon(ImageView butImageView) {
        if (sTheme == null) return;
        try {
            final int bkg = sTheme.getListSelectionColor();
            if (bkg != 0) {
                butImageView.getBackground().setColorFilter(bkg, SRC_ATOP);
            }
            final int ic = sTheme.getChatBottomIconColor();
            if (ic != 0) {
                butImageView.getBackground().setColorFilter(ic, SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unthemed fallback 0xff00c89d is non-zero, so callers that return on 0 only do so when a
     * theme defines no selection colour.
     */
    public static int getSelectionColor() {
        return (sTheme == null) ? 0xff00c89d : sTheme.getListSelectionColor();
    }

    /**
     * Resolves a drawable by the app's resource id, substituting or tinting only the ids listed
     * below. Without a theme package every id comes straight from the app's resources. The unknown
     * avatar is looked up by name in the theme package; gender corners, gender icons and the send
     * and voice buttons are loaded from the app and tinted with the matching theme colour; any
     * other id is returned untinted.
     */
    public static Drawable getDrawable(Context c, int defaultId) {
        if (defaultId == 0) return null;

        if (mPkgName == null || mPkgName.length() == 0) {
            return c.getResources().getDrawable(defaultId);
        }

        if (defaultId == R.drawable.avatar_unknown_default) {
            // withCache is false, so each call resolves the avatar again through the package
            // manager.
            return returnPkgDrawable(c, "avatar_unknown_default", defaultId, false);
        }
        else if (defaultId == R.drawable.profile_gender_corner_male) {
            // Not cached, so each call loads the drawable again and the tint is applied to that
            // result.
            final Drawable d = getDefaultDrawable(c, defaultId);
            if (sTheme == null) {
                return d;
            }
            final int color = sTheme.getListGenderMaleBkgColor();
            if (color != 0) {
                d.setColorFilter(color, SRC_ATOP);
            }
            return d;

        } else if (defaultId == R.drawable.profile_gender_corner_female) {
            final Drawable d = getDefaultDrawable(c, defaultId);
            if (sTheme == null) {
                return d;
            }
            final int color = sTheme.getListGenderFemaleBkgColor();
            if (color != 0) {
                d.setColorFilter(color, SRC_ATOP);
            }
            return d;

        } else if (defaultId == R.drawable.profile_gender_male
                || defaultId == R.drawable.profile_gender_female) {
            // Gender icons are cached before tinting; since the cached object is the one tinted
            // below, later calls return it already filtered and skip the theme lookup.
            final Drawable drawable = CACHE.get(defaultId);
            if (drawable != null) return drawable;

            final Drawable d = getDefaultDrawable(c, defaultId);
            CACHE.put(defaultId, d);
            if (sTheme == null) {
                return d;
            }
            final int color = sTheme.getListGenderTextColor();
            if (color != 0) {
                d.setColorFilter(color, SRC_ATOP);
            }
            return d;

        } else if (defaultId == R.drawable.bt_send
                || defaultId == R.drawable.bt_voice) {
            final Drawable d = getDefaultDrawable(c, defaultId);
            if (sTheme == null) {
                return d;
            }
            final int color = sTheme.getChatBottomIconColor();
            if (color != 0) {
                d.setColorFilter(color, SRC_ATOP);
            }
            return d;
        }
        return c.getResources().getDrawable(defaultId);
    }

    /**
     * Tints the text and every non-null compound drawable (left, top, right and bottom) with the
     * same gender text colour.
     */
    public static void bindListGenderTextColor(TextView tView) {
        if (sTheme == null) return;
        final int color = sTheme.getListGenderTextColor();
        if (color != 0) {
            tView.setTextColor(color);
            final Drawable[] tds = tView.getCompoundDrawables();
            if (tds != null) {
                for (Drawable td : tds) {
                    if (td != null) {
                        td.setColorFilter(color, SRC_ATOP);
                    }
                }
            }
        }
    }

    /**
     * Delegates to ThemeData; does nothing without a theme.
     */
    public static void initFindItem(ViewHolder vh) {
        if (sTheme == null) return;
        sTheme.initFindItem(vh);
    }

    public static void bindListTitle(TextView tView) {
        if (sTheme == null || tView == null) return;
        // Returns when the theme has no sub-item colour block.
        if (sTheme.mSubItem == null) return;
        try {
            tView.setTextColor(sTheme.mSubItem.COLOR_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindPullToRefresh(SwipeRefreshLayout srl) {
        if (sTheme == null) return;
        sTheme.bindPullToRefresh(srl);
    }

    /**
     * Without a theme the selector is reset to the app's selection_start colour; a null list
     * yields a null selector and an early return before the default path runs. With a theme,
     * forceSrc is true so a plain selector is filled with PorterDuff SRC rather than SRC_ATOP.
     */
    public static void bindSelection(AbsListView aListView) {
        try {
            if (sTheme == null || aListView == null) {
                final Drawable sel = (aListView == null) ? null : aListView.getSelector();
                if (sel == null) return;
                _bindSelectionDefault(sel, ContextCompat.getColor(aListView.getContext(), R.color.selection_start));
                return;
            }

            final int bkg = sTheme.getListSelectionColor();
            if (bkg != 0) {
                _bindSelectionBackgroundRipple(aListView.getSelector(), bkg, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only runs with a theme and on API 16 or later.
     */
    public static void bindSelection(SeekBar seekBar) {
        if (sTheme == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return;

        try {
            final int selectionColor = sTheme.getListSelectionColor();
            if (selectionColor != 0) {
                // Forces full alpha so the tint is opaque; for example 0x3f00c89d becomes
                // 0xff00c89d.
                final int bkg = selectionColor | 0xff000000;
                seekBar.getProgressDrawable().setColorFilter(bkg, SRC_ATOP);
                seekBar.getIndeterminateDrawable().setColorFilter(bkg, SRC_ATOP);
                seekBar.getThumb().setColorFilter(bkg, SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts every child to RadioButton, so the group must contain only radio buttons.
     */
    public static void bindSelection(RadioGroup radioGroup) {
        if (sTheme == null) return;
        final int bkg = getSelectionColor();
        if (bkg == 0) return;

        final int rbc = radioGroup.getChildCount();
        for (int i = 0; i < rbc; i++) {

            final RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            // Loads the platform radio drawable for each child, applies the tint to it and sets it
            // as that child's button.
            final StateListDrawable d = (StateListDrawable) radioGroup.getContext().getResources().getDrawable(android.R.drawable.btn_radio);
            d.setColorFilter(bkg, SRC_ATOP);
            rb.setButtonDrawable(d);
        }
    }

    /**
     * Runs without checking sTheme, so an unthemed app still gets the fallback selection colour
     * 0xff00c89d on the item background.
     */
    public static void bindSelection(NavigationView sv) {

        int bkg = getSelectionColor();
        if (bkg == 0) return;

        final Drawable d = sv.getItemBackground();
        if (d == null) return;
        d.setColorFilter(bkg, SRC_ATOP);


    }

    /**
     * Without a theme, a present background is reset to the default selection colour. With a
     * theme, a Spinner only tints a StateListDrawable background with SRC_ATOP; other groups fill
     * a StateListDrawable with SRC, or on API 21 and later recolour a RippleDrawable.
     */
    public static void bindSelection(ViewGroup v) {
        try {
            if (sTheme == null) {
                final Drawable bkg = v.getBackground();
                if (bkg == null) return;

                _bindSelectionDefault(bkg, ContextCompat.getColor(v.getContext(), R.color.selection_start));
                return;
            }
            final int bkg = sTheme.getListSelectionColor();
            if (bkg == 0) return;

            if (v instanceof Spinner) {
                final Drawable drawable = v.getBackground();
                if (drawable instanceof StateListDrawable) {
                    drawable.setColorFilter(bkg, SRC_ATOP);
                }
            } else {
                final Drawable background = v.getBackground();
                if (background instanceof StateListDrawable) {
                    background.setColorFilter(bkg, SRC);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    if (background instanceof RippleDrawable) {
                        final ColorStateList csl = new ColorStateList(new int[][]{
                                {android.R.attr.state_pressed},
                                {android.R.attr.state_enabled},
                                {-android.R.attr.state_enabled}
                        }, new int[]{bkg, bkg, bkg});
                        ((RippleDrawable) background).setColor(csl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Picks a tint by view type: image views get an image colour filter; buttons and text views
     * other than EditText go through _bindSelectionBackgroundRipple without forcing SRC; EditText
     * uses the theme's edit-text background colour instead of the selection colour; anything else
     * gets its background tinted.
     */
    public static void bindSelection(View v) {
        try {
            if (sTheme == null) {
                final Drawable bkg = v.getBackground();
                if (bkg == null) return;
                _bindSelectionDefault(bkg, ContextCompat.getColor(v.getContext(), R.color.selection_start));
                return;
            }


            final int bkg = sTheme.getListSelectionColor();
            if (bkg == 0) return;

            if (v instanceof ImageView) {
                final ImageView iv = (ImageView) v;
                // ImageView.setColorFilter tints the image content, not the background.
                iv.setColorFilter(bkg, SRC_ATOP);

            } else {
                // Button is a subclass of TextView, so both branches take the same path; EditText
                // is also a TextView, so the TextView branch passes it on to its own branch.
                if (v instanceof Button) {
                    _bindSelectionBackgroundRipple(v.getBackground(), bkg, false);
                } else if (v instanceof TextView && !(v instanceof EditText)) {
                    _bindSelectionBackgroundRipple(v.getBackground(), bkg, false);
                } else if (v instanceof EditText) {
                    final int edit = sTheme.getEditTextBkgColor();
                    if (edit != 0) {
                        // Returns without a tint when the edit-text colour is 0, even though the
                        // selection colour was non-zero.
                        v.getBackground().setColorFilter(edit, SRC_ATOP);
                    }
                } else {
                    final Drawable background = v.getBackground();
                    if (background == null) return;
                    if (background instanceof StateListDrawable) {
                        // A StateListDrawable gets SRC, which fills its whole bounds with the
                        // colour; other backgrounds keep their shape through SRC_ATOP.
                        background.setColorFilter(bkg, SRC);
                    } else {
                        background.setColorFilter(bkg, SRC_ATOP);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any earlier filter first so a view reused after a themed bind loses the old tint,
     * then on API 21 and later sets a ripple to col in every state; a non-ripple drawable is left
     * unfiltered.
     */
    private static void _bindSelectionDefault(final Drawable d, int col) {
        if (d == null) return;
        d.clearColorFilter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (d instanceof RippleDrawable) {
                final ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_enabled},
                                new int[]{-android.R.attr.state_enabled}
                        },
                        new int[]{col, col, col});
                ((RippleDrawable) d).setColor(csl);
            }
        }
    }

    /**
     * Chooses how to apply col based on drawable type: a ripple gets its colour list replaced, a
     * StateListDrawable always gets SRC, and any other drawable gets SRC when forceSrc is true or
     * SRC_ATOP otherwise. RippleDrawable only exists from API 21, which is why the type test is
     * guarded by the version check.
     */
    public static void _bindSelectionBackgroundRipple(final Drawable d, int col, boolean forceSrc) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (d instanceof RippleDrawable) {
                final ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_enabled},
                                new int[]{-android.R.attr.state_enabled}
                        },
                        new int[]{col, col, col});
                ((RippleDrawable) d).setColor(csl);
            } else if (d instanceof StateListDrawable) {
                d.setColorFilter(col, SRC);
            } else {
                d.setColorFilter(col, forceSrc ? SRC : SRC_ATOP);
            }
        } else {
            if (d instanceof StateListDrawable) {
                d.setColorFilter(col, SRC);
            } else {
                d.setColorFilter(col, forceSrc ? SRC : SRC_ATOP);
            }
        }
    }

    /**
     * Only tints, with SRC_ATOP, when a theme supplies a non-zero selection colour and the view
     * has a background.
     */
    public static void bindSelectionBackground(View v) {
        if (sTheme == null) return;
        try {
            final int bkg = sTheme.getListSelectionColor();
            if (bkg != 0) {
                final Drawable sel = v.getBackground();
                if (sel != null) {
                    sel.setColorFilter(bkg, SRC_ATOP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores key and always returns opaque white.
     */
    public static int getItemTextColor(String key) {
        return 0xffffffff;
    }

    /**
     * Leaves the current text colour when the theme colour is 0.
     */
    public static void bindExploreTopItemText(TextView t) {
        if (sTheme == null) return;
        try {
            int fc = sTheme.getExploreTopItemTextColor();
            if (fc != 0) {
                t.setTextColor(fc);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a toolbar with id toolbar in the activity layout, and replaces any theme colour with
     * the shadow drawable.
     */
    public static void bindToolbarTransparentBackground(AppCompatActivity a) {
        androidx.appcompat.widget.Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.shadow);
    }

    /**
     * Only acts with a theme. The OptionInstant round-corner option picks the round or square
     * avatar background, which is then tinted with a translucent form of the selection colour.
     */
    public static void bindProfileAvatarBkgrnd(Activity a, View avatarView) {
        if (!hasTheme()) return;

        final boolean isRound = (OptionInstant.getRoundCorner(a, false) == 1);

        int pr = getSelectionColor();
        if (pr == 0) {
            // When the selection colour is 0, a fixed translucent dark grey is used instead.
            pr = 0x3F303030;
        } else {
            // Keeps the RGB and lowers the alpha to 0x3f, about 25% opacity; for example
            // 0xff00c89d becomes 0x3f00c89d.
            pr = pr & 0x3fffffff;
        }

        final Resources res = a.getResources();
        if (avatarView != null) {
            final Drawable bkg;
            bkg = (isRound) ? res.getDrawable(R.drawable.avatar_bkg_round) : res.getDrawable(R.drawable.avatar_bkg_square);
            bkg.setColorFilter(pr, SRC_ATOP);
            avatarView.setBackground(bkg);
        }
    }

    /**
     * Each colour of 0 is skipped, so that text view keeps its current colour.
     */
    public static void bindNameAndStatus(TextView name, TextView status) {
        if (sTheme == null) return;
        final ThemeData.SubItem subItem = sTheme.getSubItem();
        if (subItem == null) return;

        if (subItem.COLOR_MSG != 0) {
            status.setTextColor(subItem.COLOR_MSG);
        }
        if (subItem.COLOR_NAME != 0) {
            name.setTextColor(subItem.COLOR_NAME);
        }
    }

    /**
     * Unlike bindNameAndStatus, every missing value falls back to the app's text_name colour, so a
     * reused view never keeps an old themed colour.
     */
    public static void bindName(Context c, TextView tv) {
        if (sTheme == null) {
            tv.setTextColor(c.getResources().getColor(R.color.text_name));
            return;
        }
        ThemeData.SubItem subItem = sTheme.getSubItem();
        if (subItem == null) {
            tv.setTextColor(c.getResources().getColor(R.color.text_name));
            return;
        }

        if (subItem.COLOR_NAME != 0) {
            tv.setTextColor(subItem.COLOR_NAME);
        } else {
            tv.setTextColor(c.getResources().getColor(R.color.text_name));
        }
    }

    /**
     * Colours each listed inner layout: night mode always wins with 0xFF222222, otherwise a light
     * grey when the selection colour is 0, otherwise the selection colour at alpha 0x3f. The
     * selection colour is only 0 when a theme defines none. Every id must exist under rootView.
     */
    public static void bindProfileOthersScrollView(View rootView, final int[] innerLayoutIds) {
        final int col = getSelectionColor();

        for (int layoutId : innerLayoutIds) {
            if (UtilInstant.isNightMode(rootView.getContext().getResources().getConfiguration())) {
                rootView.findViewById(layoutId).setBackgroundColor(0xFF222222);
            } else if (col == 0) {
                rootView.findViewById(layoutId).setBackgroundColor(0x3FCCCCCC);
            } else {
                rootView.findViewById(layoutId).setBackgroundColor(col & 0x3fffffff);
            }
        }

        // The main background colour goes on layout_inside_scroll when present, else on the root
        // view itself.
        if (sTheme == null) return;
        try {
            int bkg = sTheme.mainBackgroundColor;
            if (bkg != 0) {
                final View lis = rootView.findViewById(R.id.layout_inside_scroll);
                (lis != null ? lis : rootView).setBackgroundColor(bkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With setDefault false and no selection colour, the splitter keeps its current background.
     */
    public static void bindProfileSplitter(View splitter, boolean setDefault) {
        int color = getSelectionColor();
        if (color == 0) {
            if (setDefault) {
                splitter.setBackgroundColor(0x3FCCCCCC);
            }
        } else {
            // Same 0x3f alpha reduction as the avatar background, for example 0xff5bc0ba becomes
            // 0x3f5bc0ba.
            splitter.setBackgroundColor(0x3fffffff & color);
        }
    }

    public static void bindTransparentMask(final View v) {
        if (sTheme == null) return;
        // Replaces the alpha of the main background colour with 0xe0; for example 0xff123456 gives
        // 0xe0123456.
        v.setBackgroundColor(0xe0000000 | (sTheme.mainBackgroundColor & 0xffffff));
    }

    /**
     * Returns the theme's action bar colour as stored, even when it is 0.
     */
    public static int getActionBarColor(Context ctx) {
        return (sTheme == null) ? ctx.getResources().getColor(R.color.bkg_header) : sTheme.mainActionbarColor;
    }

    /**
     * Without a theme, resets a present background to the default selection colour. With a theme,
     * the action bar colour is applied at alpha 0xdd: on a StateListDrawable to its current child
     * and to child 2, on a ripple to its first layer when that is a GradientDrawable, otherwise as
     * the view's background colour.
     */
    public static void bindProfileBottom(View v) {

        try {
            if (sTheme == null) {
                final Drawable bkg = v.getBackground();
                if (bkg == null) return;

                _bindSelectionDefault(bkg, ContextCompat.getColor(v.getContext(), R.color.selection_start));
                return;
            }

            final Drawable background = v.getBackground();
            final int bkg = sTheme.mainActionbarColor;
            if (background instanceof StateListDrawable) {
                if (bkg != 0) {
                    final StateListDrawable stateListDrawable = (StateListDrawable) background;
                    // Assumes the state list's current child is a GradientDrawable; a different
                    // type throws ClassCastException, which the catch below logs.
                    final GradientDrawable current = (GradientDrawable) stateListDrawable.getCurrent();
                    final int col = bkg & 0x00ffffff;
                    current.setColor(0xdd000000 | col);

                    // Switches the state list to its third child so that child can be recoloured
                    // through getCurrent; this is a second, more opaque shade at alpha 0xf7.
                    stateListDrawable.selectDrawable(2);

                    final GradientDrawable gd = (GradientDrawable) stateListDrawable.getCurrent();
                    gd.setColor(0xf7000000 | col);
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                if (background instanceof RippleDrawable) {
                    final RippleDrawable rd = (RippleDrawable) background;
                    final Drawable drawable = rd.getDrawable(0);
                    if (drawable instanceof GradientDrawable) {
                        ((GradientDrawable) drawable).setColor(bkg);
                    }
                } else {
                    v.setBackgroundColor(0xdd000000 | (bkg & 0x00ffffff));
                }
            } else {
                v.setBackgroundColor(0xdd000000 | (bkg & 0x00ffffff));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same structure as bindProfileBottom but every colour is forced to full alpha, and
     * non-state-list backgrounds are only replaced when the colour is non-zero. There is no
     * exception handling, so a child that is not a GradientDrawable throws to the caller.
     */
    public static void bindActionBar(View v) {
        if (sTheme == null) return;

        final Drawable background = v.getBackground();
        final int bkg = sTheme.mainActionbarColor;
        if (background instanceof StateListDrawable) {
            if (bkg != 0) {
                final StateListDrawable stateListDrawable = (StateListDrawable) background;
                final GradientDrawable current = (GradientDrawable) stateListDrawable.getCurrent();
                final int col = bkg & 0x00ffffff;
                current.setColor(0xff000000 | col);

                // Switches the state list to its third child so that child can be recoloured
                // through getCurrent as well.
                stateListDrawable.selectDrawable(2);

                final GradientDrawable gd = (GradientDrawable) stateListDrawable.getCurrent();
                gd.setColor(0xff000000 | col);
            }
        } else if (bkg != 0) {
            v.setBackgroundColor(0xff000000 | (bkg & 0x00ffffff));
        }
    }

    /**
     * Black is the unthemed default.
     */
    public static int getSubMoreTitleColor() {
        return (sTheme == null) ? Color.BLACK : sTheme.getSubMoreTitleColor();
    }

    /**
     * Casts to ViewGroup, so the view passed must be one.
     */
    public static void initGroupItem(View v) {
        if (sTheme == null) return;
        sTheme.bindGroupItem((ViewGroup) v);
    }


    /**
     * Finds the toolbar under rootView, installs it as the activity's support action bar and
     * returns it, or returns null when the layout has none. setSupportActionBar must run before
     * getSupportActionBar, which otherwise yields no action bar for the up button.
     */
    public static androidx.appcompat.widget.Toolbar initToolbar(AppCompatActivity a, View rootView, boolean needUpButton, boolean transparent) {
        final androidx.appcompat.widget.Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        if (toolbar != null) {
            a.setSupportActionBar(toolbar);
            if (needUpButton) {
                a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (transparent) {
                // The transparent variant always uses the shadow drawable, whatever the theme
                // colour.
                toolbar.setBackgroundResource(R.drawable.shadow);
            } else {
                if (sTheme != null) {
                    if (sTheme.mainActionbarColor != 0) {
                        if (transparent) {
                            toolbar.setBackgroundColor(0xCFffffff & sTheme.mainActionbarColor);
                        } else {
                            // Non-zero theme action bar colour is used as stored, including its
                            // alpha.
                            toolbar.setBackgroundColor(sTheme.mainActionbarColor);
                        }
                    } else if (transparent) {
                        toolbar.setBackgroundColor(0xCF303030);
                    }
                } else if (transparent) {
                    toolbar.setBackgroundColor(0xCF303030);
                }
            }
        }
        return toolbar;
    }

    /**
     * Only text views are themed; others are left unchanged.
     */
    public static void initGroupHeader(View v) {
        if (sTheme == null) return;
        if (!(v instanceof TextView)) return;
        try {
            int bkg = sTheme.getGroupHeaderBackgroundColor();
            if (bkg != 0) {
                final Drawable d = v.getBackground();
                if (d != null) {
                    d.setColorFilter(bkg, SRC_ATOP);
                }
            }
            int fc = sTheme.getGroupHeaderTextColor();
            if (fc != 0) {
                ((TextView) v).setTextColor(fc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the button text to the fixed item text colour and fills its background with the opaque
     * selection colour. On API 21 and later a ripple has its first layer recoloured as a two-stop
     * gradient of the same colour, giving a flat fill; a state list gets SRC and any other
     * drawable SRC_ATOP.
     */
    public static void bindAlertDialogActionButton(Button button) {
        if (sTheme == null || button == null) return;
        final Drawable bkg = button.getBackground();
        if (bkg == null) return;

        final int textColor = getItemTextColor("mpttc");
        button.setTextColor(textColor);

        // OR with 0xff000000 forces full alpha while keeping RGB.
        final int col = 0xff000000 | getSelectionColor();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (bkg instanceof RippleDrawable) {
                final RippleDrawable rd = (RippleDrawable) bkg;
                try {
                    // A first layer that is not a GradientDrawable throws here and is only logged,
                    // leaving the ripple unchanged.
                    final GradientDrawable gd = (GradientDrawable) rd.getDrawable(0);
                    gd.setColors(new int[]{col, col});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bkg instanceof StateListDrawable) {
                bkg.setColorFilter(col, SRC);
            } else {
                bkg.setColorFilter(col, SRC_ATOP);
            }
        } else {
            if (bkg instanceof StateListDrawable) {
                bkg.setColorFilter(col, SRC);
            } else {
                bkg.setColorFilter(col, SRC_ATOP);
            }
        }
    }

    /**
     * Returns true only when a theme is loaded, both views exist and an avatar drawable is found,
     * from the theme package or else the app's default.
     */
    public static boolean bindAlertDialogBannerAndIcon(Context context, View banner, View icon) {
        if (sTheme == null || banner == null || icon == null) return false;
        final Drawable d = banner.getBackground();
        if (d != null) {
            final int col = 0xff000000 | getSelectionColor();
            // SRC_IN keeps the banner's shape and replaces its colour with the opaque selection
            // colour.
            d.setColorFilter(col, SRC_IN);
        }
        final Drawable avatarBkg = returnPkgDrawable(context,
                "avatar_unknown_default", R.drawable.avatar_unknown_default, false);
        if (avatarBkg == null) return false;
        icon.setBackground(avatarBkg);
        return true;
    }


    /**
     * The opaque selection colour is passed through UtilInstant.manipulateDarkColor with factor
     * 0.8 before use.
     */
    public static void bindAlertDialogTitle(Context context, TextView v) {
        if (sTheme == null) return;
        if (v == null) return;
        final int color = getSelectionColor() | 0xff000000;
        int manipulatedColor = UtilInstant.manipulateDarkColor(color, 0.8f);
        v.setTextColor(manipulatedColor);
    }

    /**
     * Unthemed calls use the app's list_item_divider colour; themed calls reuse the selection
     * colour.
     */
    public static int getItemDividerColor(Context context) {
        return (sTheme == null) ?
                ContextCompat.getColor(context, R.color.list_item_divider)
                : getSelectionColor();
    }

    public static int getGroupDividerColor(Context context) {
        return (sTheme == null) ?
                ContextCompat.getColor(context, R.color.group_item_inner_divider)
                : getSelectionColor();
    }

    /**
     * Returns a LottieDrawable right away and fills it when the composition finishes loading, so
     * it draws nothing until then. The themed path builds the heart animation JSON with the
     * theme's progress bar colour for all three colour slots; no theme, no sub-item, API below 20
     * or a failure while building the JSON all use the raw loading_heart resource instead.
     */
    public static LottieDrawable getAvatarLoadingDrawable(Context context) {
        boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
        final LottieDrawable ld = new LottieDrawable();
        LottieTask<LottieComposition> lt;
        if (!hasTheme()) {
            lt = LottieCompositionFactory.fromRawRes(context, R.raw.loading_heart);
        } else if (sTheme.mSubItem == null || isLegacy) {
            lt = LottieCompositionFactory.fromRawRes(context, R.raw.loading_heart);
        } else {
            try {
                final int progressBarColor = sTheme.mSubItem.COLOR_PROGRESSBAR;
                final String json = UtilInstant.getLoadingHeartJsonString(context, progressBarColor, progressBarColor, progressBarColor);
                lt = LottieCompositionFactory.fromJsonString(json, null);
            } catch (Exception e) {
                e.printStackTrace();
                lt = LottieCompositionFactory.fromRawRes(context, R.raw.loading_heart);
            }

        }
        // On API below 20 the animation is shown as a still first frame; newer versions loop it
        // forever from the start.
        lt.addListener((composition) -> {
            try {
                if (isLegacy) {
                    ld.setComposition(composition);
                    ld.setFrame(0);
                } else {
                    ld.setComposition(composition);
                    ld.setRepeatMode(LottieDrawable.RESTART);
                    ld.setRepeatCount(LottieDrawable.INFINITE);
                    ld.playAnimation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return ld;
    }


    /**
     * Same as the theme-based overload, but always builds the animation from the given colour and
     * has no raw-resource fallback when the JSON cannot be built.
     */
    public static LottieDrawable getAvatarLoadingDrawable(Context context, int progressBarColor) {
        final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;

        final LottieDrawable ld = new LottieDrawable();


        final String json = UtilInstant.getLoadingHeartJsonString(context, progressBarColor, progressBarColor, progressBarColor);

        @SuppressWarnings("all")
        LottieTask<LottieComposition> lottieTask = LottieCompositionFactory.fromJsonString(json, null);

        // The listener runs once the parse completes; until then the returned drawable has no
        // composition.
        lottieTask.addListener(composition -> {
            try {
                if (isLegacy) {
                    ld.setComposition(composition);
                    ld.setFrame(0);
                } else {
                    ld.setComposition(composition);
                    ld.setRepeatMode(LottieDrawable.RESTART);
                    ld.setRepeatCount(LottieDrawable.INFINITE);
                    ld.playAnimation();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return ld;
    }
}
