package com.easyroid.theme.base;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class Config {

    /**
     * Dims what lies behind the activity's window by dimAmount (0 none, 1 black), so the window
     * and the dialog shown over it stand out while they come in.
     */
    public static void setTransitionAnimation(Activity activity, float dimAmount) {
        final Window window = activity.getWindow();
        // FLAG_DIM_BEHIND has to be set for the window to use dimAmount; the amount alone dims
        // nothing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
    }
}
