/*
 * Formats distances between coordinates as short km or mile strings, and finds the device's rough
 * location from its IP address. Distances come from Location.distanceBetween, with a local
 * haversine formula as a fallback when that method is missing. The IP lookup runs on a background
 * pool and tries three sources in order, stopping at the first non-null result. The first
 * successful result is cached in a static field for all later calls.
 */
package common.utils;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.melrabex.chatroulette.request.IRequest.JSType;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.instantapps.InstantApps;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.TrackingInstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LocationMgrInstant {

	protected static final String TAG = "LocationMgr";

	/**
	 * Shared output buffer for calculateDistance(double...): distanceBetween writes into it and
	 * element 0 is read straight after.
	 */
	private static final float[] TMP_DIS = new float[2];

	public static String calculateDistanceStr(Context context, double lat, double lon, double olat, double olon) {
		// Passes smaller1000 as true, so this overload never returns the empty string for very
		// large distances.
		return calculateDistanceStr(context, lat, lon, olat, olon, true);
	}
	// Haversine fallback on micro-degree coordinates
	private static int _calculateDistance(int lat, int lon, int olat, int olon) {
		// The inputs are micro-degrees, so each factor turns them into radians; the result is
		// 2·atan2(√a, √(1−a)) scaled by 6376500 and truncated to int.
		double lonRad = lon * 1.7453292519943296E-8d;
		double latRad = lat * 1.7453292519943296E-8d;
		double dLon = olon * 1.7453292519943296E-8d;
		double olatRad = olat * 1.7453292519943296E-8d;
		double a = olatRad - latRad;
		dLon -= lonRad;
		a = Math.pow(Math.sin(a / 2.0d), 2.0d) + (Math.cos(latRad) * Math.cos(olatRad) * Math.pow(Math.sin(dLon / 2.0d), 2.0d));

		return (int) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a)) * 2.0d * 6376500.0d);
	}

	public static String calculateDistanceStr(Context context, double lat, double lon, double olat, double olon, boolean smaller1000) {
		float dis[] = new float[2];
		try {
			Location.distanceBetween(lat, lon, olat, olon, dis);
		} catch (NoSuchMethodError e) {
			// Scales degrees by 1E6 to match the micro-degree fallback; the int cast drops any
			// finer precision.
			dis[0] = _calculateDistance((int)(lat*1E6), (int)(lon*1E6), (int)(olat*1E6), (int)(olon*1E6));
		}
		if (OptionInstant.isLengthUnitKM(context)) {
			// Below 10 the string is fixed at "0.01km"; from 10 to 99 it shows thousandths, so
			// 57.3 gives "0.057km".
			if(dis[0] < 100) {
				if(dis[0]<10) {
					return "0.01km";
				}
				// Truncates to whole metres, then converts to km, e.g. 57.3 gives 57 * 100 / 100000
				// = 0.057km.
				return "" + ((int)dis[0]*100/100000.0f)+"km";
			}
			// Only the overload with smaller1000 false blanks distances above 999000.
			if(dis[0] > 999000 && !smaller1000) {
				return "";
			}
			// Below 10000 the value is shown in tenths: 3456 gives k = 34 and "3.4km", while 3050
			// gives k = 30 and "3km" with no decimal.
			if(dis[0] < 10000) {
				int k = (int)dis[0]/100;
				if(k%10==0) {
					return (k/10)+"km";
				}
				return "" + ((k)/10.0f)+"km";
			}
			return ((int)dis[0]/1000)+"km";
		} else {
			// Scales the raw value by 0.621 and then runs the same thresholds and formatting as
			// the km branch.
			dis[0] *= 0.621f;
			if(dis[0] < 100) {
				if(dis[0]<10) {
					return "0.01mi";
				}
				return "" + ((int)dis[0]*100/100000.0f)+"mi";
			}
			if(dis[0] > 999000 && !smaller1000) {
				return "";
			}
			if(dis[0] < 10000) {
				int k = (int)dis[0]/100;
				if(k%10==0) {
					return (k/10)+"mi";
				}
				return "" + ((k)/10.0f)+"mi";
			}
			return ((int)dis[0]/1000)+"mi";
		}
	}

	private static float calculateDistance(double lat, double lon, double olat, double olon) {
		Location.distanceBetween(lat, lon, olat, olon, TMP_DIS);
		return TMP_DIS[0];
	}

	/**
	 * Returns the distanceBetween result truncated to int, with no fallback if that method is
	 * missing.
	 */
	public static int calculateDistance(final MyLocation loc1, final MyLocation loc2) {
		return (int)calculateDistance(loc1.lat, loc1.lon, loc2.lat, loc2.lon);
	}

	/**
	 * Set only after a lookup succeeds and never cleared here, so one result is reused for the
	 * life of the process.
	 */
	private static MyLocation mLocationIPGot;

	public static void parseLocationByIP(final Context context, final UpdateListener listener) {
		// The listener is called on a pool thread, not on the caller's thread.
		TrackingInstant.THREAD_POOL.execute(() -> {
			final MyLocation myLocation = mLocationIPGot;
			if(myLocation != null) {
				listener.onUpdate(JSType.RESULT_CODE_OK, myLocation);
				return;
			}

			MyLocation loc = _parseLocationByIPInfo(context);
			if(loc == null) {
				loc = _parseLocationByIPAPI(context);
			}
			if(loc == null) {
				loc = _parseLocationByServer(context);
			}
			if(loc!=null) {
				mLocationIPGot = loc;
				listener.onUpdate(JSType.RESULT_CODE_OK, loc);
			} else {
				// Reached only when all three sources return null.
				listener.onUpdate(JSType.RESULT_ERROR_ACTION_FAILED, null);
			}
		});
	}

	public static MyLocation _parseLocationByIPInfo(Context context) {
		try {
			HttpURLConnection cn;
			URL url;

			// Instant apps use https and other builds use http for the same endpoint.
			if (InstantApps.isInstantApp(context)){
				url = new URL("https://ipinfo.io/json");
			} else {
				url = new URL("http://ipinfo.io/json");
			}

			cn = (HttpURLConnection) url.openConnection();
			cn.setConnectTimeout(6000);
			// Reading the response code sends the request; any network, HTTP or JSON failure falls
			// to the catch and gives null.
			cn.getResponseCode();
			cn.getResponseMessage();
			BufferedReader st = new BufferedReader(new InputStreamReader(cn.getInputStream()));
			String line;
			final StringBuilder buf = new StringBuilder();
			while ((line = st.readLine()) != null) {
				buf.append(line);
			}

			String ret = buf.toString();
			JSONObject jo = new JSONObject(ret);
			// getString throws if any of these keys is absent, so one missing field discards the
			// whole result.
			final String countryCode = jo.getString("country");
			final String regionName = jo.getString("region");
			final String cityName = jo.getString("city");
			final String locString = jo.getString("loc");
			// Expects "loc" as "lat,lon"; a value without a comma makes latlon[1] throw, which
			// also gives null.
			final String[] latlon = locString.split(",");

			try {
				cn.disconnect();
			} catch (Exception ignored) {
			}
			if (TextUtils.isEmpty(countryCode)) {
				return null;
			}
			return new MyLocation(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]), countryCode, regionName, cityName);
		} catch (Exception e) {
			return null;
		}
	}

	public static MyLocation _parseLocationByIPAPI(Context context) {
		try {
			// This source is skipped entirely in an instant app.
			if (InstantApps.isInstantApp(context)) {
				return null;
			}
			URL url = new URL("http://ip-api.com/json");
			HttpURLConnection cn = (HttpURLConnection) url.openConnection();
			cn.setConnectTimeout(6000);
			cn.getResponseCode();
			cn.getResponseMessage();
			BufferedReader st = new BufferedReader(new InputStreamReader(cn.getInputStream()));
			String line;
			final StringBuilder buf = new StringBuilder();
			while ((line = st.readLine()) != null) {
				buf.append(line);
			}

			String ret = buf.toString();
			Log.i(TAG, "got loc freegeoip:"+ret);
			JSONObject jo = new JSONObject(ret);
			final String countryCode = jo.getString("countryCode");
			// regionName is optional, and the city is always left empty.
			final String regionName = jo.has("regionName")?jo.getString("regionName"):"";
			try {
				cn.disconnect();
			} catch (Exception ignored) {
			}
			if (TextUtils.isEmpty(countryCode)) {
				return null;
			}
			return new MyLocation(jo.getDouble("lat"), jo.getDouble("lon"), countryCode, regionName, "");
		} catch (Exception e) {
			return null;
		}
	}

	public static MyLocation _parseLocationByServer(Context context) {
		try {
			HttpURLConnection cn;
			String apiLink;

			if (InstantApps.isInstantApp(context)){
				apiLink = "https://location.example/match/cip";
			} else {
				apiLink = "http://location.example/match/cip";
			}
			URL url = new URL(apiLink);
			cn = (HttpURLConnection) url.openConnection();
			cn.setConnectTimeout(8000);

			cn.getResponseCode();
			cn.getResponseMessage();
			BufferedReader st = new BufferedReader(new InputStreamReader(cn.getInputStream()));
			String line;
			final StringBuilder buf = new StringBuilder();
			while ((line = st.readLine()) != null) {
				buf.append(line);
			}
			final String ret = buf.toString();
			final JSONObject jo = new JSONObject(ret);
			// Only the country code under "c" is read, so the returned location carries 0.0 for
			// both latitude and longitude.
			final String countryCode = jo.getString("c");
			try {
				cn.disconnect();
			} catch (Exception ignored) {
			}
			if (TextUtils.isEmpty(countryCode)) {
				return null;
			}
			return new MyLocation(0.0, 0.0, countryCode, "", "");
		} catch (Exception e) {
			return null;
		}
	}
}
