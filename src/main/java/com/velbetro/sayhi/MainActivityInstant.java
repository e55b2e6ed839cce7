/*
 * Sets up a theme's main screen. onCreate first initialises ThemeInfoInstant with the package name
 * the subclass supplies, then reads the launch intent. Outside an instant app it shows one of two
 * dialogs: an apply-theme dialog when Instant.isSayHiInstalled reports true, or an install dialog
 * otherwise. It then inflates the layout, colours it through ThemeHelper and sets up the toolbar.
 * ThemeHelper's static methods read the shared sTheme state inherited from ThemeInfoInstant and do
 * nothing when it is null.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.easyroid.theme.base.Config;
import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.google.android.instantapps.InstantApps;
import com.renlevik.adapter.InstantViewPagerHelper;
import com.renlevik.instant.Instant;

import java.util.List;

import common.customview.CustomAlertBuilderNew;
import common.utils.UtilInstant;

public abstract class MainActivityInstant extends AppCompatActivity {


    public static final int TAB_GROUPS = 1;
    public static final int TAB_FIND = 0;

    /**
     * Created at the end of onCreate, so it is null until onCreate has finished.
     */
    public InstantViewPagerHelper mVPHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called before the layout binding below, which takes its colours from theme state.
        ThemeInfoInstant.init(this, getThemePackageName());
        final Intent intent = getIntent();
        boolean from_sayhi = false;
        String pkgFrom = null;
        if (intent != null) {
            // Only the presence of the DATA extra counts, not its value; pkgFrom stays null when
            // DATA4 is absent.
            from_sayhi = intent.hasExtra(INTENT_STR.DATA);
            pkgFrom = intent.getStringExtra(INTENT_STR.DATA4);
        }

        // In an instant app no dialog is shown and the screen just loads.
        if (!InstantApps.isInstantApp(this)) {
            if (Instant.isSayHiInstalled(this)) {
                showApplyThemeDialog(from_sayhi, pkgFrom);
            } else {
                Config.setTransitionAnimation(this, 0.55f);
                showInstallDialog();
            }
        }

        UtilInstant.setStatusBarTranslucent(this);
        setContentView(R.layout.main_instant);
        ThemeHelper.bindMainLayout(findViewById(R.id.main_layout));
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();

        // The toolbar was just installed as the support action bar, which is why the result is
        // used without a null check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // The up arrow uses the icon the subclass returns from getActionbarIcon.
        actionBar.setHomeAsUpIndicator(getActionbarIcon());
        mVPHelper = new InstantViewPagerHelper(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void showInstallDialog() {
        // The resource must be a layer-list drawable, or this cast throws.
        LayerDrawable topIcon = (LayerDrawable) getResources().getDrawable(R.drawable.icon_dialog_top);
        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, CustomAlertBuilderNew.ANIM_TYPE_NONE)
                .setBanner(R.drawable.alert_dialog_banner_bkg)
                .setTopIcon(topIcon);

        final AlertDialog dialog = builder
                .setMessage(R.string.sayhi_not_installed)
                .show();

        // The listeners are attached after show(), and the action button is looked up below only
        // once the dialog exists, so this order must be kept.
        builder.setOnActionListener(R.string.yes, v -> {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store listing with a referrer that carries this theme's package name, then
            // closes the activity.
            intent.setData(Uri.parse("market://details?id=com.velbetro.sayhi&referrer=utm_source%3Dsayhitheme%26utm_campaign%3D" + getThemePackageName()));
            startActivity(intent);
            finish();
            dialog.dismiss();
        }).setOnActionCancelListener(R.string.no, v -> dialog.dismiss());
        Button bt = dialog.findViewById(R.id.bt_action);
        bt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ad, 0);
        // The drawable goes at the end side of the button; if getPixelsByDpi returns 36 for 18dp,
        // the padding is 36 at the start and 18 at the end.
        int px = UtilInstant.getPixelsByDpi(this, 18);
        bt.setPaddingRelative(px, 0, px / 2, 0);

    }

    private void showApplyThemeDialog(final boolean from_sayhi, final String pkg) {

        Drawable topIcon = getResources().getDrawable(R.drawable.icon_dialog_top);
        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, CustomAlertBuilderNew.ANIM_TYPE_NONE)
                .setBanner(R.drawable.alert_dialog_banner_bkg)
                .setTopIcon(topIcon);

        final AlertDialog dialog = builder
                .setMessage(R.string.change_skin_details)
                .show();

        builder.setOnActionListener(R.string.yes, view -> {
            // The same intent, holding this package name under DATA, is both broadcast and
            // returned as the activity result at the end.
            final Intent intent = new Intent(INTENT_STR.ACTION_CHANGE_THEMES);
            intent.putExtra(INTENT_STR.DATA, getPackageName());
            if (!from_sayhi) {
                sendBroadcast(intent);
                // On Android N and later, a copy of the intent is also sent explicitly to each
                // receiver that queryBroadcastReceivers finds, one at a time, by setting its class
                // name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    sendBroadcast(intent);
                } else {
                    final Intent new_intent = new Intent(intent);
                    final PackageManager pm = getPackageManager();
                    final List<ResolveInfo> list = pm.queryBroadcastReceivers(new_intent, 0);
                    for (ResolveInfo ri : list) {
                        new_intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                        sendBroadcast(new_intent);
                    }
                }
            }
            // The relaunch toast is skipped only when the activity was launched with DATA and
            // DATA4 equals this package name; for example, if DATA4 names another package, the
            // toast still shows.
            if (!from_sayhi || (pkg == null || !pkg.equals(getPackageName()))) {
                Toast.makeText(MainActivityInstant.this, R.string.please_relaunch, Toast.LENGTH_LONG).show();
            }
            // The result is set before finish() so that a caller that started this activity for a
            // result receives RESULT_OK with the intent.
            setResult(Activity.RESULT_OK, intent);
            dialog.dismiss();
            finish();
        }).setOnActionCancelListener(R.string.no, view -> {
            dialog.dismiss();
            // Declining closes the screen only when it was launched with DATA; otherwise the user
            // stays here.
            if (from_sayhi) {
                finish();
            }
        });
    }

    /**
     * Reads the intent the same way onCreate does and reopens the apply dialog, without the
     * installed or instant-app checks.
     */
    public void applyTheme() {

        final Intent intent = getIntent();
        boolean from_sayhi = false;
        String pkgFrom = null;
        if (intent != null) {
            from_sayhi = intent.hasExtra(INTENT_STR.DATA);
            pkgFrom = intent.getStringExtra(INTENT_STR.DATA4);
        }

        showApplyThemeDialog(from_sayhi, pkgFrom);

    }

    /**
     * getActionbarIcon and getThemePackageName are called from onCreate and the install dialog;
     * subclasses supply all four values.
     */
    public abstract Drawable getActionbarIcon();

    public abstract String getThemePackageName();

    public abstract String getAppName();

    public abstract Drawable getAvatarUnknownDefault();


    /**
     * Static helpers that apply theme colours and backgrounds to views, reading the sTheme field
     * inherited from ThemeInfoInstant.
     */
    public static class ThemeHelper extends ThemeInfoInstant {


        public static void bindMainLayout(View v) {
            if (sTheme != null) {
                // A colour of 0 counts as unset, so the layout keeps its own background; fully
                // transparent black cannot be chosen as a theme colour.
                if (sTheme.mainActionbarColor != 0) {
                    v.setBackgroundColor(sTheme.mainActionbarColor);
                }
            }
        }

        public static int getMainBackgroundColor() {
            // 0 means no theme is loaded; callers cannot tell this apart from a theme whose colour
            // is 0.
            if (sTheme == null) return 0;
            return sTheme.mainBackgroundColor;
        }

        public static void bindMainBackground(Context context, ViewPager vp) {
            if (sTheme == null) return;
            try {
                Drawable d = returnPkgDrawable(context, "chat_bkg", 0, true);
                if (d == null) {
                    return;
                }
                // Nine-patches are used as they are, because they stretch by their own patch
                // areas.
                if (d instanceof NinePatchDrawable) {
                    vp.setBackgroundDrawable(d);
                } else if (d instanceof BitmapDrawable) {
                    final BitmapDrawable bd = ((BitmapDrawable) d);
                    Bitmap b = bd.getBitmap();
                    // Both sides must reach 360 px; a 400×300 bitmap is tiled because its height
                    // is under 360.
                    if (b.getWidth() >= 360 && b.getHeight() >= 360) {
                        vp.setBackground(d);
                    } else {
                        // small images are tiled instead of stretched
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        vp.setBackground(d);
                    }
                } else {
                    vp.setBackground(d);
                }
            } catch (Exception e) {
                // Any failure is printed and ignored, and the pager keeps whatever background it
                // had.
                e.printStackTrace();
            }
        }
    }
}
