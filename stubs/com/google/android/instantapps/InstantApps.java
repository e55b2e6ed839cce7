package com.google.android.instantapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for the Instant Apps platform API (com.google.android.instantapps:instantapps, which no
 * reachable registry serves). Only the calls this app makes, answered by the platform itself.
 */
public final class InstantApps {

    /** The full app that the install prompt offers. */
    private static final String MAIN_APP_PACKAGE = "com.velbetro.sayhi";

    private InstantApps() {
    }

    /** Whether this process runs as an instant app: the package manager's own answer (API 26+). */
    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getPackageManager().isInstantApp();
    }

    /**
     * Opens the store page of the full app, passing the referrer on. postInstallIntent is not used
     * by this stand-in; requestCode is the request code of the store activity.
     */
    public static void showInstallPrompt(Activity activity, Intent postInstallIntent, int requestCode,
            String referrer) {
        Uri uri = Uri.parse("market://details?id=" + MAIN_APP_PACKAGE + "&referrer=" + Uri.encode(referrer));
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), requestCode);
    }
}
