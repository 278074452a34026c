/*
 * Binds each wallet row in a draggable list, showing its color code, its name with an optional
 * remark, and its balance, all drawn in the wallet's own color.
 */
package pw.calretec.app.books.adapter

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder

import pw.calretec.app.books.R
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.utils.htmlToSpanned

/**
 * 钱包项适配器
 */
class WletsAdapter(list: List<Wlets>) : BaseItemDraggableAdapter<Wlets, BaseViewHolder>(R.layout.wlets_activity_item, list) {
    override fun convert(viewHolder: BaseViewHolder, item: Wlets) {

        // Each bind stores the row's current adapter position in the wallet, so position follows
        // where the item was last shown.
        item.position = viewHolder.adapterPosition
        viewHolder.setText(R.id.text_color, "<font color=\"${item.color}\">${item.color}</font>".htmlToSpanned())
        viewHolder.setText(R.id.text_name, "<font color=\"${item.color}\">${item.name}${if (item.remark.isNotEmpty()) "-${item.remark}" else ""}</font>".htmlToSpanned())
        // The balance is rounded to two decimals, so 12.5 shows as 12.50.
        viewHolder.setText(R.id.text_money, "<font color=\"${item.color}\">${String.format("%.2f", item.money)}</font>".htmlToSpanned())
    }
}
