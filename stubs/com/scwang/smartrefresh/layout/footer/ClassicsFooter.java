// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.footer.ClassicsFooter (state text)
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * This stub is a single centred line of text, without the arrow and progress images of the
 * library's classic footer.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {
    /**
     * Only the no-more-data text can be set through a static field in this stub; the other state
     * texts are fixed.
     */
    public static String REFRESH_FOOTER_NOTHING = "没有更多数据了";

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        onStateChanged(STATE_NONE);
    }

    public ClassicsFooter setTextSizeTitle(float size) {
        setTextSize(size);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_RELEASE: setText("释放立即加载"); break;
            case STATE_LOADING: setText("正在加载..."); break;
            case STATE_FINISH: setText("加载完成"); break;
            case STATE_NO_MORE: setText(REFRESH_FOOTER_NOTHING); break;
            default: setText("上拉加载更多");
        }
    }
}
