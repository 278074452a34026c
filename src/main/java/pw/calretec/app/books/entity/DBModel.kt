package pw.calretec.app.books.entity

/**
 * 云端备份的数据库内容
 */
class DBModel(
    var wlets: List<Wlets> = emptyList(),
    var types: List<Type> = emptyList(),
    var recorders: List<Recorders> = emptyList()
)
