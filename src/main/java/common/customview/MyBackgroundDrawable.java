/*
 * Wraps one drawable as a stateful background whose look follows the view's state. Pressed and
 * enabled uses the pressed filter, and enabled alone uses the normal filter, which is null with
 * the one-argument constructor. Disabled removes the filter and applies alpha _disabledAlpha.
 */
package common.customview;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class MyBackgroundDrawable extends LayerDrawable {
    protected final ColorFilter _normalFilter;
    protected final ColorFilter _pressedFilter;
    protected int _disabledAlpha = 100;

    public MyBackgroundDrawable(Drawable normalDrawable) {
        super(new Drawable[]{normalDrawable});
        _normalFilter = null;
        // Each channel is multiplied by 0xcc/0xff and then 1 is added, so a channel of 200 becomes
        // about 161; the result is darker.
        _pressedFilter = new LightingColorFilter(0xFFcccccc, 1);
    }

    public MyBackgroundDrawable(Drawable normalDrawable,
                                int normalColor, int pressedColor) {
        super(new Drawable[]{normalDrawable});
        _normalFilter = new LightingColorFilter(normalColor, 1);
        _pressedFilter = new LightingColorFilter(pressedColor, 1);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false, pressed = false;

        // A state counts only if it appears in the array; states other than enabled and pressed
        // are ignored.
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        // Full alpha unless disabled, so a view enabled again is no longer faded.
        setAlpha(0xFF);
        if (enabled && pressed) {
            setColorFilter(_pressedFilter);
        } else if (!enabled) {
            // Disabled drops the tint and sets alpha 100.
            setColorFilter(null);
            setAlpha(_disabledAlpha);
        } else {
            setColorFilter(_normalFilter);
        }

        invalidateSelf();
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass state changes on, which is what drives onStateChange.
        return true;
    }
}
