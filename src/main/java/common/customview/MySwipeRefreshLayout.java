/*
 * A SwipeRefreshLayout that decides whether its content can still scroll up, which controls
 * whether a downward pull starts a refresh. On API levels above HONEYCOMB_MR2 it defers to the
 * base class. On older levels it inspects the layout manager of the first RecyclerView child and
 * keeps it in mLayoutManager after the first successful lookup.
 */
package common.customview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context ctx) {
        super(ctx);
    }

    public MySwipeRefreshLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * This is set on the first successful lookup in canChildScrollUp and is not looked up again
     * after that.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Override canChildScrollUp to determine when SwipeRefreshLayout should be enabled
     */
    @Override
    public boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return super.canChildScrollUp();
        } else {
            if (mLayoutManager == null) {
                // look up the layout manager of the first RecyclerView child
                for (int i = 0, cc = getChildCount(); i < cc; i++) {
                    View child = getChildAt(i);
                    if (child instanceof RecyclerView) {
                        mLayoutManager = ((RecyclerView) child).getLayoutManager();
                        break;
                    }
                }
            }
            if (mLayoutManager == null) {
                return super.canChildScrollUp();//not RecyclerView
            }
            // Returning true reports the content as scrollable, so no refresh can start while the
            // layout manager has no attached views.
            if (mLayoutManager.getChildCount() == 0) {
                // Nothing to show for this child yet
                return true;
            } else if (mLayoutManager instanceof LinearLayoutManager) {
                // This returns -1 when no item is completely visible. Since -1 > 0 is false, that
                // case counts as being at the top, just like position 0.
                int firstVisibleItemPosition = ((LinearLayoutManager) mLayoutManager)
                        .findFirstCompletelyVisibleItemPosition();
                return firstVisibleItemPosition > 0;
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                // The array is filled with one entry per span, with room for up to four spans.
                // Only the first span's position is checked.
                int[] firstVisibleItemPositions = new int[4];
                ((StaggeredGridLayoutManager) mLayoutManager)
                        .findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                return firstVisibleItemPositions[0] > 0;
            }
            // Layout managers of other types always report the top, so a pull can start a refresh.
            return false;
        }
    }
}
