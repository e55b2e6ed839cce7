/*
 * Pages through nearby groups and keeps every page fetched in a static list, so later calls for
 * offsets already held are answered locally. A static server value "k" goes out with each request
 * and is replaced from each successful response. A volatile flag stops a second server search from
 * starting while one is running.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrabex.chatroulette.interfaces.ITaskCallbackGroup;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupSearchNearbyInstantReq extends IRequestIter<Group> {
	// definitions
	public static int DMAX_ANY=-1;
	/**
	 * Sent as "k" and replaced by the response's "k" after each successful request; a failed read
	 * is logged and the old value kept.
	 */
	private static int sKOffset;
	/**
	 * Grows by appending each fetched page and is never trimmed here, so offsets index into every
	 * page fetched so far.
	 */
	private static ArrayList<Group>mGroupListNearby;
	private static volatile boolean mIsGroupSearching;
	// methods:
	@Override
	protected Group getItem(JSONObject jo) throws Exception {
		return Group.createFromJSON(jo);
	}
	@Override
	protected String getRequestURL() {
		return Instant.URL_INSTANT+"aq";
	}
	public GroupSearchNearbyInstantReq(int offset, int distance, String country, MyLocation myLoc ) {
		super(false);
		request.add("gt", "fgn");
		request.add("of", offset);
		request.add("k",sKOffset);
		request.add("c", country);
		// A location that is null or empty leaves out "lc", and the country alone is sent.
		if (myLoc != null && !myLoc.isEmpty()) {
			request.add("lc", myLoc.toLatLonString());
		}
		request.add("dmax","0.45");
	}

	@Override
	public int getJSONResult() {
		final int rc = super.getJSONResult();
		if(rc==0){
			try{	
				sKOffset = response.getInt("k");
			}catch(Exception e){
				Log.e("GrpSerNearbyReq","ERROR in grpSearchNearby",e);
			}
		}
		return rc;
	}
	@Override
	public ArrayList<Group> getResultList(){
		return super.getResultList();
	}
	public static void make(final Context c,final int offset,
							final MyLocation loc,
							final ITaskCallbackGroup callback){
		// Pages of up to 15 groups are served from the cache while it holds more than offset
		// entries; only a request beyond the cache reaches the server. A cached page reaches the
		// callback after the current layout pass, as make() may be called while a list binds rows.
		if(mGroupListNearby!=null) {
			final ArrayList<Group> al=mGroupListNearby;
			if (al.size()>offset) {
				// With 20 cached groups, offset 15 gives the 5 groups at 15–19, and offset 20 goes
				// to the server.
				final ArrayList<Group> page=new ArrayList<>(al.subList(offset, Math.min(offset+15,al.size())));
				new Handler(Looper.getMainLooper()).post(() -> callback.updateList(0, page, null));
				return;
			}	
		}
		// A call made during a search returns without ever calling the callback.
		if (mIsGroupSearching) {
			Log.i("IRequestIter","isSearching return!");
			return;
		}	
		if(loc==null || loc.country==null || loc.country.length()==0){
			callback.update(JSType.RESULT_ERROR_DEAD_COUNTRY,null,c.getString(R.string.title_location_not_found));
			return;
		} else{
			Log.i("IRequestIter","will search nearby!");
			if(!UtilInstant.isNetworkAvailable(c)){
				callback.update(JSType.RESULT_ERROR_NETWORK_NOT_AVAILABLE,null,c.getString(R.string.error_network_not_available));
				return;
			}
			// Set before the worker runs, so a second call made meanwhile finds the search under way.
			mIsGroupSearching = true;
			TrackingInstant.THREAD_POOL.execute(new Runnable(){
				@Override
				public void run() {
					try{
						// The country comes from loc, but latitude and longitude come from
						// TrackingInstant.mMyLocation.
						final GroupSearchNearbyInstantReq req=new GroupSearchNearbyInstantReq(offset,
								DMAX_ANY, loc.country, TrackingInstant.mMyLocation);
						// A non-zero code is reported as RESULT_ERROR_ACTION_FAILED; the server's
						// own code is not passed on.
						if(req.getJSONResult()!=0) {
							callback.update(JSType.RESULT_ERROR_ACTION_FAILED,null,c.getString(R.string.error_invalid));
						}else{
							final ArrayList<Group> list = req.getResultList();
							if(mGroupListNearby==null){
								mGroupListNearby=new ArrayList<Group>();
							}							
							if(list!=null){
								mGroupListNearby.addAll(list);
							}
							// The callback gets only the new page, not the whole cache, and runs
							// on the pool thread.
							callback.updateList(0, list,null);
						}
						mIsGroupSearching = false;
					}catch(Exception e){
						Log.e("IRequestIter","ERROR in GrpCreat",e);
						// After an exception the flag is cleared so later searches can run, but
						// the callback is not called.
						mIsGroupSearching = false;
					}
				}				
			});
		}
	}	
}
