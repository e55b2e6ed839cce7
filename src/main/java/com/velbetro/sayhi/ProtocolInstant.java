/*
 * Static string helpers. One set reads status strings of the form "gender,ageFrom,ageTo,text" into
 * display text. The other builds icon links, bucket parts and thumbnail keys from stored keys and
 * user ids. Every parser returns its input unchanged when it fails, except parseBucketName, which
 * returns null.
 */
package com.velbetro.sayhi;

import android.content.Context;

import com.melrabex.chatroulette.structs.Buddy;

import common.utils.Log;

/**
 * The protocol set.
 */
public class ProtocolInstant {


    /**
     * Traced through the ternary: "g,25,25,hi" gives the with_age text for 25; "g,18,80,hi" gives
     * an empty age part; "g,30,80,hi" gives with_older 30; "g,20,40,hi" gives with_from_to 20 to
     * 40. A missing comma or a non-numeric part throws inside the try, and the raw string is
     * returned.
     */
    public static String generateStatusShown(final Context context, final String touser_status) {
        try {
            if (touser_status == null || touser_status.length() == 0) {
                return context.getString(R.string.status_free_to_chat);
            }
            int index_comma1 = touser_status.indexOf(',');
            if (index_comma1 == -1) {
                return touser_status;
            }
            String genderTxt = context
                    .getString(getGenderStrTextId(Integer.valueOf(touser_status.substring(0,
                            index_comma1))));

            int index_comma2 = touser_status.indexOf(',', index_comma1 + 1);
            int ageFrom = Integer.parseInt(touser_status.substring(index_comma1 + 1,
                    index_comma2));
            int index_comma3 = touser_status.indexOf(',', index_comma2 + 1);
            int ageTo = Integer.parseInt(touser_status.substring(index_comma2 + 1, index_comma3));

            String status = (ageFrom == ageTo) ? context
                    .getString(R.string.with_age, ageFrom) : (ageFrom == 18) ? (ageTo == 80) ? ""
                    : context.getString(R.string.with_from_to, ageFrom, ageTo) : (ageTo == 80) ? context.getString(R.string.with_older, ageFrom)
                    : context.getString(R.string.with_from_to, ageFrom, ageTo);

            return context.getString(R.string.status_template, touser_status.substring(index_comma3 + 1), genderTxt, status);

        } catch (Exception e) {
            return touser_status;
        }
    }

    /**
     * Returns the free-text part after the third comma, so "1,18,80,hello" gives "hello". An empty
     * string or a single space gives the free-to-chat text, and fewer than three commas gives the
     * input unchanged.
     */
    public static String generateStatusShownCompact(final Context context, final String str) {
        try {
            if (str == null || str.length() == 0 || str.equals(" ")) {
                return context.getString(R.string.status_free_to_chat);
            }
            int pos = str.indexOf(',');
            if (pos == -1) {
                return str;
            }
            pos = str.indexOf(',', pos + 1);
            if (pos == -1) {
                return str;
            }
            pos = str.indexOf(',', pos + 1);
            if (pos == -1) {
                return str;
            }
            return str.substring(pos + 1);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Get the short version of the status shown!
     */
    public static String generateStatusShownCompact(final String str) {
        try {
            if (str == null || str.length() == 0 || str.equals(" ")) {
                return "";
            }

            int pos = str.indexOf(',');
            if (pos == -1) {
                return str;
            }
            pos = str.indexOf(',', pos + 1);
            if (pos == -1) {
                return str;
            }
            pos = str.indexOf(',', pos + 1);
            if (pos == -1) {
                return str;
            }
            return str.substring(pos + 1);
        } catch (final Exception e) {
            return str;
        }
    }


    private static int getGenderStrTextId(final int g) {
        // Any gender value other than male or female maps to the "either" text.
        if (g == Buddy.GENDER_MALE) {
            return R.string.gender_male_text;
        } else if (g == Buddy.GENDER_FEMALE) {
            return R.string.gender_female_text;
        } else {
            return R.string.gender_either_text;
        }
    }

    public static String getIconHttpLink(String bkt) {
        try {
            // When "hi-icon" is found, pos + 8 skips it and one separator character, so
            // "hi-icon_avatar643" becomes the CDN prefix + "avatar643". This matches
            // generateDefaultIconHttpLink for the same uid.
            int pos = bkt.indexOf("hi-icon");
            if (pos == -1) {
                // For an "a-u" prefix, four characters are dropped: "a-u_abc" gives the CDN prefix
                // + "abc". A null key throws, is caught, and null is returned.
                if (bkt.startsWith("a-u")) {
                    return Config.ADDRESS_CDN_ICON + bkt.substring(4);
                } else {
                    return bkt;
                }
            }
            return Config.ADDRESS_CDN_ICON + bkt.substring(pos + 7 + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return bkt;
        }
    }

    public static String generateDefaultIconLink(final String strUid, int size) {
        try {
            // The last decimal digit of the uid picks one of ten default avatars: uid "123" with
            // size 64 gives "hi-icon_avatar643". A negative uid such as "-123" gives "...64-3",
            // and null or non-numeric text gives the digit 0.
            return "hi-icon_avatar" + size + (Long.valueOf(strUid) % 10);
        } catch (NumberFormatException e) {
            return "hi-icon_avatar" + size + "0";
        }
    }

    public static String generateDefaultIconHttpLink(final String strUid, int size) {
        try {
            long uid = Long.valueOf(strUid) % 10;
            return Config.ADDRESS_CDN_ICON + "avatar" + size + uid;
        } catch (NumberFormatException e) {
            return Config.ADDRESS_CDN_ICON + "avatar" + size + "0";
        }
    }

    /**
     * Splits at the first underscore only: "bkt_key_x" gives ["bkt", "key_x"]. With no underscore
     * it returns null, and a null argument throws.
     */
    public static String[] parseBucketName(final String bktPhto) {
        int pos = bktPhto.indexOf("_");
        if (pos != -1) {
            return new String[] { bktPhto.substring(0, pos), bktPhto.substring(pos + 1) };
        }
        Log.e("", "ERRROR in parseBucketName");
        return null;
    }

    public static String getThumbPhotoKey(final String key) {
        return "t" + key;
    }



}
