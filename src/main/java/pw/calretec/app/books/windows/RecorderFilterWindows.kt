/*
 * Gathers filter criteria for a record list (a date range, a set of wallets, a set of types and a
 * keyword) and passes them to the callback given to show. Call show first: it displays the base
 * dialog and then wires listeners on views that are looked up lazily through view!!. The two date
 * pickers share one Calendar. The wallet and type pickers toggle entries in two selection lists,
 * and the type picker also keeps Type.isSelect in step with its list. The reset button clears all
 * of this state and then fires the confirm button, which sends the current values to the callback
 * and dismisses.
 */
package pw.calretec.app.books.windows

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import java.util.Calendar
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.app.BaseDialog

/**
 * activitys is the context for both date pickers and the type dialog.
 */
class RecorderFilterWindows(var activitys: Activity) : BaseDialog(activitys, R.layout.recorder_activity_filter_windows) {

    // 开始和结束时间
    private var startTime = 0L
    /**
     * 0 is the unset value for both bounds, and the reset button puts them back to 0.
     */
    private var endTime = 0L
    private lateinit var keyWorld: String


    /**
     * These lists are handed to onLoad as they are, in the order the user checked the items.
     */
    private val selectedWlets: MutableList<Wlets> = mutableListOf()
    private val selectedTypes: MutableList<Type> = mutableListOf()

    /**
     * view!! means these lookups are valid only after the layout exists, which is why show calls
     * super.show() before touching any of them.
     */
    private val startTimeView by lazy { view!!.findViewById<TextView>(R.id.mFilteStartTimeView) }
    private val endTimeView by lazy { view!!.findViewById<TextView>(R.id.mFilteEndTimeView) }
    private val wletsView by lazy { view!!.findViewById<TextView>(R.id.mFilterWletsView) }
    private val wletsLayout by lazy { view!!.findViewById<View>(R.id.mFilterWletsLayout) }
    private val typeView by lazy { view!!.findViewById<TextView>(R.id.mFilterTypeView) }
    private val keyWorldView by lazy { view!!.findViewById<EditText>(R.id.mFilterKeyWorldView) }
    private val allButton by lazy { view!!.findViewById<QMUIRoundButton>(R.id.mAllTextView) }
    private val pushButton by lazy { view!!.findViewById<QMUIRoundButton>(R.id.mPushView) }


    /**
     * Both pickers write into this one Calendar, so a picked start date moves the end picker's
     * initial date too, if that picker has not been built yet.
     */
    private val calendar by lazy { Calendar.getInstance() }

