/*
 * Holds one chat group's profile: its id, owner number, name, location, packed status bits,
 * timestamps, image keys and the member, admin, photo and member-icon lists. An instance comes
 * from server JSON through createFromJSON, from a Parcel through CREATOR, or as a placeholder from
 * obtainUnknownDefault. refreshGroup then fills the lists and details from a second JSON payload,
 * and refresh merges a newer instance into an existing one and reports whether anything changed.
 * toJSONString writes back the header keys that the JSON constructor reads, and writeToParcel and
 * the Parcel constructor must stay in the same field order. The static mMyGroupList is shared by
 * all instances and decides whether fillAvatar, which loads the small image through Glide, adds a
 * mute overlay.
 */
package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GroupInstant declares no members, so all of a group's state lives in this class.
 */
public class Group extends GroupInstant implements Parcelable, Serializable {
    /**
     * Fixed version for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    public static final long serialVersionUID = 19981011L;
    public static final String GROUP_ID_VIEW_TYPE_FACEBOOK_FAN = "FAN";
    /**
     * Shared by all instances and read by _isMuteIconDisplayed; while it is null, no group shows
     * the mute overlay.
     */
    public static List<Group> mMyGroupList;
    /**
     * Final, so the map object is never replaced and only its entries change; it is keyed by
     * string and shared process-wide.
     */
    public static final HashMap<String,Group> mGroupCache = new HashMap<String, Group>();

    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Group> CREATOR
            = new Creator<Group>() {

        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }


        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    //always serialized
    private final String groupId;
    /**
     * The JSON constructor leaves this empty and refreshGroup sets it from d.des; toJSONString
     * never writes it.
     */
    public String announcement = "";
    /**
     * Comes from the top-level des key, unlike announcement, which refreshGroup reads from the
     * nested d object.
     */
    private String desc = "";

    /**
     * Key of the small group image; getImgHttpLink appends it to the small-photo CDN prefix, and
     * createIconBitmap uses it as a file name under Config.PATH_PIC.
     */
    private String mIconLink = "";
    /**
     * The Parcel constructor replaces this list object, while every other path clears and refills
     * it in place.
     */
    private ArrayList<String> photoLinkList = new ArrayList<>();
    private String groupName = "";
    /**
     * Loaded member ids; this list's size is tracked apart from mGroupMemberCount, which comes
     * from gnum or from the mem array length.
     */
    private ArrayList<String> memberList = new ArrayList<>();
    private ArrayList<String> memberIconList = new ArrayList<String>();

    private ArrayList<String> adminList = new ArrayList<>();
    /**
     * Packed field: bits 0-2 hold the level, bit 4 the owner gender and bits 5 and up the active
     * days; e.g. 0x65 gives level 5, gender 0 and 3 active days.
     */
    private long status;//group profile

    //owner HiNo always serialized
    private String hino;
    /**
     * Built from lc, c, li and ln in the JSON constructor; the obtainUnknownDefault placeholder
     * uses -1, -1 and empty strings.
     */
    private MyLocation loc;
    //group info timestamp
    private long createTime;
    /**
     * activeTime and createTime come from ta and tc; getCreateTimeStr passes createTime to
     * DateUtils, which takes milliseconds.
     */
    private long activeTime;
    /**
     * Zero means no announcement activity; refresh copies only nonzero values, so an update never
     * resets it to zero.
     */
    private long mActivityStartTime = 0L;
    /**
     * Key of the large background image; while it is empty, getBackgroundHttpLink returns an empty
     * string.
     */
    private String mBkgrundKey = "";


    /**
     * Returns the stored count, not memberList.size(); the two drift apart after setMemberList or
     * removeMember, neither of which touches the count.
     */
    public int getMemberCount() {
        return mGroupMemberCount;
    }


    /**
     * Maps level to capacity: 0 gives 50, 1 gives 65, 2 gives 80, and any other value the 3-bit
     * field can hold (3 to 7) gives 100.
     */
    public int getPeopleLimit(){
        int groupLevel = getGroupLevel();
        switch (groupLevel) {
            case 0: {
                return 50;
            }
            case 1: {
                return 65;
            }
            case 2: {
                return 80;
            }
            default:
                return 100;
        }
    }



