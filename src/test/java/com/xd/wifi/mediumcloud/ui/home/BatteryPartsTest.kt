/*
 * Drives two battery parts under Robolectric with no screen around them. The first test builds
 * KSDBatteryViewModel on the test Application, sends battery broadcasts, runs the main looper and
 * then reads the view-model's changeEvent and connectEvent values. The second test saves one
 * charging timestamp in AgreementPrefs, binds KSDChargingHistoryAdapter in a seven-column
 * RecyclerView grid, and checks which day cells show the charging icon, including a holder that is
 * bound again to an empty cell.
 */
package com.xd.wifi.mediumcloud.ui.home

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.adapter.KSDChargingHistoryAdapter
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.vm.KSDBatteryViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The battery view-model and the charging-history calendar adapter. */
@RunWith(RobolectricTestRunner::class)
class BatteryPartsTest {

    @After
    fun tearDown() {
        // Koin keeps one global context per JVM, so it is stopped after every test; otherwise a
        // context started during one test would still be there in the next.
        stopKoin()
    }

    @Test
    fun batteryBroadcastBecomesChangeAndConnectEvents() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Nothing after the constructor registers a receiver, so the view-model is expected to
        // listen for battery broadcasts from the moment it is built.
        val vm = KSDBatteryViewModel(app)
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 43)
            .putExtra(BatteryManager.EXTRA_SCALE, 50)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 4215)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        // Broadcasts reach receivers through the main looper, so the looper must run before the
        // LiveData values are read.
        shadowOf(Looper.getMainLooper()).idle()

        val change = vm.changeEvent.value!!
        // Percent is level over scale, so 43 * 100 / 50 = 86, and the text form adds a percent
        // sign. Voltage arrives in millivolts, so 4215 is expected with one decimal, as 4.2V.
        assertEquals(86, change.percent)
        assertEquals("86%", change.batteryPercent)
        assertEquals("4.2V", change.batteryVoltage)
        // Temperature arrives in tenths of a degree Celsius, so 315 means 31.5, and it is expected
        // as 31 with the fraction dropped.
        assertEquals("31", change.batteryTem)
        assertEquals("Li-ion", change.technology)
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, change.status)
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, change.batteryHealth)
        val connect = vm.connectEvent.value!!
        assertTrue(connect.isConnected)
        assertEquals(86, connect.percent)
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, connect.connectType)

        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        // A bare disconnect broadcast with no battery extras is enough to turn isConnected off.
        assertFalse(vm.connectEvent.value!!.isConnected)
    }

    @Test
    fun chargingAdapterMarksTheDayChargingHistoryHolds() {
        // Noon on day 5 of the current month. The adapter is expected to match stored stamps to
        // cells by day number.
        val day5 = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 5); set(Calendar.HOUR_OF_DAY, 12) }
        // The history is a JSON-style array of millisecond stamps stored under
        // charging_history_date, and it has one entry here.
        AgreementPrefs.put("charging_history_date", "[${day5.timeInMillis}]")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = KSDChargingHistoryAdapter()
        val list = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 7); this.adapter = adapter }
        activity.setContentView(list)
        // -1 is an empty leading cell, while 5 and 6 are day numbers. Only day 5, at position 1,
        // has a stored charge.
        adapter.setList(listOf(-1, 5, 6))
        shadowOf(Looper.getMainLooper()).idle()

        val charged = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("5", charged.findViewById<TextView>(R.id.tv_day).text.toString())
        assertEquals(View.VISIBLE, charged.findViewById<View>(R.id.iv_is_charging).visibility)
        val plain = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("6", plain.findViewById<TextView>(R.id.tv_day).text.toString())
        assertEquals(View.INVISIBLE, plain.findViewById<View>(R.id.iv_is_charging).visibility)

        // A holder that showed a charging day, bound again to an empty cell, shows nothing.
        val holder = list.findViewHolderForAdapterPosition(1) as BaseViewHolder
        adapter.data[1] = -1
        // Calling onBindViewHolder directly rebinds this exact holder, whose views still show day
        // 5 and its icon.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("", holder.getView<TextView>(R.id.tv_day).text.toString())
        assertEquals(View.INVISIBLE, holder.getView<View>(R.id.iv_is_charging).visibility)
    }
}
