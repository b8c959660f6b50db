/*
 * Walks the 发型 flow under Robolectric with native graphics. A host activity shows
 * QstqFunctionalDisplayFragment, whose button asks for storage permissions and starts the picture
 * picker. The picker lists the MediaStore rows that FakeMediaStore serves, after a camera cell.
 * BbfxActivity sends the chosen photo to the local server from ImageApiServer, then shows and
 * saves the image that comes back. The server's URL and key pair reach the app through system
 * properties that are set before each test and cleared after it. A colour check on the centre
 * pixel proves that the returned image is the photo with its colours inverted.
 */
package com.xd.wifi.mediumcloud.ui.huoshan

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.xd.wifi.mediumcloud.R
import com.xd.wifi.mediumcloud.standin.ImageApiServer
import com.xd.wifi.mediumcloud.ui.huoshan.page.BbfxActivity
import com.xd.wifi.mediumcloud.ui.huoshan.page.QstqFunctionalDisplayFragment
import com.xd.wifi.mediumcloud.ui.huoshan.page.QstqSelectPictureBaseVMActivity
import com.xd.wifi.mediumcloud.ui.huoshan.page.QstqTakeCamBaseActivity
import java.io.File
import java.time.Duration
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Tab 发型: pick or take a photo, have the image API stand-in change it, save it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HairStyleTest {

    /** MediaStore's image table, as far as the app reads and writes it. */
    class FakeMediaStore : ContentProvider() {
        /**
         * Inserted rows, kept in order. A row's id is its index plus one, which matches the URI
         * that insert returns.
         */
        private val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        /**
         * Projection, selection and sort order are ignored, so every query returns every row with
         * _ID, DATA and MIME_TYPE.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE))
            rows.forEachIndexed { i, v -> cursor.addRow(arrayOf<Any?>(i + 1, v.getAsString(MediaStore.MediaColumns.DATA), v.getAsString(MediaStore.MediaColumns.MIME_TYPE))) }
            return cursor
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Copies the values, so later changes to the caller's object do not change the stored
            // row.
            rows.add(ContentValues(values))
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        override fun getType(uri: Uri): String? = null
        /**
         * Delete and update change nothing and report 0 rows.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both storage permissions, granted together where a test needs the picker to open without a
     * prompt.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * The photo colour is (200, 40, 40), and its inverse, (55, 215, 215), is what isInverted looks
     * for.
     */
    private val photoColour = Color.rgb(200, 40, 40)

    @Before
    fun setUp() {
        // Registers the provider under MediaStore's authority, so contentResolver calls on
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // The app reads the server's base URL and the key pair from these properties.
        // wrongKeyPairGivesCompositionFailed changes the secret before it opens the screen.
        System.setProperty("ksd.hs.url", ImageApiServer.start(0, "test-ak", "test-sk"))
        System.setProperty("ksd.key.ak", "test-ak")
        System.setProperty("ksd.key.sk", "test-sk")
    }

    @After
    fun tearDown() {
        ImageApiServer.stop()
        // System properties outlive the test, so they are cleared, including any value a test
        // changed.
        listOf("ksd.hs.url", "ksd.key.ak", "ksd.key.sk").forEach { System.clearProperty(it) }
        stopKoin()
    }

    @Test
    fun immediateUseAsksForStorageAndOpensThePicker() {
        val host = showHairStyleTab()
        host.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        idle()
        answerPermissions(host, PackageManager.PERMISSION_GRANTED)

        val started = startedPickers(host).single()
        // display_type is 8, the same value that openPicker and openBbfx pass.
        assertEquals(8, started.getIntExtra("display_type", 0))

        // startedPickers has already taken the first start off the list, so the next count covers
        // only the second tap. That tap comes after the looper clock has moved a second, and the
        // permissions are already held, so exactly one more picker must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        host.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        idle()
        assertEquals(1, startedPickers(host).size)
    }

    @Test
    fun storageDeniedShowsTipWhoseButtonOpensAppSettings() {
        val host = showHairStyleTab()
        host.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        idle()
        answerPermissions(host, PackageManager.PERMISSION_DENIED)

        // A denied storage prompt shows the tip dialog, and its bt_cancle button leads to the
        // app's details page in system settings.
        val dialog = ShadowDialog.getLatestDialog() as PermissionsTipDialogQstqMXBJ
        assertEquals("无法使用存储权限", dialog.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        dialog.findViewById<View>(R.id.bt_cancle).performClick()
        assertOpensAppSettings(host)
    }

    @Test
    fun cameraDeniedShowsTipWhoseButtonOpensAppSettings() {
        shadowOf(app).grantPermissions(*storage)
        val picker = openPicker()
        // Cell 0 of the picker is the camera cell.
        clickCell(picker, 0, R.id.iv_choose_camera)
        answerPermissions(picker, PackageManager.PERMISSION_DENIED)

        val dialog = ShadowDialog.getLatestDialog() as PermissionsTipDialogQstqMXBJ
        assertEquals("无法使用相机", dialog.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        dialog.findViewById<View>(R.id.bt_cancle).performClick()
        assertOpensAppSettings(picker)
    }

    @Test
    fun listsMediaStorePhotosAndNextOpensTheChosenOne() {
        shadowOf(app).grantPermissions(*storage)
        val photo = addPhoto()
        val picker = openPicker()

        val cells = adapter(picker).data
        // Item type 4 is the camera cell and type 1 is the one photo, whose url is its DATA path.
        assertEquals(listOf(4, 1), cells.map { it.itemType })
        assertEquals(photo.absolutePath, cells[1].url)
        clickCell(picker, 1, R.id.iv_choose_pic)
        // tv_sure passes the chosen path to BbfxActivity as imageUri and closes the picker.
        picker.findViewById<View>(R.id.tv_sure).performClick()

        val started = shadowOf(picker).nextStartedActivity
        assertEquals(BbfxActivity::class.java.name, started.component!!.className)
        assertEquals(photo.absolutePath, started.getStringExtra("imageUri"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun nextWithoutAChosenPhotoSaysSo() {
        shadowOf(app).grantPermissions(*storage)
        addPhoto()
        val picker = openPicker()
        picker.findViewById<View>(R.id.tv_sure).performClick()

        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        // Null here means that no activity was started at all.
        assertEquals(null, shadowOf(picker).nextStartedActivity)
    }

    @Test
    fun styleShowsTheImageApiResult() {
        val bbfx = openBbfx(addPhoto())
        chooseFringe(bbfx)

        // Both the bitmap1 the activity keeps and the image on screen must be the inverted photo.
        assertInverted(bbfx.bitmap1!!)
        assertInverted(shownPicture(bbfx)!!)
    }

    @Test
    fun saveWritesTheShownImageToTheAlbumAndShowsTheSavedDialog() {
        val bbfx = openBbfx(addPhoto())
        chooseFringe(bbfx)
        bbfx.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        idle()

        // The saved path is the first entry of the templates list in QstqSharedPreUtils, and it
        // lies under the public Pictures folder.
        val saved = QstqSharedPreUtils.getInstance().getDataList<String>("templates")[0]
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path))
        assertInverted(BitmapFactory.decodeFile(saved))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is SuccessfullySavedDialogMXBJ && dialog.isShowing)
    }

    @Test
    fun wrongKeyPairGivesCompositionFailed() {
        System.setProperty("ksd.key.sk", "wrong-sk")
        val bbfx = openBbfx(addPhoto())
        bbfx.findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        // With the secret changed, the server's reply leads to the 合成失败 toast, and bitmap1 is
        // never set.
        idleUntil { ShadowToast.getTextOfLatestToast() == "合成失败" }

        assertEquals(null, bbfx.bitmap1)
    }

    @Test
    fun cameraCellTakesAPhotoThatComesBackPreselected() {
        shadowOf(app).grantPermissions(*storage, Manifest.permission.CAMERA)
        addPhoto()
        val picker = openPicker()
        clickCell(picker, 0, R.id.iv_choose_camera)
        idle()

        // The camera screen asks the system camera for a photo into its file, the camera writes it.
        val toCamera = shadowOf(picker).nextStartedActivityForResult
        // The picker starts the camera screen for a result with isTake set.
        assertTrue(toCamera.intent.getBooleanExtra("isTake", false))
        val camera = Robolectric.buildActivity(QstqTakeCamBaseActivity::class.java, toCamera.intent).setup().get()
        val capture = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test plays the system camera: it writes a blue JPEG to the EXTRA_OUTPUT URI, then
        // returns RESULT_OK.
        app.contentResolver.openOutputStream(output)!!.use { solid(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        // The camera screen finishes with RESULT_OK and puts the path of a non-empty file under
        // imageUri.
        val photoPath = shadowOf(camera).resultIntent.getStringExtra("imageUri")!!
        assertTrue(File(photoPath).length() > 0)

        // That result goes back to the picker as if the camera screen had just closed.
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, shadowOf(camera).resultIntent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The new photo takes position 1, right after the camera cell, and it is already chosen,
        // so tv_sure passes it on without a tap.
        assertEquals(photoPath, adapter(picker).data[1].url)
        assertEquals(true, adapter(picker).chooseOnePicture[1])
        picker.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(photoPath, shadowOf(picker).nextStartedActivity.getStringExtra("imageUri"))
    }

    @Test
    fun cacheValuesRoundTripThroughAes() {
        val secret = QstqEncryptUtils.encryptAES("cache_seed", "templates 模板")
        assertNotEquals("templates 模板", secret)
        // Two encryptions of the same text differ, yet decrypting with the same key gives the text
        // back.
        assertNotEquals(secret, QstqEncryptUtils.encryptAES("cache_seed", "templates 模板"))
        assertEquals("templates 模板", QstqEncryptUtils.decryptAES("cache_seed", secret))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", QstqEncryptUtils.md5(""))
    }

    private fun showHairStyleTab(): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment before this method returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, QstqFunctionalDisplayFragment()).commitNow()
        idle()
        return host
    }

    private fun openPicker(): QstqSelectPictureBaseVMActivity {
        val intent = Intent(app, QstqSelectPictureBaseVMActivity::class.java).putExtra("display_type", 8)
        val picker = Robolectric.buildActivity(QstqSelectPictureBaseVMActivity::class.java, intent).setup().get()
        idle()
        return picker
    }

    private fun openBbfx(photo: File): BbfxActivity {
        val intent = Intent(app, BbfxActivity::class.java).putExtra("display_type", 8).putExtra("imageUri", photo.absolutePath)
        val bbfx = Robolectric.buildActivity(BbfxActivity::class.java, intent).setup().get()
        idle()
        return bbfx
    }

    /** Taps 刘海 and waits until the stand-in's answer is on screen. */
    private fun chooseFringe(bbfx: BbfxActivity) {
        bbfx.findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        // The photo loads and the server's answer is drawn off the main thread, so both conditions
        // are polled until they hold.
        idleUntil { bbfx.bitmap1 != null && shownPicture(bbfx)?.let { isInverted(it) } == true }
    }

    private fun shownPicture(bbfx: BbfxActivity): Bitmap? =
        (bbfx.findViewById<ImageView>(R.id.iv_picture_bbfx_picture).drawable as? BitmapDrawable)?.bitmap

    private fun adapter(picker: QstqSelectPictureBaseVMActivity) = picker.choosePicAdapter!!

    private fun clickCell(picker: QstqSelectPictureBaseVMActivity, position: Int, viewId: Int) {
        val rv = picker.findViewById<RecyclerView>(R.id.rv)
        // This works only for cells already laid out, because findViewHolderForAdapterPosition
        // returns null otherwise.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(viewId).performClick()
        idle()
    }

    /** The pickers that [host] has started, taken off its list of started activities. */
    private fun startedPickers(host: Activity) = generateSequence { shadowOf(host).nextStartedActivity }.toList()
        .filter { it.component?.className == QstqSelectPictureBaseVMActivity::class.java.name }

    /** Answers the system permission prompt that is showing over [activity]. */
    private fun answerPermissions(activity: Activity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        request.requestedPermissions.forEach {
            // When granting, the permissions are also granted in the shadow application, so later
            // permission checks agree with the answer.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(it)
        }
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        idle()
    }

    private fun assertOpensAppSettings(activity: Activity) {
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings page is opened for this app's own package.
        assertEquals(Uri.parse("package:" + app.packageName), settings.data)
    }

    /** A photo file the camera could have taken, listed in MediaStore. */
    private fun addPhoto(): File {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        // nanoTime keeps the file names distinct when a test adds several photos.
        val file = File(dir, "test_${System.nanoTime()}.jpg")
        file.outputStream().use { solid(photoColour).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The row holds only DATA and MIME_TYPE, the columns that FakeMediaStore returns.
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        })
        return file
    }

    private fun solid(colour: Int): Bitmap =
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }

    private fun isInverted(bitmap: Bitmap): Boolean {
        // Only the centre pixel is checked, and each channel may be off by less than 30 to allow
        // for JPEG loss. For example, 200, 40, 40 inverts to 55, 215, 215, so a red value of 70
        // passes and 90 fails.
        val p = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        return abs(Color.red(p) - (255 - Color.red(photoColour))) < 30 &&
            abs(Color.green(p) - (255 - Color.green(photoColour))) < 30 &&
            abs(Color.blue(p) - (255 - Color.blue(photoColour))) < 30
    }

    private fun assertInverted(bitmap: Bitmap) = assertTrue("colours inverted", isInverted(bitmap))

    /**
     * idle runs only the tasks that are already due; it does not move the looper clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Glide, Luban and OkHttp work on their own threads: run the main looper until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        // The wait gives up after 20 seconds of wall-clock time.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            // Sleeping lets the other threads finish and post their results to the main looper.
            Thread.sleep(20)
        }
    }
}
