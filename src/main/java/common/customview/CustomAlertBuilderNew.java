/*
 * Extends AlertDialog.Builder so that, unless built for a list, it inflates a custom layout and
 * routes title, message, icon and buttons into that layout's views. Setters return the builder for
 * chaining. show applies the theme's banner and icon, creates and shows the dialog, clears the
 * window background so the layout's own shape is visible, and can add a shake animation. In list
 * mode no layout is inflated, and setTitle and setIcon fall back to the standard dialog parts.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.easyroid.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;

public class CustomAlertBuilderNew extends AlertDialog.Builder {

    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SHAKE = 1;
    private final int mAnimationType;
    private final boolean mIsListView;
    /**
     * The inflated root stays null in list mode. Every custom setter except setTitle and setIcon
     * reads it without a check.
     */
    protected View mTotalView;
    /**
     * Read only by show, and only in list mode; showList sets it before calling show.
     */
    private boolean mCancelable = true;
    private TextView mMessage;
    private Context mContext;

    /**
     * Defaults to the custom-layout mode, not a list.
     */
    public CustomAlertBuilderNew(Activity act, int animationType) {
        this(act, animationType, false);
    }

    public CustomAlertBuilderNew(Activity act, int animationType, boolean isList) {
        super(act);
        mAnimationType = animationType;
        mIsListView = isList;
        mContext=act;
        if (!isList) {
            // Inflated with no parent because setView hands the view to the dialog, which attaches
            // it.
            View layout = act.getLayoutInflater().inflate(R.layout.custom_alert_dialog, null, false);
            mMessage = layout.findViewById(R.id.message);
            super.setView(layout);
            mTotalView = layout;
        }
    }

    public CustomAlertBuilderNew setTopIcon(int drawableId) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(drawableId);
        return this;
    }
    public CustomAlertBuilderNew setTopIcon(Drawable d) {
        ((ImageView) mTotalView.findViewById(R.id.iv_icon)).setImageDrawable(d);
        return this;
    }

    public CustomAlertBuilderNew setBanner(int drawableId) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(drawableId);
        return this;
    }

    public CustomAlertBuilderNew setOnActionListener(int textId, View.OnClickListener listener) {
        return setOnActionListener(mContext.getString(textId), listener);
    }

    public CustomAlertBuilderNew setOnActionListener(String text, View.OnClickListener listener) {
        final Button bt = mTotalView.findViewById(R.id.bt_action);
        ThemeInfoInstant.bindAlertDialogActionButton(bt);
        // The theme is applied to the button before the null check, so a hidden button is still
        // styled.
        if (text == null) {
            bt.setVisibility(View.GONE);
            return this;
        }
        bt.setText(text);
        bt.setOnClickListener(listener);
        return this;
    }

    public CustomAlertBuilderNew setOnActionCancelListener(int textId, View.OnClickListener listener) {
        final Button bt = mTotalView.findViewById(R.id.bt_cancel);
        bt.setText(textId);
        // Each call forces the cancel button visible and replaces its text and listener.
        bt.setVisibility(View.VISIBLE);
        bt.setOnClickListener(listener);
        return this;
    }

    /**
     * The text goes into the layout's message view instead of the standard message area.
     */
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }
    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        return setMessage(mContext.getString(messageId));
    }


    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // In custom mode, the title view is made visible and gets the theme's group-header
        // styling. List mode uses the standard title.
        if (mTotalView != null) {
            final TextView tv = mTotalView.findViewById(R.id.title);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
            ThemeInfoInstant.initGroupHeader(tv);
            return this;
        } else {
            return super.setTitle(title);
        }
    }
    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitle(mContext.getString(titleId));
    }


    /**
     * Same as setTitle, except the theme styling is applied only when bindTheme is true.
     */
    public AlertDialog.Builder setTitle(CharSequence title, boolean bindTheme) {
        if (mTotalView != null) {
            final TextView tv = mTotalView.findViewById(R.id.title);
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
            if(bindTheme){ThemeInfoInstant.initGroupHeader(tv);}
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    public AlertDialog.Builder setTitle(int titleId, boolean bindTheme) {
        return setTitle(mContext.getString(titleId),bindTheme);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        if (mTotalView != null) {
            final TextView tv = mTotalView.findViewById(R.id.title);
            // The icon sits at its own size to the left of the title text, not in the standard
            // icon slot.
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        } else {
            return super.setIcon(icon);
        }
    }
    @Override
    public AlertDialog.Builder setIcon(int iconId) {
        return setIcon(mContext.getResources().getDrawable(iconId));
    }

    public AlertDialog showList(boolean cancelable) {
        // Stored before show runs, because show reads it to set cancel-on-touch-outside.
        mCancelable = cancelable;
        final AlertDialog ad = show();
        ad.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        return ad;
    }

    /**
     * Returns null if anything fails, so callers must check. List mode has no custom layout to
     * theme.
     */
    @Override
    public AlertDialog show() {
        try {
            if (mTotalView != null) {
                ThemeInfoInstant.bindAlertDialogBannerAndIcon(mContext,
                        mTotalView.findViewById(R.id.iv_banner),
                        mTotalView.findViewById(R.id.iv_icon)
                );
            }

            // The window is touched only after show, once its decor view exists.
            final AlertDialog ad = super.create();
            ad.show();

            ad.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

            // A shake type sets the window's animation style to anim_shake; ANIM_TYPE_NONE leaves
            // the default.
            if (mAnimationType == ANIM_TYPE_SHAKE) {
                final WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
                lp.windowAnimations = R.style.anim_shake;
            }

            // Only list dialogs have cancel-on-touch-outside set here; other dialogs keep the
            // platform default.
            if (mIsListView) {
                if (mCancelable) {
                    ad.setCanceledOnTouchOutside(true);
                } else {
                    ad.setCanceledOnTouchOutside(false);
                }
            }

            return ad;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
