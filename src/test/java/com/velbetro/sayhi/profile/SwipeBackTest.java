/*
 * Checks that both profile screens close on a horizontal drag from their start edge and on the
 * back key, and which pending transition the back key sets. drag and back feed input events
 * straight to the activity. The second test runs with the ar qualifier, a right-to-left locale.
 * There a drag from the left edge does nothing, the right edge closes the screen, and the back
 * transitions are mirrored.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.easyroid.theme.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Job 9: swipe back and the back animations on both profile screens. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest extends ProfileTestBase {

    /** A finger dragged 250 px across the screen from x, then lifted; then 1 s of frames. */
    static void drag(Activity a, float x, float dir) {
        final long t = SystemClock.uptimeMillis();
        // Touches down at x and y=200; every event shares the same down time.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms and 25 px apart, in direction dir: x+25 at 20 ms up to x+250 at 200
            // ms.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dir * i * 25, 200, 0));
        }
        // The lift comes at 220 ms, 250 px from the start.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dir * 250, 200, 0));
        // Runs one second of main-looper time, so the finish animation and its tasks complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of the back key must have made the activity start finishing.
        assertTrue(a.isFinishing());
    }

    @Test
    public void leftEdgeDragFinishesAndBackSlidesRight() throws Exception {
        final Activity person = open(row("2000102", "US"));
        // Starts 2 px from the left edge and drags rightwards.
        drag(person, 2, 1);
        assertTrue(person.isFinishing());

        final Activity group = openLink(ProfileGroupInstantActivity.class, "https://app-one.example/g/5002");
        back(group);
        // In left-to-right layout, back sets slide_in_left and slide_out_right as the pending
        // transition.
        assertEquals(R.anim.slide_in_left, shadowOf(group).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(group).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftTracksTheRightEdge() throws Exception {
        final Activity group = openLink(ProfileGroupInstantActivity.class, "https://app-one.example/g/5002");
        // In right-to-left layout a drag from the left edge leaves the screen open.
        drag(group, 2, 1);
        assertFalse(group.isFinishing());
        // Starts 2 px inside the right edge and drags 250 px leftwards.
        drag(group, group.getWindow().getDecorView().getWidth() - 2, -1);
        assertTrue(group.isFinishing());

        final Activity person = open(row("2000102", "US"));
        back(person);
        // The back transitions are mirrored: slide_in_right and slide_out_left.
        assertEquals(R.anim.slide_in_right, shadowOf(person).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_left, shadowOf(person).getPendingTransitionExitAnimationResourceId());
    }
}
