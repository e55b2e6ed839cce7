/*
 * Requests another user's profile by id on the shared thread pool. On success it parses the
 * profile, caches its photo links, and hands the profile to the listener.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.UtilInstant;

public class GetOthersProfileInstantReq extends IRequestLine {

	/**
	 * hino is sent as "d"; the other three parameters are fixed.
	 */
	private GetOthersProfileInstantReq(String hino) throws Exception {
		super(false, true);
		request.add("gt", "agp");
		request.add("d", hino);
		request.add("s", "sayhi");
		request.add("a", "a");
	}

	protected String getRequestURL() {
		return Instant.URL_INSTANT+"sop";
	}
	public static void make(Context c, final String to,
			final UpdateListener upl) {
		// Only the network failure is reported on the caller's thread; every other outcome reaches
		// the listener from a pool thread.
		if (!UtilInstant.isNetworkAvailable(c)) {
			upl.onUpdate(JSType.RESULT_ERROR_NETWORK_NOT_AVAILABLE, null);
			return;
		}
		TrackingInstant.THREAD_POOL.execute(new Runnable() {
			public void run() {
				try {
					GetOthersProfileInstantReq req=new GetOthersProfileInstantReq(to);
					final int rc=req.getJSONResult();
					if (rc == 0) {
						final OthersProfile bp = OthersProfile.createFromJSON(req.response);
						// Photo links are stored under the profile's own getHiNo(), not under the
						// id that was requested.
						TrackingInstant.mPhotoList.put(bp.getHiNo(), bp.getPhotoLinkList());
						upl.onUpdate(rc, bp);
					} else{ 
						upl.onUpdate(rc,null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// RESULT_ERROR_EXCEPTION is reported on any exception, including a failed parse of a
					// successful response.
					upl.onUpdate(JSType.RESULT_ERROR_EXCEPTION, null);// JSON request failed
				}
			}
		});
	}
}