    /**
     * Tests bit 4 (0x10) of status; e.g. status 0x35 has that bit set and yields 1, while 0x25
     * yields 0.
     */
    public int getOwnerGender() {
        return ((int) (status & 0x10L)==0)? 0 : 1;
    }



    /**
     * Compares the loaded member list, not mGroupMemberCount, against the level's limit; an empty
     * list is never full, e.g. at level 0 a group becomes full at 50 members.
     */
    public boolean isFull() {
        return memberList.size()>=getPeopleLimit();
    }

    /**
     * Everything above bit 4 counts as days; e.g. 0x65 >> 5 gives 3.
     */
    public int getActiveDays() {
        return (int)(status>>5);
    }

    /**
     * Copies into the existing list, so references returned by getMemberList stay live;
     * mGroupMemberCount is left unchanged.
     */
    public void setMemberList(List<String> memberList) {
        this.memberList.clear();
        this.memberList.addAll(memberList);
    }



    /**
     * Returns the internal list itself, so a caller's changes to it change this group.
     */
    @NonNull
    public List<String> getAdminList() {
        return adminList;
    }

    /**
     * The argument must not be this group's own admin list: clear runs first, so the list would
     * end up empty.
     */
    public void setAdminList(List<String> adminList) {
        this.adminList.clear();
        this.adminList.addAll(adminList);
    }

    /**
     * Merges a fresh copy into this cached instance and reports whether anything visible changed;
     * a different groupId leaves this untouched and returns false. loc and update.hino must
     * be non-null here or this throws.
     */
    public boolean refresh(@NonNull Group update) {
        boolean groupIsChanged = false;
        if(!(groupId.equals(update.groupId))){
            return false;

        }

        if (!announcement.equals(update.announcement)) {
            announcement = update.announcement;
            groupIsChanged = true;
        }

        if (!desc.equals(update.desc)) {
            desc = update.desc;
            groupIsChanged = true;
        }

        if (!mIconLink.equals(update.mIconLink)) {
            mIconLink = update.mIconLink;
            groupIsChanged = true;
        }

        if (!loc.equals(update.loc)) {
            loc = update.loc;
            groupIsChanged = true;
        }


        // A same-length photo list with a changed entry is copied and, like the member and admin
        // lists, marks the group as changed.
        int plistsize = photoLinkList.size();
        if (update.photoLinkList.size() != plistsize) {
            photoLinkList.clear();
            photoLinkList.addAll(update.photoLinkList);
            groupIsChanged = true;
        }else {
            int i = 0;
            while (i < plistsize) {
                if (!photoLinkList.get(i).equals(update.photoLinkList.get(i))) {
                    break;
                }
                i++;
            }
            if (i < plistsize) {
                photoLinkList.clear();
                photoLinkList.addAll(update.photoLinkList);
                groupIsChanged = true;
            }
        }
        if (!groupName.equals(update.groupName)) {
            groupName = update.groupName;
            groupIsChanged = true;
        }

        // Only a size change also resyncs mGroupMemberCount to the new list size; an equal-size
        // change copies the list but leaves the count.
        int memberListsize = memberList.size();
        if (update.memberList.size() != memberListsize) {
            memberList.clear();
            memberList.addAll(update.memberList);
            groupIsChanged = true;
            mGroupMemberCount = memberList.size();
        }else {
            int i = 0;
            while (i < memberListsize) {
                if (!memberList.get(i).equals(update.memberList.get(i))) {
                    groupIsChanged = true;
                    break;
                }
                i++;
            }
            // i stays below the size only when the loop stopped at a mismatch, so the copy happens
            // exactly when some entry differs.
            if (i < memberListsize) {
                memberList.clear();
                memberList.addAll(update.memberList);
            }
        }

        int adminListsize = adminList.size();
        if (update.adminList.size() != adminListsize) {
            adminList.clear();
            adminList.addAll(update.adminList);
            groupIsChanged = true;
        }else {
            int i = 0;
            while (i < adminListsize) {
                if (!adminList.get(i).equals(update.adminList.get(i))) {
                    groupIsChanged = true;
                    break;
                }
                i++;
            }
            if (i < adminListsize) {
                adminList.clear();
                adminList.addAll(update.adminList);
            }
        }

        if (status != update.status) {
            status = update.status;
            groupIsChanged = true;
        }

        if (activeTime != update.activeTime) {
            activeTime  = update.activeTime;
            groupIsChanged = true;
        }

        if (createTime != update.createTime) {
            createTime = update.createTime;
            groupIsChanged = true;
        }

        // Member icons are compared link by link, so any different link is copied and flagged.
        if(!memberIconList.equals(update.memberIconList)){
            memberIconList.clear();
            memberIconList.addAll(update.memberIconList);
            groupIsChanged = true;
        }

        // A null owner on this side always counts as a change, even when the update's owner is
        // also null.
        if(mGroupOwner == null || !mGroupOwner.equals(update.mGroupOwner)){
            mGroupOwner = update.mGroupOwner;
            groupIsChanged = true;
        }

        // The call is made on update.hino, so a null there throws, while a null local hino simply
        // counts as different.
        if(!update.hino.equals(hino)) {
            hino = update.hino;
            groupIsChanged = true;
        }

        // A nonzero value in the update always counts as a change, even if it equals the stored
        // one.
        if(update.mActivityStartTime !=0){
            mActivityStartTime = update.mActivityStartTime;
            groupIsChanged = true;
        }

        String newBkgKey = update.mBkgrundKey;
        // A null key in the update is ignored instead of clearing the background.
        if(newBkgKey != null && !newBkgKey.equals(mBkgrundKey)){
            mBkgrundKey = update.mBkgrundKey;
            groupIsChanged = true;
        }

        return groupIsChanged;
    }

