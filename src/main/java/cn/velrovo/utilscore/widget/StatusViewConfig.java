/*
 * Mutable holder of the four layout ids NetStatusView uses for empty, error, loading and
 * no-network states, starting from the library's built-in layouts. Setters return this so calls
 * chain. Each NetStatusView reads these ids at construction.
 */
package cn.velrovo.utilscore.widget;

import androidx.annotation.LayoutRes;

import cn.velrovo.utilscore.R;

/**
 * NetStatusView 配置
 */

public class StatusViewConfig {
    private int emptyLayoutRes = R.layout.net_status_empty_view;
    private int errorLayoutRes = R.layout.net_status_error_view;
    private int loadingLayoutRes = R.layout.net_status_loading_view;
    private int noNetworkLayoutRes = R.layout.net_status_no_network_view;

    public int getEmptyLayoutRes() {
        return emptyLayoutRes;
    }

    public StatusViewConfig setEmptyLayoutRes(@LayoutRes int emptyLayoutRes) {
        this.emptyLayoutRes = emptyLayoutRes;
        return this;
    }

    public int getErrorLayoutRes() {
        return errorLayoutRes;
    }

    public StatusViewConfig setErrorLayoutRes(@LayoutRes  int errorLayoutRes) {
        this.errorLayoutRes = errorLayoutRes;
        return this;
    }

    public int getLoadingLayoutRes() {
        return loadingLayoutRes;
    }

    public StatusViewConfig setLoadingLayoutRes(@LayoutRes  int loadingLayoutRes) {
        this.loadingLayoutRes = loadingLayoutRes;
        return this;
    }

    public int getNoNetworkLayoutRes() {
        return noNetworkLayoutRes;
    }

    public StatusViewConfig setNoNetworkLayoutRes(@LayoutRes  int noNetworkLayoutRes) {
        this.noNetworkLayoutRes = noNetworkLayoutRes;
        return this;
    }
}
