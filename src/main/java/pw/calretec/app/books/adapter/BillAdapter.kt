/*
 * Binds MoneyBill records to list rows, showing the time string, income and spending to two
 * decimals, and a balance whose color comes from an HTML font tag converted to styled text.
 */
package pw.calretec.app.books.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import pw.calretec.app.books.R
import pw.calretec.app.books.adapter.BillAdapter.Companion.MoneyBill
import pw.calretec.base.utils.htmlToSpanned

/**
 * The list is passed to the base adapter, which calls convert once per row it binds.
 */
class BillAdapter(list: List<MoneyBill>) : BaseQuickAdapter<MoneyBill, BaseViewHolder>(R.layout.char_bill_activity_item, list) {

    override fun convert(viewHolder: BaseViewHolder?, item: MoneyBill?) {
        viewHolder?.setText(R.id.text_time, item?.timeStr)
        // String.format without a Locale uses the device default, so 3.5 may show as 3,50.
        viewHolder?.setText(R.id.text_input_money, String.format("%.2f", item!!.inputMoney))
        viewHolder?.setText(R.id.text_out_money, String.format("%.2f", item!!.outMoney))

        // Non-negative balance is shown in green, negative in red
        if (item!!.sumMoney >= 0) {
            viewHolder?.setText(R.id.text_sum_money,
                    "<font color=\"#2a9400\">${String.format("%.2f", item.sumMoney)}</font>".htmlToSpanned())
        } else {
            viewHolder?.setText(R.id.text_sum_money,
                    "<font color=\"#ff3535\">${String.format("%.2f", item.sumMoney)}</font>".htmlToSpanned())
        }
    }

    companion object {
        /**
         * Only timeStr is displayed here; the time field goes unread by this adapter.
         */
        data class MoneyBill(
                val time: Long,
                val timeStr: String,
                val inputMoney: Double,
                val outMoney: Double,
                val sumMoney: Double
        )
    }
}
