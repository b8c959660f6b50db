package com.xd.wifi.mediumcloud

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xd.wifi.mediumcloud.standin.ApiServer
import com.xd.wifi.mediumcloud.standin.DownloadServer
import com.xd.wifi.mediumcloud.standin.ImageApiServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command of the README (not a test: surefire runs it only when named, -Dtest=AppStart).
 * It starts the app the way a phone's launcher does, under Robolectric: the stand-in servers of
 * stubs/ run on 127.0.0.1 and the settings point at them, the MAIN/LAUNCHER activity is resolved
 * from the manifest and launched, activities it starts are launched in turn while the main looper
 * runs on (-Dstart.seconds, default 8), then the screen that is up is printed with its visible texts
 * and drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class AppStart {

	@Test
	fun start() {
		// The same key pair goes to the image server and to the app's settings, so the two sides
		// agree.
		val key = "standin-ak" to "standin-sk"
		// Port 0 lets each server take a free port. start returns the address that the properties
		// hand to the app.
		System.setProperty("ksd.api.host", ApiServer.start(0))
		// 64L shl 20 = 64 × 1,048,576 = 67,108,864.
		System.setProperty("ksd.speed.url", DownloadServer.start(0, 64L shl 20, 0))
		System.setProperty("ksd.ping.host", "127.0.0.1")
		System.setProperty("ksd.hs.url", ImageApiServer.start(0, key.first, key.second))
		System.setProperty("ksd.key.ak", key.first)
		System.setProperty("ksd.key.sk", key.second)

		val app = RuntimeEnvironment.getApplication()
		var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
		var activity: Activity? = null
		// One round per second: launch the intent started last, run the looper for a second, then
		// take the next started intent. A null intent launches nothing, so the last activity stays
		// the screen.
		repeat(System.getProperty("start.seconds", "8").toInt()) {
			if (intent != null) {
				@Suppress("UNCHECKED_CAST")
				val type = Class.forName(intent!!.component!!.className) as Class<Activity>
				// setup takes the activity through create, start, postCreate, resume and visible.
				activity = Robolectric.buildActivity(type, intent).setup().get()
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
			intent = shadowOf(app).nextStartedActivity
		}

		// Fails here if no launcher activity was resolved.
		val screen = activity!!.window.decorView
		// Only a dialog that is still showing is printed and drawn.
		val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
		println("screen: ${activity!!.javaClass.name}${if (activity!!.isFinishing) " (finishing)" else ""}")
		println("texts: " + texts(screen))
		if (dialog != null) println("dialog: " + texts(dialog))

		val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		screen.draw(canvas)
		if (dialog != null) {
			// Dims the screen behind the dialog: alpha 100 of 255.
			canvas.drawColor(Color.argb(100, 0, 0, 0))
			// A dialog that was never laid out has width 0, so it takes 9/10 of the screen: 486 of
			// 540 px at w360dp hdpi.
			val width = if (dialog.width > 0) dialog.width else screen.width * 9 / 10
			dialog.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.height, View.MeasureSpec.AT_MOST))
			dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
			// Centers the dialog. For example, (540 - 486) / 2 = 27 px from the left.
			canvas.translate((screen.width - width) / 2f, (screen.height - dialog.measuredHeight) / 2f)
			dialog.draw(canvas)
		}
		// The path is relative to the working directory the run starts in.
		val file = File("target/start-screen.png")
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("screenshot: ${file.absolutePath}")
	}

	private fun texts(view: View): List<String> = when {
		// A view that isn't shown contributes nothing, and neither do its children.
		!view.isShown -> emptyList()
		view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
		view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
		else -> emptyList()
	}
}
