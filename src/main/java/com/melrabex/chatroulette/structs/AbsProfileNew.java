/*
 * Holds one user's profile: identity (id, name, gender, interest), free-text fields, attribute
 * codes stored as integer indexes where -1 means unset, photo links, an optional location and a
 * JSON string of extra media info. A subclass first runs the JSON constructor for the required
 * keys, then passes itself to createFromJSON, which overwrites only the fields whose keys are
 * present. readParcel and writeParcel move the same fields in the same order, so they must always
 * be changed together. The display helpers turn each index into a localized string from a resource
 * array, and the media getters re-parse mOthersField on every call.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.R;

import common.utils.UtilInstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings( "UnusedDeclaration" )
public abstract class AbsProfileNew {

    /**
     * Sender or user id; createFromJSON also uses it to build the default icon link, so it must be
     * set before that method runs.
     */
    private String mHiNo = "";
    protected String mDisplayName = "";
    protected String mIconLink = "";
    protected String mCustomStatus = "";
    /**
     * Null when the profile has no location; writeParcel writes a presence flag in front of it so
     * a null survives the round trip.
     */
    private MyLocation mLocation = null;

    public int getFever() {
        return mFever;
    }

    public void setBirthday( long l ) {
        mBirthday = l;
    }

    public long getBirthday() {
        return mBirthday;
    }

    /**
     * Returns "" both when the birthday is unset (-1) and when UtilInstant.parseDate throws.
     */
    public String getBirthdayString( Context act ) {
        try {
            if ( mBirthday != -1 ) {
                return UtilInstant.parseDate( act, mBirthday );
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    /**
     * Filled from "ngr" and exposed through getGiftReceivedNumber.
     */
    private int mGiftNumber;
    private int mFever;
    /**
     * Epoch milliseconds, with -1 meaning unknown; the age and birthday helpers test for exactly
     * -1, and createFromJSON derives mAstro from it.
     */
    protected long mBirthday = -1;
    /**
     * Index into R.array.entries_astro; when "bir" is present it is recomputed from the birthday,
     * so any "ast" value is ignored.
     */
    protected int mAstro = -1;
    protected int mBlood = -1;
    protected int mBody = -1;
    protected String mCharacter = "";

    protected String mDescription = "";
    protected String mFashion = "";

    protected int mHeight = -1;
    /**
     * Unlike the other text fields this has no "" default, so getHobby can return null unless
     * "hob" or a parcel set it.
     */
    protected String mHobby;
    protected String mJob = "";
    protected String mCompany = "";

    protected int mPointsLeft = 0;

    protected String mResidence = "";


    protected int mEthnicity = -1;
    protected int mHair = -1;
    protected int mEye = -1;
    protected int mMarital = -1;
    protected int mChildren = -1;
    protected int mSmoking = -1;
    protected int mDrinking = -1;
    protected int mDiet = -1;
    protected int mAcademic = -1;
    protected String mSchool = "";
    protected int mAnnual = -1;
    /**
     * Null and empty both mean no photos; writeParcel encodes both the same way, so an empty array
     * read back into a new object comes out as null.
     */
    public String[] mPhoto;

    private int mGender;

    protected long mUserType;

    protected int mInterestIn;

    /**
     * Filled from "nn" and carried through the parcel; no method in this class reads it.
     */
    public long mNearNoti = 0;

    /**
     * JSON text that may hold a "video" and a "voice" object; the media getters read it, and
     * setVoiceShow replaces it entirely.
     */
    private String mOthersField = "";

    /**
     * Key that getBackgroundHttpLink appends to the large-photo CDN base; "" means no background.
     */
    private String mBkgrndKey = "";

    protected AbsProfileNew() {}

    private AbsProfileNew( String hino, String name, int gender,
            int ii ) {
        mHiNo = hino;
        mDisplayName = name;
        mGender = gender;
        mInterestIn = ii;
    }

    /**
     * Keys "h", "n" and "g" are required, and a missing one throws. When "ii" is absent, interest
     * defaults to 1 minus gender: gender 0 gives 1, and gender 1 gives 0.
     */
    protected AbsProfileNew( JSONObject j ) throws Exception {
        this( j.getString( "h" ), j.getString( "n" ), j
                .getInt( "g" ), j.has( "ii" ) ? j.getInt( "ii" )
                : 1- j.getInt( "g" ) );
    }

    /**
     * Mutates and returns the same apn, assigning only the fields whose keys appear in j, so a
     * missing key keeps the field's current value. apn must already carry its id and gender,
     * because the default icon link is built from them.
     */
    public static AbsProfileNew createFromJSON( AbsProfileNew apn, JSONObject j ) throws Exception {

        if ( j.has( "ngr" ) ) {
            apn.mGiftNumber = j.getInt( "ngr" );
        }
        if ( j.has( "sm" ) ) {
            apn.mCustomStatus = j.getString( "sm" );
        }
        if ( j.has( "v" ) ) {
            apn.mFever = j.getInt( "v" );
        }
        // When "img" is missing, a link generated from the id and gender is used instead, so
        // mIconLink is always reassigned here.
        apn.mIconLink = j
                .optString(
                        "img",
                        ProtocolInstant.generateDefaultIconLink( apn.getHiNo(),
                                apn.getGender() )
                );
        if ( j.has( "lc" ) ) {
            // MyLocation.createFromJSON receives the whole profile object, not the "lc" value
            // itself.
            apn.setLocation( MyLocation
                    .createFromJSON( j ) );
        }
        if ( j.has( "ut" ) ) {
            apn.mUserType = j.getLong( "ut" );
        }
        // A birthday takes priority: the astro index is derived from it, and "ast" is used only
        // when there is no "bir".
        if ( j.has( "bir" ) ) {
            apn.mBirthday = j.getLong(
                    "bir" );
            apn.mAstro = UtilInstant
                    .getAstro(
                            apn.mBirthday );
        } else if ( j.has( "ast" ) ) {
            apn.mAstro = j
                    .getInt( "ast" );
        }
        if ( j.has( "blo" ) ) {
            apn.mBlood = j.getInt( "blo" );
        }

        if ( j.has( "bod" ) ) {
            apn.mBody = j.getInt( "bod" );
        }
        if ( j.has( "cha" ) ) {
            apn.mCharacter = j.getString( "cha" );
        }

        if ( j.has( "des" ) ) {
            apn.mDescription = j.getString( "des" );
        }

        if ( j.has( "fas" ) ) {
            apn.mFashion = j.getString( "fas" );
        }

        if ( j.has( "hei" ) ) {
            apn.mHeight = j.getInt( "hei" );
        }
        if ( j.has( "hob" ) ) {
            apn.mHobby = j.getString( "hob" );
        }
        if ( j.has( "job" ) ) {
            apn.mJob = j.getString( "job" );
        }

        if ( j.has( "cy" ) ) {
            apn.mCompany = j.getString( "cy" );
        }

        // Copies each entry of "plk" into a new array; an empty JSON array produces an empty
        // String[] rather than null.
        if ( j.has( "plk" ) ) {
            JSONArray array = j
                    .getJSONArray( "plk" );
            if ( array != null ) {
                int n = array.length();
                if ( n == 0 ) {
                    apn.mPhoto = new String[0];
                } else {
                    apn.mPhoto = new String[n];
                    for ( int i = 0; i < n; ++i ) {
                        apn.mPhoto[i] =
                                array
                                        .getString(
                                                i );
                    }
                }
            }
        }

        if ( j.has( "rs" ) ) {
            apn.mResidence = j.getString( "rs" );
        }

        if ( j.has( "ei" ) ) {
            apn.mEthnicity = j.getInt( "ei" );
        }

        if ( j.has( "hr" ) ) {
            apn.mHair = j.getInt( "hr" );
        }

        if ( j.has( "ey" ) ) {
            apn.mEye = j.getInt( "ey" );
        }

        if ( j.has( "ma" ) ) {
            apn.mMarital = j.getInt( "ma" );
        }
        if ( j.has( "ci" ) ) {
            apn.mChildren = j.getInt(
                    "ci" );
        }
        if ( j.has( "sk" ) ) {
            apn.mSmoking = j.getInt( "sk" );
        }
        if ( j.has( "dk" ) ) {
            apn.mDrinking = j.getInt( "dk" );
        }
        if ( j.has( "di" ) ) {
            apn.mDiet = j.getInt( "di" );
        }
        if ( j.has( "ad" ) ) {
            apn.mAcademic = j.getInt( "ad" );
        }
        if ( j.has( "sc" ) ) {
            apn.mSchool = j.getString( "sc" );
        }
        if ( j.has( "ai" ) ) {
            apn.mAnnual = j.getInt( "ai" );
        }

        // "pts" wins over "p" when both are present.
        if ( j.has( "pts" ) ) {
            apn.mPointsLeft = j.getInt( "pts" );
        } else if ( j.has( "p" ) ) {
            apn.mPointsLeft = j.getInt( "p" );
        }

        if ( j.has( "nn" ) ) {
            apn.mNearNoti = j.getLong( "nn" );
        }

        if ( j.has( "k" ) ) {
            apn.mBkgrndKey = j.getString( "k" );
        }
        if ( j.has( "ot" ) ) {
            apn.mOthersField = j.getString( "ot" );
        }

        return apn;
    }

    /**
     * Reads in exactly the order writeParcel writes; inserting, removing or reordering any field
     * on only one side shifts every later read.
     */
    protected void readParcel( Parcel in ) {
        mHiNo = in.readString();
        mDisplayName = in.readString();
        mGender = in.readInt();

        mInterestIn = in.readInt();
        mIconLink = in.readString();
        mCustomStatus = in.readString();
        mGiftNumber = in.readInt();
        mFever = in.readInt();
        mBirthday = in.readLong();
        mAstro = in.readInt();
        mBlood = in.readInt();

        mBody = in.readInt();
        mCharacter = in.readString();
        mDescription = in.readString();
        mFashion = in.readString();
        mHeight = in.readInt();
        mHobby = in.readString();
        mJob = in.readString();
        mUserType = in.readLong();
        mCompany = in.readString();

        mPointsLeft = in.readInt();
        // A -1 marker means no photos were written; in that case nothing is read and mPhoto keeps
        // its current value.
        if ( in.readInt() != -1 ) {
            mPhoto = in.createStringArray();
        }
        mResidence = in.readString();
        mEthnicity = in.readInt();
        mHair = in.readInt();
        mEye = in.readInt();
        mMarital = in.readInt();
        mChildren = in.readInt();
        mSmoking = in.readInt();
        mDrinking = in.readInt();
        mDiet = in.readInt();
        mAcademic = in.readInt();
        mSchool = in.readString();
        mAnnual = in.readInt();
        mNearNoti = in.readLong();

        mBkgrndKey = in.readString();
        mOthersField = in.readString();

        // reserved field, always written as -1
        in.readInt();

        // Matches the 1 or 0 flag from writeParcel; the location is read only when the flag was 1.
        if( in.readInt() > 0 ) {
            mLocation = in.readParcelable( MyLocation.class
                    .getClassLoader() );
        }
    }

    /**
     * Every value written here is read back by readParcel in the same sequence, including the two
     * marker ints and the location flag.
     */
    protected void writeParcel( Parcel dest ) {
        dest.writeString( mHiNo );
        dest.writeString( mDisplayName );
        dest.writeInt( mGender );
        dest.writeInt( mInterestIn );
        dest.writeString( mIconLink );
        dest.writeString( mCustomStatus );
        dest.writeInt( mGiftNumber );
        dest.writeInt( mFever );
        dest.writeLong( mBirthday );
        dest.writeInt( mAstro );
        dest.writeInt( mBlood );
        dest.writeInt( mBody );
        dest.writeString( mCharacter );
        dest.writeString( mDescription );
        dest.writeString( mFashion );
        dest.writeInt( mHeight );
        dest.writeString( mHobby );
        dest.writeString( mJob );
        dest.writeLong( mUserType );
        dest.writeString( mCompany );
        dest.writeInt( mPointsLeft );
        // Null and empty arrays both become the single -1 marker with no array after it; otherwise
        // a 0 marker is followed by the array.
        if ( mPhoto == null || mPhoto.length == 0 ) {
            dest.writeInt( -1 );
        } else {
            dest.writeInt( 0 );
            dest.writeStringArray( mPhoto );
        }
        dest.writeString( mResidence );
        dest.writeInt( mEthnicity );
        dest.writeInt( mHair );
        dest.writeInt( mEye );
        dest.writeInt( mMarital );
        dest.writeInt( mChildren );
        dest.writeInt( mSmoking );
        dest.writeInt( mDrinking );
        dest.writeInt( mDiet );
        dest.writeInt( mAcademic );
        dest.writeString( mSchool );
        dest.writeInt( mAnnual );
        dest.writeLong( mNearNoti );
        dest.writeString( mBkgrndKey );
        dest.writeString( mOthersField );
        dest.writeInt( -1 );
        // Writes 1 followed by the parcelable, or 0 alone, so the reader knows whether a location
        // follows.
        if ( mLocation != null ) {
            dest.writeInt( 1 );
            dest.writeParcelable( mLocation, 0 );
        } else {
            dest.writeInt( 0 );
        }
    }

    public void setHiNo( String hino ) {
        mHiNo = hino;
    }

    public String getHiNo() {
        return mHiNo;
    }

    public void setLocation( MyLocation l ) {
        mLocation = l;
    }

    public MyLocation getLocation() {
        return mLocation;
    }

    public int getGiftReceivedNumber() {
        return mGiftNumber;
    }

    public String getIconLink() {
        return mIconLink;
    }

    public void setIconLink( String link ) {
        mIconLink = link;
    }

    public void setName( String name ) {
        mDisplayName = name;
    }

    public int getInterestIn() {
        return mInterestIn;
    }

    /**
     * If Buddy.isBanned reports the user type as banned, the localized banned text replaces the
     * real name.
     */
    public String getDisplayName( Context context ) {
        if ( Buddy.isBanned( getUserType() ) ) {
            return context.getString( R.string.account_banned );
        }
        return mDisplayName;
    }

    public String getStrCustomStatus() {
        return mCustomStatus;
    }

    public void setStrCustomStatus( String status ) {
        mCustomStatus = status;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender( int g ) {
        mGender = g;
    }

    public void setInterestIn( int i ) {
        mInterestIn = i;
    }

    /**
     * Uses mAstro as an index into the resource array; an unset index returns "", and an index
     * past the end of the array throws inside the try and also gives "".
     */
    public String getAstroString( Context act ) {
        try {
            if ( mAstro > -1 ) {
                return act.getResources().getStringArray(
                        R.array.entries_astro )[mAstro];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public void setAstro( int astro ) {
        mAstro = astro;
    }

    public String getBloodString( Context act ) {
        try {
            if ( mBlood > -1 ) {
                return act.getResources().getStringArray(
                        R.array.entries_blood_type )[mBlood];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    /**
     * mHeight is an index, not a measurement; the same index is looked up in the metric or the US
     * array depending on the length-unit option, so both arrays must list matching entries in the
     * same order.
     */
    public String getHeightString( Context act ) {
        try {
            if ( mHeight > -1 ) {

                if ( OptionInstant.isLengthUnitKM( act ) ) {
                    return act.getResources().getStringArray(
                            R.array.entries_height )[mHeight];
                } else {
                    return act
                            .getResources()
                            .getStringArray( R.array.entries_height_us )[mHeight];
                }
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getBodyString( Context act ) {
        try {
            if ( mBody > -1 ) {
                return act.getResources().getStringArray(
                        R.array.entries_body_type )[mBody];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getFashion() {
        return mFashion;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public String getHobby() {
        return mHobby;
    }

    public String getJob() {
        return mJob;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns null rather than an empty list when there are no photos; otherwise it returns a new
     * list, so changes to that list do not affect mPhoto.
     */
    public List<String> getPhotoLinkList() {
        if ( mPhoto == null || mPhoto.length == 0 ) {
            return null;
        }
        List<String> links = new ArrayList<String>();
        for ( String link : this.mPhoto ) {
            links.add( link );
        }
        return links;
    }


    /**
     * Subtracts the birthday from the current time and reads that elapsed span as a calendar date.
     * The year minus 1970 gives whole years; for example, about 30.5 years elapsed lands in
     * mid-2000 and returns 30. A birthday in the future lands before 1970 and returns 0, while -1
     * returns -1. The default time zone applies, so the result can be off by one very close to a
     * year boundary.
     */
    public static int getAgeNew( long birthday ) {
        if ( birthday == -1 ) {
            return -1;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( System
                .currentTimeMillis()
                - birthday );
        int ret = c.get( Calendar.YEAR );
        return ret > 1970 ? ( ret - 1970 ) : 0;
    }

    /**
     * Uses the same elapsed-years calculation as getAgeNew but returns it as text, and returns ""
     * instead of -1 when the birthday is unknown.
     */
    public String getAgeString( Context context ) {
        if ( mBirthday == -1 ) {
            return "";
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis( System
                .currentTimeMillis()
                - mBirthday );
        int ret = c.get( Calendar.YEAR );
        return String
                .valueOf( ret > 1970 ? ( ret - 1970 ) : 0 );
    }

    public String getResidence() {
        return mResidence;
    }

    /**
     * This helper and the ones after it take an Activity, not a Context, but they follow the same
     * rule: a negative or out-of-range index returns "".
     */
    public String getEthnicityString(
            Activity act ) {
        try {
            if ( mEthnicity > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_ethnicity )[mEthnicity];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getHairColorString( Activity act ) {
        try {
            if ( mHair > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_hair_color )[mHair];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getEyeColorString( Activity act ) {
        try {
            if ( mEye > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_eye_color )[mEye];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getMaritalString( Activity act ) {
        try {
            if ( mMarital > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_marital )[mMarital];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getChildrenString(Activity act ) {
        try {
            if ( mChildren > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_children )[mChildren];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getSmokingString(Activity act ) {
        try {
            if ( mSmoking > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_smoking )[mSmoking];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getDrinkingString(Activity act ) {
        try {
            if ( mDrinking > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_drinking )[mDrinking];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getDietString( Activity act ) {
        try {
            if ( mDiet > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_diet )[mDiet];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getAcademicString(Activity act ) {
        try {
            if ( mAcademic > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_academic )[mAcademic];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public String getSchool() {
        return mSchool;
    }

    /**
     * Looks the index up in R.array.sub_dt_annal.
     */
    public String getAnnualString(Activity act ) {
        try {
            if ( mAnnual > -1 ) {
                return act
                        .getResources()
                        .getStringArray( R.array.sub_dt_annal )[mAnnual];
            }
        } catch( Exception ignored ) {
        }
        return "";
    }

    public long getUserType() {
        return mUserType;
    }

    public void setUserType( long ut ) {
        mUserType = ut;
    }

    /**
     * Builds a link only when a background key exists; otherwise it returns "" rather than the
     * bare CDN base.
     */
    public String getBackgroundHttpLink() {
        if ( mBkgrndKey.length() > 0 ) {
            return Config.ADDRESS_CDN_PHOTO_LARGE + mBkgrndKey;
        }
        return "";
    }

    /**
     * Parses mOthersField again on every call and returns video.k; it returns "" when the field is
     * empty, the key is missing, or the JSON fails to parse.
     */
    public String getShowLatestImgLink() {
        try {
            if ( mOthersField != null && mOthersField.length() > 0 ) {
                JSONObject json = new JSONObject( mOthersField );
                if ( json.has( "video" ) ) {
                    JSONObject inner = json.getJSONObject( "video" );
                    if ( inner.has( "k" ) ) {
                        return inner.getString( "k" );
                    }
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns video.ts from mOthersField, or 0 when it is missing or the JSON fails to parse.
     */
    public long getShowLatestTS() {
        try {
            if ( mOthersField != null && mOthersField.length() > 0 ) {
                JSONObject json = new JSONObject( mOthersField );
                if ( json.has( "video" ) ) {
                    JSONObject inner = json.getJSONObject( "video" );
                    if ( inner.has( "ts" ) ) {
                        return inner.getLong( "ts" );
                    }
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns voice.k from mOthersField, or "" when it is missing or the JSON fails to parse.
     */
    public String getVoiceKey() {
        try {
            if ( mOthersField != null && mOthersField.length() > 0 ) {
                JSONObject json = new JSONObject( mOthersField );
                if ( json.has( "voice" ) ) {
                    JSONObject voice = json.getJSONObject( "voice" );
                    if ( voice.has( "k" ) ) {
                        return voice.getString( "k" );
                    }
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns voice.du from mOthersField, or 0 when it is missing or the JSON fails to parse.
     */
    public int getVoiceDuration() {
        try {
            if ( mOthersField != null && mOthersField.length() > 0 ) {
                JSONObject json = new JSONObject( mOthersField );
                if ( json.has( "voice" ) ) {
                    JSONObject voice = json.getJSONObject( "voice" );
                    if ( voice.has( "du" ) ) {
                        return voice.getInt( "du" );
                    }
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Replaces mOthersField with an object holding only a "voice" entry, for example
     * {"voice":{"du":12,"k":"abc"}}. Any "video" entry is lost, so the getShowLatest methods then
     * return "" and 0.
     */
    public void setVoiceShow( String key, int du ) {
        try {
            JSONObject json = new JSONObject();
            json.put( "du", du );
            json.put( "k", key );
            JSONObject out = new JSONObject();
            out.put("voice",  json );
            mOthersField = out.toString();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

}
