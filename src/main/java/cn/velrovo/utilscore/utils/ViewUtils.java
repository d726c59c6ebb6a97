/*
 * Sets a view's background drawable; a null drawable removes the background, and a null view
 * throws.
 */
package cn.velrovo.utilscore.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
