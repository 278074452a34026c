/*
 * A new-version prompt. show() stores the version model and fills in the title and notes, and the
 * download button opens the model's url with ACTION_VIEW.
 */
package pw.calretec.app.books.windows

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import pw.calretec.app.books.R
import pw.calretec.app.books.entity.CheckAPPModel
import pw.calretec.base.app.BaseDialog
import pw.calretec.base.utils.L

/**
 * 新版本提示窗口: 版本与更新说明, 下载按钮打开下载地址
 */
class UpdateAppWindows(context: Context) : BaseDialog(context, R.layout.update_app_windows) {

    private var model: CheckAPPModel? = null

    fun show(model: CheckAPPModel) {
        this.model = model
        super.show()
        // The text is set after super.show(), which relies on view being available by then.
        view!!.findViewById<TextView>(R.id.text_title).text = "发现新版本 " + model.versionName + " (" + model.version + ")"
        view!!.findViewById<TextView>(R.id.tv_prompt).text = model.content
    }

    override fun onViewCreated(view: View) {
        view.findViewById<View>(R.id.btn_clean).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_update).setOnClickListener {
            try {
                getActivityContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(model?.url)))
                dismiss()
            } catch (e: Exception) {
                L.warn("无法打开下载地址")
            }
        }
    }
}
