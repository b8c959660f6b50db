/*
 * Shows one source picture and swaps in hairstyle composites generated from it. The picture path
 * arrives in the "imageUri" intent extra. Tapping a tile sets imageType (0 is the original, 1..5
 * are styles) and then calls toCreateComicImage. For a style with no cached bitmap, the source is
 * compressed with Luban, Base64-encoded and sent through QstqHSUtils.loadHS, and loadFinish
 * decodes the reply into the matching bitmapN field and preview. Saving writes either the
 * compressed original or the cached bitmap to the album. loadFinish reads imageType when the reply
 * arrives, not when the request was made.
 */
package com.xd.wifi.mediumcloud.ui.huoshan.page

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.ui.huoshan.QstqHSCallBack
import com.xd.wifi.mediumcloud.ui.huoshan.QstqHSUtils
import com.xd.wifi.mediumcloud.ui.huoshan.QstqLoadingDialog
import com.xd.wifi.mediumcloud.ui.huoshan.QstqSharedPreUtils
import com.xd.wifi.mediumcloud.ui.huoshan.SuccessfullySavedDialogMXBJ
import com.xd.wifi.mediumcloud.util.Base64Util
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.ImageSaver
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils

import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

import java.io.File

class BbfxActivity : BaseKSDActivity() {
    /**
     * Selection state shared by every method: it picks the visible marker, the hairType code sent,
     * the bitmap slot loadFinish fills and what the save button writes.
     */
    private var imageType = 0
    private var imagePath: String? = null
    private var successfullySavedDialog: SuccessfullySavedDialogMXBJ? = null
    private var yjLoadingDialog: QstqLoadingDialog? = null
    /**
     * Falls back to 1 when the intent lacks "display_type"; passed unchanged as the first argument
     * of loadHS.
     */
    private var homeDisplayType: Int = 1

