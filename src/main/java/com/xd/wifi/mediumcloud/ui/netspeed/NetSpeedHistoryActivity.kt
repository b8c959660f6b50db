/*
 * Lists the stored speed-test history and lets the user clear it. initView sets up the back
 * button, the delete button and a vertical RecyclerView with an empty-state layout, then calls
 * loadHistory. loadHistory reads the list from NetSpeedHistoryUtils, hides the delete button when
 * there is nothing to delete and replaces the adapter's data. Confirming the delete dialog clears
 * storage and calls loadHistory again, so the list and the button refresh together.
 */
package com.xd.wifi.mediumcloud.ui.netspeed

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.runWithActivity
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.StatusBarHelper

class NetSpeedHistoryActivity : BaseKSDActivity() {

    /**
     * Null until initView creates it. While it is null, the safe call in loadHistory skips the
     * data update.
     */
    private var adapter: NetSpeedHistoryAdapter? = null

    override fun initView(bundle: Bundle?) {
        StatusBarHelper.fitToStatusBar(this, findViewById(R.id.rl_main_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // ClickBinder handles the delete button's click. In this screen, only the dialog's sure()
        // callback erases history.
        ClickBinder.bind(findViewById(R.id.iv_delete), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                // The dialog is only built when the activity passes runWithActivity.
                runWithActivity(this@NetSpeedHistoryActivity) {
                    DeleteNetSpeedDialog(this@NetSpeedHistoryActivity).apply {
                        setOnSelectButtonListener(object : DeleteNetSpeedDialog.OnSelectButtonListener {
                            override fun sure() {
                                // 清空所有的历史记录数据
                                NetSpeedHistoryUtils.removeAll()
                                loadHistory()
                            }
                        })
                    }.show()
                }
            }
        })

        adapter = NetSpeedHistoryAdapter(this@NetSpeedHistoryActivity)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.apply {
            // This is set before the first loadHistory call, so an empty history shows the
            // empty-state row rather than a blank list.
            setEmptyView(R.layout.cs_item_netspeed_history_empty)
        }
        loadHistory()
    }

    fun loadHistory(){
        val historyList = NetSpeedHistoryUtils.getHistoryList()
        if (historyList == null || historyList.isEmpty()) {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
        adapter?.setNewInstance(historyList)
    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.cs_activity_net_speed_history
    }
}
