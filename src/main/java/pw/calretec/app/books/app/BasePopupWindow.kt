/*
 * Provides a full-screen, dimmed, focusable popup whose content is inflated from a layout resource
 * when it is built. Subclasses fill in that content in initView, which the init block calls during
 * construction, so subclass property initializers have not yet run at that point.
 */
package pw.calretec.app.books.app

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

abstract class BasePopupWindow(context: Activity?, @LayoutRes layout: Int) : PopupWindow(context) {

    /**
     * Resolved on first use; a null constructor context makes this cast throw at that moment
     * rather than at construction.
     */
    val activity: Activity by lazy { context as Activity }

    init {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.contentView = LayoutInflater.from(context).inflate(layout, null)
        this.isFocusable = true
        this.isTouchable = true
        this.isOutsideTouchable = true
        // ARGB colour with alpha 0xC8 (200 of 255) over black, dimming everything behind the
        // content.
        this.setBackgroundDrawable(ColorDrawable(0xC8000000.toInt()))
        initView(this.contentView)
    }

    abstract fun initView(v: View)

    open fun showContent() {
        val window = activity.window
        val decorView = window.decorView
        showContent(decorView)
    }

    open fun showContent(view: View) {
        contentView.isFocusable = true
        // The popup fills the screen, so the anchor view only supplies the window token; the
        // gravity and zero offsets hardly move it.
        showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0)
    }
}
