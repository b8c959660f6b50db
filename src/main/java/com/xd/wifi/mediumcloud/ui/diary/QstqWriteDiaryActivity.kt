/*
 * Shows a screen for writing a new diary entry, or for viewing, editing and deleting an existing
 * one. The mode depends on whether the shared companion diaryBean has id 0. A caller sets
 * diaryBean and an optional callback through actionStart before the activity opens. initView wires
 * the controls, and initData fills them from that bean. Picks from the weather, feel and
 * background dialogs are kept in the m-prefixed fields and drawn by the toSelect methods.
 * toAddDiary then copies them, together with both text fields, into diaryBean before storing it.
 */
package com.xd.wifi.mediumcloud.ui.diary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ext.getDiaryId
import com.xd.wifi.mediumcloud.ext.runWithActivity
import com.xd.wifi.mediumcloud.ext.setDiaryId
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.StringUtils
import kotlinx.android.synthetic.main.activity_write_diary.*

class QstqWriteDiaryActivity : BaseKSDActivity() {

    // Date parts copied from diaryBean in initData and written back unchanged on save.
    private var time: IntArray? = null
    private var title:String? = ""
    private var content:String? = ""
    // Id given to the saved entry: the existing id when viewing, or the next counter value for a
    // new entry.
    private var diaryId:Int = 0
    // Set only by the edit dialog; together with id 0 it decides whether the save button writes
    // the entry and whether back may prompt before leaving.
    var isEdit = false

    // These stay null for a new entry until the matching dialog returns a pick; the toSelect
    // methods draw nothing while their field is null.
    var mQstqWeatherBean:QstqWeatherBean?=null
    var mQstqFeelBean:QstqFeelBean?=null
    var mQstqImageBean:QstqImageBean?=null

    override fun setLayoutId() = R.layout.activity_write_diary

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitToStatusBar(this, rl_write_top)
        StatusBarHelper.setLightStatusBar(this, true)
        AgreementPrefs.put("isFirst", true)

        // 返回监听
        iv_back.setOnClickListener {
            onBackPressed()
        }

