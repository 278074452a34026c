package pw.calretec.app.books

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pw.calretec.app.books.activity.WletsActivity
import pw.calretec.app.books.activity.WletsEditActivity
import pw.calretec.app.books.adapter.WletsAdapter
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Wlets
import pw.calretec.app.books.views.MoneyEditText

@RunWith(RobolectricTestRunner::class)
class WletsActivityTest {

    private fun open(): WletsActivity = Robolectric.buildActivity(WletsActivity::class.java).setup().get().also { settle(it) }

    private fun settle(a: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        a.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_wallet)

    private fun names(a: Activity) = list(a).all().filter { it.id == R.id.text_name }.map { (it as TextView).text.toString() }

    private fun next(a: Activity, start: () -> Unit): Pair<Intent, WletsEditActivity> {
        start()
        val i = shadowOf(a).nextStartedActivity
        return i to Robolectric.buildActivity(WletsEditActivity::class.java, i).setup().get()
    }

    private fun topButton(a: Activity, index: Int) = a.findViewById<View>(R.id.topbar).all().filterIsInstance<ImageButton>()[index].performClick()

    private fun add(w: WletsActivity, name: String, rgb: List<Int>) {
        val (i, e) = next(w) { topButton(w, 1) }
        e.findViewById<EditText>(R.id.edit_name).setText(name)
        e.findViewById<View>(R.id.text_color).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.window!!.decorView.all().filterIsInstance<SeekBar>().zip(rgb).forEach { (bar, v) -> bar.progress = v }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(e)
        e.findViewById<View>(R.id.button_save).performClick()
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast())
        back(w, i, e)
    }

    private fun back(w: Activity, i: Intent, e: Activity) {
        assertTrue(e.isFinishing)
        shadowOf(w).receiveResult(i, shadowOf(e).resultCode, null)
        settle(w)
    }

    @Test
    fun addReorderAndDeleteWallets() {
        Wlets(1, "默认钱包").save()
        val w = open()
        add(w, "现金", listOf(255, 0, 0))
        add(w, "银行卡", listOf(0, 0, 255))
        assertEquals(listOf("默认钱包", "现金", "银行卡"), names(w))
        assertEquals(listOf("#FF0000", "#0000FF"), LitePal.where("wid>1").find(Wlets::class.java).map { it.color })

        val rv = list(w)
        (rv.adapter as WletsAdapter).onItemDragMoving(rv.findViewHolderForAdapterPosition(1)!!, rv.findViewHolderForAdapterPosition(0)!!)
        val again = open()
        assertEquals(listOf("现金", "默认钱包", "银行卡"), names(again))

        val cash = LitePal.where("name=?", "现金").findFirst(Wlets::class.java)
        Recorders(rid = 1, money = 5.0, wletId = cash.wid).save()
        topButton(next(again) { list(again).getChildAt(0).performClick() }.second, 1)
        assertEquals("请删除该钱包下所有收支后再进行删除!", ShadowToast.getTextOfLatestToast())
        val (i, e) = next(again) { list(again).getChildAt(2).performClick() }
        topButton(e, 1)
        ShadowDialog.getLatestDialog().window!!.decorView.clickableWithText("删除").performClick()
        back(again, i, e)
        assertEquals(listOf("现金", "默认钱包"), names(again))
    }

    @Test
    fun keepsTheLastWalletAndRefusesMissingOrDuplicateNamesAndTooLargeAmounts() {
        Wlets(1, "默认钱包", money = 3.0).save()
        val w = open()
        val only = next(w) { list(w).getChildAt(0).performClick() }.second
        topButton(only, 1)
        assertEquals("最少留下一个钱包类目,不能全部删除!", ShadowToast.getTextOfLatestToast())
        only.findViewById<View>(R.id.button_save).performClick()
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast())

        val e = next(w) { topButton(w, 1) }.second
        val name = e.findViewById<EditText>(R.id.edit_name)
        name.setText("  ")
        e.findViewById<View>(R.id.button_save).performClick()
        assertEquals("请输入钱包名称!", ShadowToast.getTextOfLatestToast())
        name.setText("默认钱包 ")
        e.findViewById<View>(R.id.button_save).performClick()
        assertEquals("此钱包已存在,不要重复添加!", ShadowToast.getTextOfLatestToast())
        assertEquals(1, LitePal.count(Wlets::class.java))

        val money = e.findViewById<MoneyEditText>(R.id.edit_money)
        "12345678.999".forEach { money.text.append(it) }
        assertEquals("1234567.99", money.text.toString())
        name.setText("储蓄")
        e.findViewById<View>(R.id.button_save).performClick()
        assertEquals(listOf(3.0, 1234567.99), LitePal.findAll(Wlets::class.java).map { it.money })
    }
}
