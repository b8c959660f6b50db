// Replacement for library SmartRefreshLayout v1 (com.scwang.smartrefresh.layout.listener), written from this
// app's calls: the listener WifiJDYFragment sets on its SmartRefreshLayout.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshLoadMoreListener {
    fun onRefresh(refreshLayout: RefreshLayout)
    fun onLoadMore(refreshLayout: RefreshLayout)
}
