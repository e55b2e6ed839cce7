/*
 * Checks whether an app package is installed and sends the user to install a companion app. Inside
 * an instant app it uses the Instant Apps install prompt. Otherwise it opens a market details link
 * for that package.
 */
package com.renlevik.instant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.instantapps.InstantApps;

public class Instant {


    public static boolean isSayHiInstalled(Context context){
        return isPluginInstalled(context, "com.velbetro.sayhi");
    }
    /**
     * Returns true when getApplicationInfo succeeds; the NameNotFoundException it throws for an
     * unknown package is the only path to false.
     */
    public static boolean isPluginInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    public static String URL_INSTANT = "https://rc.nearchat.example/";

    public static void promptInstallSayHi(Activity activity) {

        // 利用Instant Apps套件队使用者弹出安装对话框

        if (InstantApps.isInstantApp(activity)) {
            final String url = "https://app.hellochat.example";
            InstantApps.showInstallPrompt(activity,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE),
                    5213,
                    "instant"
            );
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The referrer value is percent-encoded, so the link carries it as one parameter
            // holding utm_source and a utm_campaign set to this app's package name.
            intent.setData(Uri.parse("market://details?id=com.velbetro.sayhi&referrer=utm_source%3Dsayhitheme%26utm_campaign%3D" + activity.getApplication().getPackageName()));
            activity.startActivity(intent);
        }
    }

}
