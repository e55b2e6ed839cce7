/*
 * Application subclass that forces light mode after TrackingInstant's own startup.
 */
package com.velbetro.sayhi;

import androidx.appcompat.app.AppCompatDelegate;

public class Tracking extends TrackingInstant {
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
