/*
 * Holds the string keys that code sending and receiving Intents must share: names for actions and
 * names for the values carried with them. Every member is a public static final String set to a
 * literal, so each one is a compile-time constant that Java copies into every class that uses it.
 * After changing a value, recompile all of its users, or old and new builds will stop matching.
 * The class has no state and no methods.
 */
package com.velbetro.sayhi;

/**
 * This class contains Intent's action/data string constants.
 */
public class INTENT_STR {

	/**
	 * Android matches an action by exact, case-sensitive string equality. A one-character change
	 * to any value here breaks the link between a sender and its receiver.
	 */
	public static final String ACTION_GET_IMAGE_FROM_S3 	= "getifs";
	public static final String ACTION_GET_BIRTHDAY			= "chrl.gbds";


	/**
	 * Each string must stay unique across this class, or one receiver will catch another's
	 * intent.
	 */
	public static final String ACTION_GET_USER_TYPE 		= "ags_gut";
	public static final String ACTION_FIND_MORE_SUCCEED 	= "ac.m.s";
	public static final String ACTION_BUY_VIP_SUCCEED 		= "chrl.bvsd";
	public static final String ACTION_TYPING				= "chrl.typ";//typing action
	public static final String ACTION_VERIFY_EMAIL_SENT 	= "chrl.veremsent";

	public static final String ACTION_SHOW_MESSAGE 		= "chrl.acsm";

	/**
	 * 注册成功后
	 */
	public static final String ACTION_REGISTER_RESULT 		= "chrl.arr";

	/**
	 * 登陆成功后
	 */
	public static final String ACTION_LOGIN_SUCCEED 		= "ac.l.s";

	public static final String ACTION_ERROR_MESSAGE 		= "chrl.aem";

	public static final String ACTION_SHOW_INCOMING_MESSAGE 	= "chrl.sim";

	/**
	 * 给用户看的群组消息
	 */
	public static final String ACTION_SHOW_INCOMING_GROUP_MESSAGE = "chrl.sig";

	/**
	 * 更新聊天对象的状态
	 */
	public static final String ACTION_STATUS_MSG_CHANGED 		= "chrl.scc";

	/**
	 * 积分值变动
	 */
	public static final String ACTION_POINTS_CHANGED = "chrl.pts.chnd";

	public static final String ACTION_GOT_PHOTO_LARGE = "chrl.agplarge";


	public static final String ACTION_GOT_GIFT_LARGE = "chrl.gotgl";
	public static final String ACTION_GOT_GIFT_RECEIVED_LIST = "chrl.aggrl";

	public static final String ACTION_NEW_MESSAGE = "chrl.nmsg";


	public static final String ACTION_FETCH_BUDDY_LIST =
			"getbdylist";

	public static final String ACTION_BONUS = "chrl.dybs";

	/**
	 * Each invite outcome has its own action string, so a receiver can tell the outcomes apart by
	 * the action alone, without reading an extra.
	 */
	public static final String ACTION_INVITE_REJECTED = "chrl.rejected";
	public static final String ACTION_INVITE_BUSY = "chrl.bzy";
	public static final String ACTION_INVITE_ACCEPTED = "chrl.accped";

	public static final String ACTION = "com.melrabex.action";

	public static final String ACTION_MY_PROFILE_CHANGED = "chrl.pcd";

	public static final String ACTION_CHATROOM_IN		= "chrl.chrmin";
	public static final String ACTION_CHATROOM_EVENT	= "chrl.chrmevt";

	public static final String ACT_VIEW_PROFILE 		= "vp";

	/**
	 * Data field
	 */
	public static final String DATA 					= "chrl.dt";

	/**
	 * This key is distinct from DATA, so this value and the main data can travel in the same
	 * intent without overwriting each other.
	 */
	public static final String DATA_TO_CLEAR 			= "dt.clr";

