/*
 * ArcMenuFlat over a plain ArcLayout with its hint built as a draggable floating action button.
 * Every constructor chains to the protected one with touchable set to true.
 */
package com.renlevik.view.arcmenu;

import android.content.Context;
import android.util.AttributeSet;

public class ArcMenuFlatTouchable extends ArcMenuFlat {

    public ArcMenuFlatTouchable(Context context) {
        this(context, null, 0);
    }

    public ArcMenuFlatTouchable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcMenuFlatTouchable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, new ArcLayout(context), true);
    }

}
