/*
 * A Kalle callback that shows a loading tip dialog between onStart and onEnd when a context is
 * given, and turns transport exceptions into a failed SimpleResponse delivered through onResponse.
 * The success type comes from the subclass's generic argument; failures are always String.
 */
package pw.calretec.base.http

import android.content.Context

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.yanzhenjie.kalle.exception.ConnectTimeoutError
import com.yanzhenjie.kalle.exception.HostError
import com.yanzhenjie.kalle.exception.NetworkError
import com.yanzhenjie.kalle.exception.ParseError
import com.yanzhenjie.kalle.exception.ReadTimeoutError
import com.yanzhenjie.kalle.exception.URLError
import com.yanzhenjie.kalle.exception.WriteException
import com.yanzhenjie.kalle.simple.Callback
import com.yanzhenjie.kalle.simple.SimpleResponse

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class LoadTipCallback<S>(
        private val context: Context? = null,
        private val text: String = ""
) : Callback<S, String>() {

    //加载框
    private val loadDialog: QMUITipDialog by lazy {
        // Built on first access, which only happens when context is non-null, so a null context
        // never creates it.
        QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text)
                .create()
    }

    override fun getFailed(): Type {
        return String::class.java
    }

    override fun getSucceed(): Type {
        // Requires the runtime class's direct superclass to be LoadTipCallback with S given, e.g.
        // object : LoadTipCallback<User>() yields User; a deeper subclass without type arguments
        // makes this cast throw.
        val genericSuperclass = javaClass.genericSuperclass as ParameterizedType
        return genericSuperclass.actualTypeArguments[0]
    }

    override fun onException(e: Exception?) {
        val s = when (e) {
            is NetworkError -> "网络不可用"
            is URLError -> "Url格式错误"
            is HostError -> "没有找到Url指定服务器"
            is ConnectTimeoutError -> "连接服务器超时，请重试"
            is WriteException -> "发送数据错误，请检查网络"
            is ReadTimeoutError -> "读取服务器数据超时，请检查网络"
            is ParseError -> "解析数据时发生异常"
            else -> "发生未知异常，请稍后重试"
        }

        // Exceptions reach the same onResponse as server replies, so subclasses handle both in one
        // place.
        onResponse(SimpleResponse.newBuilder<S, String>().failed(s).build())
    }

    override fun onCancel() {}

    /**加载开始*/
    override fun onStart() {
        //显示加载消息
        context?.apply {
            if (!loadDialog.isShowing) {
                loadDialog.show()
            }
        }
    }

    /**加载结束*/
    override fun onEnd() {
        //隐藏加载消息
        context?.apply {
            if (loadDialog.isShowing) {
                loadDialog.dismiss()
            }
        }
    }
}
