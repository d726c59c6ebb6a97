package com.mitaza.runpaycampus.base.ui.widget;

/**
 * A tab title. Percents run from 0 to 1 as a scroll moves the selection onto (enter) or off (leave)
 * this title.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
