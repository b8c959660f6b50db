package com.xd.wifi.mediumcloud.agreement

import com.xd.wifi.mediumcloud.util.UserPrefs

//录制开关状态
class RecordingSettings private constructor() {

    /**
     * Persisted under "recording_status" in the "app_config" store, next to AgreementStatus; reads
     * false until it is first set.
     */
    fun isRecording(): Boolean = UserPrefs.getInstance("app_config").getBoolean("recording_status", false)

    /**
     * Writes the same "recording_status" key that isRecording reads back.
     */
    fun setRecording(recording: Boolean) {
        UserPrefs.getInstance("app_config").put("recording_status", recording)
    }

    companion object {
        /**
         * Eager shared instance that keeps no state of its own.
         */
        val instance = RecordingSettings()
    }
}
