package pw.calretec.app.books

import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pw.calretec.app.books.activity.MainActivity
import pw.calretec.app.books.activity.StartActivity
import pw.calretec.app.books.app.Cache
import standin.SignIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartActivityTest {

    /** Also the README's start command: the launcher's start, ending on a screenshot of the main screen. */
    @Test
    fun firstStartRegistersPublishesShortcutsAndOpensMainScreen() {
        cloud
        SignIn.account = "start-" + System.nanoTime()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        waitUntil { Cache.User_M.getUser() != null }

        val user = Cache.User_M.getUser()!!
        assertEquals(user.openId, cloud.get("Users", user.objectId).getString("openId"))
        val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java).dynamicShortcuts
        assertEquals(listOf("money_out_log", "money_input_log"), shortcuts.map { it.id })
        val next = shadowOf(start.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
