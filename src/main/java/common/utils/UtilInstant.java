/*
 * Static helpers for Android screens: dp and pixel conversion, date formatting, input checks, an
 * MD5 hex digest, network state, toasts, compound drawables that respect layout direction, window
 * and status bar setup, colour scaling, and recolouring a JSON animation resource. The class keeps
 * no instance state, only two static caches: sLastToast, which the toast methods read and replace
 * on the main thread so that each new toast cancels the one before, and sTypeface, loaded on first
 * use. Several helpers build on others: isSupportHiNo rejects anything isValidEmail accepts,
 * _bindEnterAnimation uses isRtlLayout, getStatusBarHeight falls back to getPixelsByDpi, and every
 * toast goes through _makeText.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velbetro.sayhi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global Utility Shortcuts
 * 
 */
public class UtilInstant {
	final private static String TAG = "UtlInst";

	/**
	 * Makes one directory level, so the parent must already exist. If a plain file sits at the
	 * path it is deleted and replaced by a directory. The results of mkdir and delete are ignored,
	 * and failures are only logged.
	 */
	public static void _createDirIfNecessary(final String path){
		try{
			File folder = new File(path);
			if(!folder.exists()){
				folder.mkdir();//create
			}else if(!folder.isDirectory()){
				if(folder.exists()){
					folder.delete();
				}
				folder.mkdir();
			}
		}catch(Exception e){
			Log.e(TAG,"ERROR in _createDirIfNecessary!!!!!!");
		}
	}
	/**
	 * default version based on 160 dpi standard
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int getPixelsByDpi(final Context context, final int dip){
		// Adding 0.5 before the cast rounds half up: at density 1.5, 10 dp gives 10*1.5+0.5=15.5,
		// which truncates to 15.
		final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dip * scale + 0.5f);
	}
	
	public static int getDpiByPixel(final Context context, final int p){
		final float scale = context.getResources().getDisplayMetrics().density;
		// The check avoids dividing by a zero density, in which case the value comes back
		// unchanged. Otherwise the result truncates, so 15 px at density 1.5 gives 10.
		if(Math.abs(scale) > 0.001f){
			return (int)(p/scale);
		}
	    return p;
	}
	/**
	 * Maps the day and month of a millisecond time in the default time zone to an index from 0 to
	 * 11 using fixed date ranges. For example, 21 March gives 0, 1 February gives 10, and 19
	 * January falls through to the last range and gives 9.
	 */
	public static int getAstro(final long itime){
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(itime);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int month = cal.get(Calendar.MONTH)+1;
		if(  
				(month==1 && day >=20) || (month==2 && day <= 18)
				){
			return 10;
		}else if(  
				(month==2 && day >=19) || (month==3 && day <= 20)
			){
			return 11;
		}else if(
				(month==3 && day >=21) || (month==4 && day <= 19)
			){
			return 0;
		}else if(
				(month==4 && day >=20) || (month==5 && day <= 20)
			){
			return 1;
		}else if(
				(month==5 && day >=21) || (month==6 && day <= 21)
			){
			return 2;
		}else if(
				(month==6 && day >=22) || (month==7 && day <= 22)
			){
			return 3;
		}else if(
				(month==7 && day >=23) || (month==8 && day <= 22)
			){
			return 4;
		}else if(
				(month==8 && day >=23) || (month==9 && day <= 22)
			){
			return 5;
		}else if(
				(month==9 && day >=23) || (month==10 && day <= 22)
			){
			return 6;
		}else if(
				(month==10 && day >=23) || (month==11 && day <= 21)
			){
			return 7;
		}else if(
				(month==11 && day >=22) || (month==12 && day <= 21)
			){
			return 8;
		}else if(
				(month==12 && day >=22) || (month==1 && day <= 19)
			){
			return 9;
		}
		return 0;
	}
	/**
	 * formatSameDayTime prints only the short time when itime is on the same day as currentTime,
	 * and only the short date otherwise.
	 */
	public static CharSequence parseTime(final long itime, final long currentTime) {
		return DateUtils.formatSameDayTime(itime, currentTime, DateFormat.SHORT, DateFormat.SHORT);
	}
	public static String parseDate(final Context context, final long itime){
		return DateUtils.formatDateTime(context, itime, DateUtils.FORMAT_ABBREV_ALL);
	}
	
	public static String parseDateFull(final Context context, final long itime){
		return DateUtils.formatDateTime(context, itime, DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE);
	}
	
