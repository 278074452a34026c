/*
 * Loads bookkeeping records from LitePal and shows them in three forms: income, expense and net
 * totals on three radio buttons, a month-by-month list in BillAdapter, and an ECharts chart in a
 * WebView for the selected button. getRecordersData runs the query using sqlCondition and sqlArgs,
 * which onFilter rebuilds from the filter window's choices. The resulting record lists are cached
 * in the radio buttons' tags, so switching tabs only redraws the chart from those tags.
 * onDrawFinish starts the first load through onCheckedChanged, while the tags are still null.
 */
package pw.calretec.app.books.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.char_bill_activity.*
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.adapter.BillAdapter
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.Wlets
import pw.calretec.app.books.utils.ChartOptionBuilder
import pw.calretec.app.books.views.echart.EchartView
import pw.calretec.app.books.windows.RecorderFilterWindows
import pw.calretec.base.utils.L
import pw.calretec.base.utils.hideView
import pw.calretec.base.utils.showView

class ChartBillActivity : BaseActivity(R.layout.char_bill_activity), RadioGroup.OnCheckedChangeListener {


    /**
     * WHERE clause with ? placeholders. Its placeholder count and order must match sqlArgs,
     * because both are passed together to LitePal.where.
     */
    private var sqlCondition = ""
    /**
     * Positional arguments for sqlCondition, in the same order that onFilter appends the
     * placeholders.
     */
    private val sqlArgs = mutableListOf<String>()
    /**
     * Created lazily, on the first click of the title bar.
     */
    private val mRecorderFilterWindows: RecorderFilterWindows by lazy {
        RecorderFilterWindows(
            this
        )
    }

    companion object {
        /**
         * Extra key under which start() stores the time value; the default time is 0.
         */
        private var intentTimeKey = "INTENT_TIME_KEY"
        fun start(activity: BaseActivity, time: Long = 0) {
            val intent = Intent(activity, ChartBillActivity::class.java)
            intent.putExtra(intentTimeKey, time)
            activity.startActivity(intent)
        }
    }

    /**
     * Acts as if "all" had been selected, which sets the button colours and runs the first query
     * because radio_all.tag is still null.
     */
    override fun onDrawFinish() {
        onCheckedChanged(radio_group, R.id.radio_all)
    }

