/*
 * Keeps all diary records as one Gson JSON array under the "diary" key of AgreementPrefs. Every
 * change reads the whole list, edits it in memory and writes it all back through setDiaryList,
 * matching records by id. An empty list is saved as an empty string, which getDiaryList turns back
 * into a new empty list.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xd.wifi.mediumcloud.util.AgreementPrefs

object QstqDiaryUtils {
    /**
     * 写入日记
     */
    fun insertDiary(item: QstqWriteRecordBean) {
        // Removing every record with the same id before appending means inserting an existing
        // entry replaces it and moves it to the end of the list.
        val diaryList = getDiaryList()
        val iterator = diaryList.iterator()
        while (iterator.hasNext()){
            if (iterator.next().id == item.id)
                iterator.remove()
        }
        diaryList.add(item)
        setDiaryList(diaryList)
    }

    /**
     * 更新当前日记
     */
    fun updateDiary(item: QstqWriteRecordBean) {
        val diaryList = getDiaryList()
        for (diary in diaryList.iterator()){
            // Only the editable fields are copied, so id and time keep their stored values; if no
            // id matches, the list is written back unchanged.
            if (diary.id == item.id){
                diary.title = item.title
                diary.content = item.content
                diary.qstqWeatherBean = item.qstqWeatherBean
                diary.qstqFeelBean = item.qstqFeelBean
                diary.qstqImageBean = item.qstqImageBean
            }

        }
        setDiaryList(diaryList)
    }

    /**
     * 获取日记
     */
    @JvmStatic
    fun getDiaryList(): ArrayList<QstqWriteRecordBean> {
        val json = AgreementPrefs.get("diary")
        return if (TextUtils.isEmpty(json)) {
            ArrayList()
        } else {
            val type = object : TypeToken<List<QstqWriteRecordBean>>() {}.type
            // Each call parses a new list, so edits a caller makes to it reach storage only when
            // setDiaryList writes it back.
            Gson().fromJson<ArrayList<QstqWriteRecordBean>>(json, type)
        }
    }

    fun getDiaryWithId(id: Int):QstqWriteRecordBean?{
        val list = getDiaryList()
        list.forEach {
            if(it.id == id){
                // Returns the first record with this id, or falls through to null.
                return it
            }
        }
        return null
    }

    /**
     * 删除制定日记
     */
    fun deleteDiaryList(item:QstqWriteRecordBean){
        val list = getDiaryList()
        val iterator = list.iterator()
        while (iterator.hasNext()){
            if (iterator.next().id == item.id)
                iterator.remove()
        }
        setDiaryList(list)
    }

    /**
     * 清空日记
     */
    fun clearDiary(){
        val list = getDiaryList()
        val iterator = list.iterator()
        while (iterator.hasNext()){
            iterator.next()
            iterator.remove()
        }
        setDiaryList(list)
    }


    private fun setDiaryList(list: List<QstqWriteRecordBean>) {
        // An empty list is stored as "" rather than "[]", which is what the isEmpty check in
        // getDiaryList expects; clearDiary always ends up here.
        if (list.isEmpty()) {
            AgreementPrefs.put("diary", "")
        } else {
            Gson().toJson(list).let {
                AgreementPrefs.put("diary", it)
            }
        }
    }
}
