/*
 * Static access to two SharedPreferences files: STR_ROOT holds the distance unit and the corner
 * radius, and STR_ROOT_REMOTE holds a group-notification flag for each sender. The unit and the
 * radius are cached in static fields after the first read and are not read again, so changes made
 * to the file by other means are not seen while the process lives. refreshUnitLength can only
 * switch the unit to non-km, based on the location's country or the SIM country.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.structs.MyLocation;

import common.customview.RoundDrawable;
import common.utils.UtilInstant;

/**
 * Manage shared preferences
 */
public class OptionInstant {
    public static final String STR_ROOT = "rxs";


    /**
     * the main shared preferences name. (for receivers)
     */
    protected static final String STR_ROOT_REMOTE = "srxRmt";

    /**
     * -1 means not loaded yet; 0 means kilometres, 1 means another unit.
     */
    protected static int mIsDistanceInKm = -1;
    protected static int mRoundCorner;


    public static boolean isLengthUnitKM(Context c) {
        if (mIsDistanceInKm != -1) {
            return mIsDistanceInKm == 0;
        }
        // The first call loads "kmS", which defaults to 0, so kilometres is the default.
        return (mIsDistanceInKm = c.getSharedPreferences(STR_ROOT, Context.MODE_PRIVATE).getInt("kmS", 0)) == 0;
    }


    public static void setLengthUnitKM(final Context c, final boolean isKm) {
        c.getSharedPreferences(STR_ROOT, Context.MODE_PRIVATE).edit().putInt("kmS", isKm ? 0 : 1).apply();
        // The cache is updated together with the stored value, so later reads skip the preferences
        // file.
        mIsDistanceInKm = isKm ? 0 : 1;
    }

    /**
     * Order of lookup: a non-zero theme corner wins, then the cached or stored "bbbpx" value. When
     * the key is absent, the stored path returns RoundDrawable.ROUND_CORNER_DPI_DEFAULT as it is,
     * while the useCache=false branch converts it with getPixelsByDpi.
     */
    public static int getRoundCorner(final Context context, final boolean useCache) {
        int theme_corner = ThemeInfoInstant.getIconCornerDpi();
        if (theme_corner != 0) {
            return theme_corner;
        }
        if (useCache) {
            // 0 counts as not loaded, so a stored 0 is read from the file again on every call.
            if (mRoundCorner > 0) {
                return mRoundCorner;
            }
            mRoundCorner = context.getSharedPreferences(STR_ROOT, Context.MODE_PRIVATE).getInt("bbbpx",
                    RoundDrawable.ROUND_CORNER_DPI_DEFAULT);
            return mRoundCorner;
        } else {
            return UtilInstant.getPixelsByDpi(context, RoundDrawable.ROUND_CORNER_DPI_DEFAULT);
        }
    }

    public static void _commit(final SharedPreferences.Editor edit) {
        // apply() writes to disk in the background and returns at once.
        edit.apply();
    }

    public static void refreshUnitLength(final Context context, MyLocation loc) {
        if (loc == null) return;
        try {
            // A missing, empty or "UN" country falls back to the SIM country code. The unit is
            // only ever set to non-km here, never back to km.
            if (loc.country == null || loc.country.length() == 0 || loc.country.equals("UN")) {
                final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String simCC = tm.getSimCountryIso().toUpperCase();
                if (simCC.startsWith("US") || simCC.startsWith("UK") || simCC.startsWith("GB")) {
                    OptionInstant.setLengthUnitKM(context, false);
                }
            } else {
                if (loc.country.equals("US") || loc.country.equals("UK") || loc.country.equals("GB")) { // regard UK as US
                    OptionInstant.setLengthUnitKM(context, false);
                }
            }
        } catch (Exception e) {
            // Failures such as a null TelephonyManager or a null SIM code are swallowed, and the
            // unit stays unchanged.
            e.printStackTrace();
        }
    }

    public static boolean isGroupNotificationOn(final Context context, final String fromId) {
        // Notifications default to on; a null fromId gives the key "GrpNtfnull".
        return context.getSharedPreferences(STR_ROOT_REMOTE, Context.MODE_PRIVATE).getBoolean("GrpNtf" + fromId, true);
    }

    public static void setGroupNotification(final Context context, final boolean on, final String fromId) {
        _commit(context.getSharedPreferences(STR_ROOT_REMOTE, Context.MODE_PRIVATE).edit().putBoolean("GrpNtf" + fromId, on));

    }
}