    override fun onInitViewsAndData() {
        val l = intent.getLongExtra(intentTimeKey, 0)
        // A condition that is always true, so an unfiltered query with no arguments returns every
        // record.
        sqlCondition = "1==1"
        //初始化头部
        topbar.setTitle("图形账单")
        topbar.addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener { finish() }
        // The filter button reuses the title bar's click handler, which opens the filter window.
        topbar.addRightTextButton("筛选", 0).setOnClickListener {
            topbar.performClick()
        }
        radio_group.setOnCheckedChangeListener(this)
        topbar.setSubTitle("👇 始 至 今 👇")
        // Passes the complete list that getRecordersData cached in radio_all's tag, whichever tab
        // is selected.
        mLookInfoView.setOnClickListener {
            RecorderActivity.start(
                this@ChartBillActivity,
                "👇 始 至 今 👇",
                radio_all.tag as List<Recorders>
            )
        }
        // 点击标题栏弹出筛选窗口
        topbar.setOnClickListener {
            mRecorderFilterWindows.show { startTime, endTime, types, wlets, keyWorld ->
                onFilter(startTime, endTime, types, wlets, keyWorld)
            }
        }
        // The adapter starts empty. getRecordersData later fetches it back by casting
        // recycler_bill.adapter and replaces its rows with setNewData.
        val moneyBills = mutableListOf<BillAdapter.Companion.MoneyBill>()
        val billAdapter = BillAdapter(moneyBills)
        recycler_bill.layoutManager = LinearLayoutManager(this@ChartBillActivity)
        recycler_bill.adapter = billAdapter
        billAdapter.setEmptyView(R.layout.list_empty_layout, recycler_bill)
        //监听子控件点击
        billAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Each row's time is that of the first record in its month, the newest one,
                // because the query is ordered time desc.
                RecorderActivity.start(
                    this@ChartBillActivity,
                    billAdapter.getItem(position)!!.time
                )
            }

        })
    }

    /**
     * Resets all three buttons to the divider colour and then highlights the checked one. The
     * database is queried only while radio_all.tag is null, on the first call. After that,
     * changing tabs redraws the chart from the cached tag lists, and only onFilter queries again.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        findViewById<RadioButton>(R.id.radio_all).setTextColor(
            ContextCompat.getColor(
                this@ChartBillActivity,
                R.color.app_divider
            )
        )
        findViewById<RadioButton>(R.id.radio_input).setTextColor(
            ContextCompat.getColor(
                this@ChartBillActivity,
                R.color.app_divider
            )
        )
        findViewById<RadioButton>(R.id.radio_out).setTextColor(
            ContextCompat.getColor(
                this@ChartBillActivity,
                R.color.app_divider
            )
        )
        val radioButton = findViewById<RadioButton>(checkedId)
        radioButton.setTextColor(
            ContextCompat.getColor(
                this@ChartBillActivity,
                R.color.app_primary_dark
            )
        )
        if (radio_all.tag == null)
            getRecordersData(checkedId)
        else
            loadDataToBarWebView(checkedId)
    }


    /**
     * 按筛选条件重新查询: 0 表示不限时间, 一级分类也匹配其二级分类, 关键字匹配备注
     */
    private fun onFilter(startTime: Long, endTime: Long, types: List<Type>, wlets: List<Wlets>, keyWorld: String) {
        // Starting with the always-true clause lets every filter be joined with " and ". For
        // example, a start time alone gives "1==1 and time >= ?" with one argument.
        val conditions = mutableListOf("1==1")
        // The arguments are rebuilt from scratch, in the same order the placeholders are added
        // below.
        sqlArgs.clear()
        // A start or end time of 0 means that bound is not applied.
        if (startTime > 0) {
            conditions.add("time >= ?")
            sqlArgs.add(startTime.toString())
        }
        if (endTime > 0) {
            conditions.add("time <= ?")
            sqlArgs.add(endTime.toString())
        }
        if (wlets.isNotEmpty()) {
            // One placeholder per wallet, so two wallets give "wletId in (?,?)".
            conditions.add(wlets.joinToString(",", "wletId in (", ")") { "?" })
            sqlArgs.addAll(wlets.map { it.wid.toString() })
        }
        if (types.isNotEmpty()) {
            // Each selected type is expanded with the types whose superId points to it, one level
            // down. distinct() drops repeats when both a parent and its child are chosen.
            val tids = types.flatMap { type ->
                listOf(type.tid) + LitePal.where("superId=?", type.tid.toString()).find(Type::class.java).map { it.tid }
            }.distinct()
            conditions.add(tids.joinToString(",", "typeId in (", ")") { "?" })
            sqlArgs.addAll(tids.map { it.toString() })
        }
        if (keyWorld.isNotEmpty()) {
            conditions.add("remark like ?")
            // Wrapping the keyword in % makes LIKE match it anywhere in the remark.
            sqlArgs.add("%$keyWorld%")
        }
        sqlCondition = conditions.joinToString(" and ")
        // Queries again while keeping the currently selected tab.
        getRecordersData(radio_group.checkedRadioButtonId)
    }

    fun getRecordersData(checkedId: Int) {
        L.log("SQL查询：$sqlCondition")
        // Records come newest first. mutableMapOf keeps insertion order, so the month groups and
        // list rows below follow that same descending order.
        val mAllRecorders = LitePal.where(sqlCondition, *sqlArgs.toTypedArray()).order("time desc")
            .find(Recorders::class.java)
        // inputOrOut is 1 for income and -1 for expense. A record with any other value is counted
        // in neither total, only in the full list.
        val mIncomeBill = mAllRecorders.filter { it.inputOrOut == 1 }
        val mPayBill = mAllRecorders.filter { it.inputOrOut == -1 }
        this.radio_input!!.text = String.format("收入\n%.2f", mIncomeBill.sumByDouble { it.money })
        this.radio_out!!.text = String.format("支出\n%.2f", mPayBill.sumByDouble { it.money })
        // Net total is income minus expense; for example, 500 income and 120 expense shows 380.00.
        this.radio_all!!.text = String.format(
            "合计\n%.2f",
            mIncomeBill.sumByDouble { it.money } - mPayBill.sumByDouble { it.money })
        //设置标签
        this.radio_all.tag = mAllRecorders
        this.radio_input.tag = mIncomeBill
        this.radio_out.tag = mPayBill
        // 根据时间分组
        val mGroup: MutableMap<String, MutableList<Recorders>> = mutableMapOf()
        for (r in mAllRecorders) {
            val mTime: String =
                DateUtils.formatDate(r.time, "yyyy年MM")
            mGroup.putIfAbsent(mTime, mutableListOf())
            mGroup[mTime]?.add(r)
        }
        //加载账单头部列表
        val moneyBills = mutableListOf<BillAdapter.Companion.MoneyBill>()
        for (datas in mGroup) {
            moneyBills.add(
                BillAdapter.Companion.MoneyBill(
                    datas.value.first().time, datas.key,
                    datas.value.filter { it.inputOrOut == 1 }.map { it.money }
                        .sumByDouble { it },
                    datas.value.filter { it.inputOrOut == -1 }
                        .map { it.money }
                        .sumByDouble { it },
                    datas.value.filter { it.inputOrOut == 1 }.map { it.money }
                        .sumByDouble { it } - datas.value.filter { it.inputOrOut == -1 }
                        .map { it.money }
                        .sumByDouble { it }
                )
            )
        }
        val billAdapter = this.recycler_bill!!.adapter as BillAdapter
        billAdapter.setNewData(moneyBills)
        // The view-details entry is shown only when the query returned records.
        if (mGroup.isNotEmpty()) {
            mLookInfoView.showView()
        } else {
            mLookInfoView.hideView()
        }
        //加载柱形图
        //表格初始化
        loadDataToBarWebView(checkedId)
    }

    fun loadDataToBarWebView(checkedId: Int) {
        // Reloads the page and then installs a new client. The chart option is applied in
        // onPageFinished, after the reload completes, and each call replaces the previous client.
        mEchartView!!.reload()
        mEchartView.webViewClient = (object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //数据分析表格
                val data = (findViewById<View>(checkedId).tag as List<Recorders>)
                // Hides the chart when the selected list is empty.
                mEchartView.visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
                when (checkedId) {
                    R.id.radio_all -> { //图形
                        // 根据时间分组
                        val mGroup: MutableMap<String, MutableList<Recorders>> = mutableMapOf()
                        for (r in data) {
                            val mTime: String =
                                DateUtils.formatDate(r.time, "yyyy年MM")
                            mGroup.putIfAbsent(mTime, mutableListOf())
                            mGroup[mTime]?.add(r)
                        }
                        val income: MutableList<String> = mutableListOf()
                        val out: MutableList<String> = mutableListOf()
                        val sum: MutableList<String> = mutableListOf()
                        mGroup.forEach {
                            income.add(
                                String.format(
                                    "%.2f",
                                    it.value.filter { record -> record.inputOrOut == 1 }
                                        .sumByDouble { record -> record.money })
                            )
                            out.add(
                                String.format(
                                    "%.2f",
                                    it.value.filter { record -> record.inputOrOut == -1 }
                                        .sumByDouble { record -> record.money * -1 })
                            )
                            // The net is computed from the already formatted strings, so it is
                            // built from values rounded to two decimals.
                            sum.add(
                                String.format(
                                    "%.2f",
                                    income.last().toDouble() + out.last().toDouble()
                                )
                            )
                        }
                        // Stacked chart of net, income and negated expense per month.
                        mEchartView.setOption(
                            ChartOptionBuilder.buildStackedBarChartOption(
                                mGroup.keys.toList().map { it.substring(2) },
                                sum,
                                income,
                                out
                            )
                        )
                    }
                    // Income tab: a single bar series of monthly income totals.
                    R.id.radio_input -> {
                        // 根据时间分组
                        val mGroup: MutableMap<String, MutableList<Recorders>> = mutableMapOf()
                        for (r in data) {
                            val mTime: String =
                                DateUtils.formatDate(r.time, "yyyy年MM月")
                            mGroup.putIfAbsent(mTime, mutableListOf())
                            mGroup[mTime]?.add(r)
                        }
                        findViewById<EchartView>(R.id.mEchartView).setOption(
                            ChartOptionBuilder.buildBarChartOption(
                                mGroup.keys.toList(),
                                mGroup.map { month -> String.format("%.2f", month.value.sumByDouble { it.money }) }.toList()
                            )
                        )
                    }
                    // Expense tab: the same monthly bar chart, using expense sums as stored,
                    // without the negation used on the "all" tab.
                    R.id.radio_out -> {
                        // 根据时间分组
                        val mGroup: MutableMap<String, MutableList<Recorders>> = mutableMapOf()
                        for (r in data) {
                            val mTime: String =
                                DateUtils.formatDate(r.time, "yyyy年MM月")
                            mGroup.putIfAbsent(mTime, mutableListOf())
                            mGroup[mTime]?.add(r)
                        }
                        findViewById<EchartView>(R.id.mEchartView).setOption(
                            ChartOptionBuilder.buildBarChartOption(
                                mGroup.keys.toList(),
                                mGroup.map { month -> String.format("%.2f", month.value.sumByDouble { it.money }) }.toList()
                            )
                        )
                    }
                }
            }
        })
    }
}
