/*
 * Defers a fragment's first data load until it is both visible to the user through
 * setUserVisibleHint and its activity is created, whichever comes last, then calls onLazyLoad.
 * Every later hint of invisibility after activity creation calls onLazyInvisible.
 */
package com.mitaza.runpaycampus.base.ui

import android.os.Bundle
import android.view.View

abstract class BaseLazyFragment : BaseFragment() {
    private var userVisible = false
    private var activityCreated = false
    private var lazyLoaded = false

    // This fragment's own view cache, cleared when its view is destroyed
    private val lazyViewCache: HashMap<Int, View>? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        // Hints arriving before onActivityCreated are only recorded; onActivityCreated then
        // replays a pending visible hint.
        if (activityCreated) {
            if (isVisibleToUser) {
                tryLazyLoad()
            } else {
                onLazyInvisible()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated = true
        if (userVisible) {
            tryLazyLoad()
        }
    }

    open fun tryLazyLoad() {
        // lazyLoaded is never reset, so onLazyLoad runs at most once per instance, even after the
        // view is recreated.
        if (!lazyLoaded) {
            lazyLoaded = true
            onLazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun clearCachedViews() {
        super.clearCachedViews()
        lazyViewCache?.clear()
    }

    open fun onLazyInvisible() {

    }

    open fun onLazyLoad() {

    }
}
