/*
 * Describes one received gift: the sender's id, name and gender, the gift, its type and a
 * timestamp, all fixed once the object is built. It can be built from JSON, from a Buddy, or from
 * a Parcel through CREATOR. equals and hashCode use only the sender id, the timestamp and the gift
 * name, so two records that differ only in type or sender name count as equal.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONObject;

public class GiftReceived implements Parcelable {

	public final Gift       gift;    
	public final int        giftType;    
	public final String     fromHiNo;
	public final String     fromName;	
	public final int        fromGender;
	public final long       timeStamp;
	
	/**
	 * The gift string is wrapped in a new Gift; the other arguments are stored as given.
	 */
	public GiftReceived( String from, String fromName, int gender, String gift, int giftType, long ts){
		this.gift = new Gift(gift);
		this.giftType = giftType;
		this.fromName = fromName;
		this.fromGender = gender;
		this.fromHiNo = from;
		this.timeStamp = ts;
	}
	
	/**
	 * The buddy's address becomes the sender id, next to its display name and gender.
	 */
	public GiftReceived( Buddy buddy, String gift, int giftType, long ts){
		this(buddy.getAddress(), buddy.getDisplayName(), buddy.getGender(), gift, giftType, ts);
	}


	public static final Creator<GiftReceived> CREATOR     = 
			new Creator<GiftReceived>() {
		@Override
		public GiftReceived createFromParcel(Parcel source) {
			return new GiftReceived(source);
		}
		
		@Override
		public GiftReceived[] newArray(int size) {			
			return new GiftReceived[size];
		}
	};
		

	/**
	 * Reads in the exact order writeToParcel writes, starting with the Gift parcelable.
	 */
	private GiftReceived(Parcel p) {
		gift = p.readParcelable(Gift.class.getClassLoader());
		giftType = p.readInt();
		fromHiNo = p.readString();
		fromName = p.readString();
		fromGender = p.readInt();
		timeStamp = p.readLong();
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(gift,0);
		dest.writeInt(giftType);
		dest.writeString(fromHiNo);
		dest.writeString(fromName);
		dest.writeInt(fromGender);
		dest.writeLong(timeStamp);
	}



	/**
	 * All six keys ("h", "n", "g", "d", "gt", "ts") are required; a missing one throws.
	 */
	public static GiftReceived createFromJSON(JSONObject json) throws Exception {
		return new GiftReceived(json.getString("h"), json.getString("n"), json.getInt("g"), 
				json.getString("d"), json.getInt("gt"), json.getLong("ts"));
	}
	
	
	/**
	 * Compares the sender id, timestamp and gift name, the same three values hashCode combines.
	 */
	@Override
	public boolean equals(Object another ) {
		if (!(another instanceof GiftReceived)) return false;
		GiftReceived gr = (GiftReceived)another;
		return    gr.fromHiNo.equals(fromHiNo) 
				&&  gr.timeStamp == timeStamp
				&&  gr.gift.getName().equals(gift.getName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(fromHiNo, timeStamp, gift.getName());
	}
}
