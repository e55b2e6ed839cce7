/*
 * Builds and runs a paged search for buddies, and keeps the paging cursor in static fields so that
 * each request carries on from where the last page ended. make() checks the network, runs the
 * request on the shared thread pool, then merges the returned page into a shared list and a cache
 * on the UI thread before calling back. The constructor picks one of three cursor modes: a fresh
 * start, a raised-time cursor, or an offset or normal-time cursor. Which mode applies depends on
 * what getItem() recorded while the previous page was iterated and on the offset that
 * getJSONResult() stored.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.Instant;
import com.renlevik.instant.InstantFindFragment;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindMoreTimeInstantReq extends IRequestIter<Buddy> {

	/**
	 * Set from the response's "vn" field by each getJSONResult() call that finds it.
	 */
	public static int LAST_UPDATE_VERSION_CODE;

	private static final String TAG = "FindNewest";
	private static final ArrayList<Buddy> mFindMoreList = new ArrayList<Buddy>();

	private static long mFindLatestTS;
	private static long mFindTS;
	private static long mLastFindTS;
	private static long mLastReturnedOffset;
	private static boolean mHasNormalBuddyInLast;
	private static long mFindLastRaise;
	private static long mFindLastNormal;

	/**
	 * Keyed by Buddy.getAddress(); a later page overwrites an earlier entry for the same address.
	 */
	public static final ConcurrentHashMap<String, Buddy> mStrangerCache =
		new ConcurrentHashMap<String, Buddy>();
	private static long mLastFindClearTS = 0;

	private FindMoreTimeInstantReq(final boolean findLatest, 
			final int interestIn, MyLocation loc) throws Exception {
		super(false);
		request.add("gt", "ft");
		request.add("ii", interestIn);
		if (loc == null || loc.country == null || loc.country.length() == 0) {
			final String country = Locale.getDefault().getCountry();
			if (country == null || country.length() == 0) {
				throw new Exception();// can't handle now
			}
			loc = new MyLocation(-1, -1, country, "", "");
		}
		request.add("c", loc.country);
		if (loc.adminArea != null && loc.adminArea.length() > 0) {
			request.add("a",URLEncoder.encode(loc.adminArea, "UTF-8"));
		}
		if (loc.locality != null && loc.locality.length() > 0) {
			request.add("i", URLEncoder.encode(loc.locality, "UTF-8"));
		}
		// Cursor choice: findLatest sends ts 0 and of 0. If the last page had no normal entries,
		// ts is the recorded raise time. Otherwise a server offset is sent when one exists, else
		// the last normal time. After clear(), the second branch runs with mFindLastRaise 0, so ts
		// and of are both 0.
		if (findLatest) {
			request.add("ts", 0);
			request.add("of", 0);
			request.add("lc", loc.toLatLonString());
		} else if (!mHasNormalBuddyInLast) {
			long t = mFindLastRaise;
			if (t > 0) {
				// mFindLastRaise was stored with sTSOffset added, so subtracting it gives back the
				// server's value; with pt 1000 and offset 50 it holds 1050 and sends 1000.
				t -= TrackingInstant.sTSOffset;
			}
			request.add("ts", t);
			request.add("of", 0);
			request.add("lc", loc.toLatLonString());
		} else {
			if (mLastReturnedOffset > 0) {
				request.add("of", mLastReturnedOffset);
				request.add("ts", 0);
				request.add("lc", loc.toLatLonString());
			} else {
				long t = mFindLastNormal;
				if (t > 0) {
					t -= TrackingInstant.sTSOffset;
				}
				request.add("ts", t);
			}
		}
	}

	@Override
	public int getJSONResult() {
		// "of" and "vn" are read whatever the result code is. A parse error is only logged and
		// does not change the returned code.
		final int retVal = super.getJSONResult();
		try {
			if (response.has("of")) {
				mLastReturnedOffset = response.getLong("of");
			}
			if (response.has("vn")) {
				LAST_UPDATE_VERSION_CODE = response.getInt("vn");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return retVal;
	}

	// Index of the element last read; kept on the request like IRequestIter's currentIndex.
	private int k = -1;

	@Override
	public Iterator<Buddy> iterator() {
		try {
			final JSONArray ja = response.getJSONArray("d");
			if (ja == null) {
				return null;
			}
			// k lives on the request and is reset here, so a second iterator() call restarts the
			// first one. An empty array gives lastIndex -1, and hasNext() is false from the start.
			lastIndex = ja.length() - 1;
			k = -1;
			return new Iterator<Buddy>() {
				@Override
				public boolean hasNext() {
					return k < lastIndex;
				}

				@Override
				public Buddy next() {
					try {
						++k;
						// The three-argument getItem is the one used, so that the cursor state is
						// updated. A bad element yields null rather than ending the iteration.
						return getItem(ja.getJSONObject(k), k, lastIndex);
					} catch (Exception e) {
						return null;
					}
				}

				@Override
				public void remove() {
				}
			};
		} catch (Exception e) {
			Log.e(getClass(), "ERROR in iterator()", e);
			return null;
		}
	}

	@Override
	protected Buddy getItem(JSONObject jo) throws Exception {
		return null;
	}

	// i is the index of jo in the response array, n the last index
	protected Buddy getItem(JSONObject jo , int i, int n)
			throws Exception {
		Buddy b=Buddy.createFromJSON(jo);
		final long lastSeen = b.getLastSeen();
		// Each page's first entry starts its count of normal entries over.
		if (i == 0) mHasNormalBuddyInLast = false;
		// Entries with no last-seen time leave the cursors untouched.
		if (lastSeen == 0) return b;
		// Entries without "pt" count as normal. Only the page's last index (i == n) moves a
		// cursor, so each cursor ends up holding the final entry's time.
		if (!jo.has("pt")) {
			mHasNormalBuddyInLast = true;
			if (i == n) {
				mFindLastNormal = lastSeen;
			}
		} else {
			if (i == n) {
				mFindLastRaise = jo.getLong("pt") + TrackingInstant.sTSOffset;
			}
		}
		return b;
	}

	protected String getRequestURL() {
		return Instant.URL_INSTANT+"aq";
	}

	public static void make(final Activity c, final boolean findLatest,
			final int interestIn, final MyLocation loc,
			final ICallbackListBuddyInstant cl) {
		// This check and the network callback run on the caller's thread. Later callbacks run on a
		// pool thread, except the success callback, which runs on the UI thread.
		if (!UtilInstant.isNetworkAvailable(c)) {
			// The no-network code is passed back without starting a request.
			cl.updateList(JSType.RESULT_ERROR_NETWORK_NOT_AVAILABLE, null);
			return;
		}
		if (findLatest) {
			InstantFindFragment.sLastFindMoreReadTime =
				System.currentTimeMillis();
		}
		TrackingInstant.THREAD_POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final FindMoreTimeInstantReq req =
						new FindMoreTimeInstantReq(findLatest, interestIn, loc);
					int rc = req.getJSONResult();
					if (rc == 0) {
						mLastFindTS = System.currentTimeMillis();
						final ArrayList<Buddy> list = req.getResultList();						
						c.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									try {
										// Duplicates are found with indexOf, so Buddy's equals
										// decides. A matching entry keeps its object and only
										// takes the new last-seen time.
										for (Buddy b : list) {
											mStrangerCache.put(b.getAddress(), b);
											int pos = mFindMoreList.indexOf(b);
											if (pos == -1) {
												mFindMoreList.add(b);
											} else {
												Buddy oldB = mFindMoreList.get(pos);
												if (oldB != null) {
													oldB.setLastSeen(
														b.getLastSeen());
												}
											}
										}
									} catch (Exception ignored) {
									}
								} catch (ConcurrentModificationException e) {
									Log.e(TAG, "got concurrent exception in " +
										  "findMoreTime!!!(Should be fixed " +
										  "in future");
								}
								// The callback gets only this page, not the merged mFindMoreList.
								cl.updateList(rc,list);
							}
						});
					} else cl.updateList(rc, null);
				} catch (Exception e) {
					e.printStackTrace();
					// RESULT_ERROR_EXCEPTION is reported for any exception, including a constructor that
					// throws for lack of a country.
					cl.updateList(JSType.RESULT_ERROR_EXCEPTION, null);
				}
			}
		});
	}

	public static ArrayList<Buddy> getFindMoreList() {
		return mFindMoreList;
	}

	public static void clear() {
		mFindMoreList.clear();
		mFindTS = 0;
		mFindLatestTS = 0;
		mHasNormalBuddyInLast = false;
		mFindLastRaise = 0;
		mFindLastNormal = 0;
		mLastReturnedOffset = 0;
	}

	public static boolean shouldClearLastFindResultIfNecessary() {
		long now = System.currentTimeMillis();
		// Returns true at most once an hour (3600000 ms) and restarts that hour when it does.
		// Otherwise it returns true only while the list is empty.
		if (now - mLastFindClearTS > 3600000) {
			mLastFindClearTS = now;
			return true;
		}
		return mFindMoreList.size() == 0;
	}

	public static void setLastFindResultTS() {
		// Moves the hourly window forward, which postpones the next timed true from
		// shouldClearLastFindResultIfNecessary().
		mLastFindClearTS = System.currentTimeMillis();
	}

	public static void findMoreTimeLocally(final Context c,
			ICallbackListBuddyInstant cl) {
		try {
			final ArrayList<Buddy> buddyArray = FindMoreTimeInstantReq
					.getFindMoreList();
			// Both branches report 0 with no list, whatever the cached list holds.
			if (buddyArray.size() > 0) {
				cl.updateList(0, null);
			} else {
				cl.updateList(0, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR in findMoreTimeLocally!!", e);
		}
	}
}
