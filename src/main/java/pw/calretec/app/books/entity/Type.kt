package pw.calretec.app.books.entity

import org.litepal.crud.LitePalSupport

/**
 * 收支分类: superId 为 0 时是一级分类, 否则是该一级分类下的二级分类
 */
class Type(
    var tid: Long = 0,
    var name: String = "",
    var inputOrOut: Int = -1,
    var superId: Long = 0
) : LitePalSupport() {
    /** 筛选窗口中的勾选状态, 不入库 */
    @Transient
    var isSelect: Boolean = false
}