	/**
	 * DATA2 through DATA11 add ten keys beside DATA, so one intent can carry up to eleven separate
	 * values under this scheme. The type stored under each key is chosen by the sender, and the
	 * reader must ask for the same type.
	 */
	public static final String DATA2					= "chrl.dt2";
	public static final String DATA3					= "chrl.dt3";
	public static final String DATA4					= "chrl.dt4";
	public static final String DATA5					= "chrl.dt5";
	public static final String DATA6					= "chrl.dt6";
	public static final String DATA7					= "chrl.dt7";
	public static final String DATA8					= "chrl.dt8";
	public static final String DATA9					= "chrl.dt9";
	public static final String DATA10					= "chrl.dt10";
	public static final String DATA11					= "chrl.dt11";

	/**
	 * 我的头像取回成功后发送此信息授知其它组件
	 */
	public static final String ACTION_MY_AVATR_ARRIVED = "chrl.mavd";

	public static final String ACTION_GIFT_BINARY_ARRIVED 		= "chrl.gba";

	public static final String ACTION_SEND_TO_FEVER				= "chrl.sdfver";

	public static final String ACTION_ANIMATION_ADDED = "chrl.animadded";

	/**
	 *  用于取得时间
	 */
	public static final String ACTION_GET_TIME_OFFSET =  "chrl.agtos";

	public static final String ACTION_CHOOSE_LOCATION		= "serv.choo.loc";
	public static final String ACTION_IS_IN_PHONE_CONTACTS	= "inCtlist";

	public static final String TEXT_FIELD = "chrl.txt";

	public static final String ACTION_NEW_SDR = "chrl.sdrs";

	public static final String ACTION_MY_PROFILE_ARRIVED = "chrl.mpa";

	public static final String ACTION_CHANGE_THEMES 			= "chrl.melrabex.themes";
	public static final String ACTION_GET_MY_HINO 				= "ags_gmhn";
	public static final String ACTION_GET_SESSION_ID 			= "ags_id";
	public static final String ACTION_GET_LOGIN_DATA 			= "ags_lgd";
	public static final String ACTION_GET_DISPLAY_NAME 		= "ags_dspn";
	public static final String ACTION_GET_POINTS_LEFT 			= "ags_gpl";
	public static final String ACTION_SET_POINTS_LEFT 			= "ags_spl";
	public static final String ACTION_LAUNCH_BUY_POINTS_ACTIVITY = "chrl.melrabex.apactivity";
	public static final String ACTION_GET_MY_GENDER 			= "ags_gmg";
	public static final String ACTION_GET_INTEREST_GENDER 		= "agigender";

	public static final String ACTION_GET_POINTS_FOR_BBS 		= "ags_gbbps";
	public static final String ACTION_REFRESH_BOARD_LIST 		= "zchrl.rlb.arbl";

	public static final String ACTION_GROUP_PULL_EVENT			= "agpe";
	public static final String ACTION_GROUP_INFO_UPDATED			= "agifud";

	public static final String ACTION_BUDDY_STATUS_UPDATED			= "bdy.s.up";

	public static final String ACTION_HTTP_REQUEST 			= "http";
	public static final String ACTION_GET_ICON 				= "aci";
	public static final String ACTION_GET_URL 					= "ags_url";
	public static final String ACTION_GET_URL_BIN 				= "ags_urlb";

	public static final String ACTION_GET_LOCATION 			= "aglocion";
	public static final String ACTION_REFRESH_OTHERS_PROFILE_VIEW 	= "chrl.ropv";

	/**
	 * RESULT_CODE and RESULT are separate keys, so one intent can carry a status code and a result
	 * value side by side. RETURN_TYPE is a third, independent key. The reader must use the same
	 * key and the same type that the sender used.
	 */
	public static final String RETURN_TYPE	= "return-type";
	public static final String RESULT_CODE	= "rc";
	public static final String RESULT		= "result";

	public static final String ACTION_SET_ALIAS			= "setAs";
	public static final String ACTION_LINK_CONTACT			= "linkContact";
	public static final String ACTION_PROMPT_DAILY_BONUS	= "chrl.prom.dbonus";
}
