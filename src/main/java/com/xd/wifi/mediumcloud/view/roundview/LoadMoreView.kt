/*
 * Supplies the load-more footer for the BRVAH adapter library. The root view is inflated from one
 * layout, and the loading, complete, end and fail views are looked up in it by id, so the base
 * class can switch between them as the loading state changes.
 */
package com.xd.wifi.mediumcloud.view.roundview

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R

class LoadMoreView : BaseLoadMoreView() {

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loa_fail_view)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.loa_more_loaing_view)
    }

    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.sj_brvah_quick_view_loa_more)
    }
}
