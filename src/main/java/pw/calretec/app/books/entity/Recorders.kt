package pw.calretec.app.books.entity

import org.litepal.crud.LitePalSupport

/**
 * 收支记录: inputOrOut 1 为收入, -1 为支出
 */
class Recorders(
    var rid: Long = 0,
    var time: Long = System.currentTimeMillis(),
    var money: Double = 0.0,
    var inputOrOut: Int = -1,
    var typeId: Long = 0,
    var wletId: Long = 0,
    var remark: String = "",
    var pictureUrl: String = ""
) : LitePalSupport()
