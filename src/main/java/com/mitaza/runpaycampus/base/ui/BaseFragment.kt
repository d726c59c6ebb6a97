/*
 * Gives app fragments a shared base: onCreate prepares the status-view config and listens for
 * network changes, onCreateView inflates getLayoutId() and hands the root to initView, and the
 * teardown callbacks dispose Rx work, dismiss the loading dialog and clear the view cache. A
 * subclass wraps a content view with showNetStatusView, directly or by assigning mStatusView,
 * before calling any show*Status method, which otherwise throw. Retry clicks, re-shown fragments
 * and network reconnects lead into the onRetry and onNetworkReconnected hooks.
 */
package com.mitaza.runpaycampus.base.ui

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import cn.velrovo.utilscore.utils.NetworkUtils
import cn.velrovo.utilscore.widget.LoadingDialogFragment
import cn.velrovo.utilscore.widget.NetStatusView
import cn.velrovo.utilscore.widget.StatusViewConfig
import com.dalvomex.business.ViewModelFactory
import com.dalvomex.business.source.NetWorkChangedLiveData
import com.hjq.toast.ToastUtils
import com.mitaza.runpaycampus.R
import com.mitaza.runpaycampus.util.TypefaceUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap

abstract class BaseFragment : Fragment() {
    /**
     * Disposed in onDestroy; an RxJava CompositeDisposable disposes anything added after that at
     * once, so subscriptions belong before destruction.
     */
    protected val compositeDisposable = CompositeDisposable()
    /**
     * Stays null unless a subclass assigns it, and showLoading then does nothing.
     */
    protected var loadingDialog: LoadingDialogFragment? = null
    protected var rxPermissions: RxPermissions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // netStatusBuild is lateinit and set only here, so calling showNetStatusView before
        // onCreate throws.
        netStatusBuild = StatusViewConfig()
        netStatusBuild.setErrorLayoutRes(R.layout.net_status_error_view)
        netStatusBuild.setNoNetworkLayoutRes(R.layout.net_status_no_network_view)
        // Observed with this fragment as lifecycle owner; a connected status calls
        // onNetworkReconnected only while isVisible holds (added, not hidden, view shown).
        NetWorkChangedLiveData.getInstance().observe(this, Observer { networkStatus ->
            if (networkStatus != null) {
                if (networkStatus.isConnected && isVisible) {
                    onNetworkReconnected()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View? = inflater.inflate(getLayoutId(), container, false)
        // initView runs before onCreateView returns, so the fragment's view property is still null
        // here and findCachedView returns null; work with the passed root instead.
        initView(root)
        return root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-showing a hidden fragment whose status view is showing is treated like a reconnect,
        // giving it a chance to reload.
        if (!hidden && isStatusViewVisible) {
            onNetworkReconnected()
        }
    }

    protected fun showLoading() {
        loadingDialog?.show(childFragmentManager, LoadingDialogFragment.TAG)
    }

    protected fun dismissLoading() {
        // The isAdded check skips a dialog that was never shown; dismissAllowingStateLoss lets
        // this run from onDestroy after state has been saved.
        if (loadingDialog != null && loadingDialog!!.isAdded) {
            loadingDialog?.dismissAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        dismissLoading()
        loadingDialog = null
    }

    abstract fun getLayoutId(): Int

    protected fun <T : ViewModel> getViewModel(clazz: Class<T>): T {
        // Scoped to this fragment; the !! on activity throws if the fragment is not attached.
        return ViewModelProviders.of(this, ViewModelFactory.getInstance(activity?.application!!)).get(clazz)
    }

    protected fun <T : ViewModel> getActivityViewModel(clazz: Class<T>): T {
        // Scoped to the host activity, so fragments of that activity asking for the same class
        // share one instance.
        return ViewModelProviders.of(activity!!, ViewModelFactory.getInstance(activity?.application!!)).get(clazz)
    }


    protected var typeface: Typeface? = null
        private set
        get() {
            // Loaded on first read and kept; a null result is fetched again on the next read.
            if (field == null) {
                field = TypefaceUtils.getTypeface(context)
            }
            return field
        }

    open fun initView(view: View?) {}

    protected fun showNetStatusView(view: View?) {
        // Applies the error and no-network layouts set in onCreate as the default config before
        // the view is wrapped.
        NetStatusView.setDefaultConfig(netStatusBuild)
        statusView = NetStatusView.wrap(view)
        // Retry shows the loading state first, then calls onRetry when a network is available, or
        // shows a toast and the no-network state otherwise.
        statusView?.setOnRetryClickListener {
            showLoadingStatus()
            if (NetworkUtils.isNetworkAvailable(activity)) {
                onRetry()
            } else {
                showToastRes(R.string.net_status_no_network_text)
                showNoNetworkStatus()
            }
        }
    }

    /**
     * The view that the status view takes the place of: assigning it wraps it (showNetStatusView).
     */
    protected var mStatusView: View? = null
        set(value) {
            field = value
            // Only a non-null view is wrapped; assigning null keeps the current status view.
            value?.let { showNetStatusView(it) }
        }

    protected var emptyView: View?
        get() = mStatusView
        set(value) {
            mStatusView = value
        }

    protected fun setEmptyViewClickable() = setIsEmptyViewClick()

    protected fun showEmptyView() = showEmptyStatus()

    protected fun hideEmptyView() = showContentStatus()

    protected fun showErrorView() = showErrorStatus()

    protected open fun onRetry() {}

    open fun onNetworkReconnected() {}


    val isStatusViewVisible: Boolean
        get() = statusView?.visibility == View.VISIBLE

    private fun checkStatusView() {
        if (statusView == null) {
            // Every show*Status method and setIsEmptyViewClick pass through here, so they throw
            // until showNetStatusView has wrapped a view.
            throw RuntimeException("必须先在onViewCreated()方法中调用showNetStatusView();")
        }
    }

    protected open fun showLoadingStatus() {
        checkStatusView()
        statusView?.showLoading()
    }

    protected fun showContentStatus() {
        checkStatusView()
        statusView?.showContent()
    }

    protected open fun showErrorStatus() {
        checkStatusView()
        statusView?.showError()
    }

    protected open fun showEmptyStatus() {
        checkStatusView()
        statusView?.showEmpty()
    }

    protected open fun showNoNetworkStatus() {
        checkStatusView()
        statusView?.showNoNetwork()
    }

    protected open fun setIsEmptyViewClick(isClickable: Boolean = true) {
        checkStatusView()
        statusView?.setIsEmptyViewClick(isClickable)
    }

    protected fun showToastRes(@StringRes msgRes: Int) {
        ToastUtils.show(msgRes)
    }

    protected fun showToast(msg: String?) {
        // Null or empty messages are dropped without a toast.
        if (TextUtils.isEmpty(msg)) return
        ToastUtils.show(msg)
    }

    private var statusView: NetStatusView? = null
    private lateinit var netStatusBuild: StatusViewConfig

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Searches the current fragment view and caches the result; returns null when there is no
     * view. A lookup that found nothing is stored as null and searched again on the next call.
     */
    open fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![resId]
        if (cachedView == null) {
            val root = view ?: return null
            cachedView = root.findViewById(resId)
            viewCache!![resId] = cachedView
        }
        return cachedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views of the destroyed hierarchy must not be returned once the view is recreated.
        clearCachedViews()
    }

    open fun clearCachedViews() {
        viewCache?.clear()
    }
}
