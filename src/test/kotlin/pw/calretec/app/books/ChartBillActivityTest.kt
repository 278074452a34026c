/*
 * Robolectric test of ChartBillActivity using four seeded records across two months, two wallets,
 * and an expense category with one child. Helpers drive the screen as a user would. seen() renders
 * the tab totals, bill rows and last chart option as one string. filter() opens the filter dialog
 * from the top bar, lets a lambda pick wallets, categories, dates or a keyword, and then presses a
 * button. The tests check per-tab totals, opening a month, each filter alone and in combination,
 * and that All resets the filters.
 */
package pw.calretec.app.books

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pw.calretec.app.books.activity.ChartBillActivity
import pw.calretec.app.books.activity.RecorderActivity
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.app.BaseDialog
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class ChartBillActivityTest {

    /**
     * Parses local time to the hour, so each seeded record falls at a known hour within its day.
     */
    private fun at(d: String) = SimpleDateFormat("yyyy-MM-dd HH").parse(d).time

    /**
     * Runs main-looper work queued within 100 ms, so posted UI updates finish before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    private fun start(): ChartBillActivity {
        Wlets(1, "现金", position = 0).save()
        Wlets(2, "银行卡", position = 1).save()
        Type(20, "工资", 1).save()
        Type(10, "餐饮", -1).save()
        Type(11, "午餐", -1, 10).save()
        // Seed totals: income is 1000 in January and 200 in February, and expenses are 30 and 50.
        // Over all time this gives income 1200, expense 80 and balance 1120.
        Recorders(1, at("2024-01-15 09"), 1000.0, 1, 20, 2, "一月工资").save()
        Recorders(2, at("2024-01-20 08"), 30.0, -1, 11, 1, "面条").save()
        Recorders(3, at("2024-02-10 18"), 50.0, -1, 10, 2, "聚餐").save()
        Recorders(4, at("2024-02-12 12"), 200.0, 1, 20, 1, "奖金").save()
        val c = Robolectric.buildActivity(ChartBillActivity::class.java).setup()
        c.windowFocusChanged(true)
        idle()
        return c.get()
    }

    /** Tab totals, the month rows as shown, and the chart option's axis and series of the checked tab. */
    private fun ChartBillActivity.seen(): String {
        idle()
        // Tab labels span two lines, so newlines become spaces for comparison.
        val tabs = listOf(R.id.radio_all, R.id.radio_input, R.id.radio_out).map { findViewById<TextView>(it).text.toString().replace('\n', ' ') }
        val list = findViewById<RecyclerView>(R.id.recycler_bill)
        val rows = (0 until list.childCount).map { i ->
            listOf(R.id.text_time, R.id.text_input_money, R.id.text_out_money, R.id.text_sum_money)
                .joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text }
        }
        val web = findViewById<WebView>(R.id.mEchartView)
        // The test fires onPageFinished by hand and then reads the option back from the last
        // evaluated script.
        shadowOf(web).webViewClient.onPageFinished(web, "")
        val o = JSON.parseObject(shadowOf(web).lastEvaluatedJavascript.removeSurrounding("setOption(", ");"))
        // The chart part is the x-axis data followed by each series' data, in series order.
        val chart = (listOf(o.getJSONArray("xAxis").getJSONObject(0)["data"]) + o.getJSONArray("series").map { (it as JSONObject)["data"] }).map { (it as List<*>).toList() }
        return "$tabs $rows $chart"
    }

    private fun ChartBillActivity.filter(button: Int = R.id.mPushView, pick: (View) -> Unit = {}) {
        findViewById<View>(R.id.topbar).clickableWithText("筛选").performClick()
        // The filter dialog is taken to be the most recently shown dialog, cast to BaseDialog.
        val w = (ShadowDialog.getLatestDialog() as BaseDialog).view!!
        pick(w)
        w.findViewById<View>(button).performClick()
    }

    private fun wallet(w: View, name: String): QMUIDialogMenuItemView {
        w.findViewById<View>(R.id.mFilterWletsView).performClick()
        // Clicking the wallet field opens a menu dialog. The item with the given name is returned
        // so the caller can click or inspect it.
        return ShadowDialog.getLatestDialog().window!!.decorView.clickableWithText(name) as QMUIDialogMenuItemView
    }

    private fun types(w: View): ListView {
        w.findViewById<View>(R.id.mFilterTypeView).performClick()
        idle()
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView
    }

    /**
     * Clicks the first list row whose item equals the name, and throws if no row does.
     */
    private fun ListView.tap(name: String) = performItemClick(null, (0 until count).first { getItemAtPosition(it) == name }, 0)

    private fun date(w: View, id: Int, month: Int, day: Int) {
        w.findViewById<View>(id).performClick()
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        d.updateDate(2024, month, day)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun chartBillShowsMonthsAndFiltersByWalletCategoryAndKeyword() {
        val a = start()
        val all = a.seen()
        // Each month row shows income, expense and balance: February gives 200 - 50 = 150 and
        // January gives 1000 - 30 = 970. The chart series are balance, income and expense, with
        // expense negated.
        assertEquals("[合计 1120.00, 收入 1200.00, 支出 80.00] [2024年02 200.00 50.00 150.00, 2024年01 1000.00 30.00 970.00] " +
                "[[24年02, 24年01], [150.00, 970.00], [200.00, 1000.00], [-50.00, -30.00]]", all)
        a.findViewById<View>(R.id.radio_input).performClick()
        assertEquals("2024年02月, 2024年01月], [200.00, 1000.00]]", a.seen().substringAfterLast("] [["))
        a.findViewById<View>(R.id.radio_out).performClick()
        assertEquals("2024年02月, 2024年01月], [50.00, 30.00]]", a.seen().substringAfterLast("] [["))
        a.findViewById<View>(R.id.radio_all).performClick()
        assertEquals(all, a.seen())

        // Row 1 is January because rows run newest first. Tapping it must open RecorderActivity
        // with a time inside January.
        a.findViewById<RecyclerView>(R.id.recycler_bill).getChildAt(1).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RecorderActivity::class.java.name, next.component!!.className)
        assertEquals("2024-01", DateUtils.formatDate(next.getLongExtra("INTENT_TIME_KEY", 0), "yyyy-MM"))

        // Wallet 现金 keeps records 2 and 4, giving income 200, expense 30 and balance 170.
        a.filter { wallet(it, "现金").performClick() }
        assertEquals("[合计 170.00, 收入 200.00, 支出 30.00] [2024年02 200.00 0.00 200.00, 2024年01 0.00 30.00 -30.00] " +
                "[[24年02, 24年01], [200.00, -30.00], [200.00, 0.00], [0.00, -30.00]]", a.seen())
        a.filter(R.id.mAllTextView)
        assertEquals(all, a.seen())

        // Choosing 餐饮 also counts its child 午餐, so records 2 and 3 remain, giving expense 80.
        a.filter { types(it).tap("餐饮") }
        assertEquals("[合计 -80.00, 收入 0.00, 支出 80.00] [2024年02 0.00 50.00 -50.00, 2024年01 0.00 30.00 -30.00] " +
                "[[24年02, 24年01], [-50.00, -30.00], [0.00, 0.00], [-50.00, -30.00]]", a.seen())
        a.filter(R.id.mAllTextView)
        // Surrounding spaces must not matter. Only record 1 remains, and its remark contains 工资.
        // Record 4 has category 工资 but remark 奖金, and it is excluded.
        a.filter { it.findViewById<EditText>(R.id.mFilterKeyWorldView).setText(" 工资 ") }
        assertEquals("[合计 1000.00, 收入 1000.00, 支出 0.00] [2024年01 1000.00 0.00 1000.00] [[24年01], [1000.00], [1000.00], [0.00]]", a.seen())
        a.filter(R.id.mAllTextView)
        assertEquals(all, a.seen())
    }

    @Test
    fun datesCoverWholeDaysAndAllClearsTheChoices() {
        val a = start()
        // Jan 20 to Feb 10 must include record 2 at 08:00 on the start day and record 3 at 18:00
        // on the end day, giving expense 80.
        a.filter { date(it, R.id.mFilteStartTimeView, 0, 20); date(it, R.id.mFilteEndTimeView, 1, 10) }
        assertEquals("[合计 -80.00, 收入 0.00, 支出 80.00]", a.seen().substringBefore(" [2024"))
        // Adding 现金 and 餐饮 to those dates leaves only record 2, giving expense 30.
        a.filter { wallet(it, "现金").performClick(); types(it).tap("餐饮") }
        assertEquals("[合计 -30.00, 收入 0.00, 支出 30.00]", a.seen().substringBefore(" [2024"))
        a.filter(R.id.mAllTextView)
        // After All, the dialog must show no wallet or category checked. 银行卡 with 餐饮 then matches
        // only record 3, giving expense 50.
        a.filter {
            assertFalse(wallet(it, "现金").isChecked)
            wallet(it, "银行卡").performClick()
            val list = types(it)
            assertEquals(0, list.checkedItemCount)
            list.tap("餐饮")
        }
        assertEquals("[合计 -50.00, 收入 0.00, 支出 50.00]", a.seen().substringBefore(" [2024"))
    }
}
