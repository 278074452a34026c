/*
 * Binds each Type's name to text_name in type_item_2 cells; the list given to the constructor
 * becomes the adapter's data.
 */
package pw.calretec.app.books.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import pw.calretec.app.books.R
import pw.calretec.app.books.entity.Type

/**
 * 二级分类网格适配器
 */
class Type2Adapter(list: List<Type>) : BaseQuickAdapter<Type, BaseViewHolder>(R.layout.type_item_2, list) {
    override fun convert(helper: BaseViewHolder, item: Type) {
        helper.setText(R.id.text_name, item.name)
    }
}
