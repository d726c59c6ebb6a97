package cn.velrovo.utilscore.logging;

import android.graphics.Bitmap;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Same as BitmapUtils.fromView: null while the view has no size.
     */
    public static Bitmap toBitmap(View view) {
        return BitmapUtils.fromView(view);
    }
}
