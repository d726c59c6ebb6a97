/*
 * Frame layout hosting at most one Navigator, forwarding the pager's scroll, selection and
 * scroll-state callbacks to it; each forwarder does nothing while no navigator is set.
 */
package com.mitaza.runpaycampus.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MagicIndicator extends FrameLayout {
    private Navigator navigator;

    public MagicIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * Setting the same instance returns early, so no detach and reattach happen. Null detaches the
     * old navigator and empties the layout.
     */
    public void setNavigator(Navigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onDetachFromMagicIndicator();
        }
        this.navigator = navigator;
        // Removes every child, not only the old navigator's view.
        removeAllViews();
        // A navigator that is not a View is stored and receives page callbacks but is never added
        // or told it is attached.
        if (this.navigator instanceof View) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) this.navigator, layoutParams);
            // Called after addView, so the navigator is already a child when notified.
            this.navigator.onAttachToMagicIndicator();
        }
    }
}
