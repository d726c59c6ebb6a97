/*
 * Drawable that fills its bounds with an anti-aliased rounded rectangle of one color. The color
 * comes from the constructor or setColor; with the no-argument constructor it stays 0 until set.
 * Each setBounds call rebuilds the RectF that draw uses.
 */
package cn.velrovo.utilscore.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class RoundRectDrawable extends Drawable {
    private Paint paint;
    private RectF bounds;
    private int color;
    /**
     * 255 leaves the color's own alpha unchanged.
     */
    private int alpha = 255;

    public RoundRectDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RoundRectDrawable(int color) {
        this();
        this.color = color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The color is applied at draw time, so setColor needs no paint rebuild; the alpha from
        // setAlpha scales the color's own alpha.
        paint.setColor(color);
        // With color alpha 128 and setAlpha(128), the paint alpha is 128 * 128 / 255 = 64 after
        // integer division.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        //绘制圆角矩形画笔
        canvas.drawRoundRect(bounds, 20, 20, paint);
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the color, so the views behind are always drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
