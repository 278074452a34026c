/*
 * Exercises RecorderEditActivity, the add and edit screen for a single record. Records reach it
 * from launcher shortcuts, a plain intent, and RecorderEditActivity.start with an existing record.
 * Choices are made by tapping chips in the category, subcategory and wallet flow layouts, and the
 * test checks that they land on the saved Recorders row. save() fills the amount, presses save,
 * requires the editor to finish and returns the newest row by id. The picture test feeds a
 * generated PNG back as the picker result and waits for the upload to show a URL.
 */
package pw.calretec.app.books

import android.app.Activity
import android.app.DatePickerDialog
import android.content.*
import android.graphics.Bitmap
import android.net.Uri
import android.view.*
import android.widget.*
import com.qmuiteam.qmui.widget.QMUITopBar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pw.calretec.app.books.activity.RecorderEditActivity
import pw.calretec.app.books.app.ShortcutHelper
import pw.calretec.app.books.entity.*
import java.io.File
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class RecorderEditActivityTest {

    /**
     * Category ids 1 and 2 are the default income and expense categories that the shortcut test
     * expects.
     */
    private fun fresh() {
        signedInUser()
        Wlets(1, "默认钱包").save()
        Type(1, "其他收入", 1).save()
        Type(2, "其他支出", -1).save()
    }

    private fun Activity.save(amount: String): Recorders {
        findViewById<EditText>(R.id.edit_money).setText(amount)
        findViewById<View>(R.id.button_save).performClick()
        assertTrue(isFinishing)
        // The newest row by id is the one just saved, whether it was added or edited.
        return LitePal.order("id desc").findFirst(Recorders::class.java)
    }

    @Test
    fun launcherShortcutsOpenTheEditorOnTheirSide() {
        fresh()
        // ShortcutHelper needs only a running Activity as its context.
        val helper = ShortcutHelper(Robolectric.buildActivity(Activity::class.java).setup().get())
        listOf(helper.createIncomeShortcut() to "收入", helper.createExpenseShortcut() to "支出").forEach { (shortcut, side) ->
            val editor = Robolectric.buildActivity(RecorderEditActivity::class.java, shortcut.intents!!.last()).setup().get()
            assertEquals("添加$side", editor.findViewById<QMUITopBar>(R.id.topbar).title)
            assertEquals("其他$side", (editor.findViewById<ViewGroup>(R.id.type_flowlayout).getChildAt(0) as TextView).text)
            val saved = editor.save("5")
            // The income shortcut saves inputOrOut 1 under category 1, the expense shortcut -1
            // under category 2.
            assertEquals(if (side == "收入") 1 to 1L else -1 to 2L, saved.inputOrOut to saved.typeId)
        }
    }

    /**
     * Throws NoSuchElementException when no chip shows the name.
     */
    private fun Activity.chip(layout: Int, name: String) = findViewById<ViewGroup>(layout).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.first { (it as TextView).text == name } }

    @Test
    fun chosenCategoriesWalletAndDateAreSavedAndRestored() {
        fresh()
        Wlets(2, "银行卡", position = 1).save()
        Type(3, "餐饮", -1).save()
        // The fourth argument makes 午餐 a subcategory of category 3, 餐饮.
        Type(4, "午餐", -1, 3).save()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val editor = Robolectric.buildActivity(RecorderEditActivity::class.java, Intent(host, RecorderEditActivity::class.java)).setup().get()
        editor.chip(R.id.type_flowlayout, "餐饮").performClick()
        editor.chip(R.id.type2_flowlayout, "午餐").performClick()
        editor.chip(R.id.wlets_flowlayout, "银行卡").performClick()
        editor.findViewById<View>(R.id.text_time).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2024, 1, 29); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Lets the date listener update the editor before saving.
        waitUntil { true }
        val r = editor.save("8")
        // With a subcategory picked, its id 4, not the parent's 3, is stored as typeId.
        assertEquals(listOf(4L, 2L, "2024-02-29"), listOf(r.typeId, r.wletId, SimpleDateFormat("yyyy-MM-dd").format(r.time)))

        RecorderEditActivity.start(host, false, r)
        val again = Robolectric.buildActivity(RecorderEditActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Reopening the saved record marks all three earlier choices as selected.
        assertTrue(listOf(R.id.type_flowlayout to "餐饮", R.id.type2_flowlayout to "午餐", R.id.wlets_flowlayout to "银行卡").all { again.chip(it.first, it.second).isSelected })
        // Tapping the selected subcategory clears it, so the parent id 3 is saved.
        again.chip(R.id.type2_flowlayout, "午餐").performClick()
        assertEquals(3L, again.save("8").typeId)
    }

    @Test
    fun pictureIsUploadedKeptAndItsUrlCopiedOnLongPress() {
        fresh()
        // Built without an intent.
        val editor = Robolectric.buildActivity(RecorderEditActivity::class.java).setup().get()
        editor.findViewById<View>(R.id.uploadFileView).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val png = File(editor.cacheDir, "pick.png")
        // A 40x30 PNG in the cache directory serves as the picked file.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))

        val view = editor.findViewById<TextView>(R.id.mFileView)
        // The URL view becomes visible only once the upload answer has arrived.
        waitUntil { view.visibility == View.VISIBLE }
        val url = view.text.toString()
        assertTrue(url, url.matches(Regex("http://127\\.0\\.0\\.1:\\d+/i/\\w+\\.jpg")))
        view.performLongClick()
        assertEquals(url, editor.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("图片URL已复制到剪贴板.", ShadowToast.getTextOfLatestToast())
        // The uploaded URL is stored with the record.
        assertEquals(url, editor.save("3").pictureUrl)
    }
}
