/*
 * Collects a feedback form of type, free text and an 11-character contact number, checks it, and
 * passes a filled KSDFeedbackBean to the view model's getFeedback. initView wires every listener:
 * the radio group keeps feedbackType in step with the checked option and recolours the four
 * options, and the commit button builds the bean from that type plus the trimmed fields.
 * startObserve subscribes to feedbackLiveData, so the result of a submission comes back as a toast
 * and closes the screen. A separate contact dialog lets the user copy a fixed string to the
 * clipboard.
 */
package com.xd.wifi.mediumcloud.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.model.KSDFeedbackBean
import com.xd.wifi.mediumcloud.ui.base.BaseKSDVMActivity
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.AppInfoUtils
import com.xd.wifi.mediumcloud.util.DeviceUtils
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.StringUtils
import com.xd.wifi.mediumcloud.util.ToastUtils
import com.xd.wifi.mediumcloud.vm.KSDFeedbackViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseKSDVMActivity<KSDFeedbackViewModel>() {

    /**
     * Numeric type code sent with the feedback: 1, 2, 3 or 99 as set by the radio listener below;
     * it stays 1 until another option is checked, which matches the rb_jy branch.
     */
    var feedbackType = 1
    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written as true each time this screen's view is initialised, before any
        // input is taken.
        AgreementPrefs.put("isFirst",true)
        AgreementPrefs.put("isFirst2",true)
        StatusBarHelper.fitToStatusBar(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarHelper.setTransparentStatusBar(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val et_idea=findViewById<EditText>(R.id.et_idea)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the whole field rather than the changed range, so once the text is 200
                // characters or more every further change, deletions included, shows the toast
                // again; this watcher only warns and does not cut the text.
                if(findViewById<EditText>(R.id.et_idea).text.length>=200){
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }

        })
        val et_phone=findViewById<EditText>(R.id.et_phone)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })

        val rg_feedback=findViewById<RadioGroup>(R.id.rg_feedback)
        rg_feedback.setOnCheckedChangeListener { group, checkedId ->

            when(checkedId){
                // Each branch sets the type code, gives the chosen button colour 383838 and the
                // other three 888888; a checked id outside these four cases leaves both the code
                // and the colours as they were.
                R.id.rb_jy->{
                    feedbackType = 1
                    val rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_383838))
                    val rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_888888))

                }
                R.id.rb_ts->{

                    feedbackType = 2
                    val rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_383838))
                    val rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_gz->{
                    feedbackType = 3
                    val rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_383838))
                    val rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_888888))
                }

                R.id.rb_qt->{
                    // The last option uses 99, not 4, so the codes are not contiguous.
                    feedbackType = 99
                    val rb_jy = findViewById<RadioButton>(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_ts = findViewById<RadioButton>(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_gz = findViewById<RadioButton>(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_888888))
                    val rb_qt = findViewById<RadioButton>(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_383838))

                }
            }

        }
        // setOnClickListener replaces the listener attached to the same view earlier, so this one
        // is what runs; both only finish the activity.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Checks run in order: raw phone length, then trimmed content, then trimmed phone, and the
        // first failure shows a toast and returns without calling the view model.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {

            // Checks the raw field length before trimming, so a number padded with spaces fails
            // here even if it would trim to 11 digits; the trimmed value that is sent is checked
            // for 11 characters again below.
            if(findViewById<EditText>(R.id.et_phone).text.toString().length !=11){
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            // The predicate drops every character up to and including the space from both ends, so
            // "  ok\n" becomes "ok" and text made only of spaces or line breaks becomes empty and
            // is rejected.
            val content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            if(StringUtils.isEmpty(content)){
                ToastUtils.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            if(StringUtils.isEmpty(phone)||phone.length !=11){
                ToastUtils.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // appSource is a fixed value; version and device id come from the utility classes, and
            // the remaining fields come from the checks above.
            val ksdFeedbackBean = KSDFeedbackBean()
            ksdFeedbackBean.appSource = "zywfws"
            ksdFeedbackBean.appVersion = AppInfoUtils.getAppVersion()
            ksdFeedbackBean.deviceId = DeviceUtils.getDeviceId()
            ksdFeedbackBean.content = content
            ksdFeedbackBean.contactInformation = phone
            ksdFeedbackBean.feedbackType = feedbackType
            mViewModel.getFeedback(ksdFeedbackBean)


        }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContact()
        }
        


    }

    override fun initData() {
    }

    /**
     * Resolved through Koin, so the instance comes from whatever the dependency module provides.
     */
    override fun initVM(): KSDFeedbackViewModel = getViewModel<KSDFeedbackViewModel>()

    override fun startObserve() {
        // Every value the view model posts is shown as a toast and then closes the screen; the
        // observer does not tell success from any other message.
        mViewModel.feedbackLiveData.observe(this, Observer {
            ToastUtils.show(it)
            finish()
        })
    }

    /**
     * Created on the first showContact call and reused afterwards.
     */
    private var mDialog: Dialog?=null
    private fun showContact(){
        if(mDialog==null){
            mDialog=Dialog(this, R.style.DialogTheme2)
        }
        // Setting the content view on every call builds fresh views, which is why the two click
        // listeners below are attached again each time.
        mDialog!!.setContentView(R.layout.sj_dialog_kf)
        val iv_fock=mDialog!!.findViewById<View>(R.id.iv_fock)
        iv_fock.setOnClickListener {
            mDialog!!.dismiss()
        }
        val tv_copy=mDialog!!.findViewById<View>(R.id.tv_copy)
        tv_copy.setOnClickListener {
            // Copies the fixed text "100200300" under the label "Label"; the toast uses the
            // application context, not the dialog.
            val cm: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("Label","100200300"))
            Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
        }
        // Besides the iv_fock button, a tap outside the dialog also dismisses it.
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    override fun setLayoutId(): Int =R.layout.sj_activity_feedback
}
