/*
 * TextView that hands its canvas to DrawableCenterHelper.prepareCanvas before the standard text
 * and drawable drawing runs.
 */
package cn.velrovo.utilscore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 居中结合使用的TextView，主要是按钮中的drawable与text，居中
 */

public class DrawableCenterTextView extends AppCompatTextView {

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before super.onDraw so any canvas change it makes applies to all the drawing that
        // follows.
        DrawableCenterHelper.prepareCanvas(this, canvas);
        super.onDraw(canvas);
    }

    protected DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
