package me.imid.swipebacklayout.lib.app;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Stand-in for the swipe-back library's activity interface (me.imid.swipebacklayout.lib, not
 * served by any reachable registry), written from its callers in this app.
 */
public interface SwipeBackActivityBase {

    /** The layout wrapped around the activity's content, or null when swipe-back is off. */
    SwipeBackLayout getSwipeBackLayout();

    /** Turns the swipe gesture on or off. */
    void setSwipeBackEnable(boolean enable);

    /** Slides the content out and finishes the activity. */
    void scrollToFinishActivity();
}
