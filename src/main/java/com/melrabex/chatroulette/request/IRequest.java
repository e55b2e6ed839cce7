/*
 * Base for the app's server requests: it defines the short JSON operation codes, the keys and
 * result codes the replies use, and a static session id shared by all requests. Each request
 * object owns one HttpRequester, and the constructor adds the session id to it as a parameter when
 * asked. Subclasses supply the address through getRequestURL and decide how the reply is read.
 * setSessionId or setSessionIdAndTimeStamp must run before any request that needs a session is
 * built, because the id is added only at construction. checkConnectivity is a static check that
 * callers can run before building a request at all.
 */
package com.melrabex.chatroulette.request;

import android.content.Context;

import com.melrabex.chatroulette.interfaces.UpdateListener;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.Log;
import common.utils.UtilInstant;

/**
 * IRequestIter and IRequestLine build on this class; both read the RESULT key of the reply and
 * treat 0 as success.
 */
abstract public class IRequest {
	
	
	/**
	 * Log tag; IRequestIter declares its own TAG, which hides this one inside its code.
	 */
	protected static final String TAG = "IRequest";
	
	// ///////////////////////////////////////////////////
	// json types specific to the current class
	// don't put the types in JSType here
	// ///////////////////////////////////////////////////
	static protected class ReqType {
		/**
		 * Operation codes for request payloads; the fields with no access modifier are visible
		 * only inside this package, while the public ones can also be used outside it.
		 */
		static final String SEND = "s";
		static final String REDUCE_POINTS = "rp";
		static final String LOGIN = "l";
		static final String LOGIN_ZERO = "lz";
		static final String BUY_SERVICE = "b";
		static final String SEND_GIFT = "sg";
        public static final String CHATROOM_SEND_GIFT="csg";
		static final String GET_GIFT_LIST = "gl";
		static final String GET_GIFT_RECEIVED = "ggr";
		static final String GET_OTHERS_PROFILE = "gp";
		static final String GET_MY_PROFILE = "gmp";
		static final String ADD_BUDDY = "ab";
		public final static String GROUP="group";
		
		public final static String UPLOAD_AVATAR = "ua";
		static final String BLOCK_USER = "blu";
		static final String GET_BLOCK_LIST = "gbl";
		static final String GET_ASTRO = "gas";
		static final String FIND_MORE = "f";
		static final String FIND_MORE_TIME = "ft";
		static final String FIND_MORE_MAP = "fm";
		static final String ADD_POINTS_ZERO = "apz";
		static final String REGISTER_ZERO = "rz";
		static final String UPDATE_LOCATION = "u";
		static final String REPORT_ABUSE = "report_abuse";
		static final String GET_RANK_LIST = "grl";
		static final String TYPING = "t";
		
        public static final String CHECK_DAILY_BONUS_NEW = "cdbn";

		static final String ADD_POINTS = "ap";

		static final String WHO_CHECK_ME_OUT = "wcmo";
		static final String GET_USER_LIST_BY_HINO = "guh";
		static final String SET_STATUS = "ss";
		static final String EVENTS = "e";
		
		public static final String DELETE_PHOTO = "delete_photo";
		/**
		 * upload user's photo
		 */
		public static final String UPLOAD_PHOTO= "uph";
        public final static String SHOUT = "sht";
        public static final String SEND_RECORDER = "sr";
        public static final String CHATROOM_ACTION = "csa";
        public static final String CHATROOM_SEND_RECORDER = "csr";
        public static final String CHATROOM_IN_OUT = "cio";
        public static final String CHATROOM_SEND_MSG = "cs";
        public static final String RICH_BEAT = "rmb";
        public static final String RICH_VIEW_PROFILE = "rvp";
        public static final String RICH_GET_LIST = "rgl";
        public static final String GAME_RICH = "g_r";
        public static final String CHATROOM_STAT = "cts";
        
        public static final String CHATROOM_MOVE_POSITION = "csp";

        static final String SEND_DATE = "sd";
        
        public static final String BIND_EMAIL = "bind_eml";
        /**
         * email verification
         */
        public static final String VERIFICATION_EMAIL = "verif_eml";
        /**
         * forget password
         */
        public static final String FORGET_PASSWORD = "forget_pwd";
        /**
         * change password
         */
        public static final String CHANGE_PASSWORD = "ch_pwd";
        
	}

	/**
	 * json keys and result codes shared by all requests
	 */
	public static class JSType {
	    
	    /**
	     * Result codes read from the RESULT key of a response; 0 means success.
	     */
	    public static final int RESULT_ERROR_NO_USER_FOR_PID = 101;
	    public static final int RESULT_ERROR_NO_USER_FOR_HINO = 102;
	    /**
	     * Not sent by the server in these files: getJSONResult returns it when a request needs a
	     * session but sSessionId is still null, without sending anything.
	     */
	    public static final int RESULT_ERROR_NOT_CONNECTED = 103;
	    public static final int RESULT_DEAD_PID = 44;
    
	    public static final int RESULT_ERROR_ALREADY_IN_LIST = 121;
	    public static final int RESULT_ERROR_SEND_TO_FEVER = 98;
	    
