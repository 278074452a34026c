package pw.calretec.app.books.entity

/**
 * 云端的版本信息 (AppFile)
 */
class CheckAPPModel(
    var version: Int = 0,
    var versionName: String = "",
    var content: String = "",
    var url: String = ""
)
