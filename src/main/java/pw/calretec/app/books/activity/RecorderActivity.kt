/*
 * Shows a list of income and expense records in one of two modes chosen by the launching intent.
 * With a title extra, it shows exactly the records serialized into the intent by the second
 * start(); without one, it queries the database for the billing period that contains the given
 * time, newest first. Both paths end by handing the list to a RecorderAdapter that has an
 * empty-state layout.
 */
package pw.calretec.app.books.activity

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.recorder_activity.*
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.adapter.RecorderAdapter
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.entity.Recorders

/**
 * 账单: 某时间所在账期的记录, 或给定标题下的给定记录
 */
class RecorderActivity : BaseActivity(R.layout.recorder_activity) {

    override fun onInitViewsAndData() {
        topbar.addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener { finish() }
        val title = intent.getStringExtra(INTENT_TITLE_KEY)
        // The title extra decides the mode, and the list extra is read only when a title is
        // present. The second start() always sets the two extras together.
        val records = if (title != null) {
            topbar.setTitle(title)
            JSON.parseArray(intent.getStringExtra(INTENT_LIST_KEY), Recorders::class.java)
        } else {
            // Without a time extra the current moment is used, so the current billing period is
            // shown.
            val time = intent.getLongExtra(INTENT_TIME_KEY, System.currentTimeMillis())
            val start = DateUtils.getPeriodStart(time)
            val end = DateUtils.getPeriodEnd(time)
            topbar.setTitle(DateUtils.formatDate(start, "yyyy-MM-dd") + " 至 " + DateUtils.formatDate(end, "yyyy-MM-dd"))
            // Both bounds are inclusive, so records stamped exactly at the period's start or end
            // are listed.
            LitePal.where("time >= ? and time <= ?", start.toString(), end.toString())
                .order("time desc")
                .find(Recorders::class.java)
        }
        recycler_money_log.layoutManager = LinearLayoutManager(this)
        val adapter = RecorderAdapter()
        recycler_money_log.adapter = adapter
        adapter.setEmptyView(R.layout.list_empty_layout, recycler_money_log)
        adapter.setNewListData(records)
    }

    companion object {
        private const val INTENT_TIME_KEY = "INTENT_TIME_KEY"
        private const val INTENT_TITLE_KEY = "INTENT_TITLE_KEY"
        private const val INTENT_LIST_KEY = "INTENT_LIST_KEY"

        /** 打开 time 所在账期的账单 */
        fun start(activity: Activity, time: Long) {
            activity.startActivity(Intent(activity, RecorderActivity::class.java).putExtra(INTENT_TIME_KEY, time))
        }

        /** 以 title 为标题打开给定的记录 */
        fun start(activity: Activity, title: String, records: List<Recorders>) {
            // The records travel as a fastjson string and are parsed back with JSON.parseArray in
            // onInitViewsAndData.
            activity.startActivity(
                Intent(activity, RecorderActivity::class.java)
                    .putExtra(INTENT_TITLE_KEY, title)
                    .putExtra(INTENT_LIST_KEY, JSON.toJSONString(records))
            )
        }
    }
}
