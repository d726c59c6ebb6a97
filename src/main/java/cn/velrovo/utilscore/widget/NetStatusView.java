/*
 * Switches one screen region between content, loading, empty, error and no-network views, keeping
 * at most one tracked view visible. It is set up in one of two ways: declare the content as the
 * first XML child, which makes onFinishInflate start in the loading state, or call wrap, which
 * inserts a hidden wrapper next to an existing view. State layouts come from XML attributes or the
 * shared static defaultConfig. The empty view is inflated at construction, the others on first
 * show, and all are cached in views. The public show methods may be called from any thread and are
 * posted to the main thread when needed.
 */
package cn.velrovo.utilscore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import cn.velrovo.utilscore.R;

/**
 * 优雅的显示网络状态
 */
public class NetStatusView extends FrameLayout {

    /**
     * The content's view id, used as its key in views alongside the layout resource ids;
     * setContentView rejects 0.
     */
    private int contentId;

    /**
     * Each state's layout id comes from an XML attribute or from defaultConfig, and it also keys
     * that state's cached view in views.
     */
    private int emptyLayoutId;

    private int errorLayoutId;

    private int loadingLayoutId;

    private int noNetworkLayoutId;

    /**
     * Inflated in init so the empty-view setters work before the first showEmpty; it becomes a
     * child only on that first call.
     */
    private View emptyView;

    private View contentView;

    // 点击回调
    private View.OnClickListener retryListener;

    // 是否可以点击空布局控件重试
    private boolean emptyViewClickEnabled;

    private LayoutInflater inflater;

    /**
     * Shared by every instance. init copies its ids, so changing it only affects views constructed
     * afterwards.
     */
    public static StatusViewConfig defaultConfig;

    /**
     * Cache of every child the wrapper manages, keyed by layout id or contentId; showState hides
     * all of them before showing one.
     */
    private LongSparseArray<View> views;

    private AppCompatImageView emptyImageView;

    private AppCompatTextView emptyTextView;

    public NetStatusView(@NonNull Context context) {
        this(context, null);
    }

    public NetStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        views = new LongSparseArray<>();
        // The empty view ignores clicks unless setIsEmptyViewClick(true) is called before the
        // first showEmpty.
        emptyViewClickEnabled = false;
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        inflater = LayoutInflater.from(context);

        // The first instance created with no default installs a fresh StatusViewConfig holding the
        // built-in layouts.
        if (null == defaultConfig) {
            setDefaultConfig(null);
        }

        // Each XML attribute overrides the matching default layout; the array is recycled right
        // after reading, as TypedArray requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NetStatusView, defStyleAttr, 0);
        emptyLayoutId = typedArray.getResourceId(R.styleable.NetStatusView_emptyView, defaultConfig.getEmptyLayoutRes());
        errorLayoutId = typedArray.getResourceId(R.styleable.NetStatusView_errorView, defaultConfig.getErrorLayoutRes());
        loadingLayoutId = typedArray.getResourceId(R.styleable.NetStatusView_loadingView, defaultConfig.getLoadingLayoutRes());
        noNetworkLayoutId = typedArray.getResourceId(R.styleable.NetStatusView_noNetworkView, defaultConfig.getNoNetworkLayoutRes());
        typedArray.recycle();

