/*
 * Supplies this theme package's own launcher icon, package name, app name and default avatar to
 * the shared main screen through these overrides. Each lookup resolves against this package's own
 * context and resources.
 */
package com.easyroid.theme.base;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.MainActivityInstant;

/**
 * The launcher activity: the main screen for this theme package.
 */
public class MainActivity extends MainActivityInstant {

    @Override
    public Drawable getActionbarIcon() {
        return ContextCompat.getDrawable(this, R.drawable.ic_launcher);
    }

    @Override
    public String getThemePackageName() {
        // Returns the installed package's own name, so each copy built from this base reports
        // itself.
        return getPackageName();
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public Drawable getAvatarUnknownDefault() {
        return ContextCompat.getDrawable(this, R.drawable.avatar_unknown_default);
    }
}
