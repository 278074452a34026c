/*
 * Extensions that parse HTML into styled text and toggle a view's visibility.
 */
package pw.calretec.base.utils

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View

fun String.htmlToSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun View.showView() {
    this.visibility = View.VISIBLE
}

fun View.hideView() {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    this.visibility = View.GONE
}
