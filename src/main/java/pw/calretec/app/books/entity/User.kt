package pw.calretec.app.books.entity

/**
 * 云端用户: status 1 为正常, 0 为已销户; dbJson 为备份的 DBModel
 */
class User(
    var objectId: String = "",
    var openId: String = "",
    var nickName: String = "",
    var status: Int = 1,
    var startDay: Int = 1,
    var dbJson: String = ""
)
