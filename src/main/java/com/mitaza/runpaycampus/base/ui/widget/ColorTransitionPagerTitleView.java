/*
 * Tab title for a pager: a centered, single-line TextView that sets solid colors on select and
 * deselect and blended colors while swiping between tabs. The pager drives it through the
 * IPagerTitleView callbacks. Both colors stay 0 until their setters are called.
 */
package com.mitaza.runpaycampus.base.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Title whose text colour blends between normalColor and selectedColor while the pager scrolls.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;

    /**
     * @param horizontalPadding left and right padding in px; a negative value means 10 dp.
     */
    public ColorTransitionPagerTitleView(Context context, float horizontalPadding) {
        super(context, null);
        setGravity(Gravity.CENTER);
        setSingleLine();
        // Long titles end in an ellipsis rather than wrapping.
        setEllipsize(TextUtils.TruncateAt.END);
        // A negative value selects 10 dp, rounded: at density 3 that is 30.5, truncated to 30 px.
        int padding = horizontalPadding >= 0 ? (int) horizontalPadding
                : (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving passes selectedColor first and normalColor second, the reverse of onEnter;
        // index, count and direction are not used.
        setTextColor(ColorBlender.blend(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(ColorBlender.blend(enterPercent, normalColor, selectedColor));
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
