/*
 * Shows nearby groups in a RecyclerView, grouped into location sections, and loads them page by
 * page. Pages arrive through mGroupFindCallback, which appends groups to mGroupItems and grows
 * mGroupTotalCount. Every position lookup then walks the sections, adding up their sizes, to map a
 * flat row position to a group or a section. Binding a row shows a section header only on the
 * first row of each section, and binding the last row asks for the next page when automatic
 * loading is on. Clicking a row opens the group's profile screen with the group passed as an
 * extra.
 */
package com.renlevik.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.interfaces.ITaskCallbackGroup;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.GroupSearchNearbyInstantReq;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.profile.ProfileGroupInstantActivity;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.customview.MyViewHolder;
import common.utils.LocationMgrInstant;
import common.utils.Log;
import common.utils.UtilInstant;

import java.util.ArrayList;
import java.util.List;

public class InstantFindGroupAdapter extends AmazingAdapterNew implements SectionIndexer {
	/**
	 * Number of groups across all sections. It stays 0 until the first non-empty page, so the list
	 * binds nothing before mGroupItems exists.
	 */
	private int mGroupTotalCount = 0;
	private Activity mContext;


	/**
	 * Sections in display order. Each pair holds the address of the section's first group as its
	 * title, and the groups that share that group's location id.
	 */
	List<Pair<String, List<Group>>> mGroupItems = null;
	private LayoutInflater mInflater;
	/**
	 * Divider built from 1 dp and 5 dp pixel sizes and the inner divider colour, shared by every
	 * row.
	 */
	private final Drawable mHeaderDivider;

	public InstantFindGroupAdapter(Activity act) {
		mContext = act;
		mInflater = mContext.getLayoutInflater();
		mHeaderDivider = UtilInstant.getDividerDrawable(
				UtilInstant.getPixelsByDpi(
						act, 1), UtilInstant.getPixelsByDpi(act, 5),
				ContextCompat.getColor(act, R.color.group_item_inner_divider)
		);
		this.setHasStableIds(true);
	}

	@Override
	public int getItemCount() {
		return mGroupTotalCount;
	}

