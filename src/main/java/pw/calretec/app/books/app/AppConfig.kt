/*
 * Exposes app settings. The three server-related strings come from string resources through the
 * global App context, and the two switches come from Cache, defaulting to true when nothing is
 * stored.
 */
package pw.calretec.app.books.app

import pw.calretec.app.books.R
import pw.calretec.base.app.App

/**
 * APP设置: 服务地址来自 res/values/settings.xml, 开关来自偏好设置
 */
object AppConfig {

    fun getApiBaseUrl(): String = App.context!!.getString(R.string.api_base_url)

    fun getAppId(): String = App.context!!.getString(R.string.app_file_id)

    fun getPictureUploadUrl(): String = App.context!!.getString(R.string.picture_upload_url)

    /** 是否使用月账单 (默认开启) */
    fun isAnalyticsEnabled(): Boolean = Cache[Cache.KEY_IS_MONTHLY_VIEW, Boolean::class.java] ?: true

    /** 是否自动云备份 (默认开启) */
    fun isCloudSyncEnabled(): Boolean = Cache[Cache.KEY_IS_AUTO_SAVE, Boolean::class.java] ?: true
}