    public boolean isGroupOwner(@NonNull String hiNo) {
        return (hino.equals(hiNo));
    }
    /**
     * Exact string match in adminList only; the owner is not treated as an admin unless listed.
     */
    public boolean isGroupAdmin(@NonNull String hiNo){
        return adminList.contains(hiNo);


    }

    /**
     * Falls back to the group_no_update string resource when the announcement is null or empty.
     */
    @NonNull
    public String getGroupAnnouncement(Activity activity) {
        if(announcement != null && announcement.length() != 0){
            return announcement;
        }else {
            return activity.getString(R.string.group_no_update);
        }
    }
    public void setGroupAnnouncement(String announcement){
        this.announcement = announcement;
    }

    public boolean isLastGroupAnnouncementActivity() {
        return (mActivityStartTime > 0);
    }




    public void setGroupOwner(Buddy owner) {
        this.mGroupOwner = owner;
    }
    public void setOwnerHiNo(@NonNull String hiNo) {
        this.hino = hiNo;
    }

    /**
     * True once any member id is loaded, e.g. after refreshGroup with a non-empty mem array; the
     * JSON constructor alone leaves it false.
     */
    public boolean isInfoComplete() {
        return memberList.size() > 0;
    }
    /**
     * Set from the go object by refreshGroup; in a Parcel it sits behind a 1/0 presence flag.
     */
    private Buddy mGroupOwner;

    public Buddy getGroupOwner() {
        return mGroupOwner;
    }

    /**
     * Live internal list, filled by refreshGroup from img2, or from img when img2 is absent.
     */
    @NonNull
    public List<String> getMemberIconList() {
        return memberIconList;
    }
    public void setMemberIconList(@NonNull List<String> list) {
        memberIconList.clear();
        memberIconList.addAll(list);
    }



    /**
     * Placeholder for an id whose details are unknown: empty name and owner, status 0 (level 0,
     * limit 50), zero timestamps and no members, so isInfoComplete is false.
     */
    @NonNull
    public static Group obtainUnknownDefault(@NonNull String gid) {
        return new Group(gid, "",
                new MyLocation(-1, -1, "", "", ""),
                "", 0, 0, 0);
    }

    /**
     * Set from gnum in the JSON constructor, from the mem array length in refreshGroup, and from
     * the new list size when refresh sees the member count change.
     */
    private int mGroupMemberCount;

    public int getGroupMemberCount() {
        return mGroupMemberCount;
    }


    public int getGroupLevel() {
        // the lowest three bits of status hold the group level
        return (int) (status & 7L);
    }
    /**
     * Clears the low three bits and adds level; e.g. status 0x65 with level 2 gives 0x60 + 2 =
     * 0x62. Level must be 0-7, because it is added rather than masked and would otherwise spill
     * into the higher bits.
     */
    public void setGroupLevel(int level){
        status = ((status>>3)<<3)+level;
    }

