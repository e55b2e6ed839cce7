/*
 * Walks MainActivity through its start as a user would and prints what it shows. First it
 * dismisses the install dialog if one is showing, then polls the looper until the people list has
 * rows and refreshing has stopped. It prints the title, the tabs and each row from the row's
 * ViewHolder tag, then renders the window to a PNG. Next it selects tab 1 and repeats the poll,
 * print and screenshot steps for the groups list. Each wait is capped at 15 s, after which
 * printing goes on with whatever is bound, and the server is stopped in finally.
 */
package com.easyroid.theme.base;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.renlevik.instant.Instant;
import com.renlevik.instant.InstantFindGroupFragment;
import com.renlevik.stub.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): opens the app as a user does, on the server stand-in (its data from
 * -Ddata=path, else the bundled server-data.json), which is also the HTTP proxy of the location
 * lookups, prints what the main screen shows and writes a PNG of the window to target/start.png;
 * then taps GROUP, prints the groups it shows and writes target/start-groups.png. Not a test:
 * surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        final String data = System.getProperty("data");
        // An empty -Ddata counts as unset, so start(null) uses the bundled data.
        final ServerStandIn server = ServerStandIn.start(data == null || data.isEmpty() ? null : data);
        try {
            // The same setup as ServerTestBase.pointAppAtServer, done by hand since this class
            // does not extend it; the IP location cache is not cleared here.
            Instant.URL_INSTANT = server.url();
            server.asHttpProxy();
            FindMoreTimeInstantReq.clear();
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            // The main app is not installed here: the install dialog comes up, the user answers No.
            final Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog can be null or no longer showing, and then nothing is answered.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(R.id.message)).getText());
                dialog.findViewById(R.id.bt_cancel).performClick();
                System.out.println("  (answered No)");
            }

            final ViewPager2 pager = activity.findViewById(R.id.viewpager);
            final long end = System.currentTimeMillis() + 15000;
            RecyclerView list = null;
            // Loaded: the first page's rows are in and the pull-to-refresh spinner has stopped.
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                // The list is looked up again on each pass, since it is null until the fragment's
                // view exists.
                list = pager.findViewById(android.R.id.list);
                if (list != null && list.getChildCount() > 0
                        && !((SwipeRefreshLayout) pager.findViewById(R.id.progressbar)).isRefreshing()) break;
                Thread.sleep(50);
            }
            ShadowLooper.idleMainLooper();

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            final TabLayout tabs = activity.findViewById(R.id.tab_layout);
            final StringBuilder tabNames = new StringBuilder("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Brackets mark the selected tab.
                tabNames.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                        .append(i == tabs.getSelectedTabPosition() ? "]" : "");
            }
            System.out.println(tabNames);
            System.out.println("Rows (name | status | distance · last seen):");
            // Only rows attached at this moment are printed, which means the visible part of the
            // list.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                final View row = list.getChildAt(i);
                // Person rows carry their ViewHolder as the tag; a bare TextView row is printed in
                // brackets.
                if (row.getTag() instanceof ViewHolder) {
                    final ViewHolder vh = (ViewHolder) row.getTag();
                    final String vip = shown(vh.vip);
                    System.out.println("  " + shown(vh.name) + (vip.isEmpty() ? "" : " (" + vip + ")")
                            + " | " + shown(vh.status) + " | " + shown(vh.last_seen));
                } else if (row instanceof TextView) {
                    System.out.println("  [" + ((TextView) row).getText() + "]");
                }
            }

            screenshot(activity, "target/start.png");

            // The user taps GROUP: the first page of groups nearby comes in.
            tabs.getTabAt(1).select();
            RecyclerView groups = null;
            final long groupsEnd = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < groupsEnd) {
                ShadowLooper.idleMainLooper();
                // The lookup is by fragment type, since the groups page's view exists only after
                // the pager creates it.
                groups = list(activity, InstantFindGroupFragment.class);
                if (groups != null && groups.getChildCount() > 0) break;
                Thread.sleep(50);
            }
            ShadowLooper.idleMainLooper();
            System.out.println("Groups (section · distance, then name | members):");
            for (int i = 0; groups != null && i < groups.getChildCount(); i++) {
                final ViewGroup row = (ViewGroup) groups.getChildAt(i);
                // Group rows are read by child index: 0 is a section header, 1 its distance, and 2
                // the item whose children 1 and 2 are the name and the members. An empty header
                // means the row continues the previous section.
                final String header = shown((TextView) row.getChildAt(0));
                if (!header.isEmpty()) {
                    System.out.println("  [" + header + " · " + shown((TextView) row.getChildAt(1)) + "]");
                }
                final ViewGroup item = (ViewGroup) row.getChildAt(2);
                System.out.println("    " + shown((TextView) item.getChildAt(1)) + " | " + shown((TextView) item.getChildAt(2)));
            }
            screenshot(activity, "target/start-groups.png");
        } finally {
            server.stop();
        }
    }

    private static RecyclerView list(MainActivity activity, Class<? extends Fragment> type) {
        // Returns the list of the first fragment of that type that has a view, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView().findViewById(android.R.id.list);
        }
        return null;
    }

    /** Draws the window into a PNG file and prints its path. */
    private static void screenshot(MainActivity activity, String path) throws Exception {
        final View decor = activity.getWindow().getDecorView();
        final int w = activity.getResources().getDisplayMetrics().widthPixels;
        final int h = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor is measured and laid out at display size by hand before drawing, so the bitmap
        // holds the full window at the w360dp-h640dp-xhdpi size set on the class.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what lets this canvas hold real pixels.
        decor.draw(new Canvas(bitmap));
        final File png = new File(path);
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /** The text of a view as shown: nothing when it is hidden. */
    private static String shown(TextView v) {
        // Null or hidden views give an empty string, so absent fields print as blanks.
        return v == null || v.getVisibility() != View.VISIBLE ? "" : v.getText().toString();
    }
}
