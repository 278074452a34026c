/*
 * Decides where the app starts. With a cached user it goes straight to the main screen. Otherwise
 * it signs in, looks up an existing cloud user by openId, and then either restores that user's
 * backup or registers a new user. Every successful path goes through enter(), which caches the
 * user, seeds defaults, publishes shortcuts and opens MainActivity. A failed lookup or
 * registration shows a warning and closes the activity.
 */
package pw.calretec.app.books.activity

import android.content.Intent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.yanzhenjie.kalle.simple.SimpleResponse
import org.litepal.LitePal
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.app.LeadDao
import pw.calretec.app.books.app.ShortcutHelper
import pw.calretec.app.books.entity.DBModel
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.User
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.http.LoadTipCallback
import pw.calretec.base.utils.L
import standin.SignIn

/**
 * 启动页: 没有用户时先登录 (找回旧账户并恢复数据, 或注册新账户), 然后进入主界面
 */
class StartActivity : BaseActivity(0) {

    override fun onInitViewsAndData() {
        if (Cache.User_M.getUser() != null) {
            enter()
            return
        }
        SignIn.signIn(this) { openId, nickName ->
            LeadDao.findOldUser(openId, object : LoadTipCallback<JSONObject>(this, "正在登录") {
                override fun onResponse(response: SimpleResponse<JSONObject, String>) {
                    // Only the first entry of the results array is used; an empty or absent array
                    // means there is no existing account.
                    val old = response.succeed()?.getJSONArray("results")?.firstOrNull() as JSONObject?
                    when {
                        !response.isSucceed -> onFailed(response.failed())
                        old != null -> {
                            val user = old.toJavaObject(User::class.java)
                            restore(user.dbJson)
                            enter(user)
                        }
                        else -> register(User(openId = openId, nickName = nickName))
                    }
                }
            })
        }
    }

    private fun register(user: User) {
        LeadDao.userRegister(user, object : LoadTipCallback<String>(this, "正在注册") {
            override fun onResponse(response: SimpleResponse<String, String>) {
                if (!response.isSucceed) {
                    onFailed(response.failed())
                    return
                }
                // The objectId assigned by the server is read from the JSON reply before the user
                // is cached in enter().
                user.objectId = JSON.parseObject(response.succeed()).getString("objectId")
                enter(user)
            }
        })
    }

    /** 用云端备份替换本地数据 */
    private fun restore(dbJson: String) {
        // Without a backup, the local tables are left as they are.
        if (dbJson.isEmpty()) {
            return
        }
        val db = JSON.parseObject(dbJson, DBModel::class.java)
        LitePal.deleteAll(Wlets::class.java)
        LitePal.deleteAll(Type::class.java)
        // All three tables are emptied before inserting, so the backup fully replaces the local
        // data.
        LitePal.deleteAll(Recorders::class.java)
        (db.wlets + db.types + db.recorders).forEach {
            // Resetting baseObjId makes LitePal insert each row as new instead of treating it as
            // already stored.
            it.baseObjId = 0
            it.save()
        }
    }

    private fun onFailed(message: String?) {
        L.warn("登录失败: $message")
        finish()
    }

    private fun enter(user: User? = null) {
        if (user != null) {
            Cache.User_M.saveUser(user)
        }
        // 首次使用时留下一个钱包和收支各一个分类, 以便马上记账
        if (LitePal.count(Wlets::class.java) == 0) {
            Wlets(System.currentTimeMillis(), "默认钱包").save()
        }
        if (LitePal.where("inputOrOut=?", "1").count(Type::class.java) == 0) {
            Type(System.currentTimeMillis(), "其他收入", 1, 0).save()
        }
        if (LitePal.where("inputOrOut=?", "-1").count(Type::class.java) == 0) {
            // Adding 1 keeps the expense category's tid apart from the income category's tid when
            // both are created in the same millisecond.
            Type(System.currentTimeMillis() + 1, "其他支出", -1, 0).save()
        }
        ShortcutHelper(this).publishShortcuts()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