        emptyView = inflater.inflate(emptyLayoutId, this, false);
        // Either may be null when a custom empty layout lacks these ids; the setters check for
        // that.
        emptyImageView = emptyView.findViewById(R.id.iv_empty);
        emptyTextView = emptyView.findViewById(R.id.tv_empty);
    }

    /**
     * 设置默认配置
     *
     * @param config config
     * @return config
     */
    public static StatusViewConfig setDefaultConfig(StatusViewConfig config) {
        // null installs a new default config. Otherwise the given object is changed in place so
        // every 0 id becomes the built-in layout: a config with only an error layout set keeps it
        // and gets the other three defaults.
        if (null == config) {
            defaultConfig = new StatusViewConfig();
            return defaultConfig;
        }

        if (config.getEmptyLayoutRes() == 0) {
            config.setEmptyLayoutRes(R.layout.net_status_empty_view);
        }

        if (config.getErrorLayoutRes() == 0) {
            config.setErrorLayoutRes(R.layout.net_status_error_view);
        }

        if (config.getLoadingLayoutRes() == 0) {
            config.setLoadingLayoutRes(R.layout.net_status_loading_view);
        }

        if (config.getNoNetworkLayoutRes() == 0) {
            config.setNoNetworkLayoutRes(R.layout.net_status_no_network_view);
        }

        defaultConfig = config;
        return defaultConfig;
    }

    public static NetStatusView wrap(View view) {
        if (null == view) {
            throw new RuntimeException("content view can not be null");
        }

        // The wrapper takes the content's slot in this parent, so a detached view is rejected.
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView == null) {
            throw new RuntimeException("parent view can not be null");
        }


        // The content view still holds this same params object, so the content is also forced to
        // MATCH_PARENT in both directions.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        //填充父容器
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int indexInParent = parentView.indexOfChild(view);
        NetStatusView netStatusView = new NetStatusView(view.getContext());
        // Inserting at the content's index moves the content one position later; the two stay
        // siblings, and the content is not reparented.
        parentView.addView(netStatusView, indexInParent, params);

        // Starts hidden so the content stays visible until a state is shown.
        netStatusView.setVisibility(View.GONE);
        netStatusView.setContentView(view);

        return netStatusView;
    }

    private void setContentView(View contentView) {
        this.contentView = contentView;
        this.contentId = contentView.getId();
        // A zero id would leave showState unable to tell the content state from the layout keys.
        if (this.contentId == 0) {
            throw new RuntimeException("必须给当前设置的view，设置一个id!!!");
        }
        this.views.put(contentId, contentView);
    }

    /**
     * Hides every tracked view, then shows the one for layoutId. For the content state the wrapper
     * hides itself so the sibling content shows; content declared inside it in XML keeps it shown.
     */
    private void showState(int layoutId) {
        // After wrap, the content is a sibling, so indexOfChild returns -1 and showContent hides
        // the wrapper; every other state, and content declared in XML, leaves the wrapper visible.
        setVisibility(layoutId == contentId && indexOfChild(contentView) < 0 ? View.GONE : View.VISIBLE);
        for (int i = 0, size = views.size(); i < size; i++) {
            // This also hides the content, since it is stored in views too.
            views.valueAt(i).setVisibility(GONE);
        }

        if (layoutId == emptyLayoutId) {
            if (null != views.get(layoutId)) {
                views.get(layoutId).setVisibility(View.VISIBLE);
            } else {
                addView(emptyView);
                views.put(layoutId, emptyView);
                emptyView.setVisibility(View.VISIBLE);
                // The listener is bound only at this first add, so later calls to
                // setOnRetryClickListener or setIsEmptyViewClick do not reach the empty view.
                if (null != retryListener && emptyViewClickEnabled) {
                    emptyView.setOnClickListener(retryListener);
                }
            }
        } else {
            // Covers the content, already cached under contentId, plus loading, error and
            // no-network.
            getOrInflateView(layoutId).setVisibility(View.VISIBLE);
        }
    }

    private View getOrInflateView(int layoutId) {
        if (null != views.get(layoutId)) {
            return views.get(layoutId);
        } else {
            // Inflated against this for layout params but attached separately; it starts GONE and
            // the caller makes it visible.
            View view = inflater.inflate(layoutId, this, false);
            view.setVisibility(View.GONE);
            addView(view);
            views.put(layoutId, view);
            // Only error and no-network layouts get the retry listener: on the net_status_retry
            // child if there is one, otherwise on the whole view. This happens once, at first
            // inflation.
            if (layoutId == errorLayoutId || layoutId == noNetworkLayoutId) {
                View retry = view.findViewById(R.id.net_status_retry);
                if (null != retryListener) {
                    if (null != retry) {
                        retry.setOnClickListener(retryListener);
                    } else {
                        view.setOnClickListener(retryListener);
                    }
                }
            }
            return view;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // With no XML child, as when created by wrap, the view stays as constructed.
        if (0 == getChildCount()) {
            // xml布局中没有
            return;
        }

        setVisibility(View.VISIBLE);

        // The XML child is the content.
        contentView = getChildAt(0);
        // Only the first child is tracked; any further XML children are not in views, so state
        // changes leave them as they are.
        if (null != contentView) {
            contentView.setVisibility(View.GONE);
            setContentView(contentView);
        }

        // A wrapper declared in XML therefore starts in the loading state.
        showLoading();
    }

    /**
     * 设置空布局是否可以点击
     *
     * @param enabled 是否可以点击
     */
    public final void setIsEmptyViewClick(boolean enabled) {
        this.emptyViewClickEnabled = enabled;
    }

    private boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * 空态
     */
    public final void showEmpty() {
        // Off the main thread, the switch is posted to the view's queue and runs later, in order
        // with other posted switches; the other show methods work the same way.
        if (isMainThread()) {
            showState(emptyLayoutId);
        } else {
            post(() -> showEmptyInternal());
        }
    }

    private void showEmptyInternal() {
        showState(emptyLayoutId);
    }

    /**
     * 错误
     */
    public final void showError() {
        if (isMainThread()) {
            showState(errorLayoutId);
        } else {
            post(() -> showErrorInternal());
        }
    }

    private void showErrorInternal() {
        showState(errorLayoutId);
    }

    /**
     * 加载中
     */
    public final void showLoading() {
        if (isMainThread()) {
            showState(loadingLayoutId);
        } else {
            post(() -> showLoadingInternal());
        }
    }

    private void showLoadingInternal() {
        showState(loadingLayoutId);
    }

    /**
     * 无网络
     */
    public final void showNoNetwork() {
        if (isMainThread()) {
            showState(noNetworkLayoutId);
        } else {
            post(() -> showNoNetworkInternal());
        }
    }

    private void showNoNetworkInternal() {
        showState(noNetworkLayoutId);
    }

    /**
     * 内容
     */
    public final void showContent() {
        if (isMainThread()) {
            showState(contentId);
        } else {
            post(() -> showContentInternal());
        }
    }

    private void showContentInternal() {
        showState(contentId);
    }

    /**
     * netStatusView中的空布局图片设置
     *
     * @param resourceId 图片资源id
     */
    public final void setEmptyViewImg(@DrawableRes int resourceId) {
        // Works before showEmpty because emptyView is inflated in init.
        if (null != emptyImageView) {
            emptyImageView.setImageResource(resourceId);
        }
    }

    /**
     * netStatusView中的空布局文字设置
     *
     * @param resId 文字资源id
     */
    public final void setEmptyViewText(@StringRes int resId) {
        if (null != emptyTextView) {
            emptyTextView.setText(resId);
        }
    }

    /**
     * netStatusView中的空布局文字设置
     *
     * @param text  文字资源
     */
    public final void setEmptyViewText(CharSequence text) {
        if (null != emptyTextView) {
            emptyTextView.setText(text);
        }
    }

    /**
     * netStatusView中的空布局文字颜色设置
     *
     * @param resId 颜色资源id
     */
    public final void setEmptyViewTextColor(@ColorRes int resId) {
        if (null != emptyTextView) {
            // Resolves the color resource against this view's context before applying it.
            emptyTextView.setTextColor(ContextCompat.getColor(getContext(), resId));
        }
    }

    /**
     * Affects only state views inflated after this call; error, no-network and empty views that
     * already exist keep their earlier listener or none.
     */
    public void setOnRetryClickListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

}
