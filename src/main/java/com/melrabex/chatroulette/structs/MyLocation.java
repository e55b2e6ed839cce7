/*
 * Holds a geographic point plus country, admin area and locality strings, and moves it between
 * Android parcels, Java serialization and a compact JSON form. The coordinate constructor rounds
 * to seven decimals. JSON and both toString forms put longitude before latitude. equals compares
 * the three strings exactly and the coordinates within a small tolerance, while hashCode uses only
 * country and admin area, so objects that are equal produce the same hash.
 */
package com.melrabex.chatroulette.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocation implements Parcelable, Serializable {
	
	public static final long serialVersionUID = 200909207;
	public static final Creator<MyLocation> CREATOR = new Creator<MyLocation>() {
		@Override
		public MyLocation createFromParcel(Parcel in) {
			return new MyLocation(in);
		}

		@Override
		public MyLocation[] newArray(int size) {
			return new MyLocation[size];
		}
	};

	public final String adminArea;
	public final String locality;	
	public String country;
	
	public double lat;
	public double lon;

	/**
	 * Scales degrees to integer micro-degrees, truncating toward zero: lat 12.3456789 gives
	 * 12345678.
	 */
	public int getLatE6() {
		return (int) (lat * 1E6);
	}
	
	public int getLonE6() {
		return (int) (lon * 1E6);
	}

	public MyLocation(double lat, double lon, String country, String adminArea,
			String locality) {
		// Rounds the exact binary value of the double to seven places with HALF_UP, e.g.
		// 10.12345678 becomes 10.1234568.
		this.lat = new BigDecimal(lat).setScale(7, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		this.lon = new BigDecimal(lon).setScale(7, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		// Null names become empty strings, which equals and hashCode rely on when they call
		// methods on these fields.
		this.country = country == null ? "" : country;
		this.adminArea = adminArea == null ? "" : adminArea;
		this.locality = locality == null ? "" : locality;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them, and applies no rounding or null
	 * replacement, unlike the other constructor.
	 */
	public MyLocation(final Parcel in) {
		lat = in.readDouble();
		lon = in.readDouble();
		country = in.readString();
		adminArea = in.readString();
		locality = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(country);
		dest.writeString(adminArea);
		dest.writeString(locality);
	}

	/**
	 * Expects 'lc' as [lon, lat]; a missing 'lc' or a non-numeric entry throws. Admin area and
	 * locality are read only when country 'c' is present, otherwise all three are empty.
	 */
	public static MyLocation createFromJSON(JSONObject obj) throws Exception {

		JSONArray array = obj.getJSONArray("lc");
		double lon = array.getDouble(0);
		double lat = array.getDouble(1);

		String countryName;
		String adminArea;
		String locality;
		if (obj.has("c")) {
			countryName = obj.getString("c");
			adminArea = obj.has("a") ? obj.getString("a") : "";
			locality = obj.has("i") ? obj.getString("i") : "";
		} else {
			countryName = adminArea = locality = "";
		}
		return new MyLocation(lat,lon, countryName, adminArea, locality);
	}

	/**
	 * Fills and returns the caller's object; 'a' and 'i' are written only next to a non-empty
	 * country, matching how createFromJSON reads them. JSON errors are printed and the partly
	 * filled object is still returned.
	 */
	public JSONObject toJSONObject(final JSONObject obj) {
		try {
			JSONArray array = new JSONArray();
			array.put(lon);
			array.put(lat);
			obj.put("lc", array);
			if (country != null && country.length() > 0) {
				obj.put("c", country);
				if (adminArea != null && adminArea.length() > 0) {
					obj.put("a", adminArea);
				}
				if (locality != null && locality.length() > 0) {
					obj.put("i", locality);
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public String toString() {
		return lon + "," + lat;
	}

	public static String toString(double lat, double lon) {
		return lon + "," + lat;
	}
	
	/**
	 * Treats (-1,-1), the placeholder produceDefaultUnknown uses, and (0,0) as no location, each
	 * within 0.001 degrees.
	 */
	public boolean isEmpty() {
		return (Math.abs(lat + 1) < 0.001f && Math.abs(lon + 1) < 0.001f) ||
				(Math.abs(lat )< 0.001 && Math.abs(lon) < 0.001);
	}

	public String getChatroomLocation() {
		return country + '_' + adminArea ;
	}

	@Override
	public boolean equals(Object o) {
		// Anything that is not a MyLocation, null too, is unequal.
		if (!(o instanceof MyLocation)) return false;
		final MyLocation l = (MyLocation) o;
		
		if (!country.equals(l.country)) return false;
		
		if (!adminArea.equals(l.adminArea)) return false;
		if (!locality.equals(l.locality)) return false;
		
		// The tolerance is the float 0.0001, so latitudes 10.0 and 10.00005 compare equal.
		if (Math.abs(lat - l.lat) > 0.0001f) return false;
		if (Math.abs(lon - l.lon) > 0.0001f) return false;

		return true;
	}

	public String toLatLonString() {
		try {
			// The comma is encoded, so lon 1.5, lat 2.5 gives 1.5%2C2.5; if encoding throws, the
			// plain text is returned.
			return URLEncoder.encode(lon + "," + lat, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return lon + "," + lat;
		}
	}

	public String getAddress() {
		return locality;
	}

	public String getLocationId() {
		return adminArea;
	}

	@Override
	public int hashCode() {
		// An admin area spelled "null" is treated as absent and only the country is hashed.
		if (adminArea != null && adminArea.length() != 0 && !adminArea.equals("null")) {
			return (country + '_' + adminArea).hashCode();
		}else {
			return country.hashCode();
		}
	}

	/**
	 * Builds a (-1,-1) location that carries only the locale's country code and that isEmpty
	 * reports as empty; returns null when the locale has no country.
	 */
	public static MyLocation produceDefaultUnknown() {
		final String c = Locale.getDefault().getCountry();
		if (c != null && c.length() > 0) {
			return new MyLocation(-1,-1, c, "","");
		}else {
			return null;
		}
	}
}
