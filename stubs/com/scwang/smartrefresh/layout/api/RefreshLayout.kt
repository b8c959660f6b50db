// Replacement for library SmartRefreshLayout v1 (com.scwang.smartrefresh.layout.api.RefreshLayout), written
// from this app's calls: the layout handed to the refresh listener, which ends the refresh with finishRefresh().
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    /** Stops the refresh spinner. */
    fun finishRefresh(): RefreshLayout
}
