/*
 * Names cache keys, each suffixed with its stored type, and wraps saving, reading and clearing the
 * signed-in User under one private key on BaseCache. KEY_UP_SAVE_DATA_TIME is read and written
 * through SPUtils by LeadDao.
 */
package pw.calretec.app.books.app

import pw.calretec.app.books.entity.User
import pw.calretec.base.app.BaseCache

object Cache : BaseCache() {
    private val KEY_USER_INFO_ENTITY = "KEY_USER_INFO_ENTITY_[User]"
    val KEY_IS_AUTO_SAVE = "KEY_IS_AUTO_SAVE_[Boolean]"
    val KEY_IS_MONTHLY_VIEW = "KEY_IS_MONTHLY_VIEW_[Boolean]"
    val KEY_UP_SAVE_DATA_TIME = "KEY_UP_SAVE_DATA_TIME_[String]"
    object User_M {
        fun saveUser(user: User?) {
            put(KEY_USER_INFO_ENTITY, user)
        }


        fun getUser() = get(KEY_USER_INFO_ENTITY, User::class.java)

        fun clearUser() {
            remove(KEY_USER_INFO_ENTITY)
        }
    }
}
