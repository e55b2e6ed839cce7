/*
 * Checks two start-up steps under Robolectric: the Application's onCreate, which fills the static
 * Config paths and CDN addresses and creates the app folders, and ThemeData.init, which copies
 * colours from the asset config into statics of the tab, strip and arc-menu classes. The first
 * test reruns onCreate after damaging the folders. The second reads the same asset directly, so
 * its expectations follow the file. It then shows that an unknown package keeps the statics and an
 * empty name resets them.
 */
package com.easyroid.theme.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melrabex.chatroulette.plugin.ThemeData;
import com.renlevik.view.arcmenu.ArcMenuFlat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import common.customview.SlidingTabLayout;
import common.customview.SlidingTabStrip;

/** The rules the start rests on: the Application's setup and the theme read from the asset config. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationPrefixesCdnOnceAndMakesFoldersOverPlainFiles() throws Exception {
        final File root = new File(app.getExternalFilesDir(null), "SayHi");
        // Let this process's own onCreate finish first: it runs on the pool.
        waitFor(() -> (root.getAbsolutePath() + "/").equals(com.velbetro.sayhi.Config.FILE_DIR));
        com.velbetro.sayhi.Config.ADDRESS_CDN_ICON = "cdn.test/icon/";
        com.velbetro.sayhi.Config.ADDRESS_CDN_SHOW_THUMB = "cdn.test/thumb/";
        final File cache = new File(root, "cache");
        final File show = new File(root, "show");
        // Turns cache into a plain file and removes show, so onCreate must replace one and
        // recreate the other; delete() on a folder only succeeds when it is empty, so both must be
        // empty here.
        assertTrue(cache.delete() && cache.createNewFile() && show.delete());

        app.onCreate();
        // show turning into a folder marks that the rerun has finished before the other checks
        // run.
        waitFor(show::isDirectory);
        assertEquals("https://cdn.test/icon/", com.velbetro.sayhi.Config.ADDRESS_CDN_ICON);
        assertEquals("https://cdn.test/thumb/", com.velbetro.sayhi.Config.ADDRESS_CDN_SHOW_THUMB);
        assertEquals(root.getAbsolutePath() + "/cache/", com.velbetro.sayhi.Config.PATH_CACHE);
        assertTrue(cache.isDirectory());
    }

    @Test
    public void themeDataReadsConfigAndFallsBackToDefaults() throws Exception {
        final JSONObject c;
        try (InputStream in = app.getAssets().open("config")) {
            c = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        final ThemeData theme = ThemeData.init(app, app.getPackageName());
        assertNotNull(theme);
        assertEquals(c.getInt("mac"), theme.mainActionbarColor);
        assertEquals(c.getInt("mbc"), theme.mainBackgroundColor);
        assertEquals(c.getInt("icd"), theme.mIconCornerDpi);
        // Worked example: for an lsc of 0xff336699 the selection colour is 0x5f336699 and the
        // arc-menu focus colour is 0x336699, while the tab layout keeps 0xff336699 unchanged.
        assertEquals(0x5fffffff & c.getInt("lsc"), theme.mSelectionColor);
        assertEquals(c.getInt("lsc"), SlidingTabLayout.SELECTION_COLOR);
        assertEquals(c.getInt("lsc") & 0xffffff, ArcMenuFlat.DEFAULT_FOCUS_COLOR);
        assertEquals(0x2fffffff & c.getInt("mmhc"), ArcMenuFlat.DEFAULT_HIGHLIGHT_COLOR);
        assertEquals(c.getInt("mpttc"), SlidingTabLayout.TEXT_COLOR);
        assertEquals(c.getInt("mptsc"), SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR);
        assertEquals(c.getInt("mptdc"), SlidingTabStrip.DEFAULT_DIVIDER_COLOR);

        // A package that isn't there gives no theme and keeps what was set.
        assertNull(ThemeData.init(app, "no.such.theme"));
        assertEquals(c.getInt("lsc"), SlidingTabLayout.SELECTION_COLOR);
        // No package name restores the defaults.
        assertNull(ThemeData.init(app, ""));
        assertEquals(0x5fffffff, SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR);
        assertEquals(0, SlidingTabLayout.SELECTION_COLOR);
        assertEquals(0x33B5E5, ArcMenuFlat.DEFAULT_FOCUS_COLOR);
    }
}
