/*
 * Routes messages to the debug log, to short or long toasts on the App context, or to a Snackbar
 * on a given view. d, i, warn and success all show the same short toast and differ only by name.
 */
package pw.calretec.base.utils

import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import pw.calretec.base.app.App
import pw.calretec.base.app.AppConfig

/**
 * 日志与提示
 */
object L {

    fun log(msg: String, tag: String = "") {
        // The log tag is AppConfig.appTag followed by the optional suffix.
        Log.d(AppConfig.appTag + tag, msg)
    }

    fun d(msg: String) = showToast(msg)

    fun i(msg: String) = showToast(msg)

    fun warn(msg: String) = showToast(msg)

    fun success(msg: String) = showToast(msg)

    fun showToast(msg: String) {
        Toast.makeText(App.context, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(msg: String) {
        Toast.makeText(App.context, msg, Toast.LENGTH_LONG).show()
    }

    fun show(view: View, msg: String) = showSnackbar(view, msg)

    fun showSnackbar(view: View, msg: String) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
    }
}
