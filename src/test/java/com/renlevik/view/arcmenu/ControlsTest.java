/*
 * Drives a set of custom controls and helper calls one by one under Robolectric. It covers the arc
 * menus with their open, close and click paths, a list dialog, a divider, two drawables, the pager
 * dots and the pull-to-refresh layout. It also covers a two-tab pager on the main activity, byte
 * downloads from a one-shot local socket server, and the Glide request wrapper. Most tests build
 * views on the activity `a`, and the arc-menu tests pump the main looper through runUntil. The
 * download test relies on `body` and serve() and writes only under the per-test temporary folder.
 */
package com.renlevik.view.arcmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.*;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.easyroid.theme.base.*;
import com.google.android.material.tabs.TabLayout;
import com.melrabex.chatroulette.request.GetBinaryReqInstant;
import com.renlevik.adapter.InstantPagerAdapter;
import com.renlevik.instant.*;
import com.velbetro.sayhi.*;
import com.velbetro.sayhi.R;

import common.customview.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Job 11: the controls and calls the screens don't use yet. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends ServerTestBase {

    /**
     * A fresh folder per test, removed afterwards, so the download test can list exactly what it
     * left there.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * JUnit makes a new instance per test, so each test gets its own created and resumed activity.
     */
    private final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Set by the check listener to the clicked item's id; items get ids 100 + i, so 102 is the
     * second item.
     */
    private int clicked;

    /** One task at a time: the hint arrows of an open menu animate forever. */
    private static void runUntil(BooleanSupplier done) {
        // Runs queued main-thread tasks one at a time, checking `done` between them; the cap of
        // 3000 makes a condition that is never met fail the assert instead of hanging.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the menu with `items` labelled entries, fills the activity with it, and waits for a
     * layout pass so positions are real; it returns the inner arc layout.
     */
    private ArcLayout show(ArcMenuFlat m, int items) {
        m.setMenuIcon(a, R.drawable.bt_send);
        m.setOnCheckListener(v -> clicked = v.getId());
        for (int i = 1; i <= items; i++) m.addItem(R.drawable.bt_voice, 100 + i, "item" + i);
        m.commit();
        final FrameLayout root = new FrameLayout(a);
        root.addView(m, new FrameLayout.LayoutParams(-1, -1));
        a.setContentView(root);
        runUntil(() -> m.getWidth() > 0);
        return m.mArcLayout;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0; x and y are in v's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Toggles the menu with the hint; returns where the item's animation leaves its corner. */
    private static float[] toggle(ArcMenuFlat m, View item) {
        m.mHintView.performClick();
        // Waits first for the animation to be attached, then for the layout to leave its animating
        // state.
        runUntil(() -> item.getAnimation() != null);
        final Animation anim = item.getAnimation();
        runUntil(() -> !m.mArcLayout.mInAnimation);
        final Transformation t = new Transformation();
        // Sampling far past the end gives the final transform; halving Long.MAX_VALUE keeps the
        // time arithmetic clear of overflow.
        anim.getTransformation(Long.MAX_VALUE / 2, t);
        final float[] p = {0, 0};
        // Mapping the origin through the matrix yields the net translation as {dx, dy}.
        t.getMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void arcMenuExpandsOnTheArcAndCollapses() {
        final ArcMenuFlat m = new ArcMenuFlat(a);
        final ArcLayout arc = show(m, 3);
        final View item = arc.mMenuItems.get(2);
        // (cx, cy) is the centre of an item-sized square in the bottom-left corner of the arc
        // layout.
        final int x0 = item.getLeft(), y0 = item.getTop(), cx = arc.mChildSize / 2, cy = arc.getHeight() - cx;
        float[] moved = toggle(m, item);
        assertTrue(arc.isExpanded());
        // An item's centre is (left + cx, top + cx), so this is its distance from (cx, cy), which
        // must equal mRadius within 2 px.
        for (View v : arc.mMenuItems) assertEquals(arc.mRadius, Math.hypot(v.getLeft(), v.getTop() + cx - cy), 2);
        assertEquals(View.VISIBLE, arc.mTextItems.get(2).getVisibility());
        // The open animation must end where layout places the item, within 1 px.
        assertArrayEquals(new float[]{item.getLeft() - x0, item.getTop() - y0}, moved, 1);
        final int x1 = item.getLeft(), y1 = item.getTop();
        moved = toggle(m, item);
        assertFalse(arc.isExpanded());
        // Closing moves back along the same vector.
        assertArrayEquals(new float[]{x0 - x1, y0 - y1}, moved, 1);
        assertEquals(x0 + " " + View.INVISIBLE, item.getLeft() + " " + item.getVisibility());
        toggle(m, item);
        // A touch down away from the items closes the open menu.
        touch(m, MotionEvent.ACTION_DOWN, 1, 1);
        runUntil(() -> !arc.isExpanded() && !arc.mInAnimation);
        // The one-argument form swaps the icon without a context; the shadow shows which resource
        // made the drawable.
        m.setMenuIcon(R.drawable.bt_voice);
        assertEquals(R.drawable.bt_voice, shadowOf(((ImageView) m.mHintView).getDrawable()).getCreatedFromResId());
        // a lone item on a reverse arc flies to where it is laid out too
        final ReverseArcMenuFlat one = new ReverseArcMenuFlat(a);
        final View only = show(one, 1).mMenuItems.get(0);
        final int ox = only.getLeft(), oy = only.getTop();
        moved = toggle(one, only);
        assertArrayEquals(new float[]{only.getLeft() - ox, only.getTop() - oy}, moved, 1);
    }

    @Test
    public void everyArcMenuClicksItsItems() {
        // All four variants: plain and touchable, normal and reverse.
        for (ArcMenuFlat m : new ArcMenuFlat[]{new ArcMenuFlat(a), new ArcMenuFlatTouchable(a),
                new ReverseArcMenuFlat(a), new ReverseArcMenuFlatTouchable(a)}) {
            final ArcLayout arc = show(m, 3);
            final boolean reverse = arc instanceof ReverseArcLayout;
            // The hint's right edge lies one item width from the left, or at the menu's right edge
            // for the reverse forms.
            assertEquals(reverse ? m.getWidth() : arc.mChildSize, m.mHintView.getRight(), 1);
            // Touchable forms open on a press of the hint, the others on a click.
            if (m.mTouchable) touch(m.mHintView, MotionEvent.ACTION_DOWN, 1, 1);
            else m.mHintView.performClick();
            runUntil(() -> arc.isExpanded() && !arc.mInAnimation);
            // up and to the right of the hint, or to the left for the reverse forms
            final View first = arc.mMenuItems.get(0), last = arc.mMenuItems.get(2), item = arc.mMenuItems.get(1);
            // XOR with `reverse` flips both checks, so one line covers each form: normally the
            // first item sits above the last, and the last lies right of the hint's left edge.
            assertTrue(first.getTop() < last.getTop() != reverse);
            assertTrue(last.getLeft() > m.mHintView.getLeft() - arc.getLeft() != reverse);
            clicked = 0;
            if (m.mTouchable) {
                // the hint pressed, dragged onto an item and let go
                final int[] at = new int[2];
                item.getLocationInWindow(at);
                // The drag ends 10 px past the middle item's window position; the hint must hide
                // while dragged, and the release must pick that item.
                touch(m.mHintView, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 10);
                assertEquals(View.INVISIBLE, m.mHintView.getVisibility());
                touch(m.mHintView, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
            } else {
                touch(item, MotionEvent.ACTION_DOWN, 1, 1);
                touch(item, MotionEvent.ACTION_UP, 1, 1);
            }
            // Each form must report 102, the middle item's id; the message names the failing
            // class.
            assertEquals(m.getClass().getSimpleName(), 102, clicked);
            runUntil(() -> !arc.isExpanded());
            // After closing, the first item is hidden or gone.
            assertNotEquals(View.VISIBLE, first.getVisibility());
        }
    }

    @Test
    public void listDialogDividerAndDrawables() throws Exception {
        final CustomAlertBuilderNew list = new CustomAlertBuilderNew(a, 0, true);
        list.setItems(new String[]{"one", "two"}, null);
        // With false, the list dialog shows and ignores touches outside it.
        final AlertDialog d = list.showList(false);
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        // the gap below a row is the divider's drawn height
        final MyDividerItemDecoration line = new MyDividerItemDecoration(a, MyDividerItemDecoration.VERTICAL_LIST);
        // The explicit height of 4, not the drawable's own size, sets the offset.
        line.setDividerDrawable(new ColorDrawable(0xff000000), 4);
        final Rect gap = new Rect();
        line.getItemOffsets(gap, 0, new RecyclerView(a));
        assertEquals(4, gap.bottom);
        // disabled fades, enabled again does not
        final MyBackgroundDrawable bg = new MyBackgroundDrawable(new GradientDrawable());
        // The first state set has no state_enabled; the second must restore full alpha.
        bg.setState(new int[]{android.R.attr.state_focused});
        bg.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(255, bg.getAlpha());
        // a finished fade redrawn in its pause reverses once
        final LoopTransitionDrawable loop = new LoopTransitionDrawable(a, new ColorDrawable(0), new ColorDrawable(-1));
        final int[] invalidated = {0};
        loop.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                invalidated[0]++;
            }
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        loop.startTransition();
        loop.draw(new Canvas());
        // 300 ms of looper time lets the fade finish, so the three draws land in its pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < 3; i++) loop.draw(new Canvas());
        // Counting starts after those draws. waitFor and the 300 ms sleep pass real time, and
        // idleMainLooper then runs what was posted meanwhile, so a count of 1 means one reversal
        // rather than one per draw.
        invalidated[0] = 0;
        waitFor(() -> invalidated[0] > 0);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, invalidated[0]);
    }

    /**
     * Sets the page and swipe offset, draws once on a fresh canvas, and returns its shadow, which
     * records each circle and path drawn.
     */
    private static ShadowCanvas draw(PagerIndicatorWaterView v, int page, float offset) {
        v.setPagerCompat(page, offset);
        final Canvas c = new Canvas();
        v.draw(c);
        return shadowOf(c);
    }

    @Test
    public void pagerDots() {
        final PagerIndicatorWaterView v = new PagerIndicatorWaterView(a);
        v.setPagerCount(3);
        // A count of 0 after 3 leaves three dots in place, as the size and the three circles below
        // show.
        v.setPagerCount(0);
        v.measure(0, 0);
        assertEquals("48x12", v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
        v.layout(0, 0, 48, 12);
        ShadowCanvas c = draw(v, 1, 0);
        // At page 1 with no offset, the middle dot, centred at 24 of the 48 px, has radius 4 and
        // the others radius 3.
        assertEquals("3 24.0 4.0 3.0", c.getCirclePaintHistoryCount() + " " + c.getDrawnCircle(1).centerX + " "
                + c.getDrawnCircle(1).radius + " " + c.getDrawnCircle(2).radius);
        // mid-swipe, dots 0 and 1 melt into one blob drawn as two paths
        c = draw(v, 0, 0.5f);
        // Half a swipe from page 0 draws a single circle, at x 40, plus two paths.
        assertEquals("1 40.0 2", c.getCirclePaintHistoryCount() + " " + c.getDrawnCircle(0).centerX + " " + c.getPathPaintHistoryCount());
        // Page 7, past the last dot, still draws the third circle at radius 4.
        assertEquals(4, draw(v, 7, 0.3f).getDrawnCircle(2).radius, 0);
        // right to left, page 0 is the rightmost dot
        a.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        v.measure(0, 0);
        assertEquals(4, draw(v, 0, 0).getDrawnCircle(2).radius, 0);
    }

    @Test
    public void pullToRefreshOnlyAtTheTop() {
        final MySwipeRefreshLayout srl = new MySwipeRefreshLayout(a);
        final ScrollView list = new ScrollView(a);
        final View tall = new View(a);
        // A 5000 px child gives the scroll view room to scroll; idling lays everything out.
        tall.setMinimumHeight(5000);
        list.addView(tall);
        srl.addView(list);
        a.setContentView(srl);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(srl.canChildScrollUp());
        assertTrue(pull(srl));
        // Cleared so the second pull starts from not refreshing.
        srl.setRefreshing(false);
        list.scrollTo(0, 3000);
        assertTrue(srl.canChildScrollUp());
        assertFalse(pull(srl));
    }

    private static boolean pull(MySwipeRefreshLayout v) {
        // Down at y 10, moves in 30 px steps to 600, then up; two seconds of looper time let the
        // refresh animation settle.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return v.isRefreshing();
    }

    private static RecyclerView list(InstantPagerAdapter adapter) {
        // The RecyclerView inside the pager's current fragment.
        return adapter.getCurrentFragment().getView().findViewById(android.R.id.list);
    }

    @Test
    public void twoTabsOnAViewPager() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the main activity's start-up to set a location before the tabs are built.
        waitFor(() -> TrackingInstant.mMyLocation != null);
        final LinearLayout root = new LinearLayout(main);
        root.setOrientation(LinearLayout.VERTICAL);
        final TabLayout tabs = new TabLayout(main);
        final ViewPager pager = new ViewPager(main);
        pager.setId(View.generateViewId());
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(-1, -1));
        main.setContentView(root);
        final InstantPagerAdapter adapter = new InstantPagerAdapter(main);
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        waitFor(() -> adapter.getCurrentFragment() instanceof InstantFindFragment);
        // Two tabs titled FIND and GROUP, with tab 0 selected.
        assertEquals("2 FIND GROUP 0", tabs.getTabCount() + " " + tabs.getTabAt(0).getText() + " "
                + tabs.getTabAt(1).getText() + " " + adapter.getSelectedTab());
        // a pull fills the people tab; a finished search stops the spinner, a failed one leaves it
        ((InstantFindFragment) adapter.getCurrentFragment()).onRefresh();
        waitFor(() -> list(adapter).getAdapter().getItemCount() > 1);
        final SwipeRefreshLayout spinner = main.findViewById(R.id.progressbar);
        spinner.setRefreshing(true);
        adapter.getFindMoreCallback().updateList(195, null);
        waitFor(spinner::isRefreshing);
        adapter.getFindMoreCallback().updateList(0, null);
        waitFor(() -> !spinner.isRefreshing());
        // Choosing the second tab swaps in the group fragment, whose list must then fill too.
        tabs.getTabAt(1).select();
        waitFor(() -> adapter.getSelectedTab() == 1 && adapter.getCurrentFragment() instanceof InstantFindGroupFragment);
        waitFor(() -> list(adapter).getAdapter().getItemCount() > 1);
    }

    private final byte[] body = new byte[20000];

    {
        // A fixed, varied pattern, i * 31 kept to its low 8 bits, so a truncated copy fails the
        // array compare.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
    }

    /** A one-request server on this machine: the status and `sent` bytes, or cut short of a 20000 chunk. */
    private String serve(int status, int sent, boolean cut) throws Exception {
        // Port 0 picks a free port; a backlog of 1 suffices for the single request.
        final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = ss; Socket c = s.accept()) {
                final BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                while (!in.readLine().isEmpty()) ;
                // With cut, the headers announce chunked data and a 4e20 hex (20000 byte) chunk,
                // but only `sent` bytes follow before the socket closes; otherwise Content-Length
                // matches what is sent.
                c.getOutputStream().write(("HTTP/1.1 " + status + " X\r\nConnection: close\r\n" + (cut
                        ? "Transfer-Encoding: chunked\r\n\r\n4e20\r\n" : "Content-Length: " + sent + "\r\n\r\n")).getBytes());
                c.getOutputStream().write(Arrays.copyOf(body, sent));
            } catch (Exception ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + ss.getLocalPort() + "/f";
    }

    @Test
    public void bytesOfAUrlAndAFileThroughItsTmpName() throws Exception {
        assertArrayEquals(body, GetBinaryReqInstant.getWebResponseForBitmapByURL(serve(200, 20000, false)));
        // An empty 200 body gives null rather than an empty array.
        assertNull(GetBinaryReqInstant.getWebResponseForBitmapByURL(serve(200, 0, false)));
        final File d = dir.getRoot();
        // Saving must return true and leave a.jpg holding the exact bytes.
        assertTrue(GetBinaryReqInstant.saveBytesResultHttp(d.getPath(), "a.jpg", serve(200, 20000, false)));
        assertArrayEquals(body, java.nio.file.Files.readAllBytes(new File(d, "a.jpg").toPath()));
        // a body cut short, a 404 or no server: an error, and neither the file nor its .tmp
        for (int i = 0; i < 2; i++) {
            // Port 1 on loopback has no server started by this test.
            for (String bad : new String[]{serve(200, 9000, true), serve(404, 0, false), "http://127.0.0.1:1/x"}) {
                try {
                    if (i == 0) GetBinaryReqInstant.getWebResponseForBitmapByURL(bad);
                    else GetBinaryReqInstant.saveBytesResultHttp(d.getPath(), "b.jpg", bad);
                    fail(bad);
                } catch (Exception expected) {
                }
            }
        }
        // Only a.jpg remains, so the failed saves left neither b.jpg nor a .tmp file.
        assertArrayEquals(new String[]{"a.jpg"}, d.list());
    }

    @Test
    public void glideRequestsLoadAnImage() throws Exception {
        // This lifecycle starts each listener as it registers, so requests run at once; the tree
        // node reports no descendants.
        final GlideRequests requests = new GlideRequests(Glide.get(a), new Lifecycle() {
            public void addListener(LifecycleListener l) {
                l.onStart();
            }
            public void removeListener(LifecycleListener l) {
            }
        }, Collections::emptySet, a);
        // default options, set and then added to, reach every request
        requests.setDefaultRequestOptions(new RequestOptions().override(8)).applyDefaultRequestOptions(new GlideOptions().circleCrop());
        // Both the override of 8 and the added circle crop reach each request type.
        assertEquals(8, requests.asGif().getOverrideWidth());
        assertTrue(requests.asDrawable().isTransformationSet());
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20 x 10 PNG encoded in memory serves as the image to load.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final Bitmap[] got = {null};
        // Plain defaults again, so the decode below is neither resized to 8 nor cropped.
        requests.setDefaultRequestOptions(new RequestOptions());
        final GlideRequest<Bitmap> request = requests.asBitmap().load(png.toByteArray()).fitCenter();
        request.into(new CustomTarget<Bitmap>() {
            public void onResourceReady(Bitmap b, Transition<? super Bitmap> t) {
                got[0] = b;
            }
            public void onLoadCleared(Drawable d) {
            }
        });
        waitFor(() -> got[0] != null);
        // A width of 20 shows the image came through at its own size.
        assertEquals(20, got[0].getWidth());
    }
}
