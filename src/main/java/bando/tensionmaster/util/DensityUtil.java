package bando.tensionmaster.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Converts dp to pixels and sizes the icons drawn beside the input fields.
 */
public class DensityUtil {

    public static int toPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The drawable scaled to the given height, keeping its aspect ratio, with its bounds set as
     * setCompoundDrawables needs them.
     */
    public static Drawable getScaledDrawable(Context context, int resId, int height) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int width = height;
        if (drawable.getIntrinsicHeight() > 0) {
            width = drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight();
        }
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
