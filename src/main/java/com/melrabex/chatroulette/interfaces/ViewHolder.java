package com.melrabex.chatroulette.interfaces;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * The views of one people row, looked up once by ViewHelperBase.initItem.
 */
public class ViewHolder {
    /**
     * Holds views only; text and images set on them persist until the next bind overwrites them.
     */
    public ImageView iv;
    public ImageView verified;
    public TextView name;
    public TextView status;
    public TextView gender_age;
    public TextView last_seen;
    public TextView msg_status;
    public TextView vip;
    public ImageView unreadView;
    public ImageView crown;
    public ShimmerFrameLayout shimmer;
    /** Avatar placeholder while the image loads. */
    public Drawable waitingDrawable;
}
