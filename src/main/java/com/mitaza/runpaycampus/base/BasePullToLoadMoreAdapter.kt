/*
 * Base adapter for lists that load more items when pulled at the top, with the loading row at
 * adapter position 0. Whenever scrolling settles and no load is running, the scroll listener
 * rebinds that row if it is the first visible one, then calls startLoadMore. startLoadMore ignores
 * the call while a load runs or after the last page; otherwise it sets isLoading, clears
 * loadFailed and runs loadMoreAction. Subclasses supply the row's holder, the action, and the
 * flags when a load ends.
 */
package com.mitaza.runpaycampus.base

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BasePullToLoadMoreAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The subclass clears isLoading, and sets loadFailed or noMoreData, when its load ends.
    protected var loadFailed = false

    protected var isLoading = false

    protected var noMoreData = false

    protected var loadMoreAction: () -> Unit = {}

    private lateinit var recyclerView: RecyclerView

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Each attach to a RecyclerView adds another scroll listener.
        recyclerView.addOnScrollListener(OnAttachedScrollListener(this))
    }

    protected var retryListener: (View) -> Unit = RetryListener(this)

    private class RetryListener(private val adapter: BasePullToLoadMoreAdapter<*>) : (View) -> Unit {
        override fun invoke(view: View) {
            adapter.startLoadMore()
        }
    }

    private fun updateFooter(loadFailed: Boolean) {
        val layoutManager = recyclerView.layoutManager
        layoutManager?.let {
            val linearLayoutManager = layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

            // The loading row is position 0, so it is rebound only while the list is scrolled to
            // its very top.
            if (firstVisibleItemPosition == 0) {
                val holder = recyclerView.findViewHolderForAdapterPosition(0)
                if (holder is LoadingViewHolder) {
                    // atTop is always false here, so once noMoreData is set the row shows the
                    // no-more-data message rather than hiding it.
                    holder.bind(loadFailed, noMoreData, false)
                }
            }
        }
    }

    private fun startLoadMore() {
        // Guards against overlapping loads and against loading past the last page.
        if (isLoading || noMoreData) return
        isLoading = true
        loadFailed = false
        loadMoreAction()
    }

    /**
     * 加载更多item holder
     */
    class LoadingViewHolder(itemView: View, private val progressBar: ProgressBar, private val messageView: TextView, private val retryListener: (View) -> Unit = {}) :
            RecyclerView.ViewHolder(itemView) {
        fun bind(loadFailed: Boolean, noMoreData: Boolean, atTop: Boolean) {
            // noMoreData is tested before loadFailed, so the end-of-list state wins over a
            // failure.
            when {
                (noMoreData && !atTop) -> {
                    progressBar.visibility = View.GONE
                    messageView.visibility = View.VISIBLE
                    messageView.text = "——没有更多数据了——"
                }
                (noMoreData && atTop) -> {
                    progressBar.visibility = View.GONE
                    messageView.visibility = View.GONE
                }
                (!loadFailed) -> showLoading()
                else -> {
                    progressBar.visibility = View.GONE
                    messageView.text = "加载更多失败，请点击重试！"
                    messageView.setOnClickListener {
                        showLoading()
                        retryListener(it)
                    }
                }
            }
        }

        private fun showLoading() {
            progressBar.visibility = View.VISIBLE
            messageView.text = "加载中..."
        }
    }

    private class OnAttachedScrollListener(private val adapter: BasePullToLoadMoreAdapter<*>) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Reacts only when scrolling settles, and calls startLoadMore even when the loading
            // row is off screen.
            if (newState != RecyclerView.SCROLL_STATE_IDLE || adapter.isLoading) return
            adapter.updateFooter(adapter.loadFailed)
            adapter.startLoadMore()
        }

    }

    companion object
}
