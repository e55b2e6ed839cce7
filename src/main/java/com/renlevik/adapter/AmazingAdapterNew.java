/*
 * Base for a sectioned RecyclerView adapter with a pinned section header and page-by-page loading.
 * Subclasses supply the SectionIndexer lookups and header binding; getPinnedHeaderState combines
 * those lookups to choose whether the header is hidden, shown or pushed up. Paging state is a page
 * counter plus a flag set by notifyMayHaveMorePages and cleared by notifyNoMorePages, each of
 * which also calls the optional listener.
 */
package com.renlevik.adapter;

import android.view.View;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import common.customview.MyViewHolder;

public abstract class AmazingAdapterNew extends RecyclerView.Adapter<MyViewHolder> implements SectionIndexer {
	public interface HasMorePagesListener{
		void mayHaveMorePages();
		void noMorePages();
	}
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;
	
	public static final String TAG = "AmzAdpter";

	protected int page = 1;
	protected boolean automaticNextPageLoading = false;

	protected abstract void bindSectionHeader(View view, int position,
			boolean displaySectionHeader);
	
	public abstract void configurePinnedHeader(View header, int position,
			int alpha);

	@Override
	public abstract Object[] getSections();

	@Override
	public abstract int getPositionForSection(int section);

	@Override
	public abstract int getSectionForPosition(int position);

	HasMorePagesListener hasMorePagesListener;
	
	
	public void setHasMorePagesListener(HasMorePagesListener l) {
		hasMorePagesListener = l;
	}

	/**
	 * If position 9 lies in section 1 and section 2 starts at 10, position 9 is the last row of
	 * its section and returns PINNED_HEADER_PUSHED_UP. A -1 from getPositionForSection means no
	 * next section, so the header stays visible.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return PINNED_HEADER_GONE;
		}

		if (getItemCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		final int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	protected abstract void onNextPageRequested(int page);
	
	/**
	 * Only advances the counter; it does not call onNextPageRequested.
	 */
	public void nextPage() {
		page++;
	}
	
	public void notifyNoMorePages() {
		automaticNextPageLoading = false;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.noMorePages();
		}
	}

	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.mayHaveMorePages();
		}
	}
}
