/*
 * Tests TypeActivity, which manages first-level categories and their second-level categories for
 * the income and expense sides. open() switches to the income side. Dialogs are driven by
 * dialog(), which types a name into the first EditText, taps an action and returns the latest
 * toast. settle() advances the looper and lays the window out, so the RecyclerViews have bound
 * rows before they are read.
 */
package pw.calretec.app.books

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pw.calretec.app.books.activity.TypeActivity
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TypeActivityTest {

    /**
     * Without an explicit measure and layout the RecyclerViews have no children, so rows() and
     * getChildAt would find nothing.
     */
    private fun settle(a: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        a.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
    }

    /**
     * The texts of every TextView in the list, in layout order.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).all().filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Returns the latest toast, which is an older one when the action shows none.
     */
    private fun dialog(a: Activity, text: String, action: String): String? {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        root.all().filterIsInstance<EditText>().first().setText(text)
        root.clickableWithText(action).performClick()
        settle(a)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun open(): TypeActivity {
        val a = Robolectric.buildActivity(TypeActivity::class.java).setup().get()
        settle(a)
        a.window.decorView.clickableWithText("收入").performClick()
        settle(a)
        return a
    }

    @Test
    fun addRenameAndDeleteIncomeCategories() {
        val a = open()
        a.findViewById<View>(R.id.image_type_add_1).performClick()
        assertEquals("添加成功！", dialog(a, "工资", "添加"))
        assertEquals(listOf("工资"), rows(a, R.id.recycler_type_1))
        // The message line adds a second-level category under the selected first-level one.
        a.findViewById<View>(R.id.text_type_message).performClick()
        assertEquals("添加成功！", dialog(a, "奖金", "添加"))
        assertEquals(listOf("奖金"), rows(a, R.id.recycler_type_2))
        // The message counts the second-level categories of the selected first-level category.
        assertEquals("有1条 二级分类", a.text(R.id.text_type_message))

        // A long press on a first-level row opens the rename and delete dialog.
        a.findViewById<RecyclerView>(R.id.recycler_type_1).getChildAt(0).performLongClick()
        assertEquals("修改成功！", dialog(a, "薪资", "保存"))
        assertEquals(listOf("薪资"), rows(a, R.id.recycler_type_1))
        val salary = LitePal.where("name=?", "薪资").findFirst(Type::class.java)
        assertEquals(1, salary.inputOrOut)
        // A record using the category, so it stays in use once its subcategory is gone.
        Recorders(rid = 1, money = 9.0, inputOrOut = 1, typeId = salary.tid).save()

        a.findViewById<RecyclerView>(R.id.recycler_type_1).getChildAt(0).performLongClick()
        // Refused while 奖金 is still under it; the dialog stays open and is dismissed by hand.
        assertEquals("此分类下存在 二级分类或账单信息,不能删除!", dialog(a, "薪资", "删除"))
        ShadowDialog.getLatestDialog().dismiss()
        // A plain tap on a second-level row opens its dialog.
        a.findViewById<RecyclerView>(R.id.recycler_type_2).getChildAt(0).performClick()
        assertEquals("分类删除成功！", dialog(a, "奖金", "删除"))
        assertEquals(listOf("薪资"), LitePal.findAll(Type::class.java).map { it.name })
        a.findViewById<RecyclerView>(R.id.recycler_type_1).getChildAt(0).performLongClick()
        // Still refused, now only because of the record.
        assertEquals("此分类下存在 二级分类或账单信息,不能删除!", dialog(a, "薪资", "删除"))
        assertEquals(1, LitePal.count(Type::class.java))

        a.window.decorView.clickableWithText("支出").performClick()
        settle(a)
        // The expense side has no first-level category, so there is nothing to list.
        assertEquals(emptyList<String>(), rows(a, R.id.recycler_type_2))
        a.findViewById<View>(R.id.text_type_message).performClick()
        // Adding a second-level category is refused until its side has a first-level one.
        assertEquals("请先添加一级分类", dialog(a, "午餐", "添加"))
        assertEquals(1, LitePal.count(Type::class.java))
    }

    @Test
    fun refusesEmptyDuplicateAndLongNamesAndKeepsSidesApart() {
        Type(1, "其他收入", 1, 0).save()
        Type(2, "其他支出", -1, 0).save()
        // The fourth argument puts 奖金 under category 1.
        Type(3, "奖金", 1, 1).save()
        val a = open()
        assertEquals(listOf("其他收入"), rows(a, R.id.recycler_type_1))
        a.findViewById<View>(R.id.image_type_add_1).performClick()
        // A name of only a space counts as empty.
        assertEquals("对不起，类名不能为空", dialog(a, " ", "添加"))
        // 其他支出 belongs to the expense side, yet it is refused on the income side, so names clash
        // across both sides.
        assertEquals("对不起，分类已存在！", dialog(a, "其他支出", "添加"))
        // Eleven characters are rejected; the limit is 10.
        assertEquals("名称，最多可以输入10个字符", dialog(a, "一二三四五六七八九十一", "添加"))
        a.findViewById<View>(R.id.text_type_message).performClick()
        assertEquals("对不起，此二级分类已存在！", dialog(a, "奖金", "添加"))
        assertEquals("名称，最多可以输入10个字符", dialog(a, "一二三四五六七八九十一", "添加"))
        a.findViewById<RecyclerView>(R.id.recycler_type_1).getChildAt(0).performLongClick()
        assertEquals("对不起，类名不能为空", dialog(a, "", "保存"))
        // None of the refused actions changed the three categories.
        assertEquals(3, LitePal.count(Type::class.java))
        a.window.decorView.clickableWithText("支出").performClick()
        settle(a)
        assertEquals(listOf("其他支出"), rows(a, R.id.recycler_type_1))
        // The expense side selects 其他支出, which has no subcategories.
        assertEquals("有0条 二级分类", a.text(R.id.text_type_message))
    }
}