    // 开始时间
    private val dateStartPickerDialog by lazy {
        val year = calendar.get(Calendar.YEAR)
        // The +1 here is undone by month - 1 below, so the picker gets Calendar's zero-based month
        // unchanged. For March, MONTH is 2, month becomes 3, and the picker receives 2.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(activitys, { _: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
            calendar.set(Calendar.YEAR, selectedYear)
            calendar.set(Calendar.MONTH, selectedMonth)
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay)
            startTimeView.text = DateUtils.formatDate(calendar.timeInMillis, "yyyy-MM-dd")
            // The start bound is stored as DateUtils.getDayStart of the picked day, while the end
            // picker uses getDayEnd.
            startTime = DateUtils.getDayStart(calendar.timeInMillis)
        }, year, month - 1, day)
    }

    // 结束时间
    private val dateEndPickerDialog by lazy {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(activitys, { _: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
            calendar.set(Calendar.YEAR, selectedYear)
            calendar.set(Calendar.MONTH, selectedMonth)
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay)
            endTimeView.text = DateUtils.formatDate(calendar.timeInMillis, "yyyy-MM-dd")
            endTime = DateUtils.getDayEnd(calendar.timeInMillis)
        }, year, month - 1, day)
    }

    private val wletsLists by lazy { createWletsLists() }

    // 钱包
    private val wletsDialog by lazy {
        val dialog = QMUIDialog.MultiCheckableDialogBuilder(context)
        // Items follow wletsLists order, so the index which maps straight back into that list.
        dialog.addItems((wletsLists.map { it.name }.toTypedArray<CharSequence>()))
        { _, which ->
            val it = wletsLists[which]
            // Toggles by wid match: a wallet not yet selected is added, and a selected one is
            // removed.
            val match = selectedWlets.find { temp -> temp.wid == it.wid }
            if (match == null) {
                selectedWlets.add(it)
            } else { // 执行删除
                selectedWlets.remove(it)
            }
            // 更新视图
            wletsView.text = selectedWlets.joinToString { it.name }
        }
        dialog
    }

    private val typeLists by lazy { createTypeLists() }

    fun show(onLoad: (startTime: Long, endTime: Long, types: List<Type>, wlets: List<Wlets>, keyWorld: String) -> Unit) {
        super.show()


        // 选择开始时间
        startTimeView.setOnClickListener { dateStartPickerDialog.show() }
        // 选择结束时间
        endTimeView.setOnClickListener { dateEndPickerDialog.show() }
        // 选择钱包
        wletsView.setOnClickListener {
            // The checked boxes are rebuilt from selectedWlets by index each time, so the dialog
            // mirrors the list.
            wletsDialog.setCheckedItems(selectedWlets.map { wletsLists.indexOf(it) }.toIntArray())
            wletsDialog.show()
        }
        // The wallet row is hidden when there are fewer than two wallets.
        wletsLayout.visibility = if (wletsLists.size < 2) View.GONE else View.VISIBLE
        // 选择流水类型

        typeView.setOnClickListener { this.showMultiChoiceDialog() }

        allButton.setOnClickListener {
            startTime = 0L
            endTime = 0L
            selectedWlets.clear()
            selectedTypes.clear()
            typeLists.forEach { it.isSelect = false }
            keyWorld = ""

            startTimeView.text = null
            endTimeView.text = null
            wletsView.text = null
            typeView.text = null
            keyWorldView.text = null

            // Reuses the confirm handler, so onLoad receives zero bounds, empty lists and an empty
            // keyword.
            pushButton.performClick()
        }

        pushButton.setOnClickListener {
            // The keyword comes from the text field, trimmed, not from the keyWorld field.
            onLoad(startTime, endTime, selectedTypes, selectedWlets, keyWorldView.text.toString().trim())
            dismiss()
        }
    }

    private fun showMultiChoiceDialog() {
        val names = typeLists.map { it.name }.toTypedArray<CharSequence>()
        // Checked state comes from isSelect, which persists between openings because typeLists is
        // cached by lazy.
        val checkedItems = typeLists.map { it.isSelect }.toBooleanArray()


        AlertDialog.Builder(ContextThemeWrapper(activitys, R.style.AlertDialogCustom))
                .setMultiChoiceItems(names, checkedItems)
                { _, which, isChecked ->
                    val it = typeLists[which]
                    it.isSelect = isChecked
                    // The same tid-based toggle as for wallets, kept in step with isSelect above.
                    val match = selectedTypes.find { temp -> temp.tid == it.tid }
                    if (match == null) {
                        selectedTypes.add(it)
                    } else { // 执行删除
                        selectedTypes.remove(it)
                    }
                    // 更新视图
                    typeView.text = selectedTypes.joinToString { it.name }
                }
                .setNegativeButton("确定", null)
                .show()
    }


    override fun onViewCreated(view: View) {

    }

    // 按排序位置列出钱包
    private fun createWletsLists(): List<Wlets> = LitePal.order("position asc").find(Wlets::class.java)

    // 一级分类后紧跟其二级分类
    private fun createTypeLists(): List<Type> {
        val types = LitePal.order("inputOrOut desc").find(Type::class.java)
        // Each top-level type (superId 0) is followed by its children, both kept in query order.
        // With tops A and B and child a1 of A, the result is A, a1, B. A type whose superId
        // matches no top-level tid is dropped.
        return types.filter { it.superId == 0L }.flatMap { top -> listOf(top) + types.filter { it.superId == top.tid } }
    }
}
