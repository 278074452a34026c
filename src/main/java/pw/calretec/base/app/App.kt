/*
 * Application subclass that sets up process-wide state at launch: the static context, the LitePal
 * database, Kalle with the JSON converter and logging interceptor, and Tiny image compression.
 */
package pw.calretec.base.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.KalleConfig
import com.zxy.tiny.Tiny
import org.litepal.LitePal
import pw.calretec.base.http.JsonConverter
import pw.calretec.base.http.LogInterceptor

/**
 * Application: 保存全局上下文, 初始化数据库、网络请求与图片压缩
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set first because App.context is read by other code, such as L and AppConfig.
        context = this
        LitePal.initialize(this)
        Kalle.setConfig(
            KalleConfig.newBuilder()
                .converter(JsonConverter())
                .addInterceptor(LogInterceptor())
                .build()
        )
        Tiny.getInstance().init(this)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
    }
}
