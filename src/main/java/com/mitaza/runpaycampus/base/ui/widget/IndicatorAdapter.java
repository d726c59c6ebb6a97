/*
 * Abstract data source for an indicator: subclasses supply the title count, one title view per
 * index and the indicator. They call notifyDataSetChanged so every observer registered through the
 * shared DataSetObservable is told.
 */
package com.mitaza.runpaycampus.base.ui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class IndicatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public abstract int getCount();

    public abstract IPagerTitleView createTitleView(Context context, int index);

    public abstract IPagerIndicator createIndicator(Context context);

    /**
     * Returns 1.0 for every index unless overridden.
     */
    public float getTitleWeight(Context context, int index) {
        return 1.0f;
    }
}