	/**
	 * Maps a flat position to its group by skipping whole sections. With section sizes 3 and 2,
	 * position 4 passes the first section (offs becomes 3) and returns index 1 of the second.
	 * Returns null when the position is past the last group.
	 */
	public Group getItem(int pos) {
		int offs = 0;
		for (int i = 0; i < mGroupItems.size(); i++) {
			if (pos >= offs && pos < (offs + mGroupItems.get(i).second.size())) {
				return mGroupItems.get(i).second.get(pos - offs);
			}
			offs += mGroupItems.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int i) {
		return 0;
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		ViewGroup row = (ViewGroup) vh.itemView;
		final Group item = getItem(position);
		// vh.vh carries the avatar loading drawable stored in onCreateViewHolder.
		final Drawable d = (Drawable) vh.vh;
		// Child 2 of the row holds the group item views; child 1 is shown and hidden together with
		// the section header in bindSectionHeader.
		ViewHelperInstant.bindGroupItemInstant(mContext, (ViewGroup) row.getChildAt(2), item, position, d);
		// A row starts a section when the first position of its own section equals it. With
		// sections of 3 and 2, positions 0 and 3 show headers.
		bindSectionHeader(row, position, getPositionForSection(getSectionForPosition(position)) == position);
		// Reaching the last loaded row asks for the following page; the request itself uses the
		// current item count as its offset.
		if (position == getItemCount() - 1 && automaticNextPageLoading) {
			this.onNextPageRequested(page + 1);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = mInflater.inflate(R.layout.group_list_item, parent, false);
		// Each row is a LinearLayoutCompat whose leading divider separates it from the previous
		// section; bindSectionHeader switches that divider per position.
		ViewGroup row = (ViewGroup) view;
		((LinearLayoutCompat) view).setDividerDrawable(mHeaderDivider);
		((LinearLayoutCompat) view).setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_BEGINNING);
		ThemeInfoInstant.initGroupItem(row.getChildAt(2));
		final MyViewHolder vh = new MyViewHolder(view);
		vh.vh = ThemeInfoInstant.getAvatarLoadingDrawable(mContext);
		view.setBackgroundResource(R.drawable.bkg_lv_selected);
		ThemeInfoInstant.bindSelection(row);
		view.setOnClickListener((View v) -> {
			// The position is read at click time, not captured at creation, because the holder is
			// recycled for other rows.
			final int p = vh.getAdapterPosition();
			Intent intent = new Intent(mContext, ProfileGroupInstantActivity.class);
			// The group is passed as a Parcelable under the "chrl.dt" extra key.
			intent.putExtra("chrl.dt", (Parcelable) getItem(p));
			mContext.startActivity(intent);
			UtilInstant._bindEnterAnimation(mContext);
		});
		return vh;
	}

	@Override
	protected void onNextPageRequested(int page) {
		GroupSearchNearbyInstantReq.make(mContext, getItemCount(),
				TrackingInstant.mMyLocation,
				this.mGroupFindCallback);
	}

	@Override
	protected void bindSectionHeader(View header, int position, boolean displaySectionHeader) {
		final TextView title = header.findViewById(android.R.id.text1);
		final TextView subtitle = header.findViewById(android.R.id.text2);
		// Header rows show the title, the subtitle and child 1. The first row of the list also
		// drops its leading divider.
		if (displaySectionHeader) {
			title.setVisibility(View.VISIBLE);
			subtitle.setVisibility(View.VISIBLE);
			((LinearLayoutCompat) header).setShowDividers(position == 0 ? LinearLayoutCompat.SHOW_DIVIDER_NONE : LinearLayoutCompat.SHOW_DIVIDER_BEGINNING);
			((ViewGroup) header).getChildAt(1).setVisibility(View.VISIBLE);
			final Pair<String, List<Group>> section = mGroupItems.get(getSectionForPosition(position));
			// The distance subtitle needs a non-empty section, a known own location and a known
			// location for the section's first group. Otherwise the subtitle is cleared, so a
			// recycled row keeps no old distance.
			if (section.second != null && section.second.size() != 0
					&& TrackingInstant.mMyLocation != null && !TrackingInstant.mMyLocation.isEmpty()) {
				final MyLocation groupLocation = section.second.get(0).getLocation();
				if (groupLocation != null && !groupLocation.isEmpty()) {
					title.setText(section.first);
					subtitle.setText(LocationMgrInstant.calculateDistanceStr(mContext, groupLocation.lat, groupLocation.lon, TrackingInstant.mMyLocation.lat, TrackingInstant.mMyLocation.lon));
				} else {
					title.setText(section.first);
					subtitle.setText("");
				}
			} else {
				title.setText(section.first);
				subtitle.setText("");
			}
		} else {
			title.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
			((LinearLayoutCompat) header).setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_NONE);
			((ViewGroup) header).getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * Receives each page of search results and applies it on the UI thread, so the section lists
	 * and count change only there.
	 */
	public final ITaskCallbackGroup mGroupFindCallback = new ITaskCallbackGroup() {

		@Override
		public void updateList(int what, final List<Group> rets, final String where) {
			mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// A null or empty page ends paging.
								if (rets == null) {
									notifyDataSetChanged();
									notifyNoMorePages();
									return;
								}
								if (rets.size() == 0) {
									notifyDataSetChanged();
									notifyNoMorePages();
									return;
								}
								int offs = 0;
								// On the first page, the first group seeds a new section and offs
								// becomes 1, so the loop below skips it.
								if (mGroupItems == null) {
									mGroupItems = new ArrayList<>();
									Group g = rets.get(0);
									String where = g.getAddr();
									Pair<String, List<Group>> section = new Pair<>(where, new ArrayList<>());
									section.second.add(g);
									mGroupItems.add(section);
									offs = 1;
								}
								// groups are sorted by location, so new ones may continue the last section
								Pair<String, List<Group>> section = mGroupItems.get(mGroupItems.size() - 1);
								// A group joins the last section while its location id equals that
								// of the section's first group. With the last section at A and a
								// page of A, A, B, the two A groups are appended and B opens a new
								// section titled with its address.
								String sectionLocId = section.second.get(0).getLocationId();

								final int size = rets.size();
								for (int i = offs; i < size; i++) {
									Group g = rets.get(i);
									if (g.getLocationId().equals(sectionLocId)) {
										section.second.add(g);
									} else {
										section = new Pair<>(g.getAddr(), new ArrayList<>());
										section.second.add(g);
										mGroupItems.add(section);
										sectionLocId = g.getLocationId();
									}
								}
								// The count grows by the full page size, including a group used to
								// seed the first section.
								mGroupTotalCount += size;

								try {
									notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								nextPage();
								// A page smaller than 15 groups is taken as the last one.
								if (rets.size() < 15) {
									notifyNoMorePages();
								} else {
									notifyMayHaveMorePages();
								}
							} catch (Exception e) {
								Log.e(getClass(), e);
							}
						}
					}

			);
		}

		@Override
		public void update(int what, Group group, final String msg) {
			// Shows the message text to the user through UtilInstant.makeTextShort.
			UtilInstant.makeTextShort(mContext, msg);
		}

	};

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView textView = (TextView) header;
		final Pair<String, List<Group>> section = mGroupItems.get(getSectionForPosition(position));
		if (section.second != null && section.second.size() != 0) {
			if (TrackingInstant.mMyLocation != null && !TrackingInstant.mMyLocation.isEmpty()) {
				final MyLocation groupLocation = section.second.get(0).getLocation();
				if (groupLocation != null && !groupLocation.isEmpty()) {
					textView.setText(section.first + "  " + LocationMgrInstant.calculateDistanceStr(mContext, groupLocation.lat, groupLocation.lon, TrackingInstant.mMyLocation.lat, TrackingInstant.mMyLocation.lon));
				} else {
					textView.setText(section.first);
				}
			} else {
				textView.setText(section.first);
			}
		} else {
			textView.setText(section.first);
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last one. With no sections the loop
		// does not run and 0 is returned.
		if (section < 0) section = 0;
		if (section >= mGroupItems.size()) section = mGroupItems.size() - 1;
		int c = 0;
		for (int i = 0; i < mGroupItems.size(); i++) {
			if (section == i) {
				return c;
			}
			c += mGroupItems.get(i).second.size();

		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int offs = 0;
		for (int i = 0; i < mGroupItems.size(); i++) {
			if (position >= offs && position < (offs + mGroupItems.get(i).second.size())) {
				return i;
			}
			offs += mGroupItems.get(i).second.size();
		}
		return -1;
	}

	@Override
	public String[] getSections() {
		// Section titles for the SectionIndexer, in the same order as mGroupItems.
		String[] res = new String[mGroupItems.size()];
		for (int i = 0; i < mGroupItems.size(); i++) {
			res[i] = mGroupItems.get(i).first;
		}
		return res;
	}

}
