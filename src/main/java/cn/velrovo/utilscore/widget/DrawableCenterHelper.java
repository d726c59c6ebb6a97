package cn.velrovo.utilscore.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 让左（或右）侧 drawable 与文字作为一个整体水平居中
 */
public final class DrawableCenterHelper {
    private DrawableCenterHelper() {
    }

    /**
     * Pins the content to the start (or end, for a right drawable) and shifts the canvas by half
     * the free width. Without a left or right drawable nothing changes.
     */
    public static void prepareCanvas(TextView view, Canvas canvas) {
        Drawable[] drawables = view.getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable drawable = left != null ? left : drawables[2];
        if (drawable == null) {
            return;
        }
        int gravity = Gravity.CENTER_VERTICAL | (left != null ? Gravity.LEFT : Gravity.RIGHT);
        if (view.getGravity() != gravity) {
            view.setGravity(gravity);
        }
        float textWidth = view.getPaint().measureText(view.getText().toString());
        float bodyWidth = textWidth + drawable.getIntrinsicWidth() + view.getCompoundDrawablePadding();
        float space = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - bodyWidth;
        if (space <= 0) {
            return;
        }
        canvas.translate(left != null ? space / 2 : -space / 2, 0);
    }
}
