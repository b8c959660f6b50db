package com.xd.wifi.mediumcloud.ui.huoshan

import android.graphics.Bitmap
import android.os.Looper
import com.xd.wifi.mediumcloud.standin.ImageApiServer
import com.xd.wifi.mediumcloud.util.Base64Util
import java.io.File
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DbgHTest {
    @After fun t() { stopKoin(); ImageApiServer.stop() }
    @Test fun dbg() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("ksd.hs.url", ImageApiServer.start(0, "a", "s"))
        System.setProperty("ksd.key.ak", "a"); System.setProperty("ksd.key.sk", "s")
        val f = File(app.cacheDir, "x.jpg")
        f.outputStream().use { Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(0xffc82828.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        println("DBG file " + f.length())
        var done = false
        Luban.compress(app, f).putGear(4).launch(object : OnCompressListener {
            override fun onStart() {}
            override fun onSuccess(file: File?) { println("DBG luban ok " + file + " " + file?.length())
                QstqHSUtils().loadHS(8, Base64Util.encode(file), "", "", -1, "0", object : QstqHSCallBack {
                    override fun finish(s: String) { println("DBG finish " + s.length); done = true }
                    override fun error() { println("DBG error"); Exception("where").printStackTrace(System.out); done = true }
                })
            }
            override fun onError(e: Throwable) { println("DBG luban err"); e.printStackTrace(System.out); done = true }
        })
        val end = System.currentTimeMillis() + 15000
        while (!done && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("DBG done=" + done)
    }
}
