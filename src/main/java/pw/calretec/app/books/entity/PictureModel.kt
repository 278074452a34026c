/*
 * Holds an image-host upload reply; the edit screen reads data.url.
 */
package pw.calretec.app.books.entity

/**
 * 图床上传的结果, data.url 为图片地址
 */
class PictureModel(
    var success: Boolean = false,
    var message: String = "",
    var data: Data? = null
) {
    class Data(var url: String = "")
}
