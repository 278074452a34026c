/*
 * Builds the about screen: a top bar whose back button finishes the activity, a link-aware text
 * block with author, app and usage notes, and two buttons. Long-pressing a link inside the text
 * copies it to the clipboard and confirms with a snackbar. One button copies a fixed code to the
 * clipboard and then tries to launch another app by package name. The other button passes a QR
 * payload to openAlipayPayPage, which opens it through a custom-scheme URI. All listeners are
 * attached in onInitViewsAndData, and no state is kept between clicks.
 */
package pw.calretec.app.books.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.ui.ids.ViewIds
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import pw.calretec.app.books.R
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.base.utils.L
import java.net.URLEncoder

/**
 * The layout resource is handed to BaseActivity's constructor, so every ViewIds lookup below must
 * exist in author_activity.
 */
class AuthorActivity : BaseActivity(R.layout.author_activity) {
    override fun onInitViewsAndData() {
        findViewById<QMUITopBar>(ViewIds.topbar).setTitle("关于我们")
        findViewById<QMUITopBar>(ViewIds.topbar).addLeftImageButton(R.drawable.ic_back_white_24dp, 0)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    finish()
                }

            })
        // The app name is read from string resources at runtime, while the version is written into
        // the text. QMUILinkTextView detects the URL and mail addresses, which is what lets the
        // long-press listener below receive them.
        findViewById<QMUILinkTextView>(ViewIds.text_msg).text =
            "作者信息：\n" +
                    "\t作者：示例作者,示例伙伴\n" +
                    "\t网址：http://author.example (长按可复制)\n" +
                    "\t邮箱：author@mail.example ,partner@mail.example(长按可复制)\n" +
                    "\n" +
                    "软件信息：\n" +
                    "\t名称：" + resources.getString(R.string.app_name) + "\n" +
                    "\t版本：2.45.204\n" +
                    "\n" +
                    "作品说明：\n" +
                    "\t致力于打造简洁绿色不臃肿无广告的绿色软件.\n" +
                    "\t使用过程中有 问题/建议,可加入Q群进行反馈.\n" +
                    "\n" +
                    "使用说明：\n" +
                    "\t点击 本月收入金额,可添加 本月收入 \n" +
                    "\t点击 本月支出金额,可添加 本月支出 \n" +
                    "\t点击首页右下角'+',可添加 本月支出 \n" +
                    "\t长按首页右下角'+',可添加 本月收入 \n" +
                    "\t点击首页收支列表中的日期,可查看日统计 \n" +
                    "\t首页列表,长按为编辑,点击为打开本月账单 \n" +
                    "\t钱包账户≥2个时,可开启多钱包模式 \n" +
                    "\t编辑分类中,长按一级分类可编辑分类 \n" +
                    "\t编辑账单中,长按图片可复制图片URL \n" +
                    "\t设置中长按用户名,可销户/清除所账记录 \n" +
                    "\t欢迎各位使用者试用、反馈,更多功能请自己体验\n" +
                    "\n" +
                    ""
        findViewById<QMUILinkTextView>(ViewIds.text_msg).setOnLinkLongClickListener(object : QMUILinkTextView.OnLinkLongClickListener {
            override fun onLongClick(link: String) {
                // An empty link is ignored, so nothing is copied and no snackbar appears.
                if (link.isNotEmpty()) {
                    //获取剪贴板管理器：
                    val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("copy", link))
                    L.showSnackbar(
                        findViewById<QMUILinkTextView>(ViewIds.text_msg),
                        link + " 已复制到剪贴板."
                    )
                }
            }

        })
        findViewById<QMUIRoundButton>(ViewIds.button_zfb_hb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //获取剪贴板管理器：
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard is filled before the launch attempt, so the code stays copied even
                // when the launch fails.
                cm.setPrimaryClip(ClipData.newPlainText("copy", "00000000000"))
                L.showToast("红包码已复制,粘贴搜索领红包..")
                // If the package is not installed, the launch intent lookup can yield null and
                // startActivity throws. The empty catch then leaves the user with only the toast.
                try {
                    val intent =
                        context.packageManager
                            .getLaunchIntentForPackage("com.eg.android.AlipayGphone")
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            }

        })
        findViewById<QMUIRoundButton>(ViewIds.button_zfb_jz).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openAlipayPayPage(this@AuthorActivity, "https://qr.alipay.com/PLACEHOLDER_QR_CODE")
            }

        })

    }

    /**
     * 打开支付宝转账界面
     * @param context
     */
    private fun openAlipayPayPage(context: Context, qrcode: String) {
        try {
            // The qrcode is URL-encoded as UTF-8 so its own colons, slashes and query characters
            // stay inside the qrcode parameter.
            val url = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=" +
                URLEncoder.encode(qrcode, "utf-8")//qrcode即为二维码后面的那串字符
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url + "%3F_s%3Dweb-other&_t=" + System.currentTimeMillis())
                )
            )
        } catch (e: Exception) {
            // Failures such as ActivityNotFoundException, raised when no installed app handles the
            // scheme, are only printed, and the click has no further effect.
            e.printStackTrace()
        }
    }
}
