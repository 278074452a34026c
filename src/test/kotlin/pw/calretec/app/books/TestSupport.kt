package pw.calretec.app.books

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import pw.calretec.app.books.app.AppConfig
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.entity.User
import standin.CloudServer

/** The cloud and picture stand-in, on the port that res/values/settings.xml names; one per test JVM. */
val cloud: CloudServer by lazy { CloudServer.start(java.net.URI(AppConfig.getApiBaseUrl()).port) }

/** Runs the main looper until [done] holds: HTTP answers arrive from another thread. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** A signed-in user, as StartActivity leaves it, registered on the stand-in. */
fun signedInUser(startDay: Int = 1): User {
    val user = User(objectId = "u" + System.nanoTime(), openId = "o" + System.nanoTime(), nickName = "tester", startDay = startDay)
    cloud.put("Users", user.objectId, com.alibaba.fastjson.JSON.toJSONString(user))
    Cache.User_M.saveUser(user)
    return user
}

/** The text that the view [id] shows. */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** This view and every view under it, in layout order. */
fun View.all(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** The first text view showing [text], or its nearest clickable parent when it is not clickable itself. */
fun View.clickableWithText(text: String): View =
    generateSequence(all().first { it is TextView && it.text.toString() == text }) { it.parent as? View }.first { it.isClickable }
