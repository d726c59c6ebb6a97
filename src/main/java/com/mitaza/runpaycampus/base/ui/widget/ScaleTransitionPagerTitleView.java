/*
 * Pager title that adds a size change to its parent's color transition, scaling between minScale
 * and full size as pages move, and reports selection changes to an optional listener.
 */
package com.mitaza.runpaycampus.base.ui.widget;

import android.content.Context;

/**
 * 带有渐变选中效果的指示器标题
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    /**
     * Scale of a fully left or not yet entered title; setMinScale takes effect only at the next
     * onLeave or onEnter call, as the current scale is not reset.
     */
    private float minScale = 0.75f;
    private SelectPosListener selectPosListener;

    public ScaleTransitionPagerTitleView(Context context, float size) {
        super(context, size);
    }


    public void setSelectPosListener(SelectPosListener selectPosListener) {
        this.selectPosListener = selectPosListener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The parent update runs first, then the listener, which may be null until set.
        super.onSelected(index, totalCount);
        if (selectPosListener != null) {
            selectPosListener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // Same order as onSelected: parent first, then the optional listener.
        super.onDeselected(index, totalCount);
        if (selectPosListener != null) {
            selectPosListener.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // leavePercent 0 gives 1.0 and 1 gives minScale. With minScale 0.75 and leavePercent 0.5
        // the scale is 0.875.
        setScaleX((minScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((minScale - 1.0f) * leavePercent + 1.0f);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // enterPercent 0 gives minScale and 1 gives 1.0. With minScale 0.75 and enterPercent 0.5
        // the scale is 0.875.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface SelectPosListener {
        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);
    }
}
