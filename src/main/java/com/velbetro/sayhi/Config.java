package com.velbetro.sayhi;

/**
 * Process-wide addresses and storage folders. The CDN addresses are host and path only, ending
 * in a slash; TrackingInstant.onCreate prefixes each with the scheme once per process. The
 * storage paths stay null until TrackingInstant.onCreate has built them.
 */
public class Config {

    /**
     * Not final: TrackingInstant.onCreate rewrites each in place once per process, so anything
     * read before that has no scheme.
     */
    public static String ADDRESS_CDN_ICON = "cdn.nearchat.example/icon/";
    public static String ADDRESS_CDN_PHOTO_SMALL = "cdn.nearchat.example/photo/s/";
    public static String ADDRESS_CDN_PHOTO_LARGE = "cdn.nearchat.example/photo/l/";
    public static String ADDRESS_CDN_GIFT_SMALL = "cdn.nearchat.example/gift/s/";
    public static String ADDRESS_CDN_GIFT_LARGE = "cdn.nearchat.example/gift/l/";
    public static String ADDRESS_CDN_PLUGIN = "cdn.nearchat.example/plugin/";
    public static String ADDRESS_CDN_PLUGIN_ROID = "cdn.nearchat.example/plugin/roid/";
    public static String ADDRESS_CDN_GROUP_PHOTO_SMALL = "cdn.nearchat.example/group/s/";
    public static String ADDRESS_CDN_GROUP_PHOTO_LARGE = "cdn.nearchat.example/group/l/";
    public static String ADDRESS_CDN_ANIMATION = "cdn.nearchat.example/anim/";
    public static String ADDRESS_CDN_SHOW_VIDEO = "cdn.nearchat.example/show/video/";
    public static String ADDRESS_CDN_SHOW_THUMB = "cdn.nearchat.example/show/thumb/";

    /**
     * Base of the server requests (the default of Instant.URL_INSTANT), scheme included.
     * IRequestLine switches it to URL_BACKUP when the host of a request starting with it cannot
     * be resolved.
     */
    public static String URL = "https://rc.nearchat.example/";
    /**
     * Final, unlike URL: the fallback itself is never switched.
     */
    public static final String URL_BACKUP = "https://rc2.nearchat.example/";

    // Each ends with a slash; PATH_* are folders under FILE_DIR.
    public static String FILE_DIR;
    public static String PATH_CACHE;
    public static String PATH_RECORDER;
    public static String PATH_PIC;
    public static String PATH_SHOW;

    /**
     * The fever value ("v") is how hot the user is right now; any positive value earns the fever
     * badge, zero or below means none.
     */
    public static boolean isFeverUser(int fever) {
        // Example: fever 1 earns the badge; 0 or -3 does not.
        return fever > 0;
    }
}
