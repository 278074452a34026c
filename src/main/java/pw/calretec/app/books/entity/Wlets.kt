package pw.calretec.app.books.entity

import org.litepal.crud.LitePalSupport

/**
 * 钱包账户, 按 position 排序
 */
class Wlets(
    var wid: Long = 0,
    var name: String = "",
    var color: String = "#1B5E40",
    var money: Double = 0.0,
    var remark: String = "",
    var position: Int = 0
) : LitePalSupport()
