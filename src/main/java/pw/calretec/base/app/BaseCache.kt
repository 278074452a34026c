/*
 * Persists objects per key through SPUtils; get always reads SPUtils and copies a non-null result
 * into an in-memory map, which put and remove clear for that key.
 */
package pw.calretec.base.app

import java.util.LinkedHashMap

import pw.calretec.base.utils.SPUtils

open class BaseCache {
    private val cache = LinkedHashMap<String, Any>()

    operator fun <T : Any> get(key: String, clazz: Class<T>): T? {
        val data: Any? = SPUtils.getObject(key, clazz)
        return if (data == null) {
            null
        } else {
            cache[key] = data
            data as T
        }
    }

    fun put(key: String, value: Any?) {
        // Null values are ignored.
        if (value == null) {
            return
        }
        cache.remove(key)
        SPUtils.saveObject(key, value)
    }

    fun remove(key: String) {
        cache.remove(key)
        SPUtils.delObject(key)
    }
}
