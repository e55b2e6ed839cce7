/*
 * Launches MainActivity under Robolectric and checks what the main screen sets up and how its
 * startup dialog acts in each case. With the main app absent, the dialog offers the store page and
 * the window is dimmed. With it installed, the dialog offers to apply the theme. The chrl.dt extra
 * marks a launch made by the main app. installMainApp fakes that app and its receivers in the
 * shadow package manager, launch builds the activity, and dialog and message read the latest
 * dialog.
 */
package com.easyroid.theme.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.MainActivityInstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The launcher as Robolectric starts it: the main screen and the apply-theme and install dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    /**
     * The presence of this package decides which dialog opens. THEMES is the action that its
     * receivers are registered for and that the apply broadcasts carry.
     */
    private static final String MAIN_APP = "com.velbetro.sayhi";
    private static final String THEMES = "chrl.melrabex.themes";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each named receiver gets an intent filter for THEMES, so explicit broadcasts resolve to it.
     * With no names, only the package exists.
     */
    private void installMainApp(String... receivers) {
        final PackageInfo pi = new PackageInfo();
        pi.packageName = MAIN_APP;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = MAIN_APP;
        final ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        for (String r : receivers) {
            final ComponentName cn = new ComponentName(MAIN_APP, r);
            spm.addReceiverIfNotPresent(cn);
            spm.addIntentFilterForReceiver(cn, new IntentFilter(THEMES));
        }
    }

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Robolectric keeps the last dialog shown, so this returns the one that the current launch
     * opened.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog d) {
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Reads the theme settings from the config asset as JSON, so the asserts compare against the
     * values the activity loaded.
     */
    private JSONObject config() throws Exception {
        try (InputStream in = app.getAssets().open("config")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void startShowsThemedMainScreen() throws Exception {
        final MainActivity a = launch(null);
        // Application: folders under the app's files, CDN addresses with their scheme, light mode.
        final File root = new File(app.getExternalFilesDir(null), "SayHi");
        // FILE_DIR may be set after setup returns, so the test polls for it. The trailing slash
        // matches how Config keeps its folders.
        waitFor(() -> (root.getAbsolutePath() + "/").equals(com.velbetro.sayhi.Config.FILE_DIR));
        for (String dir : new String[]{"cache", "rec", "pic", "show"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        // Only the scheme prefix is checked, which startup adds once per process.
        assertTrue(com.velbetro.sayhi.Config.ADDRESS_CDN_ICON.startsWith("https://"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Theme from the asset config: the action bar colour on main_layout, the background colour read.
        final JSONObject config = config();
        assertEquals(config.getInt("mac"),
                ((ColorDrawable) a.findViewById(R.id.main_layout).getBackground()).getColor());
        // The colour under mbc is checked as ThemeHelper reports it.
        assertEquals(config.getInt("mbc"), MainActivityInstant.ThemeHelper.getMainBackgroundColor());

        final Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("Theme Base", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        final TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("FIND", tabs.getTabAt(0).getText().toString());
        assertEquals("GROUP", tabs.getTabAt(1).getText().toString());

        final ViewPager2 pager = a.findViewById(R.id.viewpager);
        waitFor(() -> hasFragment(a, InstantFindFragment.class));
        // Without smooth scrolling the pager switches at once. The group fragment's view appears
        // after the switch, hence the wait.
        pager.setCurrentItem(1, false);
        waitFor(() -> hasFragment(a, InstantFindGroupFragment.class));
    }

    private static boolean hasFragment(MainActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment counts only once its view exists.
            if (type.isInstance(f) && f.getView() != null) return true;
        }
        return false;
    }

    @Test
    public void applyDialogYesBroadcastsToEachReceiverAndFinishes() {
        // Two receivers mean one implicit broadcast plus two explicit ones, which gives the three
        // counted below.
        installMainApp("a.ThemeReceiver", "b.ThemeReceiver");
        final MainActivity a = launch(null);
        final AlertDialog d = dialog();
        assertEquals(app.getString(R.string.change_skin_details), message(d));
        // With the main app installed, the window behind the apply dialog is not dimmed.
        assertFalse((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        d.findViewById(R.id.bt_action).performClick();
        // One implicit broadcast, for receivers registered at run time, then one explicit broadcast
        // per resolved receiver (the app reuses one Intent for those, which Robolectric records by
        // reference, so only the count and the package of the components can be told).
        final List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        assertNull(sent.get(0).getComponent());
        for (Intent i : sent) {
            assertEquals(THEMES, i.getAction());
            // Every broadcast carries this theme's package in chrl.dt.
            assertEquals(app.getPackageName(), i.getStringExtra("chrl.dt"));
        }
        assertEquals(MAIN_APP, sent.get(2).getComponent().getPackageName());
        assertEquals(app.getString(R.string.please_relaunch), ShadowToast.getTextOfLatestToast());
        // The activity's result returns this package in chrl.dt as well.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(app.getPackageName(), shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void installDialogYesOpensStorePageAndFinishes() {
        final MainActivity a = launch(null);
        final WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        // Without the main app, the window is dimmed to 0.55 behind the install dialog.
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.55f, lp.dimAmount, 0.001f);
        final AlertDialog d = dialog();
        assertEquals(app.getString(R.string.sayhi_not_installed), message(d));

        d.findViewById(R.id.bt_action).performClick();
        final Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer value is URL-encoded, with %3D standing for = and %26 for &, and it ends
        // with this theme's package.
        assertEquals("market://details?id=com.velbetro.sayhi&referrer=utm_source%3Dsayhitheme%26utm_campaign%3D"
                + app.getPackageName(), store.getData().toString());
        // The install path sends no broadcast at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }

    /** Launched by the main app (chrl.dt): no broadcast; the hint only when chrl.dt4 names another package. */
    @Test
    public void applyFromMainAppSendsNoBroadcastAndHintsOnlyForOtherPackage() {
        installMainApp("a.ThemeReceiver");
        // The first pass names this package itself and the second another theme. The relaunch hint
        // toast must appear only on the second.
        for (String from : new String[]{app.getPackageName(), "other.theme"}) {
            // The latest toast would otherwise carry over from the previous pass.
            ShadowToast.reset();
            final MainActivity a = launch(new Intent().putExtra("chrl.dt", "").putExtra("chrl.dt4", from));
            dialog().findViewById(R.id.bt_action).performClick();
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
            // The value of from serves as the failure message, naming the pass that failed.
            assertEquals(from, from.equals(app.getPackageName()) ? null : app.getString(R.string.please_relaunch),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(app.getPackageName(), shadowOf(a).getResultIntent().getStringExtra("chrl.dt"));
            assertTrue(a.isFinishing());
        }
    }

    /** No dismisses either dialog; only a launch from the main app closes the screen too. */
    @Test
    public void noDismissesAndFinishesOnlyWhenLaunchedFromMainApp() {
        // With no main app, cancelling the install dialog neither finishes the activity nor opens
        // the store.
        MainActivity a = launch(null);
        AlertDialog d = dialog();
        d.findViewById(R.id.bt_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // No receivers are registered, because this part checks only dismissal and that nothing is
        // broadcast.
        installMainApp();
        for (Intent launch : new Intent[]{null, new Intent().putExtra("chrl.dt", "x")}) {
            a = launch(launch);
            d = dialog();
            d.findViewById(R.id.bt_cancel).performClick();
            assertFalse(d.isShowing());
            // Only the launch that carries chrl.dt finishes on cancel.
            assertEquals(launch != null, a.isFinishing());
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        }
    }

    @Test
    public void instantAppShowsNoDialog() {
        // Set before launch, so the activity sees itself running as an instant app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        final MainActivity a = launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        // With no dialog, the window is not dimmed either.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