    /**
     * Uses the same buckets as getPeopleLimit, so any level above 2 gets the level-3 drawable.
     */
    public Drawable getGroupLevelDrawable(Activity activity) {
        int groupLevel = getGroupLevel();
        switch (groupLevel) {
            case 0: {
                return ThemeInfoInstant.getDefaultDrawable(activity, R.drawable.zgroup_level0);
            }
            case 1: {
                return ThemeInfoInstant.getDefaultDrawable(activity, R.drawable.zgroup_level1);
            }
            case 2: {
                return ThemeInfoInstant.getDefaultDrawable(activity, R.drawable.zgroup_level2);
            }
            default:
                return ThemeInfoInstant.getDefaultDrawable(activity, R.drawable.zgroup_level3);

        }
    }

    /**
     * Removes only the first matching id and does not decrement mGroupMemberCount.
     */
    public boolean removeMember(@NonNull String hid) {
        int index = memberList.indexOf(hid);
        if (index != -1) {
            memberList.remove(index);
            return true;
        }
        return false;
    }


    /**
     * Lists start empty and the string fields default to empty, so the group has no members,
     * admins or photos until a setter, refreshGroup or refresh fills them.
     */
    public Group(@NonNull String groupId, @NonNull String name, @NonNull MyLocation loc, @NonNull String hino
            , long status, long ta,long tc) {
        this.groupId = groupId;
        this.loc = loc;
        this.hino = hino;
        this.groupName = name;
        this.status = status;
        this.activeTime = ta;
        this.createTime = tc;
    }

    /**
     * Kept on this instance only: toJSONString omits it, but it travels through parcels.
     */
    private int mUnreadCount;

    /**
     * Only groupId is compared, so instances with different contents but the same id are equal;
     * the argument must be a non-null Group, or the cast or call throws.
     */
    @Override
    public boolean equals(Object o) {
        return groupId.equals(((Group) o).getGroupId());
    }

    /**
     * Parses only the header keys; the lists and the announcement need a later refreshGroup.
     */
    public static Group createFromJSON(@NonNull JSONObject jobj) throws JSONException {
        return new Group(jobj);
    }

