/*
 * Base adapter for lists that load more items at the bottom, with a footer row directly after the
 * data. Whenever scrolling settles and no load is running, the scroll listener refreshes the
 * visible footer and then calls startLoadMore. That call is ignored while loading or after the
 * last page. Otherwise it sets isLoading, clears loadFailed and runs loadMoreAction. Subclasses
 * supply data, the footer holder and the action. Tapping a failed footer retries through
 * retryListener.
 */
package com.mitaza.runpaycampus.base

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BaseLoadingMoreAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * updateFooter reads data.size, so a subclass must assign this before the list is first
     * scrolled.
     */
    protected lateinit var data: List<T>

    // The subclass clears isLoading, and sets loadFailed or noMoreData, when its load ends.
    protected var loadFailed = false

    protected var isLoading = false

    protected var noMoreData = false

    private lateinit var recyclerView: RecyclerView


    /**
     * 加载更多
     */
    protected var loadMoreAction: () -> Unit = {}

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Each attach to a RecyclerView adds another scroll listener.
        recyclerView.addOnScrollListener(OnAttachedScrollListener(this))
    }

    protected var retryListener: (View) -> Unit = RetryListener(this)

    private class RetryListener(private val adapter: BaseLoadingMoreAdapter<*>) : (View) -> Unit {
        override fun invoke(view: View) {
            adapter.startLoadMore()
        }
    }

    private fun updateFooter(loadFailed: Boolean) {
        val layoutManager = recyclerView.layoutManager
        layoutManager?.let {
            val linearLayoutManager = layoutManager as LinearLayoutManager
            val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

            // The footer follows the last data item, so its position equals data.size; with 20
            // items, the footer is position 20.
            if (lastVisibleItemPosition == data.size) {
                val holder = recyclerView.findViewHolderForAdapterPosition(lastVisibleItemPosition)
                if (holder is LoadingViewHolder) {
                    // atTop is true when the first item is also visible, meaning the whole list
                    // fits on screen, and then bind hides the no-more-data message.
                    holder.bind(loadFailed, noMoreData, firstVisibleItemPosition == 0)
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

    private class OnAttachedScrollListener(private val adapter: BaseLoadingMoreAdapter<*>) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Runs only once scrolling settles, and does not check whether the footer is visible.
            if (newState != RecyclerView.SCROLL_STATE_IDLE || adapter.isLoading) return
            adapter.updateFooter(adapter.loadFailed)
            adapter.startLoadMore()

        }

    }

    /**
     * 加载更多item holder
     */
    class LoadingViewHolder(itemView: View, private val progressBar: ProgressBar, private val messageView: TextView, private val retryListener: (View) -> Unit) :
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

                    // A tap shows the spinner at once, then retryListener, by default
                    // RetryListener, calls startLoadMore.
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

    companion object
}
