// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.api.RefreshInternal (the view the layout shows, told its state)
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    int STATE_NONE = 0, STATE_PULLING = 1, STATE_RELEASE = 2, STATE_LOADING = 3, STATE_FINISH = 4, STATE_NO_MORE = 5;

    View getView();

    void onStateChanged(int state);
}
