/*
 * Fetches a group's profile. The caller either refreshes a Group it already holds or gets the raw
 * "d" object back through make().
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

public class GroupGetProfileInstantReq extends IRequestLine {
	/**
	 * When set, getGroup() updates this object rather than building a new one.
	 */
	private final Group mOriGroup;
	
	/**
	 * The group id sent is oriGroup.getGroupId(), not gid.
	 */
	public GroupGetProfileInstantReq(String gid, Group oriGroup) {
		super(true, true);
		mOriGroup=oriGroup;
		request.add("gt", "ggbi");
		request.add("gid", oriGroup.getGroupId());
		request.add("img", 0);
	}
	public GroupGetProfileInstantReq(String owner, String gid) {
		super(true, true);
		mOriGroup=null;
		request.add("gt", "ggbi");
		request.add("gid", gid);
	}
	/**
	 * The only constructor make() uses; it passes false to the superclass instead of true and adds
	 * the "s" parameter.
	 */
	public GroupGetProfileInstantReq(String gid)throws Exception {
		super(false, true);
		mOriGroup=null;
		request.add("s","sayhi");
		request.add("gt", "agg");
		request.add("gid", gid);		
	}
	@Override
	protected String getRequestURL() {
		return Instant.URL_INSTANT+"sop";
	}
	
	/**
	 * With no original group, a Group is built from "d". Otherwise the whole response is handed to
	 * refreshGroup. Any parse error is logged and gives null.
	 */
	public Group getGroup()	{
		try {
			if(mOriGroup==null){
				return Group.createFromJSON(response.getJSONObject("d"));
			}	
			return Group.refreshGroup(mOriGroup,response);		
		} catch(Exception e) {
			Log.e("IRequest", "ERROR in getMyProfile!!", e);
			return null;
		}
	}
	// public static methods
	public static void make(Context c, final String group,
			final UpdateListener listener) {
		// The network failure is reported on the caller's thread; the rest of the outcomes reach
		// the listener from a pool thread.
		if (!UtilInstant.isNetworkAvailable(c)) {
			listener.onUpdate(JSType.RESULT_ERROR_NETWORK_NOT_AVAILABLE, null);
			return;
		}
		TrackingInstant.THREAD_POOL.execute(new Runnable() {
			public void run() {
				try {
					final GroupGetProfileInstantReq req = 
						new GroupGetProfileInstantReq(group);
					int rc = req.getJSONResult();
					if (rc == 0) {
						Log.i("IRequest", "response:" + req.response);
						// Passes the raw "d" object rather than a parsed Group; a missing "d"
						// throws and is reported as RESULT_ERROR_EXCEPTION.
						listener.onUpdate(rc, req.response.getJSONObject("d"));
					}
					else listener.onUpdate(rc, null);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onUpdate(JSType.RESULT_ERROR_EXCEPTION, null);// JSON request failed
				}
			}
		});
	}
}