	    /**
	     * The only value that IRequestIter accepts before it fills its result list; IRequestLine
	     * passes any code, including this one, straight back to the caller.
	     */
	    public static final int RESULT_CODE_OK = 0;
        public static final int RESULT_ERROR_NOT_VIP = 1400;
        public static final int RESULT_ERROR_ACCOUNT_BANNED = 209;
        public static final int RESULT_ERROR_NOT_ENOUGH_POINTS = 120;
        public static final int RESULT_CODE_ITERATOR_NULL = 886;
        /**
         * Returned by both getJSONResult variants when any exception escapes, and by IRequestIter
         * when the DATA array cannot be read.
         */
        public static final int RESULT_CODE_UNKNOWN_ERROR = 888;
        
        public static final int RESULT_ERROR_NEED_UPDATE = 404;
        public static final int RESULT_ERROR_ACCOUNT_SUSPENDED = 405;
        public static final int RESULT_ERROR_ACCOUNT_DELETED = 407;
        
        public static final int RESULT_LOCAL_WAIT            = 19325;
        
        /**
         * Produced on the device by checkConnectivity and handed to the listener, not read from a
         * server reply.
         */
        public static final int RESULT_ERROR_NETWORK_NOT_AVAILABLE = 19235;
        public static final int RESULT_ERROR_NO_LOCATION = 19236;
	    
	    /**
	     * From here on, the String fields are JSON keys used in requests and replies, and the int
	     * fields mixed among them are further result codes.
	     */
	    public final static String FETCH_URL = "l";
	    public static final String IMG_LINK = "img";
	    public static final String LAST_SEEN = "ls";
	    public static final String LANGUAGE = "lan";
	    public static final String GROUP_ID = "gid";
	    public static final String GROUP_NEWS_ID = "nid";
	    public static final String RETURN_BUDDY_LIST = "rb";
	    public static final String RETURN_LOCATION   = "rl";
	    public static final String NEAR_NOTI = "nn";
	    /**
	     * Name of the parameter the constructor adds when addSessionId is true.
	     */
	    public final static String SESSION_ID = "s";
	    /**
	     * IRequestLine.getMessageId reads this key from the reply as a long.
	     */
	    public final static String TIME_STAMP = "ts";
	    /**
	     * hi-no
	     */
	    public final static String HI_NO = "h";
	    /**
	     * sender hi-no
	     */
	    public final static String FROM = "f";
	    /**
	     * receiver hi-no
	     */
	    public final static String TO = "t";
	    public final static String OPERATION = "op";
	    public final static String MSG_ID = "m";
	    public static final String USER_TYPE = "ut";
	    public static final String GIFT_RECEIVED = "gr";
	    public static final String NUMBER_GIFT_RECEIVED = "ngr";
        public static final int ERROR_VIP_EXPIRED = 406;
        public static final int RESULT_ERROR_INFO_TOO_LONG = 1013;
        public static final String GENDER = "g";
	    public static final String INTERESTED_IN = "ii";
	    public static final String PHOTO_LINK = "plk";
	    public static final String TYPE = "gt";
	    public static final String POINTS = "pts";
	    public static final String FEVER = "v";
	    public static final String SIGNATURE = "u";
	    public static final String KEY = "k";
	    public static final String LOGIN_TYPE = "lt";
	    public static final String DEVICE_TYPE = "type";
	    public static final String PURCHASE_TIME = "pt"; 
	    public static final String PWD = "pwd";
	    /**
	     * Every getJSONResult reads this key with getInt, so a reply without it throws and ends as
	     * RESULT_CODE_UNKNOWN_ERROR.
	     */
	    public static final String RESULT = "r";
	    public static final String EVENT = "e";
	    /**
	     * data is used in batch retrieval
	     */
	    public static final String DATA = "d";
	    public static final int RESULT_ERROR_VERIFICATION_FAILED = 193;
	    public static final int RESULT_ERROR_REGISTER_VERIFICATION_FAILED = 191;
	    public static final String OFFSET = "of";
	    /**
	     * current buddy country
	     */
	    public static final String COUNTRY = "c";
	    /**
	     * current buddy locality
	     */
	    public static final String LOCALITY = "i";
	    /**
	     * current buddy admin area
	     */
	    public static final String ADMIN_AREA = "a";
	    public static final String LOCATION = "lc";
	    public static final String PROFILE_JOB = "job";
	    public static final String PROFILE_CHILDREN = "ci";
	    public static final String PROFILE_COMPANY = "cy";
	    public static final String PROFILE_ACADEMIC = "ad";
	    public static final String PROFILE_ANNAL_INCOME = "ai";
	    public static final String PROFILE_HEIGHT = "hei";
	    public static final String PROFILE_ETHNICITY = "ei";
	    public static final String PROFILE_DRINKING = "dk";
	    public static final String PROFILE_SMOKING = "sk";
	    public static final String PROFILE_DIET = "di";
	    public static final String PROFILE_HOBBY = "hob";
	    public static final String PROFILE_EYE = "ey";
	    public static final String PROFILE_FASHION = "fas";
	    public static final String PROFILE_HAIR = "hr";
	    public static final String PROFILE_DESCRIPTION = "des";
	    public static final String PROFILE_MARITAL = "ma";
	    public static final String PROFILE_BODY = "bod";
	    public static final String PROFILE_CHARACTER = "cha";
	    public static final String PROFILE_RESIDENCE = "rs";
	    public static final String PROFILE_ASTRO = "ast";
	    public static final String PROFILE_SCHOOL = "sc";
	    public static final String PROFILE_BLOOD= "blo";
        public static final String PROFILE_BIRTHDAY = "bir";
        public static final int RESULT_ERROR_ACTION_TOO_FAST = 192;
        public final static int RESULT_ERROR_NO_GIFT_FOR_TYPE = 151;
        public final static String REASON = "rea";
        public final static String DISPLAY_NAME = "n";
        public static final String PACKAGE_LINK = "pl";
        public static final String EMAIL = "em";
        public static final int RESULT_ERROR_WRONG_OFFSET = 152;
        public static final int RESULT_ERROR_DEAD_COUNTRY = 153;
        public final static String DURATION = "du";
        public static final String VERSION = "vn";
        public static final int RESULT_ERROR_ACTION_FAILED = 195;
        public static final String STATUS_MSG = "sm";
        public static final int RESULT_ERROR_BUY_POINTS_FAILED = 127;
        public static final int RESULT_ERROR_LOGIN_VERIFICATION_FAILED = 119;
        public static final int RESULT_ERROR_MAX_LIMIT_REACHED = 123;
        /**
         * IRequestLine returns this when the requester hands back a null reply instead of a JSON
         * object.
         */
        public static final int RESULT_ERROR_NULL_OBJECT = 128;
        public static final int RESULT_ERROR_SIZE_EXCEED = 122;
        public static final int RESULT_ERROR_LOGIN_DIFF_HINO_BY_DEVICE = 126;
        public static final int RESULT_ERROR_REGISTER_EMAIL_EXIST = 154;
        public static final int RESULT_ERROR_VERIFY_EMAIL_NOT_FOUND = 155;
        public static final int RESULT_ERROR_VERIFY_ALREADY_VERIFIED = 156;
        public static final int RESULT_ERROR_VERIFY_HINO_NOT_MATCH = 157;
        public static final int RESULT_ERROR_VERIFY_DB_ERROR = 158;
        
