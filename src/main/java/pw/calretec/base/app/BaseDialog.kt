/*
 * Inflates the dialog's layout in onCreate at full width and wrapped height, applies one
 * cancelable flag to both back-press and outside-touch dismissal, then hands the inflated view to
 * onViewCreated.
 */
package pw.calretec.base.app

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import pw.calretec.app.books.R

abstract class BaseDialog(
        activity: Context,
        private val layoutId: Int,
        private val cancelable: Boolean = true,
        private val fullWidth: Boolean = false
) : Dialog(activity, R.style.custom_dialog) {

    /**
     * Stays null until onCreate has run, which happens when the dialog is first created or shown.
     */
    var view: View? = null
        private set
    private var activityContext: Context = activity

    fun getActivityContext() = activityContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View.inflate(activityContext, layoutId, null)
        setContentView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCanceledOnTouchOutside(cancelable)
        setCancelable(cancelable)
        view.isFocusable = true
        // Without fullWidth the window keeps the size set by its style.
        if (fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Set before onViewCreated so overrides can also read the view property.
        this.view = view
        onViewCreated(view)
    }

    /**
     * View初始化完成
     */
    abstract fun onViewCreated(view: View)
}
