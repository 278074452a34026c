/*
 * Covers SettingActivity and AuthorActivity: the month-view and auto-backup switches, the bill
 * start day, manual backup, clearing records, closing the account, and copying from the about
 * screen. setting() starts the cloud server, deletes the three preference keys, signs in a fresh
 * user and seeds one wallet, type and record. It then opens the settings screen. Changes are
 * checked through a MainActivity that was paused as if the user had gone to settings and is then
 * resumed. Where backups are involved, the cloud server's Users row is polled until it holds the
 * expected value.
 */
package pw.calretec.app.books

import android.content.ClipboardManager
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pw.calretec.app.books.activity.AuthorActivity
import pw.calretec.app.books.activity.MainActivity
import pw.calretec.app.books.activity.SettingActivity
import pw.calretec.app.books.activity.StartActivity
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.app.LeadDao
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.User
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.utils.SPUtils

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Taps an item of the latest dialog and lets its work finish.
     */
    private fun tap(text: String) {
        ShadowDialog.getLatestDialog().window!!.decorView.clickableWithText(text).performClick()
        waitUntil { true }
    }

    private fun setting(startDay: Int = 1): SettingActivity {
        // Reading cloud starts the server on first use.
        cloud
        // Deleting the keys puts month view and auto backup back on their defaults and clears the
        // last backup stamp.
        listOf(Cache.KEY_IS_MONTHLY_VIEW, Cache.KEY_IS_AUTO_SAVE, Cache.KEY_UP_SAVE_DATA_TIME).forEach { SPUtils.delObject(it) }
        signedInUser(startDay)
        Wlets(1, "w").save()
        Type(2, "t").save()
        // This single 9.0 record is what the clear and backup tests count and look for.
        Recorders(3, money = 9.0).save()
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    /**
     * Reads the backed-up database as the server holds it for the current user.
     */
    private fun dbJson() = cloud.get("Users", Cache.User_M.getUser()!!.objectId).getString("dbJson")

    /** The main screen shown once and backed up, as the user leaves it for the settings. */
    private fun backedUpMain() = Robolectric.buildActivity(MainActivity::class.java).setup()
        .also { waitUntil { SPUtils.getObject(Cache.KEY_UP_SAVE_DATA_TIME) != null } }

    @Test
    fun switchingMonthViewAndAutoBackupChangesTheMainScreenOnReturn() {
        val s = setting()
        // Paused as if the user had gone from the main screen to settings.
        val main = backedUpMain().pause()
        // The first switch turns month view off, so the labels change to the year ones.
        s.findViewById<View>(R.id.switch_monthly_view).performClick()
        main.resume()
        assertEquals("今年结余", main.get().text(R.id.text_byzj_text))
        assertEquals("本年支出", main.get().text(R.id.text_money_out_msg))
        // Auto backup is still on, so the resume uploads again and writes a stamp.
        waitUntil { SPUtils.getObject(Cache.KEY_UP_SAVE_DATA_TIME) != null }

        main.pause()
        // Month view is turned back on and auto backup off before returning.
        s.findViewById<View>(R.id.switch_monthly_view).performClick()
        s.findViewById<View>(R.id.switch_auto_save).performClick()
        main.resume()
        assertEquals(DateUtils.formatNow() + "月结余", main.get().text(R.id.text_byzj_text))
        // with auto backup off the resume uploads nothing
        Thread.sleep(300)
        waitUntil { true }
        // The stamp that was there before the switches is gone, and the resume does not write a
        // new one.
        assertNull(SPUtils.getObject(Cache.KEY_UP_SAVE_DATA_TIME))

        s.findViewById<View>(R.id.text_about).performClick()
        assertEquals(AuthorActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
    }

    @Test
    fun billStartDayChosenInSettingsMovesTheMainScreensPeriodAndIsBackedUp() {
        // Start day 3 first, so that choosing 15 later has something to move.
        val s = setting(3)
        val user = Cache.User_M.getUser()!!
        // an expense at each end of the period from the 15th: no period from the 3rd holds both
        Cache.User_M.saveUser(User(startDay = 15))
        // Period bounds are computed for start day 15, then the saved user is put back.
        listOf(DateUtils.getPeriodStart(), DateUtils.getPeriodEnd()).forEach { Recorders(time = it, money = 1.0).save() }
        Cache.User_M.saveUser(user)
        val main = backedUpMain().pause()
        s.findViewById<View>(R.id.text_start_day).performClick()
        tap("每月 15 日")
        assertEquals("账单开始日: 每月 15 日", s.text(R.id.text_start_day))
        main.resume()
        // The record from setting(), made now, and the two records at the bounds of the period
        // from the 15th are all counted.
        assertEquals("3笔支出", main.get().text(R.id.text_money_out_msg))
        // The new start day is uploaded in the background, so the test waits for the server row.
        waitUntil { cloud.get("Users", user.objectId).getIntValue("startDay") == 15 }
    }

    @Test
    fun backUpNowShowsTipAndStampIsSavedOnlyOnceTheServerTakesIt() {
        val s = setting()
        val user = Cache.User_M.getUser()!!
        // An objectId that the server has never seen, so the backup is refused.
        user.objectId = "unknown" + System.nanoTime()
        Cache.User_M.saveUser(user)
        s.findViewById<View>(R.id.btn_update).performClick()
        // Runs a single task, enough to show the tip while the upload is still pending.
        shadowOf(Looper.getMainLooper()).runOneTask()
        val tip = ShadowDialog.getLatestDialog() as QMUITipDialog
        assertTrue(tip.isShowing && tip.window!!.decorView.all().any { it is TextView && it.text.toString() == "正在备份" })
        waitUntil { !tip.isShowing }
        // A failed backup leaves no stamp.
        assertNull(SPUtils.getObject(Cache.KEY_UP_SAVE_DATA_TIME))

        // Once the row exists, the next backup from the main screen succeeds.
        cloud.put("Users", user.objectId, JSON.toJSONString(user))
        backedUpMain()
        assertTrue(dbJson().contains("\"money\":9.0"))
    }

    @Test
    fun longPressOnNameClearsRecordsAndClosesAccountAfterConfirmation() {
        val s = setting()
        val id = Cache.User_M.getUser()!!.objectId
        val name = s.findViewById<View>(R.id.text_name)
        name.performLongClick()
        tap("清除所有记录")
        // The records stay until the confirmation is tapped.
        assertEquals(1, LitePal.count(Recorders::class.java))
        tap("确定")
        assertEquals(0, LitePal.count(Recorders::class.java))

        name.performLongClick()
        tap("销户")
        assertNotNull(Cache.User_M.getUser())
        tap("确定")
        // Confirming closes the account: the local user is removed and StartActivity opens.
        assertNull(Cache.User_M.getUser())
        assertEquals(StartActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        // The server row is marked with status 0 in the background.
        waitUntil { cloud.get("Users", id).getIntValue("status") == 0 }
        SPUtils.delObject(Cache.KEY_UP_SAVE_DATA_TIME)
        var reloaded = false
        // Even with no user and an empty second argument, the callback is still called.
        LeadDao.autoUpdateUser(null, "") { reloaded = true }
        assertTrue(reloaded)
    }

    @Test
    fun aboutCopiesTheLongPressedLinkAndTheCode() {
        val about = Robolectric.buildActivity(AuthorActivity::class.java).setup().get()
        val text = about.findViewById<QMUILinkTextView>(app.ui.ids.ViewIds.text_msg)
        val spans = text.text as Spannable
        val link = spans.getSpans(0, spans.length, ClickableSpan::class.java).first()
        // Selecting exactly the span of the first link makes the long press copy that link.
        Selection.setSelection(spans, spans.getSpanStart(link), spans.getSpanEnd(link))
        text.performLongClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        assertEquals("http://author.example", clipboard.primaryClip!!.getItemAt(0).text)

        // These ids come from ViewIds, not R.
        about.findViewById<View>(app.ui.ids.ViewIds.button_zfb_hb).performClick()
        assertEquals("00000000000", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