	/**
	 * Uses the same limit for width and height.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options, final int ins) {
	    return calculateInSampleSize(options, ins, ins);
	}
	/**
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(
	         final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Only the shorter side is divided by its limit. A 4000x3000 image with limits of 1000 is
	    // wider than it is tall, so 3000/1000 gives a sample size of 3. An image within both
	    // limits keeps a sample size of 1.
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / reqWidth);

	        }
	    }
	    return inSampleSize;
	}

	/**
	 * Check against the Regex EMAIL_ADDRESS_PATTERN
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(final String email){
		// Null and empty input are rejected before any other check.
		if(email==null || email.length()==0){return false;}
		// Locale.ENGLISH keeps lowercasing the same on every device locale. The listed endings are
		// rejected outright, even if the address pattern would match them.
		final String lcEmail = email.toLowerCase(Locale.ENGLISH);
			if(lcEmail.endsWith(".con")){ return false;}
			if(lcEmail.endsWith(".cm")){ return false;}
			if(lcEmail.endsWith(".cmo")){ return false;}
			if(lcEmail.endsWith("@gmal.com")){ return false;}
			if(lcEmail.endsWith("@gmial.com")){ return false;}
			if(lcEmail.endsWith("@gamil.com")){ return false;}
			if(lcEmail.endsWith("@gmai.com")){ return false;}
			if(lcEmail.endsWith("@yhaoo.com")){ return false;}
			if(lcEmail.endsWith("@yahooo.com")){ return false;}
			if(lcEmail.endsWith("@hotmial.com")){ return false;}
			
			final Pattern pattern = Patterns.EMAIL_ADDRESS;
			final Matcher matcher = pattern.matcher(lcEmail);
			// matches() must consume the whole lowercased string, not just a part of it.
			return matcher.matches();
	}
	/**
	 * Checks that the number consists of 5 to 16 digits only.
	 * 
	 * @param phnno
	 * @return
	 */
	public static boolean isValidPhoneNumber(final String phnno){
		// Callers must not pass null, because length() would throw. Only ASCII '0' to '9' count as
		// digits, so '+' or spaces fail.
		final int len = phnno.length();
		if(len < 5 || len > 16){ return false; }
		for(int i = 0 ; i < len ; i++){
			if(phnno.charAt(i) < '0' || phnno.charAt(i)> '9' ){ return false; }
		}
		return true;
	}

	public static boolean isValidHiNo(final String hino){
		// Has no length limit, so an empty string passes because the loop never runs.
		final int len = hino.length();
		for(int i = 0 ; i < len ; i++){
			if(hino.charAt(i) < '0' || hino.charAt(i)> '9' ){ return false; }
		}
		return true;
	}

