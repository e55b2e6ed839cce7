/*
 * Builds another user's profile from a server JSON object or a parcel, adding a last-seen value, a
 * score field and the groups the user joined to the base profile. createFromJSON picks a
 * constructor by whether 'h' is present, fills the extra fields, drops 'lc' when bit 37 of 'j' is
 * set, then passes the profile and the altered JSON to the two-argument createFromJSON. Parcels
 * hold the base fields first, then last seen, score and groups.
 */
package com.melrabex.chatroulette.structs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbetro.sayhi.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OthersProfile extends AbsProfileNew implements Parcelable {

	public static final long serialVersionUID = 287981011L;
	public static final Parcelable.Creator<OthersProfile> CREATOR = new Parcelable.Creator<OthersProfile>() {
		@Override
		public OthersProfile createFromParcel(final Parcel in) {
			return new OthersProfile(in);
		}

		@Override
		public OthersProfile[] newArray(final int size) {
			return new OthersProfile[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;

	}
	/**
	 * Defaults to 1, so a profile without 'ls' counts as active; 0 marks a removed account in
	 * isAccountRemoved.
	 */
	private long mLastSeen = 1;
	private long mScoreWithAppendingFields;

	private final ArrayList<Group> mGroupList;

	private OthersProfile(final JSONObject o) throws Exception {
		super(o);
		mGroupList = new ArrayList<Group>();
	}
	
	private OthersProfile() throws Exception {
		mGroupList = new ArrayList<Group>();
	}
	
	public ArrayList<Group> getGroupsJoined() {
		return mGroupList;
	}

	public boolean isAccountRemoved() {
		return mLastSeen == 0;
	}
	
	public int getPointsLeft() {
		return mPointsLeft ;
	}

	@Override
	public String getDisplayName(final Context context) {
		// A last-seen value of zero or below returns the fixed English label before the ban check
		// is reached.
		if (mLastSeen > 0) {
			
			if (Buddy.isBanned(getUserType())) {
				return context.getString(R.string.account_banned);
			}
			return mDisplayName;
		}else {
			return "ACCOUNT REMOVED";
		}
	}

	public long getLastSeen() {
		return mLastSeen;
	}

	public long getScoreWithAppendingFields() {
		return mScoreWithAppendingFields;
	}

	/**
	 * Must read in the order writeToParcel writes: base fields, last seen, score, group list.
	 */
	private OthersProfile(final Parcel in) {
		readParcel(in);

		mLastSeen = in.readLong();
		mScoreWithAppendingFields = in.readLong();
		mGroupList = in.readArrayList(Group.class.getClassLoader());
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {

		writeParcel(dest);

		dest.writeLong(mLastSeen);
		dest.writeLong(mScoreWithAppendingFields);
		dest.writeList(mGroupList);
	}

	public static OthersProfile createFromJSON(final JSONObject o)
			throws Exception {

		final OthersProfile p;
		// Without 'h' no JSON reaches the base constructor; with 'h' but no 'n', a placeholder
		// name is written into the caller's JSON first.
		if (o.has("h")) {
			if (o.has("n")) {
				p = new OthersProfile(o);
			}else {
				o.put("n", "Unknown");
				p = new OthersProfile(o);
			}
		} else {
			p = new OthersProfile();
		}
		
		
		if (o.has("ls")) {
			p.mLastSeen = o.getLong("ls");
		}
		

		if (o.has("j")) {

			p.mScoreWithAppendingFields = o.getLong("j");
			// Removing 'lc' here affects the later createFromJSON(p, o) call, which sees the JSON
			// without it.
			if ((p.mScoreWithAppendingFields & (1L << 37)) != 0 && o.has("lc")) {
				// no location
				try {
					o.remove("lc");
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (o.has("d")) {
			final JSONArray ar = o.getJSONArray("d");
			final int len = ar.length();
			for (int i = 0; i < len; ++i) {
				// Each entry in 'd' needs '_id', 'n' and 'img', or getString throws and the whole
				// parse fails.
				final JSONObject o1 = ar.getJSONObject(i);

				final Group newG = Group.obtainUnknownDefault(o1.getString("_id"));
				newG.setName(o1.getString("n"));
				newG.setImgLink(o1.getString("img"));
				p.mGroupList.add(newG);
			}
		}
		 createFromJSON(p, o);
		return p;
	}

	/**
	 * Returns ">18" when the birthday is -1 or when getAgeNew throws.
	 */
	public String getAge() {
		try {
			if (mBirthday != -1) {

				return String.valueOf(getAgeNew(mBirthday));
			}
				
		} catch (Exception ignore) {
		}
		
		return ">18";
	}
	
	public boolean isInvisible() {
		// Tests bit 45 of mNearNoti.
		return ((mNearNoti >> 45) & 0x01) == 1L;
	}

}
