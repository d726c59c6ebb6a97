package com.mitaza.runpaycampus.base.ui.widget;

import android.view.View;

import java.util.List;

/**
 * Marks the selected title. The title views share the indicator's parent coordinates.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onTitleViewsProvided(List<View> titleViews);
}
