/*
 * Loads a color theme from another installed package's "config" asset and applies it in two ways.
 * init parses that JSON, writes some colors into static defaults of the tab strip, tab layout and
 * arc menu classes, and keeps the parsed object in obj. The instance getters then read further
 * keys from obj on demand, using fixed fallbacks when a key is absent or unreadable. A SubItem of
 * list-item and icon colors is built lazily on first use and then reused by the binding methods
 * and icon getters.
 */
package com.melrabex.chatroulette.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.renlevik.view.arcmenu.ArcMenuFlat;

import common.customview.SlidingTabLayout;
import common.customview.SlidingTabStrip;
import common.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ThemeData
{

    /**
     * Built on first need by initFindItem, bindGroupItem, getSubItem, getActionBarIconColor or
     * getChatBottomIconColor, then reused, so later changes to obj are not reflected in it.
     */
    SubItem mSubItem;
    public int    mainBackgroundColor;
    public int    mainActionbarColor;
    private int				mActionBarStyle 				= 0;
    public int  mIconCornerDpi;
    public int              mainPagerTitleTextColor;
    public int    			mainPagerTitleRectSlidingColor;
    public int    			mainPagerTitleRectFullColor;
    public int              mainPagerTitleBubbleUnreadColor;
    public int              mSelectionColor;
    /**
     * Parsed theme config; every getter reads from it, so it must be non-null before any of them
     * is called, which holds for instances returned by init.
     */
    public JSONObject obj;
    
    private static final String TAG = "ThemeData";
    
    /**
     * Short JSON keys looked up in the theme package's config file; each string must match the key
     * the theme uses, or that color silently falls back to its default.
     */
    private static final String GROUP_HEADER_BACKGROUND_COLOR = "ghbc";
    private static final String GROUP_HEADER_TEXT_COLOR	= "ghtc";
    
    private static final String LIST_GENDER_MALE_BKG_COLOR = "lgmbc";
    private static final String LIST_GENDER_FEMALE_BKG_COLOR ="lgfbc";
    
    private static final String LIST_GENDER_TEXT_COLOR	   = "lgtc";
    
    private static final String PROFILE_OTHERS_BOTTOM_BACKGROUND_COLOR = "pobc";
    private static final String CHAT_BOTTOM_BACKGROUND_COLOR = "cbbc";
    
    private static final String CHAT_BACKGROUND_COLOR = "cbc";
    
    private static final String CHAT_BOTTOM_ICON_COLOR = "cbic";
    
    private static final String MAIN_MENU_HIGHLIGHT_COLOR = "mmhc";
    
    private static final String EDITTEXT_BKG_COLOR = "ebc";
    private static final String LISTVIEW_SELECTION_COLOR = "lsc";
    
    private static final String EXPLORE_TOP_ITEM_TEXT_COLOR = "etitc";
    
    private static final String MAIN_BACKGROUND_COLOR = "mbc";
    private static final String MAIN_ACTIONBAR_COLOR = "mac";
    private static final String ACTIONBAR_STYLE = "as";
    private static final String ACTIONBAR_ICON_COLOR = "aic";
    
    private static final String ICON_CORNER_DPI = "icd";
    
    public static final String MAIN_PAGER_TITLE_TEXT_COLOR = "mpttc";
    private static final String MAIN_PAGER_TITLE_STRIP_COLOR = "mptsc";
    private static final String MAIN_PAGER_TITLE_TAB_BUBBLE_COLOR = "mpttbc";
    private static final String MAIN_PAGER_TITLE_DIVIDER_COLOR= "mptdc";
    private static final String MAIN_PAGER_TITLE_BKGROUND_COLOR= "mptbc";
    private static final String MAIN_PAGER_TITLE_BOTTOM_BORDER_COLOR= "mptbbc";
    
    private static final String MAIN_PAGER_TITLE_BUBBLE_UNREAD_COLOR= "mptbuc";
    private static final String MAIN_PAGER_TITLE_BUBBLE_UNREAD_TEXT_COLOR= "mptbut";
    
    public static final String MAIN_BOTTOM_TAB_BKG_COLOR ="mbt";
    public static final String MAIN_BOTTOM_TAB_TEXT_COLOR_NORMAL = "mbttn";
    public static final String MAIN_BOTTOM_TAB_TEXT_COLOR_SELECTED = "mbtts";
    
    //下拉的背景色
    private static final String 	PTR_BACKGROUND_COLOR	= "pbc";
    private static final String		PTR_PROGRESS_COLOR		= "ppc";
    
    //listitem 用户距离颜色
    private static final String    SUB_ITEM_BUDDY_COLOR_DISTANCE = "sibcd";
    //listitem 用户在线状态颜色
    private static final String    SUB_ITEM_BUDDY_COLOR_MSG_STATUS = "sibcms";
    //listitem 用户名颜色
    private static final String    SUB_ITEM_BUDDY_COLOR_NAME = "sibcn";
    //listitem status颜色
    private static final String    SUB_ITEM_BUDDY_COLOR_MSG = "sibcm";
    //进度颜色
    
    private static final String PROGRESSBAR_COLOR = "pc";
    
    private static final String SUB_MORE_TITLE_COLOR = "smtc";
    

    /**
     * Restores the process-wide static defaults used when no theme is chosen; these statics are
     * shared by every view of those classes, not by one ThemeData.
     */
    private static void _initDefaultThemeColor()
    {

        SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR = 0x5fffffff;
        SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR = 0x000000;
        SlidingTabStrip.DEFAULT_TAB_BUBBLE_COLOR = 0x3634b6e4;

        SlidingTabStrip.DEFAULT_DIVIDER_COLOR = 0x7fffffff;
        SlidingTabStrip.DEFAULT_BKGROUND_COLOR = 0x00000000;

        ArcMenuFlat.DEFAULT_HIGHLIGHT_COLOR = 0x0;
        ArcMenuFlat.DEFAULT_FOCUS_COLOR   = 0x33B5E5;

        SlidingTabLayout.TEXT_COLOR = 0xffffffff;

        SlidingTabLayout.SELECTION_COLOR = 0x00000000;
    }

    /**
     * Returns null both when no theme is named and when loading or parsing fails, so callers must
     * treat null as "use built-in colors". Only the empty case resets the statics; on a failure
     * partway through, any statics already assigned from the config keep their new values.
     */
    public static ThemeData init(Context context, String strTheme)

    {
        // An empty or null package name means the default look, so the statics are reset and no
        // instance is made.
        if (strTheme == null || strTheme.length() == 0)
        {
            _initDefaultThemeColor();
            return null;
        }

        try
        {
            ThemeData theme = new ThemeData();

            PackageManager pm = context.getPackageManager();
            // Throws PackageManager.NameNotFoundException if no package with this name is
            // installed; the outer catch logs it and init returns null.
            Resources     rs = pm.getResourcesForApplication(strTheme);
            AssetManager  am = rs.getAssets();
            InputStream   is = null;
            String        configTheme = null;
            is = am.open("config");
            InputStreamReader ir = new InputStreamReader(is);
            StringBuilder builder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(ir);
            // readLine strips line breaks, so the lines are joined with nothing between them; JSON
            // tolerates this unless a string value spans lines.
            String read = bufferedReader.readLine();

            while (read != null)
            {
                builder.append(read);
                read = bufferedReader.readLine();
            }

            configTheme = builder.toString();

            // Close failures are ignored because the text has already been read in full.
            try
            {
                is.close();
                ir.close();
            }
            catch (Exception ex)
            {

            }

            // A malformed config throws JSONException here, which the outer catch turns into a
            // null result.
            JSONObject obj = new JSONObject(configTheme);

            theme.obj = obj;

            if (obj.has(MAIN_BACKGROUND_COLOR))
            {
                theme.mainBackgroundColor = obj.getInt(MAIN_BACKGROUND_COLOR);
            }

            // Each static below is changed only when its key is present, so keys missing from this
            // config leave whatever value the static already held before this call.
            if (obj.has(MAIN_PAGER_TITLE_STRIP_COLOR))
            {
                SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR =  obj.getInt(MAIN_PAGER_TITLE_STRIP_COLOR);
            }

            if (obj.has(MAIN_PAGER_TITLE_BOTTOM_BORDER_COLOR))
            {
                SlidingTabStrip.DEFAULT_BOTTOM_BORDER_COLOR =  obj.getInt(MAIN_PAGER_TITLE_BOTTOM_BORDER_COLOR);
            }

            if (obj.has(MAIN_PAGER_TITLE_TAB_BUBBLE_COLOR))
            {
                SlidingTabStrip.DEFAULT_TAB_BUBBLE_COLOR = obj.getInt(MAIN_PAGER_TITLE_TAB_BUBBLE_COLOR);
            }

            if (obj.has(MAIN_PAGER_TITLE_BKGROUND_COLOR))
            {
                SlidingTabStrip.DEFAULT_BKGROUND_COLOR =  obj.getInt(MAIN_PAGER_TITLE_BKGROUND_COLOR);
            }

            if (obj.has(MAIN_PAGER_TITLE_DIVIDER_COLOR))
            {
                SlidingTabStrip.DEFAULT_DIVIDER_COLOR =  obj.getInt(MAIN_PAGER_TITLE_DIVIDER_COLOR);
            }

            if (obj.has(MAIN_MENU_HIGHLIGHT_COLOR))
            {
                // The mask keeps the red, green and blue bytes and ANDs the alpha byte with 0x2f,
                // so an opaque value such as 0xff3366cc becomes 0x2f3366cc, a mostly transparent
                // highlight.
                ArcMenuFlat.DEFAULT_HIGHLIGHT_COLOR =  0x2fffffff & obj.getInt(MAIN_MENU_HIGHLIGHT_COLOR);
            }
            if (obj.has(MAIN_PAGER_TITLE_TEXT_COLOR))
            {
                SlidingTabLayout.TEXT_COLOR = obj.getInt(MAIN_PAGER_TITLE_TEXT_COLOR);
            }
            // One selection color drives three places: the tab layout gets it unchanged, the list
            // gets a translucent copy, and the arc menu gets the RGB part only.
            if (obj.has(LISTVIEW_SELECTION_COLOR))
            {
                int color = obj.getInt(LISTVIEW_SELECTION_COLOR);
                SlidingTabLayout.SELECTION_COLOR = color;
                // The alpha byte is ANDed with 0x5f: 0xff3366cc gives 0x5f3366cc;
                // getExploreTopItemBackgroundColor later derives its value from this masked
                // result.
                theme.mSelectionColor = 0x5fffffff &color;
                // Dropping the top byte leaves alpha at zero: 0xff3366cc becomes 0x003366cc.
                ArcMenuFlat.DEFAULT_FOCUS_COLOR = color & 0xffffff;
            }
            // getInt throws if the value cannot be read as a number, which aborts the whole load,
            // so a single bad color makes init return null.
            if (obj.has(MAIN_ACTIONBAR_COLOR))
            {
                theme.mainActionbarColor = obj.getInt(MAIN_ACTIONBAR_COLOR);
            }  
            else
            {
                theme.mainActionbarColor = 0;
            }
            if(obj.has(ACTIONBAR_STYLE))
            {
                theme.mActionBarStyle = obj.getInt(ACTIONBAR_STYLE);
            }
            if(obj.has(ICON_CORNER_DPI))
            {
                theme.mIconCornerDpi = obj.getInt(ICON_CORNER_DPI);
            }
            // Action bar style, icon corner size and background default to 0 when their keys are
            // absent.
            return theme;
        }
        catch (Exception ex)
        {
            Log.e(TAG,ex);
        }
        return null;
    }

    /**
     * Falls back to an opaque red when the key is missing or unreadable.
     */
    public int getUnreadDotColor()
    {
        try
        {
            if (obj.has(MAIN_PAGER_TITLE_BUBBLE_UNREAD_COLOR))
            {
                return obj.getInt(MAIN_PAGER_TITLE_BUBBLE_UNREAD_COLOR);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0xffee524d;
    }

    public int getUnreadTextColor()
    {
        try
        {
            if (obj.has(MAIN_PAGER_TITLE_BUBBLE_UNREAD_TEXT_COLOR))
            {
                return obj.getInt(MAIN_PAGER_TITLE_BUBBLE_UNREAD_TEXT_COLOR);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0xffffffff;
    }

    /**
     * Applies list-row text colors to the holder's four TextViews; a color of 0 means unset, so
     * that view keeps the color from its layout.
     */
    public void initFindItem(ViewHolder vh)
    {
        try
        {
            // Lazy creation shared with the other SubItem users; a SubItem.init failure is caught
            // below and leaves mSubItem null, so the next call tries again.
            if (mSubItem == null)
            {
                mSubItem = SubItem.init(obj);
            }
            if (mSubItem.COLOR_DISTANCE != 0)
            {
                vh.last_seen.setTextColor(mSubItem.COLOR_DISTANCE);
            }
            if (mSubItem.COLOR_MSG_STATUS != 0)
            {
                vh.msg_status.setTextColor(mSubItem.COLOR_MSG_STATUS);
            }
            if (mSubItem.COLOR_MSG != 0)
            {
                vh.status.setTextColor(mSubItem.COLOR_MSG);
            }
            if (mSubItem.COLOR_NAME != 0)
            {
                vh.name.setTextColor(mSubItem.COLOR_NAME);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to opaque black when the theme gives no value.
     */
    public int getSubMoreTitleColor()
    {
        try
        {
            if (obj.has(SUB_MORE_TITLE_COLOR))
            {
                return obj.getInt(SUB_MORE_TITLE_COLOR);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0xff000000;
    }
    
    
    /**
     * Both keys, when present, are passed as progress color scheme colors, which the refresh
     * spinner cycles through in the given order; with neither key the layout is left untouched.
     */
    public void bindPullToRefresh(SwipeRefreshLayout layout)
    {
        try
        {
            if (obj.has(PTR_BACKGROUND_COLOR))
            {
                // Background color first, then progress color, so the spinner starts with the
                // background key's value.
                if(obj.has(PTR_PROGRESS_COLOR))
                {
                    layout.setColorSchemeColors(obj.getInt(PTR_BACKGROUND_COLOR),obj.getInt(PTR_PROGRESS_COLOR));
                }
                else
                {
                    layout.setColorSchemeColors(obj.getInt(PTR_BACKGROUND_COLOR));
                }
            }
            else if(obj.has(PTR_PROGRESS_COLOR))
            {
                layout.setColorSchemeColors(obj.getInt(PTR_PROGRESS_COLOR));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Expects a group row whose children at indexes 1, 2 and 3 are TextViews (title, count,
     * summary); any other layout causes a ClassCastException or null access, which is caught and
     * leaves the remaining children unstyled.
     */
    public void bindGroupItem(ViewGroup item)
    {
        try
        {
            if(mSubItem == null)
            {
                mSubItem = SubItem.init(obj);
            }
            
            if(mSubItem.COLOR_MSG != 0)
            {
                // Summary text reuses the list-item message color from SubItem.
                TextView summaryText = (TextView) item.getChildAt(3);
                summaryText.setTextColor(mSubItem.COLOR_MSG);
            }
            if(mSubItem.COLOR_NAME !=  0)
            {
                TextView titleText = (TextView) item.getChildAt(1);
                titleText.setTextColor(mSubItem.COLOR_NAME);
            }
            // The count text uses the gender-list text color, read straight from obj rather than
            // from SubItem.
            int colorText = getListGenderTextColor();
            if(colorText != 0)
            {
                TextView countText = (TextView) item.getChildAt(2);
                countText.setTextColor(colorText);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null only if building the SubItem failed; the cached instance is shared, so callers
     * that change its public fields affect every later binding.
     */
    public SubItem getSubItem()
    {
        try
        {
            if(mSubItem == null)
            {
                mSubItem = SubItem.init(obj);
            }
            
            return mSubItem;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * The getters from here on return 0 for a missing or unreadable key, and callers are expected
     * to treat 0 as "not themed".
     */
    public int getEditTextBkgColor()
    {
        try
        {
           if(obj.has(EDITTEXT_BKG_COLOR))
           {
               return obj.getInt(EDITTEXT_BKG_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Already masked to alpha 0x5f at load time, or 0 if the theme sets no selection color.
     */
    public int getListSelectionColor()
    {
        return mSelectionColor;
    }
    
    public int getExploreTopItemTextColor()
    {
        try
        {
           if(obj.has(EXPLORE_TOP_ITEM_TEXT_COLOR))
           {
               return obj.getInt(EXPLORE_TOP_ITEM_TEXT_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Applies a second mask over the already masked selection color: alpha 0x5f AND 0x6f is 0x4f,
     * so a config value of 0xff3366cc yields 0x4f3366cc.
     */
    public int getExploreTopItemBackgroundColor()
    {
        if(mSelectionColor != 0)
        {
            return 0x6fffffff & mSelectionColor;
        }
        return 0;
    }
    
    public int getGroupHeaderBackgroundColor()
    {
        try
        {
           if(obj.has(GROUP_HEADER_BACKGROUND_COLOR))
           {
               return obj.getInt(GROUP_HEADER_BACKGROUND_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getGroupHeaderTextColor()
    {
        try
        {
           if(obj.has(GROUP_HEADER_TEXT_COLOR))
           {
               return obj.getInt(GROUP_HEADER_TEXT_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getListGenderMaleBkgColor()
    {
        try
        {
           if(obj.has(LIST_GENDER_MALE_BKG_COLOR))
           {
               return obj.getInt(LIST_GENDER_MALE_BKG_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getListGenderFemaleBkgColor()
    {
        try
        {
           if(obj.has(LIST_GENDER_FEMALE_BKG_COLOR))
           {
               return obj.getInt(LIST_GENDER_FEMALE_BKG_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getListGenderTextColor()
    {
        try
        {
           if(obj.has(LIST_GENDER_TEXT_COLOR))
           {
               return obj.getInt(LIST_GENDER_TEXT_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getProfileOthersBottomBackgroundColor()
    {
        try
        {
           if(obj.has(PROFILE_OTHERS_BOTTOM_BACKGROUND_COLOR))
           {
               return obj.getInt(PROFILE_OTHERS_BOTTOM_BACKGROUND_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getChatBottomBackgroundColor()
    {
        try
        {
           if(obj.has(CHAT_BOTTOM_BACKGROUND_COLOR))
           {
               return obj.getInt(CHAT_BOTTOM_BACKGROUND_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    public int getChatBackgroundColor()
    {
        try
        {
           if(obj.has(CHAT_BACKGROUND_COLOR))
           {
               return obj.getInt(CHAT_BACKGROUND_COLOR);
           }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Unlike the other getters this one lets a SubItem.init failure propagate to the caller;
     * without the key it returns opaque white.
     */
    public int getActionBarIconColor() throws Exception
    {
        if (mSubItem == null)
        {
            mSubItem = SubItem.init(obj);
        }
        return mSubItem.COLOR_ACTIONBAR_ICON;
    }
    
    /**
     * Swallows any failure and returns 0; with no theme key it also returns 0, because SubItem
     * leaves this field unset.
     */
    public int getChatBottomIconColor()
    {
        try
        {
            if (mSubItem == null)
            {
                mSubItem = SubItem.init(obj);
            }
            return mSubItem.COLOR_CHAT_BOTTOM_ICON;
        }
        catch(Exception ex)
        {
            
        }
        return 0;
    }
    
    /**
     * Holds the colors read once from the config for list rows, the action bar and chat icons, and
     * the progress bar; each field stays 0 when its key is absent, except the action bar icon
     * color.
     */
    public static class SubItem
    {
        private int COLOR_DISTANCE = 0;
        private int COLOR_MSG_STATUS = 0;
        public int    COLOR_MSG = 0;
        public int    COLOR_NAME = 0;
        private int    COLOR_ACTIONBAR_ICON = 0;
        private int    COLOR_CHAT_BOTTOM_ICON = 0;
        public int    COLOR_PROGRESSBAR = 0;
        
        /**
         * Throws if any present key holds a value getInt cannot read, so one bad entry means no
         * SubItem at all for that call.
         */
        static SubItem init(JSONObject obj) throws Exception
        {
            SubItem item = new SubItem();
            if(obj.has(SUB_ITEM_BUDDY_COLOR_DISTANCE))
            {
                item.COLOR_DISTANCE = obj.getInt(SUB_ITEM_BUDDY_COLOR_DISTANCE);
            }
            if(obj.has(SUB_ITEM_BUDDY_COLOR_MSG_STATUS))
            {
                item.COLOR_MSG_STATUS = obj.getInt(SUB_ITEM_BUDDY_COLOR_MSG_STATUS);
            }
            if(obj.has(SUB_ITEM_BUDDY_COLOR_NAME))
            {
                item.COLOR_NAME = obj.getInt(SUB_ITEM_BUDDY_COLOR_NAME);
            }
            if(obj.has(SUB_ITEM_BUDDY_COLOR_MSG))
            {
                item.COLOR_MSG = obj.getInt(SUB_ITEM_BUDDY_COLOR_MSG);
            }
            if(obj.has(ACTIONBAR_ICON_COLOR))
            {
                item.COLOR_ACTIONBAR_ICON = obj.getInt(ACTIONBAR_ICON_COLOR);
            }
            else
            {
                // Opaque white is the action bar icon default, so getActionBarIconColor never
                // returns 0 for a theme that omits this key.
                item.COLOR_ACTIONBAR_ICON = 0xffffffff;
            }
            if(obj.has(CHAT_BOTTOM_ICON_COLOR))
            {
                item.COLOR_CHAT_BOTTOM_ICON = obj.getInt(CHAT_BOTTOM_ICON_COLOR);
            }
            if(obj.has(PROGRESSBAR_COLOR))
            {
                item.COLOR_PROGRESSBAR = obj.getInt(PROGRESSBAR_COLOR);
            }
            return item;
        }
    }
}
