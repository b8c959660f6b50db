// Replacement for library SmartRefreshLayout v1 (com.scwang.smartrefresh.layout), written from this app's
// calls: the view of layout jdy_fragment_wifi (id refreshLayout) wrapping the Wi-Fi list, with
// setOnRefreshLoadMoreListener and finishRefresh. The pull-to-refresh is androidx SwipeRefreshLayout's;
// it has no load-more gesture, so onLoadMore (empty in the app) is never called.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    /** A pull calls listener.onRefresh(this); the spinner turns until finishRefresh(). */
    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        setOnRefreshListener(listener?.let { l -> OnRefreshListener { l.onRefresh(this) } })
        return this
    }

    override fun finishRefresh(): RefreshLayout {
        isRefreshing = false
        return this
    }
}
