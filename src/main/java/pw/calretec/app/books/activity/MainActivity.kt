/*
 * Main screen of a bookkeeping app: it shows income, expense and balance totals above a list of
 * Recorders rows read through LitePal, and links to the entry, edit and menu screens.
 * onInitViewsAndData wires the clicks and the list layout but sets no adapter; updateUI builds the
 * adapter and fills the data. updateUI runs from the callback given to LeadDao.autoUpdateUser on
 * every resume, and from onStart of the version check in onDrawFinish. When that check responds,
 * it shows an update window or a first-open guide and counts opens in SPUtils. The companion keeps
 * a weak reference to the most recently initialised instance.
 */
package pw.calretec.app.books.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.yanzhenjie.kalle.simple.SimpleResponse

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.main_activity.*

import org.litepal.LitePal

import pw.calretec.app.books.R
import pw.calretec.app.books.adapter.RecorderAdapter
import pw.calretec.app.books.app.AppConfig
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.app.LeadDao
import pw.calretec.app.books.entity.CheckAPPModel
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.utils.WriteExUtlis
import pw.calretec.app.books.windows.UpdateAppWindows
import pw.calretec.base.http.LoadTipCallback
import pw.calretec.base.utils.L
import pw.calretec.base.utils.SPUtils

/**
 * 主界面
 */
class MainActivity : BaseActivity(R.layout.main_activity) {

    /**
     * 上次返回键按下的时间
     */
    private var exitTime: Long = 0

    /**
     * Built on the first menu tap and reused after that; each array index maps to the when branch
     * with the same number, so reordering the labels means reordering the branches.
     */
    private val menuDialog by lazy {
        QMUIDialog.MenuDialogBuilder(this).addItems(
            arrayOf("收支分类", "钱包账户", "图形总账单", "偏好设置")
        ) { dialog, which ->
            when (which) {
                0 -> startActivity(Intent(this, TypeActivity::class.java))
                1 -> startActivity(Intent(this, WletsActivity::class.java))
                2 -> ChartBillActivity.start(this)
                3 -> startActivity(Intent(context, SettingActivity::class.java))
            }
            dialog.dismiss()
        }.create()
    }

    override fun onInitViewsAndData() {
        // Each new instance overwrites the shared reference; the weak reference does not keep a
        // finished activity alive.
        activityRef = WeakReference(this)
        topbar.setTitle(resources.getString(R.string.app_name))
        topbar.addRightImageButton(R.drawable.ic_menu_white_24dp, 0).setOnClickListener {
            menuDialog.show()
        }

        //记收入
        text_money_input.setOnClickListener {
            RecorderEditActivity.start(this, true)
        }

        //记支出
        text_money_out.setOnClickListener {
            RecorderEditActivity.start(this, false)
        }

        text_byzj.setOnClickListener {
            RecorderActivity.start(this, System.currentTimeMillis())
        }

        //点击记支出，长按记收入
        button_add_log.setOnClickListener {
            // A tap opens an expense entry and a long press opens an income entry by reusing the
            // text views' listeners.
            text_money_out.performClick()
        }
        // performClick's Boolean is returned as the long-click result, so the long press counts as
        // handled when a click listener ran.
        button_add_log.setOnLongClickListener {
            text_money_input.performClick()
        }

        recycler_money_log.layoutManager = LinearLayoutManager(this)
        WriteExUtlis.init()
    }

