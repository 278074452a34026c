/*
 * Serializes objects to JSON with fastjson, stores each as a string under its key and parses it
 * back by class, falling back to a default when the key is absent or unparsable. The context and
 * file name are cached lazily on first use, so the app context must be set by then.
 */
package pw.calretec.base.utils

import android.content.Context
import com.alibaba.fastjson.JSON
import pw.calretec.base.app.App

/** Stores objects as JSON in the shared preferences file named after the app's package. */
object SPUtils {

    private val context by lazy { App.context }
    private val APP_ID by lazy { App.context?.packageName }

    fun saveObject(cacheName: String, obj: Any) {
        try {
            val editor = (context!!.getSharedPreferences(APP_ID, Context.MODE_PRIVATE)).edit()
            editor.putString(cacheName, JSON.toJSONString(obj))
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getObject(cacheName: String): String? {
        return getObject(cacheName, String::class.java, null)
    }

    fun <T> getObject(cacheName: String, classes: Class<T>): T? {
        return getObject(cacheName, classes, null)
    }

    fun <T> getObject(cacheName: String, classes: Class<T>, defaultValue: T?): T? {
        // A missing key reads as empty, handled like absent.
        val value = (context!!.getSharedPreferences(APP_ID, Context.MODE_PRIVATE)).getString(cacheName, "")
        if (value != "") {
            try {
                return JSON.parseObject(value, classes)
            } catch (e: Exception) {
                return defaultValue
            }

        }
        return defaultValue
    }

    fun delObject(cacheName: String) {
        val editor = (context!!.getSharedPreferences(APP_ID, Context.MODE_PRIVATE)).edit()
        editor.remove(cacheName).apply()
    }


}
