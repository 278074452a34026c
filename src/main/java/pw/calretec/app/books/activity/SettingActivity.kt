/*
 * Builds the settings screen. It shows the cached user's nickname and billing start day, two
 * switches backed by Cache, and actions for backup, about, closing the account and wiping records.
 * Changing the start day or the monthly-view switch also removes the stored backup stamp. Closing
 * the account saves status 0, requests a user upload, clears the cached user and restarts at
 * StartActivity in a fresh task.
 */
package pw.calretec.app.books.activity

import android.content.Intent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.setting_activity.*
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.app.AppConfig
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.app.Cache
import pw.calretec.app.books.app.LeadDao
import pw.calretec.app.books.entity.Recorders
import pw.calretec.base.utils.L

/**
 * 偏好设置
 */
class SettingActivity : BaseActivity(R.layout.setting_activity) {

    override fun onInitViewsAndData() {
        topbar.setTitle("偏好设置")
        topbar.addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener { finish() }
        // Requires a logged-in user in Cache; a missing one throws here.
        val user = Cache.User_M.getUser()!!
        text_name.text = user.nickName
        // 长按用户名: 销户 / 清除所有记录
        text_name.setOnLongClickListener {
            QMUIDialog.MenuDialogBuilder(this).addItems(arrayOf("销户", "清除所有记录")) { dialog, which ->
                dialog.dismiss()
                // Index 0 is the first menu entry, which closes the account. Any other index wipes
                // every record.
                if (which == 0) {
                    confirm("销户后将退出登录，你是否真的要销户？") { closeAccount() }
                } else {
                    confirm("所有收支记录将永远消失，你是否真的要清除？") {
                        LitePal.deleteAll(Recorders::class.java)
                        L.success("已清除所有记录")
                    }
                }
            }.show()
            true
        }

        // The getter reads the same key the listener writes, and defaults to on when nothing is
        // stored.
        switch_monthly_view.isChecked = AppConfig.isAnalyticsEnabled()
        // Dropping the backup stamp makes the main screen reload on return and back the user up.
        switch_monthly_view.setOnCheckedChangeListener { _, checked ->
            Cache.put(Cache.KEY_IS_MONTHLY_VIEW, checked)
            Cache.remove(Cache.KEY_UP_SAVE_DATA_TIME)
        }
        switch_auto_save.isChecked = AppConfig.isCloudSyncEnabled()
        switch_auto_save.setOnCheckedChangeListener { _, checked -> Cache.put(Cache.KEY_IS_AUTO_SAVE, checked) }

        showStartDay(user.startDay)
        text_start_day.setOnClickListener {
            // Only days 1 to 28 are offered. Example: picking 每月 5 日 gives which 4, which is saved
            // as startDay 5. The dialog opens with index startDay - 1 checked.
            val days = (1..28).map { "每月 $it 日" }.toTypedArray<CharSequence>()
            QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(Cache.User_M.getUser()!!.startDay - 1)
                .addItems(days) { dialog, which ->
                    val current = Cache.User_M.getUser()!!
                    current.startDay = which + 1
                    Cache.User_M.saveUser(current)
                    Cache.remove(Cache.KEY_UP_SAVE_DATA_TIME)
                    showStartDay(current.startDay)
                    dialog.dismiss()
                }.show()
        }

        btn_update.setOnClickListener { LeadDao.autoUpdateUser(this, "正在备份") {} }
        text_about.setOnClickListener { startActivity(Intent(this, AuthorActivity::class.java)) }
    }

    private fun showStartDay(day: Int) {
        text_start_day.text = "账单开始日: 每月 $day 日"
    }

    private fun confirm(message: String, onConfirm: () -> Unit) {
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage(message)
            .addAction("取消", DismissClickListener)
            .addAction("确定") { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .show()
    }

    /** 销户: 状态置 0 并上传, 然后退出到启动页 */
    private fun closeAccount() {
        val user = Cache.User_M.getUser()!!
        user.status = 0
        Cache.User_M.saveUser(user)
        LeadDao.autoUpdateUser(this, "正在销户") {}
        Cache.User_M.clearUser()
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back cannot return to
        // screens of the closed account.
        startActivity(Intent(this, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