    /**
     * Fills the lists and details of an existing group in place and returns that same instance.
     * Absent keys leave fields as they were, except adm, whose absence clears the admin list.
     */
    public static Group refreshGroup(@NonNull Group group, @NonNull JSONObject jobj) throws Exception {
        if(jobj.has("mem")) {
            JSONArray jarr = jobj.getJSONArray("mem");
            int len = jarr.length();
            group.memberList.clear();
            for (int i = 0; i < len; i++) {
                group.memberList.add(jarr.getString(i));
            }
            group.mGroupMemberCount = len;
        }
        if(jobj.has("plk")) {
            JSONArray jarr = jobj.getJSONArray("plk");
            int len = jarr.length();
            group.photoLinkList.clear();
            for (int i = 0; i < len; i++) {
                group.photoLinkList.add(jarr.getString(i));
            }
        }
        if(jobj.has("adm")) {
            JSONArray jarr = jobj.getJSONArray("adm");
            int len = jarr.length();
            group.adminList.clear();
            for (int i = 0; i < len; i++) {
                group.adminList.add(jarr.getString(i));
            }
        }else {
            group.adminList.clear();
        }
        // Inside d, des is required and getString throws JSONException without it; sts is
        // optional.
        if(jobj.has("d")) {
            JSONObject jdetail = jobj.getJSONObject("d");
            group.announcement = jdetail.getString("des");
            if(jdetail.has("sts")) {
                group.mActivityStartTime = jdetail.getLong("sts");
            }
        }
        if(jobj.has("img2")) {
            JSONArray jarr = jobj.getJSONArray("img2");
            int len = jarr.length();
            group.memberIconList.clear();
            for (int i = 0; i < len; i++) {
                group.memberIconList.add(jarr.getString(i));
            }
        }else {
            // otherwise member icons may come as an "img" array
            try {
                if(jobj.has("img")) {
                    JSONArray jarr = jobj.getJSONArray("img");
                    int len = jarr.length();
                    group.memberIconList.clear();
                    for (int i = 0; i < len; i++) {
                        group.memberIconList.add(jarr.getString(i));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(jobj.has("go")) {
            group.mGroupOwner = Buddy.createFromJSON(jobj.getJSONObject("go"));
        }
        return group;
    }

    /**
     * Keys _id, h, n, st, ta, tc, c, lc, li and ln are required, and a missing one throws
     * JSONException; des, gnum, img, sts and k are optional.
     */
    private Group(@NonNull final JSONObject jobj) throws JSONException {
        groupId = jobj.getString("_id");
        hino = jobj.getString("h");
        groupName = jobj.getString("n");

        status = jobj.getLong("st");
        activeTime  = jobj.getLong("ta");
        createTime = jobj.getLong("tc");
        String country = jobj.getString("c");
        JSONArray jloc = jobj.getJSONArray("lc");
        // "lc" is stored as [lon, lat], so index 1 is passed first as latitude.
        loc = new MyLocation(jloc.getDouble(1), jloc.getDouble(0),
                country, jobj.getString("li"), jobj.getString("ln"));

        if(jobj.has("des")) {
            desc = jobj.getString("des");
        }
        if(jobj.has("gnum")) {
            mGroupMemberCount = jobj.getInt("gnum");
        }
        if(jobj.has("img")) {
            mIconLink = jobj.getString("img");//小圖
        }
        if(jobj.has("sts")) {
            mActivityStartTime = jobj.getLong("sts");
        }
        if(jobj.has("k")) {
            mBkgrundKey = jobj.getString("k");//大圖
        }
    }

    /**
     * Blanks the displayed profile text and images but keeps the id, owner, members, admins and
     * status.
     */
    public void removeInfo() {
        groupName = "";
        desc = "";
        mIconLink = "";
        photoLinkList.clear();
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * Unlike getImgHttpLink, which falls back to a default image name, an empty key here yields an
     * empty string.
     */
    @NonNull
    public String getBackgroundHttpLink() {
        if(mBkgrundKey.length() > 0){
            return Config.ADDRESS_CDN_GROUP_PHOTO_LARGE + mBkgrundKey;
        }
        return "";
    }

    /**
     * Returns loc.adminArea, which the JSON constructor reads from li, or an empty string when loc
     * is null.
     */
    @NonNull
    public String getLocationId() {
        if(loc == null){
            return "";
        }
        return loc.adminArea;
    }

    /**
     * Writes the keys the JSON constructor reads, lc again as [lon, lat], so createFromJSON can
     * parse the output back. The lists, announcement, owner and unread count are left out,
     * optional keys are omitted when empty or not positive, and any exception gives null.
     */
    @Nullable
    public String toJSONString() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("_id", groupId);
            jobj.put("h", hino);
            jobj.put("n", groupName);
            jobj.put("st", status);
            jobj.put("ta", activeTime);
            jobj.put("tc", createTime);
            jobj.put("c", loc.country);
            JSONArray jloc = new JSONArray();
            jloc.put(loc.lon);
            jloc.put(loc.lat);
            jobj.put("lc", jloc);
            jobj.put("li", loc.adminArea);
            jobj.put("ln", loc.locality);
            if(desc != null && desc.length() > 0) {
                jobj.put("des", desc);
            }
            if(mGroupMemberCount > 0) {
                jobj.put("gnum", mGroupMemberCount);
            }
            if(mIconLink != null && mIconLink.length() > 0) {
                jobj.put("img", mIconLink);
            }
            if(mActivityStartTime > 0) {
                jobj.put("sts", mActivityStartTime);
            }
            if(mBkgrundKey != null && mBkgrundKey.length() > 0) {
                jobj.put("k", mBkgrundKey);
            }
            return jobj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Live internal list, filled from plk by refreshGroup.
     */
    @NonNull
    public List<String> getPhotoLinkList() {
        return photoLinkList;
    }

    /**
     * This describes the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the (@link Parcelable}.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(announcement);
        dest.writeString(desc);

        dest.writeString(hino);
        dest.writeString(mIconLink);
        dest.writeParcelable(loc, 0);
        dest.writeList(photoLinkList);
        dest.writeString(groupName);
        dest.writeList(memberList);
        dest.writeList(adminList);
        dest.writeLong(status);
        dest.writeLong(activeTime);
        dest.writeLong(createTime);
        dest.writeInt(mUnreadCount);
        dest.writeList(memberIconList);
        dest.writeInt(mGroupMemberCount);
        dest.writeLong(mActivityStartTime);
        dest.writeString(mBkgrundKey);
        // The 1/0 marker tells the reader whether a Buddy follows.
        if(mGroupOwner != null){
            dest.writeInt(1);
            mGroupOwner.writeToParcel(dest, flags);
        }else {
            dest.writeInt(0);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "GroupId:" + groupId + " name:" + groupName;
    }

    private Group(@NonNull Parcel parcel){
        groupId    = parcel.readString();
        announcement= parcel.readString();
        desc = parcel.readString();
        hino= parcel.readString();
        mIconLink = parcel.readString();
        loc = parcel.readParcelable(MyLocation.class.getClassLoader());
        ArrayList<String> list = parcel.readArrayList(String.class.getClassLoader());
        photoLinkList = list;
        groupName = parcel.readString();
        list = parcel.readArrayList(String.class.getClassLoader());
        // A null list keeps the empty default instead of leaving the field null.
        if(list != null){
            memberList = list;
        }
        list = parcel.readArrayList(String.class.getClassLoader());
        if(list != null){
            adminList = list;
        }
        status = parcel.readLong();
        activeTime = parcel.readLong();
        createTime = parcel.readLong();
        mUnreadCount = parcel.readInt();
        list = parcel.readArrayList(String.class.getClassLoader());
        if(list != null){
            memberIconList = list;
        }
        mGroupMemberCount = parcel.readInt();
        mActivityStartTime = parcel.readLong();
        mBkgrundKey = parcel.readString();
        if(parcel.readInt() == 1){
            mGroupOwner = new Buddy(parcel);
        }
    }


    @NonNull
    public String getName() {
        return groupName;
    }
    /**
     * Null becomes an empty string, which keeps getName non-null.
     */
    public void setName(String groupName) {
        if(groupName == null){
            this.groupName = "";
        }else {
            this.groupName = groupName;
        }
    }

    @NonNull
    public String getDescription() {
        return desc;
    }

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    @NonNull
    public String getOwnerHiNo() {
        return hino;
    }

    @NonNull
    public String getImgLink() {
        return mIconLink;
    }
    @NonNull
    public String getImgHttpLink() {
        return getImgHttpLink(mIconLink);
    }
    /**
     * A null or empty name maps to img_default under the small-photo prefix, so some link is
     * always returned.
     */
    @NonNull
    public static String getImgHttpLink(String img) {
        if(img == null || img.length()==0){
            return Config.ADDRESS_CDN_GROUP_PHOTO_SMALL+ "img_default";
        }
        return Config.ADDRESS_CDN_GROUP_PHOTO_SMALL+ img;
    }
    /**
     * The cached bitmap for the old key is evicted through TrackingInstant before the key changes;
     * passing the same key leaves the cache alone, and null clears the link.
     */
    public void setImgLink(String imgLink) {
        if(imgLink == null){
            TrackingInstant.removeBitmapFromMemCache(mIconLink);
            mIconLink = "";
            return;
        }
        if (!mIconLink.equals(imgLink)) {
            TrackingInstant.removeBitmapFromMemCache(mIconLink);

            if(imgLink == null){
                mIconLink = "";
            }else {
                mIconLink = imgLink;
            }
        }
    }
    @NonNull
    public List<String> getMemberList() {
        return memberList;
    }

    public long getActiveTime() {
        return activeTime ;
    }
    public long getCreateTime() {
        return createTime;
    }
    @NonNull
    public String getCreateTimeStr() {

        // "Now" is the server's time, so it matches server timestamps; the minimum
        // resolution is one minute (60000 ms).
        return DateUtils.getRelativeTimeSpanString(createTime,
                TrackingInstant.getServerTS(),60000).toString();
    }




    @NonNull
    public MyLocation getLocation() {
        return loc;
    }
    /**
     * Locality, which the JSON constructor reads from ln.
     */
    @NonNull
    public String getAddr() {
        return loc.locality;
    }


    public int getUnreadCount() {
        return mUnreadCount;
    }
    public void setUnreadCount(int value){
        mUnreadCount = value;
    }


    /**
     * Loads the small image through Glide as a Bitmap into a CustomTarget rather than straight
     * into v, so the bitmap can be wrapped in a RoundDrawable with the corner radius and an
     * optional mute overlay; the placeholder shows while loading.
     */
    public void fillAvatar(@NonNull final Activity activity, @NonNull final ImageView v, final int radius, Drawable defDrawable) {

        // Decided once before the load starts, so a notification change during loading is not
        // reflected.
        final boolean showMuteIcon = _isMuteIconDisplayed(activity);

        Glide.with(activity).asBitmap().load(getImgHttpLink())
                .placeholder(defDrawable)
                // only remote loads get a (non-null) transition, which onResourceReady uses to fade the image in
                .transition(BitmapTransitionOptions.with((dataSource, isFirstResource) -> {
                    if (dataSource != DataSource.REMOTE) {
                        return null;
                    }
                    return NoTransition.get();
                }))
                .fallback(R.drawable.zgroup_img_default)
                .into(new CustomTarget<Bitmap>() {


                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (transition == null) {
                            // -1 is passed as the overlay id when no mute icon is wanted.
                            _bindImageDrawableReal(v, bitmap, showMuteIcon ? R.drawable.zgroup_mute : -1,  radius);
                        } else {
                            _bindImageDrawable(v, bitmap, showMuteIcon ? R.drawable.zgroup_mute : -1,  radius);
                        }

                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        v.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        v.setImageDrawable(errorDrawable);
                    }

                    // Nothing is released here, and the view keeps its last drawable when the
                    // request is cleared.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }


                });
    }

    /**
     * Shows the mute overlay only for a group whose id appears in mMyGroupList and whose
     * notifications are off; a group not in that list never shows it.
     */
    private boolean _isMuteIconDisplayed(@NonNull Activity activity) {
        if (mMyGroupList == null) {
            return false;
        }
        for (Group g : mMyGroupList) {
            if (g.getGroupId().equals(this.groupId)) {
                return !Group.isGroupNotificationOn(activity, groupId);
            }
        }
        return false;
    }


    /**
     * Fades from fully transparent to the rounded image over 100 ms; used for remote loads.
     */
    private void _bindImageDrawable(@NonNull ImageView v, Bitmap resource, int drawableId, int cornerRadius) {
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                new ColorDrawable( 0x00000000),
                new RoundDrawable(v.getContext(), resource, false, drawableId, cornerRadius)
        });
        v.setImageDrawable(td);
        td.startTransition(100);
    }
    /**
     * Sets the rounded image at once without a fade, for non-remote loads.
     */
    private void _bindImageDrawableReal(@NonNull ImageView v, Bitmap resource, int drawableId, int cornerRadius) {
        v.setImageDrawable(new RoundDrawable(v.getContext(), resource, false,drawableId,  cornerRadius));
    }

    /**
     * Thin wrapper; the setting is stored per context and group id by OptionInstant.
     */
    public static boolean isGroupNotificationOn(@NonNull Context context, @NonNull String groupId) {
        return OptionInstant.isGroupNotificationOn(context, groupId);
    }

    public static void setGroupNotification(@NonNull Context context, boolean enabled, @NonNull String groupId) {
        OptionInstant.setGroupNotification(context, enabled, groupId);
    }


    /**
     * Pre-increments, so the new count is returned; e.g. 4 becomes 5 and 5 is returned.
     */
    public int increaseUnreadCount() {
        return ++mUnreadCount;
    }

    /**
     * Decodes the icon from the local file named by mIconLink under Config.PATH_PIC. It returns
     * null when the link is empty, the file is missing or opening fails, and decodeStream itself
     * returns null for undecodable data.
     */
    @Nullable
    public Bitmap createIconBitmap() {
        if(mIconLink == null || mIconLink.length()==0){
            return null;
        }
        try {
            File f = new File(Config.PATH_PIC, mIconLink);
            if (!f.exists()) {
                return null;
            }
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(f));
            Bitmap result = BitmapFactory.decodeStream(stream);
            // A close failure is ignored because the bitmap is already decoded.
            try {
                stream.close();
            }catch (Exception e){
                //ignored
            }

            return result;
        } catch (Exception e) {
            //ignored
        }
        return null;
    }
}