        public static final int RESULT_ERROR_WRONG_FETCHING_URL = 129;
        public static final int RESULT_ERROR_LOCAL_STILL_FETCHING = 19234;
        
        /**
         * an exception occurred
         */
        public static final int RESULT_ERROR_EXCEPTION = 159;
    }
    
    /**
     * One requester per request object: the constructor and subclasses add parameters to it, and
     * getJSON later sends them to getRequestURL().
     */
    protected final HttpRequester request = new HttpRequester();
    /**
     * Called each time a request is sent; IRequestLine calls it again when it retries against the
     * backup host.
     */
    protected abstract String getRequestURL();
    /**
     * Static, so one id serves every request in the process; while it is null, requests built with
     * addSessionId carry no id, and getJSONResult returns RESULT_ERROR_NOT_CONNECTED.
     */
    static public String sSessionId;
    /**
     * Kept so that getJSONResult can refuse to send a session request while sSessionId is null.
     */
    final protected boolean mAddSessionId;
    
    protected IRequest(final boolean addSessionId) {
    	mAddSessionId = addSessionId;
        // the sessionId should be valid at this point, if not, some logical error occurred
    	if (addSessionId) {
        	// The id is read only here, so setting sSessionId after construction does not add it
        	// to this request.
        	if (sSessionId != null) {
        		request.add(JSType.SESSION_ID, sSessionId);
        	} else {
        		Log.e(TAG, "ERROR!!! sessionId shouldn't be null here!!!!!!!!!!!");
        	}
    	}
    }
    /**
     * set the sessionId and the time stamp offset used for tracking
     */
    static public void setSessionIdAndTimeStamp(final String id, final long timeStamp){
        setSessionId(id);
        // The offset goes into a static field of TrackingInstant, so it applies to all tracking
        // done after this call.
        TrackingInstant.sTSOffset = timeStamp;
    }
    static public void setSessionId(final String id) {
        Log.i(TAG, "set sessionId!!!!!!");
        sSessionId = id;
    }
	
    /**
     * @return the string in the network response;
     * use for detecting result other than retrieving entity
     */
    public String getResponseString() {
        return request.responseString;
    }
    
    
    /*
     * check if device network is disconnected
     */
    public static boolean checkConnectivity(Context context, UpdateListener listener) {
    	if (UtilInstant.isNetworkAvailable(context)) {
    		return true;
    	} else {
    		// A null listener is allowed; the caller still gets false and nothing is reported.
    		if(listener!=null){
    			listener.onUpdate(JSType.RESULT_ERROR_NETWORK_NOT_AVAILABLE, null);
    		}
    		return false;
    	}
    }
}
