package com.mitaza.runpaycampus.base.ui.widget;

/**
 * Receives the pager callbacks that MagicIndicator forwards.
 */
public interface Navigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
