package pw.calretec.base.app

/**
 * APP配置
 */
object AppConfig {

    //获取调试模式
    val isDebug: Boolean = false

    //获取AppTag
    val appTag: String = "appbase"
}
