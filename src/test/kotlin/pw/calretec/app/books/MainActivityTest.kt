/*
 * Drives MainActivity end to end under Robolectric. Each test seeds a signed-in user, one wallet
 * and an income and expense category with fresh(). It then opens the screen with open() and reads
 * the totals and day list back through figures(), rows() and rowTexts(). editor() follows the
 * intent that MainActivity started into RecorderEditActivity and runs the given actions there. It
 * then resumes MainActivity, so the main screen reloads what the editor saved.
 */
package pw.calretec.app.books

import android.app.Activity
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pw.calretec.app.books.activity.*
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.entity.*
import pw.calretec.base.utils.SPUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Clears the saved backup stamp and the month-view flag so each test starts from their
     * defaults. Category ids 1 and 2 are the income and expense sides (1 and -1).
     */
    private fun fresh(startDay: Int = 1) {
        signedInUser(startDay)
        Cache.remove(Cache.KEY_UP_SAVE_DATA_TIME)
        Cache.remove(Cache.KEY_IS_MONTHLY_VIEW)
        SPUtils.saveObject("SoftOpenNumber", 1)
        Wlets(1, "默认钱包").save()
        Type(1, "其他收入", 1).save()
        Type(2, "其他支出", -1).save()
    }

    /**
     * The window-focus change and the single idle let posted UI work finish before the test reads
     * any views.
     */
    private fun open() =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { it.windowFocusChanged(true); waitUntil { true } }

    /**
     * Waits first so that list updates posted after a resume are laid out; only attached children
     * are returned.
     */
    private fun Activity.rows(): List<View> {
        waitUntil { true }
        val list = findViewById<RecyclerView>(R.id.recycler_money_log)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Rows without a text_money child are taken to be TextViews themselves; the day headers are
     * read this way.
     */
    private fun Activity.rowTexts() = rows().map { (it.findViewById<TextView>(R.id.text_money) ?: it as TextView).text.toString() }

    /**
     * Always in the order income, expense, balance.
     */
    private fun Activity.figures() = listOf(R.id.text_money_input, R.id.text_money_out, R.id.text_byzj).map { text(it) }

    /**
     * Pausing first matches leaving the main screen. The editor must finish by itself, and the
     * resume is what makes MainActivity reload the totals.
     */
    private fun editor(main: ActivityController<MainActivity>, fill: (Activity) -> Unit) {
        main.pause()
        val editor = Robolectric.buildActivity(RecorderEditActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        fill(editor)
        assertTrue(editor.isFinishing)
        main.resume()
    }

    private fun Activity.save(amount: String) {
        findViewById<EditText>(R.id.edit_money).setText(amount)
        findViewById<View>(R.id.button_save).performClick()
    }

    @Test
    fun addedRecordsShowInTotalsDayListAndBill() {
        fresh()
        val main = open()
        val m = main.get()
        // Tapping the expense figure opens the editor on the expense side, which the later
        // "-12.50" row shows.
        m.findViewById<View>(R.id.text_money_out).performClick()
        editor(main) {
            // Saving with no amount only shows a toast: the editor stays open and nothing is
            // written.
            it.findViewById<View>(R.id.button_save).performClick()
            assertEquals("请输入金额!", ShadowToast.getTextOfLatestToast())
            assertFalse(it.isFinishing)
            assertEquals(0, LitePal.count(Recorders::class.java))
            it.save("12.50")
        }
        // A long press on the add button opens the editor for income, which the "+100.00" row
        // shows.
        m.findViewById<View>(R.id.button_add_log).performLongClick()
        editor(main) { it.save("100") }

        // Balance is income minus expense: 100.00 - 12.50 = 87.50.
        assertEquals(listOf("100.00", "12.50", "87.50"), m.figures())
        val day = SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(System.currentTimeMillis())
        // One day header, then that day's entries, the newer record first.
        val rows = listOf(day, "+100.00", "-12.50")
        assertEquals(rows, m.rowTexts())
        // Tapping the day header shows that day's totals in a snackbar.
        m.rows()[0].performClick()
        waitUntil { true }
        assertEquals("$day\n共收入 100.00 元,支出 12.50 元", m.text(R.id.snackbar_text))

        // The balance figure opens RecorderActivity, which lists the same rows.
        m.findViewById<View>(R.id.text_byzj).performClick()
        val bill = Robolectric.buildActivity(RecorderActivity::class.java, shadowOf(m).nextStartedActivity).setup().get()
        assertEquals(rows, bill.rowTexts())
    }

    @Test
    fun longPressedRowIsEditedAndDeletedAfterAskingUnlessRidIsZero() {
        fresh()
        // The record with rid 0 is one second older, so it sorts last: rows()[2]. rows()[0] is the
        // day header.
        Recorders(rid = 0, money = 100.0, inputOrOut = 1, time = System.currentTimeMillis() - 1000).save()
        Recorders(rid = 7, money = 12.5, inputOrOut = -1).save()
        val main = open()
        val m = main.get()
        // A long press on the rid-0 row starts no editor.
        m.rows()[2].performLongClick()
        assertNull(shadowOf(m).nextStartedActivity)

        m.rows()[1].performLongClick()
        editor(main) {
            assertEquals("12.50", it.text(R.id.edit_money))
            it.save("20")
        }
        // The expense was edited to 20, so the balance is 100 - 20 = 80.
        assertEquals(listOf("100.00", "20.00", "80.00"), m.figures())

        m.rows()[1].performLongClick()
        editor(main) { e ->
            e.topRight().performClick()
            assertEquals(2, LitePal.count(Recorders::class.java))
            ShadowDialog.getLatestDialog().window!!.decorView.clickableWithText("删除").performClick()
        }
        // After the delete, only the header and the income row remain, and expense drops to 0.00.
        assertEquals(listOf("100.00", "0.00", "100.00"), m.figures())
        assertEquals(2, m.rows().size)
    }

    /**
     * The last ImageButton under the top bar, the menu button on both screens.
     */
    private fun Activity.topRight() = findViewById<View>(R.id.topbar).all().filterIsInstance<ImageButton>().last()


    @Test
    fun monthViewCoversTheBillPeriodOtherwiseAllRecords() {
        // The start day is 15, so the period begins on the most recent 15th at midnight.
        fresh(15)
        val start = Calendar.getInstance().apply {
            if (get(Calendar.DAY_OF_MONTH) < 15) add(Calendar.MONTH, -1)
            set(get(Calendar.YEAR), get(Calendar.MONTH), 15, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // The income at exactly the period start is inside it; the expense one millisecond earlier
        // is outside, and the rid-3 expense made now is inside.
        Recorders(rid = 1, money = 30.0, inputOrOut = 1, time = start).save()
        Recorders(rid = 2, money = 7.0, inputOrOut = -1, time = start - 1).save()
        Recorders(rid = 3, money = 5.0, inputOrOut = -1).save()
        val on = open().get()
        // Only the 30 income and the 5 expense count: 30 - 5 = 25.
        assertEquals(listOf("30.00", "5.00", "25.00"), on.figures())
        // Keeps only the signed amounts and drops the day headers; the newer expense comes first.
        assertEquals(listOf("-5.00", "+30.00"), on.rowTexts().filter { it[0] in "+-" })
        // %tm formats the current month as two digits, giving the month label of the balance.
        assertEquals(listOf("%tm月结余".format(System.currentTimeMillis()), "1笔收入", "1笔支出"),
            listOf(on.text(R.id.text_byzj_text), on.text(R.id.text_money_input_msg), on.text(R.id.text_money_out_msg)))

        Cache.put(Cache.KEY_IS_MONTHLY_VIEW, false)
        // Removes rid 1 and 2 and keeps the rid-3 expense.
        LitePal.deleteAll(Recorders::class.java, "rid<?", "3")
        Recorders(rid = 4, money = 100.0, inputOrOut = 1, time = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.timeInMillis).save()
        val off = open().get()
        // With month view off the figures count only this year, so the year-old income is listed
        // but not counted: 0 - 5 = -5.
        assertEquals(listOf("0.00", "5.00", "-5.00"), off.figures())
        assertEquals("今年结余", off.text(R.id.text_byzj_text))
        assertEquals(listOf("-5.00", "+100.00"), off.rowTexts().filter { it[0] in "+-" })
    }

    @Test
    fun menuOpensTheFourScreens() {
        fresh()
        val m = open().get()
        // The menu is reopened for each item, since each tap on an item closes it.
        listOf("收支分类" to TypeActivity::class, "钱包账户" to WletsActivity::class, "图形总账单" to ChartBillActivity::class, "偏好设置" to SettingActivity::class).forEach { (item, screen) ->
            m.topRight().performClick()
            ShadowDialog.getLatestDialog().window!!.decorView.clickableWithText(item).performClick()
            assertEquals(screen.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun backPressedTwiceExits() {
        fresh()
        val m = open().get()
        // The first back press only shows a toast; the second finishes the activity.
        m.onBackPressed()
        assertEquals("再次按返回键退出 " + m.getString(R.string.app_name), ShadowToast.getTextOfLatestToast())
        assertFalse(m.isFinishing)
        m.onBackPressed()
        assertTrue(m.isFinishing)
    }
}
