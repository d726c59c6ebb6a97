// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.header.ClassicsHeader (state text + last update time)
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This stub has no arrow or progress image, and it stores no update time: the time line stays
 * hidden until the first finish.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    private final TextView title;
    private final TextView time;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        title = new TextView(context);
        time = new TextView(context);
        title.setTextColor(Color.DKGRAY);
        time.setTextColor(Color.GRAY);
        addView(title);
        addView(time);
        time.setVisibility(GONE);
        onStateChanged(STATE_NONE);
    }

    public ClassicsHeader setTextSizeTitle(float size) {
        title.setTextSize(size);
        return this;
    }

    public ClassicsHeader setTextSizeTime(float size) {
        time.setTextSize(size);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_RELEASE: title.setText("释放立即刷新"); break;
            case STATE_LOADING: title.setText("正在刷新..."); break;
            case STATE_FINISH:
                title.setText("刷新完成");
                time.setText("上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
                time.setVisibility(VISIBLE);
                break;
            default: title.setText("下拉可以刷新");
        }
    }
}