    /**
     * 更新数据
     */
    private fun updateUI() {
        // A fresh adapter is made on every refresh, so the empty view and both item listeners are
        // attached again each time.
        recycler_money_log.adapter = RecorderAdapter()
        (recycler_money_log.adapter as RecorderAdapter)
            .setEmptyView(R.layout.list_empty_layout, recycler_money_log)
        (recycler_money_log.adapter as RecorderAdapter).setOnItemClickListener { adapter, view, position ->
            RecorderActivity.start(this, System.currentTimeMillis())
        }

        (recycler_money_log.adapter as RecorderAdapter).setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                // Items are looked up from the adapter as it stands when pressed, which is the one
                // built by the latest refresh.
                val record = (recycler_money_log.adapter as RecorderAdapter).getItem(position)
                //rid为0的条目不进入编辑
                if (record?.t?.rid == 0L) {
                    return true
                }

                // inputOrOut of 1 opens the editor in income mode; any other value opens it in
                // expense mode.
                RecorderEditActivity.start(this@MainActivity, record!!.t?.inputOrOut == 1, record.t)
                return true
            }
        })

        // The enabled branch lists and sums only the current period, and the other branch lists
        // every record but sums only this year.
        if (AppConfig.isAnalyticsEnabled()) {  //使用月账单
            val datas = LitePal.where("time >= ? and time <= ?", DateUtils.getPeriodStart().toString(), DateUtils.getPeriodEnd().toString())
                .order("time desc")
                .find(Recorders::class.java)
            // Rows with inputOrOut values other than 1 or -1 are still listed but count toward
            // neither total.
            val input = datas.filter { it.inputOrOut == 1 }
            val out = datas.filter { it.inputOrOut == -1 }
            // Worked example: incomes 100.5 and 20 with one expense 30.25 give 120.50, 30.25 and a
            // balance of 90.25.
            var inputMoney = 0.00
            input.forEach { inputMoney += it.money }
            var outMoney = 0.00
            out.forEach { outMoney += it.money }
            text_money_input.text = String.format("%.2f", inputMoney)
            text_money_out.text = String.format("%.2f", outMoney)
            text_byzj.text = String.format("%.2f", (inputMoney - outMoney))
            //设置数据源
            (recycler_money_log.adapter as RecorderAdapter).setNewListData(datas)

            text_byzj_text.text = DateUtils.formatNow() + "月结余"
            text_money_input_msg.text = input.size.toString() + "笔收入"
            text_money_out_msg.text = out.size.toString() + "笔支出"
        } else {
            val datas = LitePal
                .order("time desc")
                .find(Recorders::class.java)
            // The list shows all records; the sums cover this year's, as their labels say.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            // Each year bound comes from formatting now with a fixed month, day and time, then
            // parsing it back to epoch milliseconds, which are passed as strings to match the time
            // column.
            val yearStart = sdf.parse(DateUtils.formatNow("yyyy-01-01 00:00:00")).time.toString()
            val yearEnd = sdf.parse(DateUtils.formatNow("yyyy-12-31 23:59:59")).time.toString()
            val inputMoney = LitePal
                .where("inputOrOut=? and time >= ? and time <= ?", "1", yearStart, yearEnd)
                .sum(Recorders::class.java, "money", Double::class.java)

            val outMoney = LitePal
                .where("inputOrOut=? and time >= ? and time <= ?", "-1", yearStart, yearEnd)
                .sum(Recorders::class.java, "money", Double::class.java)
            text_money_input.text = String.format("%.2f", inputMoney)
            text_money_out.text = String.format("%.2f", outMoney)
            text_byzj.text = String.format("%.2f", (inputMoney - outMoney))
            //设置数据源
            (recycler_money_log.adapter as RecorderAdapter).setNewListData(datas)
            text_byzj_text.text = "今年结余"
            text_money_input_msg.text = "本年收入"
            text_money_out_msg.text = "本年支出"
        }

    }

    override fun onBackPressed() {
        // Worked example: a press at 10000 ms shows the toast, a press at 11500 ms (1500 apart)
        // finishes, and a press at 12600 ms would show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            L.showToast("再次按返回键退出 " + resources.getString(R.string.app_name))
            exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The list and totals are rebuilt whenever the screen comes back, such as after saving in
        // an edit screen.
        LeadDao.autoUpdateUser(null, "") { updateUI() }
    }

    override fun onDrawFinish() {
        LeadDao.checkAPPVersion(object : LoadTipCallback<CheckAPPModel>() {
            // Data loads when the request starts, without waiting for the version reply.
            override fun onStart() {
                //加载数据
                updateUI()
            }
            override fun onResponse(response: SimpleResponse<CheckAPPModel, String>?) {
                var openNum = SPUtils.getObject("SoftOpenNumber", Int::class.java, 0) ?: 0
                // A server version above 45 shows the update window; otherwise the guide opens
                // only when no earlier open was counted.
                if (response != null && response.isSucceed() && response.succeed().version > 45) {
                    val windows = UpdateAppWindows(this@MainActivity.context)
                    windows.show(response.succeed())
                } else if (openNum == 0) {
                    L.showLongToast("软件有多处隐藏操作,请阅读使用说明.")
                    startActivity(Intent(this@MainActivity.context, AuthorActivity::class.java))
                }
                // The count rises after either branch, so a first open that shows the update
                // window never shows the guide later.
                openNum++
                SPUtils.saveObject("SoftOpenNumber", openNum)
            }
        })
    }

    companion object {
        /**
         * 弱引用的上下文
         */
        private var activityRef: WeakReference<Activity>? = null
        /**
         * 获取主界面的弱引用
         */
        fun getActivityRef() = activityRef
    }
}
