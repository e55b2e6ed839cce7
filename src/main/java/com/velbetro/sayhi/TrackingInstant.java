/*
 * Holds process-wide static state for the app: a shared cached thread pool, a bitmap LRU memory
 * cache sized to an eighth of the VM heap, a server-clock offset, the last known location, and
 * photo, gift, image-link and alias maps. onCreate runs once when the process starts. It hands to
 * the pool the job of prefixing the Config CDN addresses with the https scheme, picking a base
 * storage directory, and creating the directory tree under it. That job runs asynchronously, so
 * Config addresses and paths may still be unprefixed or unset for a moment after onCreate returns.
 */
package com.velbetro.sayhi;

import android.graphics.Bitmap;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.GiftReceived;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.instantapps.InstantApps;

import common.utils.Log;
import common.utils.UtilInstant;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingInstant extends MultiDexApplication {

    /**
     * The pool creates threads on demand and reuses idle ones. It is shared by the whole process;
     * the startup setup in onCreate runs on it.
     */
    public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public static final HashSet<String> mFetchingIconSet = new HashSet<>();

    private static final String TAG = "TrackingIns";

    // 这块是图片的缓存
    public static final LruCache<String, Bitmap> mMemoryCache;

    static {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // The budget and each entry are counted in kilobytes. Example: a 256 MB heap gives
        // maxMemory 262144 KB and cacheSize 32768 KB. A 1080-wide ARGB_8888 bitmap has 4320 row
        // bytes; at 1920 rows that is 8,294,400 bytes, and shifting right by 10 gives 8100 KB.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (bitmap.getRowBytes() * bitmap.getHeight()) >> 10;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                //这里不做处理
            }
        };
    }

    /**
     * getServerTS subtracts this value from the local clock. While it is zero, server time equals
     * local time.
     */
    public static long sTSOffset = 0;
    public static long sLastLatestServerTS = 0;

    /**
     * Example: a local clock of 1,000,000 ms with an offset of 2,000 returns 998,000.
     */
    public static long getServerTS() {
        return System.currentTimeMillis() - sTSOffset;
    }


    public static MyLocation mMyLocation = null;

    /**
     * Inserts only when the key is absent and the bitmap is non-null, so an existing entry is
     * never replaced. LruCache.put rejects null values, and this guard keeps null bitmaps away
     * from it.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss. On a hit, LruCache marks the entry as most recently used, which
     * delays its eviction.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public static void removeBitmapFromMemCache(String key) {
        mMemoryCache.remove(key);
    }

    public static final HashMap<String, List<String>> mPhotoList = new HashMap<>();

    // 礼物数目列表和 UI数据
    public static List<GiftReceived> mGiftsReceivedList = null;
    public static final HashMap<String, List<Gift>> mGiftMap = new HashMap<>();

    public static final HashSet<String> IMAGE_LINK_SET = new HashSet<>();

    public static final HashMap<String, String> ALIAS_MAP = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Evaluated on the main thread before the task is queued, then captured by the lambda as
        // an effectively final local.
        final boolean isInstantApps = InstantApps.isInstantApp(this);
        final String sScheme = "https://";
        THREAD_POOL.execute(() -> {
            // prefix the CDN addresses with the scheme
            Config.ADDRESS_CDN_ICON = sScheme + Config.ADDRESS_CDN_ICON;
            // Each assignment prepends the scheme to the current value, so every address must
            // start without one. Application.onCreate runs once per process, so each address is
            // prefixed once.
            Config.ADDRESS_CDN_PHOTO_SMALL = sScheme + Config.ADDRESS_CDN_PHOTO_SMALL;
            Config.ADDRESS_CDN_GIFT_SMALL = sScheme + Config.ADDRESS_CDN_GIFT_SMALL;
            Config.ADDRESS_CDN_GIFT_LARGE = sScheme + Config.ADDRESS_CDN_GIFT_LARGE;
            Config.ADDRESS_CDN_PLUGIN = sScheme + Config.ADDRESS_CDN_PLUGIN;
            Config.ADDRESS_CDN_PHOTO_LARGE = sScheme + Config.ADDRESS_CDN_PHOTO_LARGE;
            Config.ADDRESS_CDN_GROUP_PHOTO_LARGE = sScheme + Config.ADDRESS_CDN_GROUP_PHOTO_LARGE;
            Config.ADDRESS_CDN_GROUP_PHOTO_SMALL = sScheme + Config.ADDRESS_CDN_GROUP_PHOTO_SMALL;
            Config.ADDRESS_CDN_ANIMATION = sScheme + Config.ADDRESS_CDN_ANIMATION;
            Config.ADDRESS_CDN_PLUGIN_ROID = sScheme + Config.ADDRESS_CDN_PLUGIN_ROID;
            Config.ADDRESS_CDN_SHOW_VIDEO = sScheme + Config.ADDRESS_CDN_SHOW_VIDEO;
            Config.ADDRESS_CDN_SHOW_THUMB = sScheme + Config.ADDRESS_CDN_SHOW_THUMB;

            // Instant apps always use internal files storage. Installed apps prefer the app's
            // external files directory.
            final File cacheDir;
            if (isInstantApps) {
                // need for instant apps!
                cacheDir = getFilesDir();
            } else {
                File exDir = getExternalFilesDir(null);
                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // code then falls back to internal storage.
                cacheDir = exDir == null ? getFilesDir() : exDir;
            }

            // FILE_DIR ends with a slash, so the subpaths below are built by plain concatenation,
            // for example FILE_DIR + "cache/".
            Config.FILE_DIR = cacheDir.getAbsolutePath() + "/SayHi/";

            Config.PATH_CACHE = Config.FILE_DIR + "cache/";
            Config.PATH_RECORDER = Config.FILE_DIR + "rec/";
            Config.PATH_PIC = Config.FILE_DIR + "pic/";
            Config.PATH_SHOW = Config.FILE_DIR + "show/";
            // The parent directory is created before its four children.
            UtilInstant._createDirIfNecessary(Config.FILE_DIR);
            UtilInstant._createDirIfNecessary(Config.PATH_CACHE);
            UtilInstant._createDirIfNecessary(Config.PATH_RECORDER);
            UtilInstant._createDirIfNecessary(Config.PATH_PIC);
            UtilInstant._createDirIfNecessary(Config.PATH_SHOW);
        });
    }

    /**
     * Never returns null. A missing location or a missing country both give an empty string.
     */
    public static String getMyCountry() {
        if (mMyLocation == null) return "";
        return mMyLocation.country != null ? mMyLocation.country : "";
    }

    /**
     * Returns null both for an unknown key and when the lookup throws; the error is logged.
     */
    public static List<String> getPhotoLinkList(String key) {
        try {
            if (mPhotoList.containsKey(key)) {
                return mPhotoList.get(key);
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "ERROR in getPhotoLinkList", e);
            return null;
        }
    }

}
