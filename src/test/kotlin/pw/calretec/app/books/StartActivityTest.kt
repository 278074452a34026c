/*
 * Runs StartActivity against the local cloud server with a fresh SignIn.account. The first test
 * shows that a new account is registered, two launcher shortcuts are published and MainActivity is
 * started, whose drawn screen is saved as a PNG. The second backs up a record from the main
 * screen, wipes the local user and tables, then starts again with the same account. That run
 * restores the user's objectId and data from the server.
 */
package pw.calretec.app.books

import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import org.litepal.LitePal
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pw.calretec.app.books.activity.MainActivity
import pw.calretec.app.books.activity.StartActivity
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.utils.SPUtils
import standin.SignIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    /** Also the README's start command: the launcher's start, ending on a screenshot of the main screen. */
    @Test
    fun firstStartRegistersPublishesShortcutsAndOpensMainScreen() {
        cloud
        // With no cached user and a unique account, StartActivity has to register a new one.
        Cache.User_M.clearUser()
        SignIn.account = "start-" + System.nanoTime()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        waitUntil { Cache.User_M.getUser() != null }

        val user = Cache.User_M.getUser()!!
        // The registered openId is the one stored on the server.
        assertEquals(user.openId, cloud.get("Users", user.objectId).getString("openId"))
        val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // The expense shortcut comes before the income shortcut.
        assertEquals(listOf("money_out_log", "money_input_log"), shortcuts.map { it.id })
        val next = shadowOf(start.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val root = main.window.decorView
        // Uses the decor view's laid-out size, so the bitmap matches the screen shown.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun recordBackedUpOnResumeComesBackWhenTheSameAccountSignsInAgain() {
        cloud
        SignIn.account = "backup-" + System.nanoTime()
        Cache.User_M.clearUser()
        // Clearing both keys makes auto backup default and leaves no earlier stamp to satisfy the
        // wait below.
        SPUtils.delObject(Cache.KEY_IS_AUTO_SAVE)
        SPUtils.delObject(Cache.KEY_UP_SAVE_DATA_TIME)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        waitUntil { Cache.User_M.getUser() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start.get()).nextStartedActivity).setup()
        // The first backup runs when the main screen opens.
        waitUntil { SPUtils.getObject(Cache.KEY_UP_SAVE_DATA_TIME) != null }
        Recorders(rid = 7, money = 12.5, remark = "lunch").save()
        // The record is added after that backup, so only this pause and resume uploads it.
        main.pause().resume()
        val id = Cache.User_M.getUser()!!.objectId
        waitUntil { cloud.get("Users", id).getString("dbJson").contains("lunch") }

        Cache.User_M.clearUser()
        // Emptying every table proves that the data below comes from the server.
        listOf(Wlets::class.java, Type::class.java, Recorders::class.java).forEach { LitePal.deleteAll(it) }
        Robolectric.buildActivity(StartActivity::class.java).setup()
        waitUntil { Cache.User_M.getUser() != null }
        // The same account maps to the same server user.
        assertEquals(id, Cache.User_M.getUser()!!.objectId)
        assertEquals(listOf(12.5), LitePal.where("remark=?", "lunch").find(Recorders::class.java).map { it.money })
        // Exactly one wallet comes back, so restoring adds nothing twice.
        assertEquals(1, LitePal.count(Wlets::class.java))
    }
}
