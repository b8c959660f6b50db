/*
 * Shows a four-column grid of the device's image files, lets the user pick one, and opens
 * BbfxActivity with that file path. initView builds the grid and starts the storage permission
 * request. When storage access is granted, getSystemPhotoList fills dataList with a camera cell
 * first and image cells after it. A tap on the camera cell goes through the camera permission
 * check to QstqTakeCamBaseActivity; the path it returns is added to the media store, selected at
 * position 1, and followed by a delayed reload. Selection state lives in choosePicture,
 * chooseOnePicUrlList and the adapter's own flags, and each selection change clears all three
 * together.
 */
package com.xd.wifi.mediumcloud.ui.huoshan.page

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.tbruyelle.rxpermissions2.RxPermissions
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.ui.base.BaseKSDActivity
import com.xd.wifi.mediumcloud.ui.huoshan.PermissionsTipDialogQstqMXBJ
import com.xd.wifi.mediumcloud.ui.huoshan.QstqChoosePicAdapter
import com.xd.wifi.mediumcloud.ui.huoshan.QstqChoosePicBean
import com.xd.wifi.mediumcloud.ui.huoshan.QstqPermissionUtil
import com.xd.wifi.mediumcloud.util.AgreementPrefs
import com.xd.wifi.mediumcloud.util.ClickBinder
import com.xd.wifi.mediumcloud.util.StatusBarHelper
import com.xd.wifi.mediumcloud.util.ToastUtils
import java.io.File
import kotlinx.android.synthetic.main.qt_choose_picture_activity_wm.*
import org.greenrobot.eventbus.EventBus

class QstqSelectPictureBaseVMActivity : BaseKSDActivity() {
    /**
     * Shared by both permission flows. showPermissionDialog creates it once and reuses it, while
     * showCameraPermissionDialog replaces it with a new instance on every call.
     */
    private var wmPermissionsDialog: PermissionsTipDialogQstqMXBJ? = null
    /**
     * Read from the launching intent. When true, a successful hand-off in openChosenPicture also
     * posts an EventBus message.
     */
    var isCameraToGallery = false

