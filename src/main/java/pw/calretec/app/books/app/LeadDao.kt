/*
 * Sends REST calls through Kalle to the backend at AppConfig's base URL, serialising bodies and
 * where filters with fastjson and passing each response to the caller's LoadTipCallback. User
 * records live under /classes/Users and are looked up by openId, created by POST and replaced by
 * PUT on objectId. autoUpdateUser bundles every local LitePal wallet, type and record row into the
 * user's dbJson and uploads it. SaveDbCallback then stores the database modification stamp, so the
 * upload repeats only after local data or the user's status changes. Pictures are compressed with
 * Tiny before a multipart upload.
 */
package pw.calretec.app.books.app

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.yanzhenjie.kalle.Headers
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleResponse
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.FileCallback
import java.io.File
import java.util.HashMap
import org.litepal.LitePal
import pw.calretec.app.books.entity.CheckAPPModel
import pw.calretec.app.books.entity.DBModel
import pw.calretec.app.books.entity.PictureModel
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.User
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.http.LoadTipCallback
import pw.calretec.base.utils.SPUtils

object LeadDao {

    // 用户注册
    fun userRegister(user: User, callback: LoadTipCallback<String>) {
        Kalle.post(AppConfig.getApiBaseUrl() + "/classes/Users")
            .body(JsonBody(JSON.toJSONString(user)))
            .perform(callback)
    }

    fun findOldUser(openId: String, callback: LoadTipCallback<JSONObject>) {
        // Matches only users with status 1 for the given openId.
        val where = HashMap<String, Any>().apply {
            put("openId", openId)
            put("status", 1)
        }
        Kalle.get(AppConfig.getApiBaseUrl() + "/classes/Users")
            .param("where", JSON.toJSONString(where))
            .perform(callback)
    }

    // 自动更新用户
    fun autoUpdateUser(
        context: Context?,
        text: String,
        onUpdateData: () -> Unit
    ) {
        // Sums the last-modified times of the database file and its write-ahead log, so any local
        // write changes the stamp; a missing file contributes 0.
        val updateStamp = File(LitePal.getDatabase().path).lastModified().plus(File(LitePal.getDatabase().path + "-wal").lastModified()).toString()
        val user = Cache.User_M.getUser()
        // An upload is needed when the stamp differs from the last saved one or the user still has
        // status 0.
        val isNeedUpdateDb =
            SPUtils.getObject(Cache.KEY_UP_SAVE_DATA_TIME) != updateStamp || (user != null && user.status == 0)
        if (isNeedUpdateDb) {
            // Runs before the sign-in check, so it fires even when nothing is uploaded.
            onUpdateData()
            // Signed out: there is no account to back up to, and the stamp stays unsaved.
            if (user == null) return
            val wlets = LitePal.findAll(Wlets::class.java)
            val types = LitePal.findAll(Type::class.java)
            val recorders = LitePal.findAll(Recorders::class.java)
            val dbModel = DBModel(wlets, types, recorders)
            val userJson = JSON.toJSONString(dbModel)
            user.dbJson = userJson
            // Without cloud sync and without a context, dbJson is set but nothing is sent and the
            // stamp stays unsaved.
            if (AppConfig.isCloudSyncEnabled() || context != null) {
                updateUser(user, SaveDbCallback(updateStamp, context, text))
            }
        }
    }

    // 更新用户
    private fun updateUser(user: User, callback: LoadTipCallback<JSONObject>) {
        Kalle.put(AppConfig.getApiBaseUrl() + "/classes/Users/" + user.objectId)
            .body(JsonBody(JSON.toJSONString(user)))
            .perform(callback)
    }

    // APP检查更新
    fun checkAPPVersion(listener: LoadTipCallback<CheckAPPModel>) {
        // Fetches the AppFile record whose id is this app's id.
        Kalle.get(AppConfig.getApiBaseUrl() + "/classes/AppFile/" + AppConfig.getAppId())
            .perform(listener)
    }

    // 用户登录
    fun userLogin(openId: String, callback: LoadTipCallback<JSONObject>) {
        val headers = Headers()
        headers.add("X-LC-Id", "YOUR_LEANCLOUD_APP_ID")
        headers.add("X-LC-Key", "YOUR_LEANCLOUD_APP_KEY")
        val where = HashMap<String, Any>()
        where["openId"] = openId
        // Unlike findOldUser, this query adds the two headers and does not filter by status.
        Kalle.get(AppConfig.getApiBaseUrl() + "/classes/Users")
            .setHeaders(headers)
            .param("where", JSON.toJSONString(where))
            .perform(callback)
    }

    // 图片上传
    fun uploadPictre(
        file: File,
        callback: LoadTipCallback<PictureModel>
    ) {
        // Compression is asynchronous; the upload starts only from PictureUploadCallback.
        Tiny.getInstance().source(file).asFile().compress(PictureUploadCallback(callback))
    }

    class PictureUploadCallback(
        private val callback: LoadTipCallback<PictureModel>
    ) : FileCallback {
        override fun callback(success: Boolean, outfile: String?, t: Throwable?) {
            // On failed compression no request is made and the caller's callback is never invoked.
            if (success) {
                val file = File(outfile)
                Kalle.post(AppConfig.getPictureUploadUrl())
                    .param("format", "json")
                    .file("smfile", file)
                    .perform(callback)
            }
        }
    }

    class SaveDbCallback(
        private val updateStamp: String,
        context: Context?,
        tipText: String
    ) : LoadTipCallback<JSONObject>(context, tipText) {
        override fun onResponse(response: SimpleResponse<JSONObject, String>) {
            // Saving the stamp only on success makes a failed upload retry on the next
            // autoUpdateUser call.
            if (response.isSucceed) SPUtils.saveObject(Cache.KEY_UP_SAVE_DATA_TIME, updateStamp)
        }
    }

}
