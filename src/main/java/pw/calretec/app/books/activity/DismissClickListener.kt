package pw.calretec.app.books.activity

import com.qmuiteam.qmui.widget.dialog.a_2
import com.qmuiteam.qmui.widget.dialog.b_2

/**
 * Shared dialog action that only closes the dialog.
 */
internal object DismissClickListener : b_2.b_3 {
    override fun a(dialog: a_2, index: Int) {
        dialog.dismiss()
    }
}
