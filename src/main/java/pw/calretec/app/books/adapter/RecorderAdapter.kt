/*
 * Shows income and expense records as a list split by day. setNewListData groups records by
 * formatted date and puts a header before each group; the header text packs the day label, the
 * income total and the expense total, separated by commas, and convertHead splits it apart again.
 * Item rows find wallet and type names through maps loaded from LitePal on first use and keyed by
 * id, taking the last entry when an id repeats.
 */
package pw.calretec.app.books.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.litepal.LitePal

import pw.calretec.app.books.R
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.utils.L
import pw.calretec.base.utils.htmlToSpanned

/**
 * 收支记录的列表适配器
 */
class RecorderAdapter(list: List<RecorderSection>? = null) : BaseSectionQuickAdapter<RecorderSection, BaseViewHolder>(R.layout.recorder_activity_item, R.layout.recorder_activity_item_title, list) {
    /**
     * 首次使用时加载所有钱包信息，按 wid 分组
     */
    private val wlets by lazy {
        (LitePal.findAll(Wlets::class.java) ?: emptyList()) // 查询所有钱包生成map
                .groupBy(Wlets::wid)
    }
    /**
     * 首次使用时加载所有类型信息，按 tid 分组
     */
    private val types by lazy {
        (LitePal.findAll(Type::class.java) ?: emptyList()) // 查询所有类型生成map
                .groupBy(Type::tid)
    }

    /**
     * 按天分组设置数据，每组前插入一条日期分割线（含当天收入、支出合计）
     */
    fun setNewListData(data: List<Recorders>?) {
        val arr = ArrayList<RecorderSection>()
        // groupBy keeps days in the order they first appear in data, and records within a day keep
        // their input order; a null list gives an empty adapter.
        data?.groupBy {
            DateUtils.formatDate(it.time, "MM月dd日 EEEE")//按天分组
        }?.forEach {
            // A positive inputOrOut counts as income, a negative one as expense, and zero counts
            // in neither: a day with an income record of 10.5 and an expense record of 3 gives the
            // header "label,10.5,3.0".
            arr.add(RecorderSection(true, "${it.key},${it.value.filter { it.inputOrOut > 0 }.sumByDouble { it.money }},${it.value.filter { it.inputOrOut < 0 }.sumByDouble { it.money }}")) //日期分割线
            arr.addAll(it.value.map {
                RecorderSection(it)
            })
        }
        super.setNewData(arr)
    }

    override fun convertHead(helper: BaseViewHolder?, item: RecorderSection?) {
        helper?.getView<TextView?>(R.id.text_title)?.let { view ->
            val list = item?.header?.split(",")
            view.text = list?.get(0)
            view.setOnClickListener {
                L.show(view, "${list?.get(0)}\n" +
                        "共收入 ${String.format("%.2f", list?.get(1)?.toDouble())} 元" +
                        ",支出 ${String.format("%.2f", list?.get(2)?.toDouble())} 元")
            }
        }
    }

    override fun convert(holder: BaseViewHolder?, section: RecorderSection?) {
        //钱包首字 或 收支
        val wlet = wlets[section?.t?.wletId]?.last()
        // The wallet's first character is shown only when more than one wallet id exists and the
        // record's wallet is found; otherwise the mark depends on inputOrOut, where only 1 counts
        // as income.
        holder?.setText(R.id.text_state, when {
            wlets.size > 1 && wlet != null -> "<font color=\"${wlet.color}\">${wlet.name.substring(0, 1)}</font>".htmlToSpanned()
            else -> "<font color=\"${if (section?.t?.inputOrOut == 1) "#9EEA6A" else "#D86758"}\">${if (section?.t?.inputOrOut == 1) "收" else "支"}</font>".htmlToSpanned()
        })
        //设置金额颜色
        holder?.getView<TextView?>(R.id.text_money)?.setTextColor(Color.parseColor(if (section?.t?.inputOrOut == 1) "#9EEA6A" else "#D86758"))
        //设置金额
        holder?.setText(R.id.text_money, "${if (section?.t?.inputOrOut == 1) "+" else "-"}${String.format("%.2f", section?.t?.money)}")

        try {
            val sameTid = types[section?.t?.typeId] // 取最后一个
            var type0 = sameTid?.last()
            // For example, a typeId of 7 whose superId is 2 gives type0 as type 7 and type1 as
            // type 2; the text shows type 7's name and falls back to type1 only when type0 is
            // null.
            val type1: Type? = if (type0?.superId == 0L) {// superId 为 0 时自身即为顶级类型
                type0
            } else {
                types[type0?.superId]?.last()
            }
            if (type0 == null) {// 未找到时按 type1 的 superId 再查一次
                type0 = types[type1?.superId]?.last()
            }
            //设置类型
            holder?.setText(R.id.text_type, "${type0?.name ?: type1?.name}${if (section?.t?.remark != "") "-" + section?.t?.remark else ""}")
        } catch (e: Exception) {
            // Any exception while resolving the type shows the raw typeId after the unknown label
            // and keeps the remark.
            holder?.setText(R.id.text_type, "未知${section?.t?.typeId}${if (section?.t?.remark != "") "-" + section?.t?.remark else ""}")
        }
    }
}
