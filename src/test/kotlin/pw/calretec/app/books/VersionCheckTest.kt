package pw.calretec.app.books

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpServer
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleResponse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pw.calretec.app.books.activity.AuthorActivity
import pw.calretec.app.books.activity.MainActivity
import pw.calretec.app.books.app.AppConfig
import pw.calretec.app.books.app.LeadDao
import pw.calretec.app.books.entity.CheckAPPModel
import pw.calretec.app.books.windows.UpdateAppWindows
import pw.calretec.base.http.LoadTipCallback
import pw.calretec.base.utils.SPUtils
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {

    private fun opens() = SPUtils.getObject("SoftOpenNumber", Int::class.java)

    private fun drawMain(version: Int): MainActivity {
        cloud.put("AppFile", AppConfig.getAppId(), """{"version":$version,"versionName":"2.$version","url":"http://example.com/a.apk"}""")
        val before = opens() ?: 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()
        waitUntil { opens() == before + 1 }
        return main
    }

    @Test
    fun versionAbove45ShowsUpdateWindowElseFirstLaunchOpensAbout() {
        signedInUser()
        SPUtils.delObject("SoftOpenNumber")
        val first = drawMain(45)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("软件有多处隐藏操作,请阅读使用说明.", ShadowToast.getTextOfLatestToast())
        assertEquals(AuthorActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        val main = drawMain(46)
        val window = ShadowDialog.getLatestDialog() as UpdateAppWindows
        assertTrue(window.isShowing)
        assertEquals("发现新版本 2.46 (46)", window.view!!.findViewById<TextView>(R.id.text_title).text.toString())
        window.view!!.findViewById<View>(R.id.btn_update).performClick()
        val download = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://example.com/a.apk", download.action to download.dataString)
        assertFalse(window.isShowing)
    }

    private inline fun <reified T> answer(crossinline send: (LoadTipCallback<T>) -> Unit): String? {
        var r: SimpleResponse<T, String>? = null
        send(object : LoadTipCallback<T>() {
            override fun onResponse(response: SimpleResponse<T, String>) { r = response }
        })
        waitUntil { r != null }
        return r!!.failed()
    }

    @Test
    fun failedAnswersReachTheCallbackAsMessages() {
        val base = AppConfig.getApiBaseUrl()
        val host = URI(base).host
        cloud.put("AppFile", AppConfig.getAppId(), """{"version":"new"}""")
        assertEquals("数据解析出错!", answer<CheckAPPModel> { LeadDao.checkAPPVersion(it) })
        assertEquals("发生未知异常", answer<JSONObject> { Kalle.get("$base/classes/AppFile/none").perform(it) })
        val server = HttpServer.create(InetSocketAddress(host, 0), 0)
        server.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        server.start()
        val url = "http://$host:${server.address.port}/"
        assertEquals("服务器开小差啦!", answer<JSONObject> { Kalle.get(url).perform(it) })
        server.stop(0)
        val closed = ServerSocket(0, 1, InetAddress.getByName(host)).use { it.localPort }
        assertEquals("网络不可用", answer<JSONObject> { Kalle.get("http://$host:$closed/").perform(it) })
        assertEquals("Url格式错误", answer<JSONObject> { Kalle.get("nowhere").perform(it) })
    }

    @Test
    fun uncaughtExceptionIsWrittenToCrashLogAndHandedOn() {
        val old = Thread.getDefaultUncaughtExceptionHandler()
        var handed: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed = e }
        try {
            signedInUser()
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val boom = IllegalStateException("boom")
            Thread({ throw boom }, "crasher").apply { start(); join() }
            assertSame(boom, handed)
            val log = File(RuntimeEnvironment.getApplication().filesDir, "crash.log").readText()
            assertTrue(log, log.contains("[crasher]\njava.lang.IllegalStateException: boom\n\tat pw.calretec.app.books.VersionCheckTest"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old)
        }
    }
}