    /**
     * Per-style cache for imageType 1..5; reselecting a style with a non-null slot shows it
     * without a new request, while null means it has not been composed yet.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap3: Bitmap? = null
    var bitmap4: Bitmap? = null
    var bitmap5: Bitmap? = null

    override fun setLayoutId(): Int = R.layout.qt_activity_picture_bbfx

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitToStatusBar(this, findViewById(R.id.rl_picture_bbfx_all)!!)

        if (intent != null) {
            // If the intent has no "imageUri" extra, imagePath stays null, and that null later
            // reaches ImageSaver.fileFromPath in both saving and composing.
            homeDisplayType = intent.getIntExtra("display_type", 1)
            imagePath = intent.getStringExtra("imageUri")
        }

        // The main preview and the original-picture thumbnail both start from the source file;
        // only the thumbnail gets a placeholder.
        Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
        Glide.with(this).load(imagePath).placeholder(R.mipmap.camera_default_pic).into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu)!!)
        imageType = 0
        initSelect()

        //保存图片
        ClickBinder.bind(findViewById(R.id.tv_picture_bbfx_save), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                toPictureComposition()
            }
        })

        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { finish() }

        // Each tile stores its imageType before calling toCreateComicImage, because that call and
        // initSelect read the field rather than taking a parameter.
        ClickBinder.bind(findViewById(R.id.rl_picture_bbfx_yuantu), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                imageType = 0
                toCreateComicImage()
            }
        })

        ClickBinder.bind(findViewById(R.id.rl_picture_bbfx_liuhai), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                imageType = 1
                toCreateComicImage()
            }
        })

        ClickBinder.bind(findViewById(R.id.rl_picture_bbfx_changfa), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                imageType = 2
                toCreateComicImage()
            }
        })

        ClickBinder.bind(findViewById(R.id.rl_picture_bbfx_liuchang), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                imageType = 3
                toCreateComicImage()
            }
        })

        ClickBinder.bind(findViewById(R.id.rl_picture_bbfx_zengfa), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                imageType = 4
                toCreateComicImage()
            }
        })

        ClickBinder.bind(findViewById(R.id.rl_picture_bbfx_zhifa), object : ClickBinder.ClickListener {
            override fun onEventClick() {
                imageType = 5
                toCreateComicImage()
            }
        })
    }

    /**
     * Exactly one of the six markers is visible for values 0..5; any other value hides them all.
     */
    private fun initSelect() {
        findViewById<View>(R.id.view_select_0).visibility = if(imageType==0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if(imageType==1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if(imageType==2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if(imageType==3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if(imageType==4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if(imageType==5) View.VISIBLE else View.GONE
    }

    /**
     * 保存图片
     */
    private fun toPictureComposition() {
        // For the original, the source file is compressed and saved directly; unlike savePicture,
        // this path has no try/catch and does not add the path to the "templates" list.
        if(imageType==0){
            val path = ImageSaver.saveToAlbum(ImageSaver.compressImage(ImageSaver.fileFromPath(imagePath)), this)
            // The media-scanner broadcast makes the gallery pick up the new file, using the
            // returned path as a file URI.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            successfullySaved()
        }else if (imageType == 1){
            savePicture(bitmap1)
        }else if (imageType == 2){
            savePicture(bitmap2)
        }else if (imageType == 3){
            savePicture(bitmap3)
        }else if (imageType == 4){
            savePicture(bitmap4)
        }else if (imageType == 5){
            savePicture(bitmap5)
        }
    }

    /**
     * A null bitmap means the selected style has no composite, which shows the "compose again"
     * toast. Any exception while saving or recording the path shows the save-failed toast instead
     * of the success dialog.
     */
    private fun savePicture(bitmap: Bitmap? = null){
        try {
            if(bitmap != null) {
                val path = ImageSaver.saveToAlbum(bitmap, this)

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))

                //缓存保存下照片
                // The cached "templates" list keeps the newest saved path first. When the list is
                // empty, a fresh list is created before the path is added.
                var savedPaths:MutableList<String> = QstqSharedPreUtils.getInstance().getDataList("templates")
                if (savedPaths.size > 0) {
                    savedPaths.add(0, path!!)
                } else {
                    savedPaths = ArrayList()
                    savedPaths.add(path!!)
                }
                // The list is written back before the success dialog; if this throws, the file is
                // already in the album but the failure toast is shown.
                QstqSharedPreUtils.getInstance().setDataList("templates", savedPaths)
                successfullySaved()
            } else {
                ToastUtils.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("保存失败")
        }
    }

    override fun initData() {

    }

    /**
     * 压缩原图后按所选发型请求合成图片
     */
    fun composeHairStyle() {
        // The dialog is shown before the hairType check, so the empty-code exit still dismisses it
        // through unLoading.
        loading()

        // imageType 1..5 maps to the hairType codes "0", "1", "2", "3" and "901". Any other value
        // leaves this empty and no request is sent.
        var hairType = ""
        if(imageType == 1){
            hairType = "0"
        } else if(imageType == 2) {
            hairType = "1"
        } else if(imageType == 3) {
            hairType = "2"
        } else if(imageType == 4) {
            hairType = "3"
        } else if(imageType == 5) {
            hairType = "901"
        }

        // With an empty hairType, unLoading(false) still shows the failure toast, because it
        // treats the call as a failed compose.
        if(hairType.isEmpty()) {
            unLoading(false)
            return;
        }

        // The source is compressed with gear 4 before encoding, and Luban reports through
        // onSuccess or onError.
        Luban.compress(this, ImageSaver.fileFromPath(imagePath))
                .putGear(4)
                .launch(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File?) {
                        val base64 = Base64Util.encode(ImageSaver.fileFromPath(file?.absolutePath))

                        // The empty strings and -1 are fixed arguments for this screen; only
                        // homeDisplayType, the image and hairType vary. Each callback switches to
                        // the UI thread with runOnUiThread because it touches the dialog and
                        // views.
                        QstqHSUtils().loadHS(homeDisplayType, base64, "", "", -1, hairType, object :
                                QstqHSCallBack {
                            override fun finish(s: String) {
                                runOnUiThread {
                                    // The dialog is dismissed before the reply is decoded and
                                    // shown.
                                    unLoading(true)
                                    loadFinish(s)
                                }
                            }

                            override fun error() {
                                runOnUiThread {
                                    unLoading(false)
                                }
                            }
                        })
                    }

                    // A compression failure is reported the same way as a failed request.
                    override fun onError(e: Throwable) {
                        runOnUiThread {
                            unLoading(false)
                        }
                    }
                })
    }

    /**
     * s is a Base64 image: it is decoded, turned into a Bitmap, cached and shown in the slot for
     * the current imageType. For example, tapping the liuchang tile sets imageType 3 and sends
     * hairType "2", and the reply is stored in bitmap3.
     */
    internal fun loadFinish(s: String) {
        if(imageType == 1) {
            bitmap1 = ImageSaver.toBitmap(Base64Util.decode(s))
            Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
        } else if(imageType == 2) {
            bitmap2 = ImageSaver.toBitmap(Base64Util.decode(s))
            Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
        } else if(imageType == 3) {
            bitmap3 = ImageSaver.toBitmap(Base64Util.decode(s))
            Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
        } else if(imageType == 4) {
            bitmap4 = ImageSaver.toBitmap(Base64Util.decode(s))
            Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
        } else if(imageType == 5) {
            bitmap5 = ImageSaver.toBitmap(Base64Util.decode(s))
            Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
        }
    }

    /**
     * The marker is moved and the preview cleared first. Value 0 reloads the source file, and 1..5
     * either show the cached bitmap or start composeHairStyle.
     */
    private fun toCreateComicImage() {
        resetUi()

        if(imageType == 0) {
            Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
            return
        }

        if (imageType == 1){
            if(bitmap1 == null) {
                composeHairStyle()
            } else {
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)

            }
        }else if(imageType == 2){
            if(bitmap2 == null) {
                composeHairStyle()
            } else {
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)

            }
        }else if(imageType == 3){
            if(bitmap3 == null) {
                composeHairStyle()
            } else {
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)

            }
        }else if(imageType == 4){
            if(bitmap4 == null) {
                composeHairStyle()
            } else {
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)

            }
        }else if(imageType == 5){
            if(bitmap5 == null) {
                composeHairStyle()
            } else {
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
            }
        }
    }

    private fun resetUi() {
        initSelect()
        // Loading an empty source into the preview replaces whatever style was shown before the
        // next image is set.
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture)!!)
    }

    /**
     * One dialog is created on first use and reused for later composes.
     */
    private fun loading() {
        if (yjLoadingDialog == null){
            yjLoadingDialog = QstqLoadingDialog(this)
            yjLoadingDialog!!.show()
        }else{
            yjLoadingDialog!!.show()
        }
    }

    /**
     * A false isOk always shows the failure toast. Dismissal happens only when the dialog exists
     * and is showing, so a call with no dialog open only affects the toast.
     */
    internal fun unLoading(isOk:Boolean){
        if(!isOk)
            ToastUtils.show("合成失败")
        if (yjLoadingDialog != null && yjLoadingDialog!!.isShowing()) {
            yjLoadingDialog!!.dismiss()
        }
    }

    /**
     * The success dialog is created once and reused on every later save.
     */
    private fun successfullySaved(){
        if (successfullySavedDialog == null){
            successfullySavedDialog = SuccessfullySavedDialogMXBJ(this@BbfxActivity)
        }
        successfullySavedDialog!!.show()
    }
}
