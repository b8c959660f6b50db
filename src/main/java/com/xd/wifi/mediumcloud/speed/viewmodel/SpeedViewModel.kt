package com.xd.wifi.mediumcloud.speed.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xd.wifi.mediumcloud.speed.PingLatency
import com.xd.wifi.mediumcloud.speed.SpeedConfig
import com.xd.wifi.mediumcloud.speed.SpeedTestTask
import kotlin.concurrent.thread

/**
 * Runs PingLatency and then SpeedTestTask on a worker thread and hands each step to the main
 * thread as a SpeedConfig: currentIndex 3 carries the latency in ms, 5 a download sample in bytes
 * per second (read every SAMPLE_MS from the task's NetworkSpeedInfo), 6 the average in bytes per
 * second once the task is done.
 */
class SpeedViewModel : ViewModel() {

    private var speedConfig = MutableLiveData<SpeedConfig>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var task: SpeedTestTask? = null

    /**
     * Returns the LiveData of the latest start(), so observe it after calling start().
     */
    fun getSpeedConfig(): LiveData<SpeedConfig> = speedConfig

    fun start() {
        // Each run gets its own LiveData, so the observer added for this run never receives the
        // previous run's last value (6).
        val config = MutableLiveData<SpeedConfig>()
        speedConfig = config
        val speedTask = SpeedTestTask()
        task = speedTask
        thread {
            // Latency goes first, so the observer sees index 3 before any download sample.
            post(config, 3, PingLatency.ping())
            val worker = thread { speedTask.run() }
            // do/while posts at least one sample even when the task ends within the first wait.
            do {
                // Wakes every SAMPLE_MS, or as soon as the task ends.
                worker.join(SAMPLE_MS)
                // Scaled by 1024, so a speed of 1.5 posts 1536.
                post(config, 5, (speedTask.speedInfo.speed * 1024).toInt())
            } while (worker.isAlive)
            post(config, 6, (speedTask.speedInfo.avgSpeed * 1024).toInt())
        }
    }

    /**
     * Posted one by one (not postValue, which keeps only the latest pending value), so the
     * observer sees every step in order.
     */
    private fun post(liveData: MutableLiveData<SpeedConfig>, index: Int, sample: Int) {
        val config = SpeedConfig().apply {
            currentIndex = index
            sampleCount = sample
        }
        mainHandler.post { liveData.value = config }
    }

    override fun onCleared() {
        task?.setStopRequested(true)
    }

    companion object {
        private const val SAMPLE_MS = 200L
    }
}
