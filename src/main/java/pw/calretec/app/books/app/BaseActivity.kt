/*
 * Passes a layout resource through to AppBaseActivity for this app's screens.
 */
package pw.calretec.app.books.app

import androidx.annotation.LayoutRes
import pw.calretec.base.app.AppBaseActivity

abstract class BaseActivity(@LayoutRes layoutId: Int) : AppBaseActivity(layoutId)