	/**
	 * Unlike the other parseTime, this one always shows an abbreviated date with the year, plus
	 * the time.
	 */
	public static CharSequence parseTime(final Context context, final long itime) {
		return DateUtils.formatDateTime(context, itime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Stating the hiNO is supported
	 * @param hino
	 * @return
	 */
	public static boolean isSupportHiNo(final String hino){
		if(isValidEmail(hino)){ return false; }
		// Only the length and the "100" prefix are checked, not that the rest are digits. "10001"
		// passes, while "10003" and "1000" fail.
		if( hino.startsWith("100") && hino.length()==5){
			if(hino.equals("10003")){ return false;}
			return true;
		}
		return false;
	}
	
	public static boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager connectivity = (ConnectivityManager) 
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and that case counts
		// as unavailable.
		final NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	public static String md5(final String string) {
	    byte[] hash;
	    // Null input yields an empty string. So does a missing MD5 provider.
	    if(string==null){ return ""; }
	    try {
	        final MessageDigest digest = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input hashes the same only
	        // where that charset matches.
	        digest.update(string.getBytes());
	        hash = digest.digest();
	    } catch (NoSuchAlgorithmException e) {
	        Log.e(TAG,"ERROR");
	        e.printStackTrace();
	        return "";
	    }

	    final StringBuffer hexString = new StringBuffer("");
	    for (int i = 0; i < hash.length; i++) {
	        // Turns the signed byte into 0 to 255 and zero-pads single hex digits, so -1 becomes
	        // "ff" and 5 becomes "05". The 16 bytes give 32 lowercase characters.
	        int hexByte = hash[i];
	        if (hexByte < 0) {
	            hexByte += 256;
	        }
	        if (hexByte < 16) {
	            hexString.append("0");
	        }
	        hexString.append(Integer.toHexString(hexByte));
	    }
	    return hexString.toString();
	}

	/**
	 * Holds the last toast shown by the makeText helpers so the next one can cancel it. Both
	 * branches touch it only on the main thread.
	 */
	private static Toast sLastToast;

	public static void makeTextShort(final Activity activity, final int msg) {
		try {
			// On the main thread the toast is shown at once. From any other thread the same steps
			// are posted through runOnUiThread, because toasts and sLastToast must be handled on
			// the UI thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast prevToast = sLastToast;
				if (prevToast != null) {
					// Cancelling first means rapid calls replace the visible toast instead of
					// queueing behind it.
					prevToast.cancel();
					sLastToast = null;
				}
				Toast toast = _makeText(activity,activity.getString(msg), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				sLastToast = toast;
			} else {
				// Exceptions inside the posted runnable are swallowed, so a failed toast there
				// leaves no trace.
				activity.runOnUiThread(() -> {
					try {
						Toast prevToast = sLastToast;
						if (prevToast != null) {
							prevToast.cancel();
							sLastToast = null;
						}
						Toast toast = _makeText(activity,activity.getString(msg), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						sLastToast = toast;
					} catch (Exception e) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the resource-id overload, but shows the given text as is.
	 */
	public static void makeTextShort(final Activity activity, final String msg) {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast prevToast = sLastToast;
				if (prevToast != null) {
					prevToast.cancel();
					sLastToast = null;
				}
				Toast toast = _makeText(activity,msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				sLastToast = toast;
			} else {
				activity.runOnUiThread(() -> {
					try {
						Toast prevToast = sLastToast;
						if (prevToast != null) {
							prevToast.cancel();
							sLastToast = null;
						}
						Toast toast = _makeText(activity, msg, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						sLastToast = toast;
					} catch (Exception e) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Toast _makeText(Activity activity, String msg, int duration) {
		// Only on API level 25 is the toast built by ToastCompat.makeText. Every other level uses
		// the platform Toast.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			return ToastCompat.makeText(activity, msg, duration);
		}
		return Toast.makeText(activity, msg, duration);
	}
	/**
	 * Long-duration counterpart of makeTextShort for a string resource id.
	 */
	public static void makeTextLong(final Activity activity, final int msg) {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Toast prevToast = sLastToast;
				if (prevToast != null) {
					prevToast.cancel();
					sLastToast = null;
				}
				Toast toast = _makeText(activity, activity.getString(msg), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				sLastToast = toast;
			} else {
				activity.runOnUiThread(() -> {
					try {
						Toast prevToast = sLastToast;
						if (prevToast != null) {
							prevToast.cancel();
							sLastToast = null;
						}
						Toast toast = _makeText(activity, activity.getString(msg), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						sLastToast = toast;
					} catch (Exception e) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void makeTextLong(final Activity activity, final String msg) {
		// Null or empty text shows nothing and leaves the previous toast in place.
		if (msg != null && msg.length() != 0) {
			try {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					Toast prevToast = sLastToast;
					if (prevToast != null) {
						prevToast.cancel();
						sLastToast = null;
					}
					Toast toast = _makeText(activity, msg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
					sLastToast = toast;
				} else {
					activity.runOnUiThread(() -> {
						try {
							Toast prevToast = sLastToast;
							if (prevToast != null) {
								prevToast.cancel();
								sLastToast = null;
							}
							Toast toast = _makeText(activity, msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
							sLastToast = toast;
						} catch (Exception e) {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Layout direction is only checked above Jelly Bean.
	 * @param context
	 * @return
	 */
	public static boolean isRtlLayout(final Context context){
		// Only API 17 and above is checked, since getLayoutDirection does not exist before it.
		// Older versions always report left-to-right.
		if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN){
			return context.getResources().getConfiguration().getLayoutDirection ()
					== View.LAYOUT_DIRECTION_RTL;
		}
		return false;
	}

	public static String constructReferalLink(final String pkgName){
		// The referrer value is percent-encoded (%3D for '=', %26 for '&'), so the store reads it
		// as one referrer parameter holding both utm fields.
		return "market://details?id="
				+ pkgName
				+ "&referrer=utm_source%3Dsayhiinstant" +
				"%26utm_campaign%3Dbonus";
	}
	
	public static void setSCompoundDrawablesRelative(final TextView me,
			final Drawable start, final Drawable top, final Drawable end, final Drawable bottom) {
		// From API 17, start and end follow the layout direction. Before that they map to left and
		// right. The drawables must already have bounds set, because neither call measures them.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ){
			me.setCompoundDrawablesRelative(start, top, end, bottom);
		}else{
			me.setCompoundDrawables(start, top, end, bottom);
		}
	}
	
	public static void setSCompoundDrawablesWithIntrinsicBounds(final TextView me,
			final Drawable start, final Drawable top, final Drawable end, final Drawable bottom) {
			me.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
	}

	public static void setSCompoundDrawablesWithIntrinsicBoundsForSubItem(final TextView me,
			final Drawable start, final Drawable top, final Drawable end, final Drawable bottom) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ){
			// With all four null, a plain absolute call clears every drawable.
			if ((start == null) && (top == null) && (end == null) && (bottom == null)) {
				me.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
			}else {
				if (end == null) {
					// When end is null, all four absolute drawables are cleared first, so the
					// relative call that follows starts from an empty set.
					me.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				me.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
			}
		}else{
			me.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
		}
	}

	public static void setSCompoundDrawablesWithIntrinsicBounds(final TextView me,
			final int start, final int top, final int end, final int bottom) {
			me.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
	}

	public static void setSCompoundDrawablesWithIntrinsicBoundsForSubItem(final TextView me,
			final int start, final int top, final int end, final int bottom) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// Same flow as the Drawable overload, with 0 meaning no resource.
			if ((start == 0) && (top == 0) && (end == 0) && (bottom == 0)) {
				me.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
			} else {
				if (end == 0) {
					me.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
				me.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
			}
		} else {
			me.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
		}
	}

	/**
	 * Calls the hidden Activity.convertToTranslucent via reflection.
	 * @param activity
	 */
	public static void convertActivityToTranslucent(final Activity activity) {
		try {
			Class<?>[] classes = Activity.class.getDeclaredClasses();
			Class<?> translucentConversionListenerClazz = null;
			// If several nested classes match, the last one wins. If none matches, the method
			// lookup throws and the catch below turns the call into a no-op.
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
					translucentConversionListenerClazz = clazz;
				}
			}
			Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
					translucentConversionListenerClazz);
			method.setAccessible(true);
			// The listener argument is passed as null, wrapped in an array so that varargs treat
			// it as one argument.
			method.invoke(activity, new Object[] { null });
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Must run straight after starting an activity, since overridePendingTransition applies to the
	 * pending transition. In RTL layouts the slide directions are mirrored.
	 */
	public static void _bindEnterAnimation(final Activity activity){
		if( isRtlLayout(activity) ){
			activity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}else{
			activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
		}
	}
	/**
	 * Lazily loaded by getTypeface and then reused by every caller.
	 */
	private static Typeface sTypeface = null;

	/**
	 * Sets the correct status bar color/Translucent on the supported versions.
	 *
	 * @param activity
	 *            the activity to change.
	 */
	public static boolean setStatusBarTranslucent(final Activity activity) {
		// Same as the two-argument form with clearBlack false.
		return setStatusBarTranslucent(activity, false);
	}

	/**
	 * Sets the correct status bar color/Translucent on the supported versions.
	 *
	 * @param activity
	 *            the activity to change.
	 */
	public static boolean setStatusBarTranslucent(final Activity activity, boolean clearBlack) {
		// From Lollipop the window draws its own transparent status bar and content is laid out
		// under it. On KitKat the translucent flag is used instead. Below KitKat nothing changes
		// and false is returned, so callers know whether content extends behind the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(clearBlack){
				// With clearBlack, a translucent flag set earlier is removed so that the
				// transparent colour set below takes effect.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			return false;
		}
		return true;
	}

	public static int getStatusBarHeight(final Context context){
			int result = 0;
			try {
				// Reads the system dimension by name. If it is not found the result stays 0. Only
				// an exception falls back to 25 dp.
				int resourceId = context.getResources().getIdentifier("status_bar_height",
						"dimen", "android");
				if (resourceId > 0) {
					result = context.getResources().getDimensionPixelSize(resourceId);
				}
			} catch (Exception e) {
				result = UtilInstant.getPixelsByDpi(context, 25);
			}
        return result;
	}

	public static Drawable getDividerDrawable(final int width, final int height, final int color) {
		// setSize gives the drawable an intrinsic width and height, so a divider draws at that
		// size without explicit bounds.
		final GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(color);
		gd.setSize(width, height);
		return gd;
	}

	/**
	 * @param color
	 *            the color to manipulating
	 * @param factor
	 *            0.9 will make it 90%
	 * @return manipulated color.
	 */
	public static int manipulateDarkColor(final int color, final float factor) {
		// Alpha is kept and each channel is scaled and then capped at 255, so factors above 1
		// brighten without overflowing. For example, 0xFF804020 with a factor of 0.5 gives
		// 0xFF402010.
		final int a = Color.alpha(color);
		final int r = Math.round(Color.red(color) * factor);
		final int g = Math.round(Color.green(color) * factor);
		final int b = Math.round(Color.blue(color) * factor);
		return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	public static boolean isNightMode(Configuration configuration) {
		return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration
				.UI_MODE_NIGHT_YES;

	}

	public static String getLoadingHeartJsonString(Context context, int color1, int color2, int color3) {
		// The lines are joined without newlines, which leaves the JSON valid because line breaks
		// there are only whitespace. A read failure leaves the text empty, and parsing then fails
		// as well.
		StringBuilder jsonData = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.loading_heart), "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				jsonData.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String jsonStr = jsonData.toString();
		JSONArray layers;
		JSONArray oneValues = new JSONArray();
		JSONArray twoValues = new JSONArray();
		JSONArray threeValues = new JSONArray();
		try {
			layers = (JSONArray) new JSONObject(jsonStr).get("layers");
			// For each of the first three layers, the colour array is read from
			// shapes[0].it[2].c.k. The inner loops act only at index 2, and later layers are
			// skipped.
			for (int i = 0; i < layers.length(); i++) {
				if (i == 0) {
					JSONArray shapes = (JSONArray) layers.getJSONObject(i).get("shapes");
					JSONArray it = (JSONArray) shapes.getJSONObject(0).get("it");
					for (int j = 0; j < it.length(); j++) {
						if (j == 2) {
							JSONObject colorObj = (JSONObject) it.getJSONObject(j).get("c");
							oneValues = (JSONArray) colorObj.get("k");
						}
					}
				} else if (i == 1) {
					JSONArray shapes = (JSONArray) layers.getJSONObject(i).get("shapes");
					JSONArray it = (JSONArray) shapes.getJSONObject(0).get("it");
					for (int j = 0; j < it.length(); j++) {
						if (j == 2) {
							JSONObject colorObj = (JSONObject) it.getJSONObject(j).get("c");
							twoValues = (JSONArray) colorObj.get("k");
						}
					}
				} else if (i == 2) {
					JSONArray shapes = (JSONArray) layers.getJSONObject(i).get("shapes");
					JSONArray it = (JSONArray) shapes.getJSONObject(0).get("it");
					for (int j = 0; j < it.length(); j++) {
						if (j == 2) {
							JSONObject colorObj = (JSONObject) it.getJSONObject(j).get("c");
							threeValues = (JSONArray) colorObj.get("k");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The replacement works on raw text, so a colour changes only where the array's toString
		// form appears verbatim in the file. An array that was not found stays empty, and its
		// target text is [].
		String replacedColorOneStr = oneValues.toString();
		String replacedColorTwoStr = twoValues.toString();
		String replacedColorThreeStr = threeValues.toString();
		// Each colour becomes [r,g,b,1] with channels from 0 to 255 and alpha ignored. For
		// example, 0xFF3366 gives [255,51,102,1].
		String c1 = "[" + ((color1 & 0xFF0000) >> 16) + "," + ((color1 & 0x00FF00) >> 8) + "," + (color1 & 0x0000FF) + ",1]";
		String c2 = "[" + ((color2 & 0xFF0000) >> 16) + "," + ((color2 & 0x00FF00) >> 8) + "," + (color2 & 0x0000FF) + ",1]";
		String c3 = "[" + ((color3 & 0xFF0000) >> 16) + "," + ((color3 & 0x00FF00) >> 8) + "," + (color3 & 0x0000FF) + ",1]";
		jsonStr = jsonStr.replace(replacedColorOneStr, c1);
		jsonStr = jsonStr.replace(replacedColorTwoStr, c2);
		jsonStr = jsonStr.replace(replacedColorThreeStr, c3);
		return jsonStr;
	}

	public static Typeface getTypeface(Context context) {
		// The check is unsynchronized, so concurrent first calls may each load the font, and the
		// last assignment is kept.
		if ( sTypeface!=null) {
			return sTypeface;
		}
		sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
				"font.ttf");
		return  sTypeface;
	}
}