    override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }

    /**
     * Request code that onActivityResult matches for the camera screen's result.
     */
    val TAKEPICTURE: Int = 1

    /**
     * Taken from the display_type extra, with 1 as the default. It is passed to the adapter and
     * forwarded unchanged to BbfxActivity.
     */
    var intentType: Int = 1
    /**
     * After each load, index 0 holds the camera cell and the image cells follow it.
     */
    private val dataList: MutableList<QstqChoosePicBean> = ArrayList()
    var choosePicAdapter: QstqChoosePicAdapter? = null
    /**
     * Keyed by adapter position. Every selection clears it first, so it holds at most one entry.
     */
    var choosePicture: MutableMap<Int, Boolean> = mutableMapOf()
    val chooseTwoPicUrlList: MutableList<String> = mutableListOf()
    /**
     * Holds the chosen image's file path; openChosenPicture sends only element 0.
     */
    val chooseOnePicUrlList: MutableList<String> = mutableListOf()
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * requestEach emits one result per permission, so when both storage permissions are granted,
     * getSystemPhotoList runs twice. The clear at its start keeps the list from doubling. A denial
     * that still allows a rationale lets the dialog ask again, and a permanent denial sends the
     * user to settings.
     */
    private fun checkAndRequestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * With type 1, the dialog's confirm button repeats the request; any other type opens the app
     * settings. The listener is set again on every call, so it matches the latest type even though
     * the dialog instance is reused.
     */
    private fun showPermissionDialog(type: Int) {
        if (wmPermissionsDialog == null) {
            wmPermissionsDialog = PermissionsTipDialogQstqMXBJ(this, 2)
        }
        wmPermissionsDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogQstqMXBJ.OnSelectQuitListener {
            override fun sure() {
                if (type == 1){
                    checkAndRequestPermission()
                }else{
                    QstqPermissionUtil.goToSetting(this@QstqSelectPictureBaseVMActivity)
                }

            }
        })
        wmPermissionsDialog!!.show()
    }



    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitToStatusBar(this, findViewById(R.id.rl))
        StatusBarHelper.setTransparentStatusBar(this)
        intentType = intent.getIntExtra("display_type", 1)
        isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)

        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        rv.layoutManager = layoutManager
        rv.itemAnimator = null
        choosePicAdapter = QstqChoosePicAdapter(this, dataList, intentType)
        rv.adapter = choosePicAdapter

        checkAndRequestPermission()

        tv_sure.text = "下一步"


        // Of the 4 grid columns, view type 2 spans 3 and every other view type spans 1.
        choosePicAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                when (viewType) {
                    1 -> {
                        return 1
                    }
                    2 -> {
                        return 3
                    }
                    else -> {
                        return 1
                    }
                }
            }
        })

        choosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val qstqChoosePicBean = adapter.data[position] as QstqChoosePicBean
            when (view.id) {
                R.id.iv_choose_camera -> {
                    checkAndRequestCameraPermission()
                }
                R.id.iv_choose_pic -> {
                    //単数選択の場合、現在クリックした項目が選択リストにある場合は、選択した写真をクリアします。
                    if (choosePicture.containsKey(position)) {
                        // Tapping the image that is already selected turns the selection off. Only
                        // that cell needs redrawing, because nothing else remains selected.
                        choosePicture.clear()
                        choosePicAdapter!!.deleteAllChoosePicture()
                        chooseOnePicUrlList.clear()
                        adapter.notifyItemChanged(position)

                    } else {
                        //単数選択
                        choosePicture.clear()
                        choosePicAdapter!!.deleteAllChoosePicture()
                        chooseOnePicUrlList.clear()

                        choosePicture[position] = true
                        val filePath = qstqChoosePicBean.url
                        chooseOnePicUrlList.add(filePath)
                        choosePicAdapter!!.setChooseOnePicture(position, true)

                        // After the clears, the previously selected cell is unknown, so the whole
                        // grid is refreshed.
                        adapter.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )
    private fun checkAndRequestCameraPermission() {
        // The isHomeFragmentReqPer2 flag is stored before the user answers, so the system camera
        // prompt appears only on the first call. Later calls only check the current grant and show
        // the settings dialog when it is missing.
        if(!AgreementPrefs.getBoolean("isHomeFragmentReqPer2")){
            AgreementPrefs.put("isHomeFragmentReqPer2",true)
            val rxPermissions = RxPermissions(this)
            rxPermissions.requestEach(*cameraPermissions).subscribe { permission ->
                if (permission.granted) {
                    openCamera()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showCameraPermissionDialog()
                } else {
                    showCameraPermissionDialog()
                }
            }
            return
        }

        if (QstqPermissionUtil.isGranted(cameraPermissions, this))
            openCamera()
        else
            showCameraPermissionDialog()
    }

    private fun openCamera() {
        // isTake is passed as true. The result comes back through onActivityResult with request
        // code TAKEPICTURE.
        val intent = Intent(this, QstqTakeCamBaseActivity::class.java)
        intent.putExtra("isTake",true)
        startActivityForResult(intent, TAKEPICTURE)
    }


    private fun showCameraPermissionDialog() {
        wmPermissionsDialog = PermissionsTipDialogQstqMXBJ(this,1)
        wmPermissionsDialog!!.setOnSelectButtonListener(object : PermissionsTipDialogQstqMXBJ.OnSelectQuitListener {
            override fun sure() {
                QstqPermissionUtil.goToSetting(this@QstqSelectPictureBaseVMActivity)
            }
        })
        wmPermissionsDialog!!.show()
    }


    //1.すべての画像を照会  ->  2.画像のすべてのパスをdataListに追加  ->  3.choosePicAdapter.notifyDataSetChanged
    fun getSystemPhotoList(context: Context): List<String>? {
        dataList.clear()
        dataList.add(QstqChoosePicBean("", 4))
        val photoList = mutableListOf<String>()
        val imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // With null projection, selection and sort order, the query returns every column of every
        // image row in the provider's default order.
        val cursor = context.contentResolver.query(imagesUri, null, null, null, null)
        // Returns null when the query gives no cursor or no rows. In that case dataList holds
        // only the camera cell but the adapter is not notified.
        if (cursor!= null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The suffix is the text after the last dot, lowercased: /x/IMG_1.JPG gives jpg.
                // For a path with no dot, lastIndexOf returns -1, so the whole path becomes the
                // suffix and fails the check.
                val fileSuffix = photoPath.substring(photoPath.lastIndexOf(".") + 1, photoPath.length).lowercase()
                if (fileSuffix.equals("jpg") || fileSuffix.equals("png") || fileSuffix.equals("jpeg") || fileSuffix.equals("bmp")){
                    val file = File(photoPath)
                    // Rows whose file no longer exists on disk are skipped.
                    if (file.exists()){
                        photoList.add(photoPath)
                    }
                }
            }
            // Image cells are added in reverse cursor order, while the returned photoList keeps
            // cursor order.
            for(s in photoList.reversed()){
                dataList.add(QstqChoosePicBean(s,1))
            }
            choosePicAdapter?.notifyDataSetChanged()
            cursor.close()
            return photoList
        }
        cursor?.close()
        return null

    }

    override fun initData() {

        iv_close.setOnClickListener {
            finish()
        }

        ClickBinder.bind(tv_sure, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                openChosenPicture()
            }
        })
    }

    /**
     * When no picture is chosen, this only shows a toast. Otherwise it sends only the first path,
     * and the EventBus post comes after finish(), which just schedules the close.
     */
    private fun openChosenPicture() {
        if (chooseOnePicUrlList.size > 0){
            val intent = Intent(this@QstqSelectPictureBaseVMActivity, BbfxActivity::class.java)
            intent.putExtra("display_type", intentType)
            intent.putExtra("imageUri", chooseOnePicUrlList[0])
            startActivity(intent)
            finish()
            if(isCameraToGallery){
                EventBus.getDefault().post("111")
            }

        }else{
            ToastUtils.show("未选择照片")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKEPICTURE && resultCode == RESULT_OK && data != null) {
            // The camera screen reports the saved file as a plain path string in the imageUri
            // extra, not as a content Uri.
            val imageUri: String? = data.getStringExtra("imageUri")
            if (imageUri != null){

                // On Android 10 and later, two specific manufacturers skip the media store insert.
                // The scan broadcast below still runs on every device.
                if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                    Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                } else {
                    try {
                        val contentValues = ContentValues()
                        contentValues.put(MediaStore.Images.Media.DATA, imageUri)
                        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    } catch (e: Exception) {
                        // Insert failures are ignored
                    }
                }
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imageUri")))
                // After 1000 ms the storage permission flow runs again. On grant, it rebuilds
                // dataList so the new photo appears.
                Handler().postDelayed(
                    Runnable {
                        checkAndRequestPermission()
                    }, 1000
                );

                choosePicAdapter!!.deleteAllChoosePicture()
                choosePicture.clear()
                chooseTwoPicUrlList.clear()
                chooseOnePicUrlList.clear()

                // Position 1 is the first cell after the camera cell at index 0. The new path is
                // marked selected there and stored as the chosen path before the delayed reload
                // replaces the grid contents.
                choosePicture[1] = true
                chooseOnePicUrlList.add(imageUri)
                choosePicAdapter!!.setChooseOnePicture(1, true)
                tv_sure.text = "下一步"
                choosePicAdapter?.notifyItemChanged(1)

            }
        }
    }

}