        ClickBinder.bind(iv_save, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                // Saving is allowed for a new entry, or after onEdit has unlocked the fields;
                // otherwise the button opens the edit/delete dialog instead.
                if(diaryBean?.id==0 || isEdit){
                    // Title is checked before content, so when both are empty only the title toast
                    // shows.
                    if(StringUtils.isEmpty(et_title.text.toString())){
                        Toast.makeText(this@QstqWriteDiaryActivity,"请编辑日记标题",Toast.LENGTH_SHORT).show()
                    }else if(StringUtils.isEmpty(et_content.text.toString())){
                        Toast.makeText(this@QstqWriteDiaryActivity,"请编辑日记内容",Toast.LENGTH_SHORT).show()
                    }else{
                        toAddDiary()
                    }
                }else{
                    runWithActivity(this@QstqWriteDiaryActivity) {
                        // also, not apply: with the dialog as receiver, the synthetic view names in
                        // onEdit would be looked up in the dialog's layout and be null.
                        QstqEditDiaryDialog(this@QstqWriteDiaryActivity).also {
                            it.setOnSelectClickListener(object : QstqEditDiaryDialog.OnSelectClickListener {
                                override fun onEdit() {
                                    // Unlocks the fields that initData disabled and swaps the icon
                                    // to save, so the next press of this button takes the save
                                    // branch.
                                    isEdit=true
                                    iv_save.setImageResource(R.mipmap.icon_diary_save)
                                    et_title.setEnabled(true)
                                    et_content.setEnabled(true)
                                    ll_img.setEnabled(true)
                                    ll_select_weather.setEnabled(true)
                                    ll_select_feel.setEnabled(true)
                                }

                                override fun onDelete() {
                                    diaryBean?.let {
                                        QstqDiaryUtils.deleteDiaryList(it)
                                    }
                                    // The callback runs before finish so the caller can react; it
                                    // is null when actionStart was given none, and then nothing is
                                    // notified.
                                    qstqEditDiaryInterface?.edit("delete")
                                    finish()
                                }
                            })
                        }.show()
                    }
                }
            }
        })

        ll_img.setOnClickListener {
            var dialog= QstqSelectBGDialog(this)
            dialog.setOnSelectClickListener(object : QstqSelectBGDialog.OnSelectClickListener {
                override fun select(bean: QstqImageBean) {
                    mQstqImageBean=bean
                    toSelectBg()
                }
            })
            dialog.show()
        }
        ll_select_weather.setOnClickListener {
            val dialog = QstqAddWeatherDialog(this@QstqWriteDiaryActivity)
            dialog.setOnSelectClickListener(object : QstqAddWeatherDialog.OnSelectClickListener {
                override fun select(bean: QstqWeatherBean) {
                    mQstqWeatherBean=bean
                    toSelectWeather()
                }
            })
            dialog.show()
        }

        ll_select_feel.setOnClickListener {
            val dialog = QstqAddFeelDialog(this@QstqWriteDiaryActivity)
            dialog.setOnSelectClickListener(object : QstqAddFeelDialog.OnSelectClickListener {
                override fun select(bean: QstqFeelBean) {
                    mQstqFeelBean=bean
                    toSelectFeel()
                }
            })
            dialog.show()
        }
    }

    // Does not call super, so back never closes the screen by itself; toDialog decides whether to
    // leave.
    override fun onBackPressed() {
        toDialog()
    }

    //数据添加
    private fun toAddDiary() {
        // A new diary's id is stored before the save so the next new diary counts on from it; an
        // edited diary keeps its id and leaves the counter as it is.
        if(diaryBean?.id==0) setDiaryId(diaryId)

        // Each value is written into the shared diaryBean, the same object the caller passed to
        // actionStart, before insertDiary stores it.
        diaryBean?.let {
            it.id=diaryId
        }
        diaryBean?.let {
            it.time=time
        }
        diaryBean?.let {
            it.title=et_title.text.toString()
        }
        diaryBean?.let {
            it.content=et_content.text.toString()
        }
        diaryBean?.let {
            it.qstqWeatherBean=mQstqWeatherBean
        }
        diaryBean?.let {
            it.qstqFeelBean=mQstqFeelBean
        }
        diaryBean?.let {
            it.qstqImageBean=mQstqImageBean
        }
        diaryBean?.let {
            QstqDiaryUtils.insertDiary(it)
        }

        // Reports "add" for both new and edited entries, since both paths end here.
        qstqEditDiaryInterface?.edit("add")
        finish()
    }

    override fun initData() {
        if(diaryBean?.id==0){
            iv_save.setImageResource(R.mipmap.icon_diary_save)
            // A new id counts on from the stored counter, or restarts at 1 when the list is empty.
            // For example, a stored counter of 4 gives 5, and an empty list gives 1 whatever the
            // counter holds.
            diaryId= if(QstqDiaryUtils.getDiaryList().size==0){
                1
            }else{
                getDiaryId()+1
            }
            time= diaryBean?.time
        }else{
            iv_save.setImageResource(R.mipmap.icon_diary_edit)
            diaryId= diaryBean?.id ?: 0
            time= diaryBean?.time

            title= diaryBean?.title
            content= diaryBean?.content

            // Entries saved without a pick get a fixed default here so the selectors show
            // something; saving after an edit then stores these defaults.
            mQstqWeatherBean = if(diaryBean?.qstqWeatherBean!=null) diaryBean?.qstqWeatherBean else QstqWeatherBean(R.mipmap.icon_weather_1,"晴天")
            mQstqFeelBean = if(diaryBean?.qstqFeelBean!=null) diaryBean?.qstqFeelBean else QstqFeelBean(R.mipmap.icon_feel_4,"幸福")
            mQstqImageBean = if(diaryBean?.qstqImageBean!=null) diaryBean?.qstqImageBean else QstqImageBean(R.mipmap.icon_bg_1)

            et_title.setText(title)
            et_content.setText(content)

            toSelectWeather()
            toSelectFeel()
            toSelectBg()

            // Viewing mode starts with every input locked until onEdit unlocks them.
            et_title.setEnabled(false)
            et_content.setEnabled(false)
            ll_img.setEnabled(false)
            ll_select_weather.setEnabled(false)
            ll_select_feel.setEnabled(false)
        }
        // The label reads entries 1 and 2 of time, so the array needs at least three elements.
        tv_date.text = "${time!!.get(1)}月${time!!.get(2)}日"
    }

    //添加天气
    fun toSelectWeather() {
        // Marks the weather selector as filled with a blue background, the chosen icon and its
        // name in the accent color.
        if(mQstqWeatherBean==null)return
        ll_select_weather.setBackgroundResource(R.drawable.shape_blue_15)
        iv_add_weather.setImageResource(mQstqWeatherBean!!.iconId)
        tv_add_weather.setText(mQstqWeatherBean!!.name)
        tv_add_weather.setTextColor(resources.getColor(R.color.colorAccent))
    }

    //添加心情
    fun toSelectFeel() {
        // Same pattern as toSelectWeather, applied to the feel selector.
        if(mQstqFeelBean==null)return
        ll_select_feel.setBackgroundResource(R.drawable.shape_blue_15)
        iv_add_feel.setImageResource((mQstqFeelBean!!.iconId))
        tv_add_feel.setText(mQstqFeelBean!!.name)
        tv_add_feel.setTextColor(resources.getColor(R.color.colorAccent))
    }

    //添加背景
    fun toSelectBg() {
        if(mQstqImageBean==null)return
        // Clears the placeholder background and swaps the default view for the chosen image.
        ll_img.setBackgroundResource(0)
        ll_default.visibility = View.GONE
        iv_select.visibility = View.VISIBLE
        iv_select.setImageResource(mQstqImageBean!!.iconId)
    }

    // Back is routed through toDialog here and in onBackPressed. The key is consumed here, so the
    // default back handling (onBackPressed) does not run toDialog a second time for one press.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun toDialog() {
        // Unedited existing entries close at once. Otherwise a prompt appears only when both title
        // and content hold text, and if either is empty the screen closes without asking, dropping
        // what was typed.
        if(diaryBean?.id!=0 && !isEdit){
            finish()
        }else{
            if(!StringUtils.isEmpty(et_title.text.toString()) && !StringUtils.isEmpty(et_content.text.toString())){
                QstqDiaryOutDialog(this@QstqWriteDiaryActivity).apply {
                    setOnSelectClickListener(object : QstqDiaryOutDialog.OnSelectClickListener {
                        // Leaving from the prompt does not save; only the save button reaches
                        // toAddDiary.
                        override fun out() {
                            finish()
                        }
                    })
                }.show()
            }else{
                finish()
            }
        }
    }

    // State lives in the companion so actionStart can hand it over without Intent extras; it
    // outlives the activity and is replaced on the next actionStart call.
    companion object {
        var diaryBean :QstqWriteRecordBean? = null
        var qstqEditDiaryInterface:QstqEditDiaryInterface? = null

        fun actionStart(activity: Activity, diaryBean: QstqWriteRecordBean, editDiaryInterface:QstqEditDiaryInterface?=null) {
            this.diaryBean = diaryBean
            this.qstqEditDiaryInterface = editDiaryInterface
            activity.startActivity(Intent(activity, QstqWriteDiaryActivity::class.java))
        }
    }
}
