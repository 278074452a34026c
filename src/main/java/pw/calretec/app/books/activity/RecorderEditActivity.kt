/*
 * Lets the user add a record, or edit an existing one passed in as JSON, by choosing a wallet, a
 * first- and second-level category, a date, a remark and an uploaded picture URL. The choices live
 * in the activity's fields and are copied into the entity only when Save is pressed. The database
 * is written only on Save or on a confirmed delete. Chip rows are built by fillChoices, and each
 * chip's selection comes from comparing its item with the current field. Both save and delete
 * finish with result 100.
 */
package pw.calretec.app.books.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.yanzhenjie.kalle.simple.SimpleResponse
import kotlinx.android.synthetic.main.recorder_edit_activity.*
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.app.DateUtils
import pw.calretec.app.books.app.LeadDao
import pw.calretec.app.books.entity.PictureModel
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.http.LoadTipCallback
import pw.calretec.base.utils.L
import java.io.File
import java.util.Calendar

/**
 * 添加|编辑 收支记录
 */
class RecorderEditActivity : BaseActivity(R.layout.recorder_edit_activity) {

    /** 编辑时的记录, 添加时为 null */
    private var record: Recorders? = null
    /**
     * This is 1 for income and -1 for expense. It is taken from the edited record if there is one,
     * otherwise from the intent.
     */
    private var inputOrOut = -1
    private var type1: Type? = null
    private var type2: Type? = null
    private var wlet: Wlets? = null
    private var time = System.currentTimeMillis()
    private var pictureUrl = ""

    override fun onInitViewsAndData() {
        record = getIntentEntity(INTENT_OBJ_KEY, Recorders::class.java)
        // Any intent value other than 1, including a missing extra, means expense.
        inputOrOut = record?.inputOrOut ?: if (intent.getIntExtra(INTENT_TYPE_KEY, -1) == 1) 1 else -1
        topbar.setTitle((if (record != null) "编辑" else "添加") + if (inputOrOut == 1) "收入" else "支出")
        topbar.addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener { finish() }
        // Caps the amount field at 10,000,000 through MoneyEditText's input filter.
        edit_money.setMax(10000000)
        record?.let {
            topbar.addRightImageButton(R.drawable.ic_delete_black_24dp, 0).setOnClickListener { onDeleteRecord() }
            edit_money.setText(String.format("%.2f", it.money))
            edit_remarks.setText(it.remark)
            time = it.time
            pictureUrl = it.pictureUrl
        }

        // 钱包: 少于两个时不显示选择
        val wlets = LitePal.order("position asc").find(Wlets::class.java)
        // Keeps the record's wallet when it still exists. Otherwise, and for new records, it falls
        // back to the first wallet by position, or to null when there are no wallets.
        wlet = wlets.find { it.wid == record?.wletId } ?: wlets.firstOrNull()
        layout_wlets.visibility = if (wlets.size < 2) View.GONE else View.VISIBLE
        fillChoices(wlets_flowlayout, wlets, { it.name }, { it.wid == wlet?.wid }) { wlet = it }

        // 分类: 记录的分类可能是一级或二级
        val type = record?.let { LitePal.where("tid=?", it.typeId.toString()).findFirst(Type::class.java) }
        // Only first-level categories (superId 0) of the current direction are offered in the top
        // row.
        val types = LitePal.where("superId=? and inputOrOut=?", "0", inputOrOut.toString()).find(Type::class.java)
        type2 = type?.takeIf { it.superId != 0L }
        // Example: for a record whose typeId points at a second-level category with superId 10,
        // that category becomes type2 and category 10 becomes type1. For a record on a first-level
        // category, that category becomes type1 and type2 stays null.
        type1 = types.find { it.tid == (type2?.superId ?: type?.tid) } ?: types.firstOrNull()
        fillChoices(type_flowlayout, types, { it.name }, { it.tid == type1?.tid }) {
            type1 = it
            // Changing the first-level category clears the second-level pick, because that row is
            // rebuilt for the new parent.
            type2 = null
            loadType2()
        }
        loadType2()

        showTime()
        text_time.setOnClickListener {
            // The picker starts from the current time, and only year, month and day are changed,
            // so the hour and minute are kept.
            val calendar = Calendar.getInstance().apply { timeInMillis = this@RecorderEditActivity.time }
            DatePickerDialog(this, { _, year, month, day ->
                calendar.set(year, month, day)
                time = calendar.timeInMillis
                showTime()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }

        showPicture()
        uploadFileView.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
        }
        // 长按复制图片URL
        mFileView.setOnLongClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("copy", pictureUrl))
            L.showToast("图片URL已复制到剪贴板.")
            true
        }
        mFileDeleteView.setOnClickListener {
            pictureUrl = ""
            showPicture()
        }
        button_save.setOnClickListener { onSaveRecord() }
    }

    private fun loadType2() {
        // With no first-level category, -1 matches no superId, so the second row comes out empty.
        val types = LitePal.where("superId=?", (type1?.tid ?: -1).toString()).find(Type::class.java)
        fillChoices(type2_flowlayout, types, { it.name }, { it.tid == type2?.tid }) {
            // 再次点击已选的二级分类取消选择
            type2 = if (type2?.tid == it.tid) null else it
        }
    }

    /**
     * 把 items 作为可点选的文字放入 layout, 点击后选中该项
     */
    private fun <T> fillChoices(layout: ViewGroup, items: List<T>, name: (T) -> String, isSelected: (T) -> Boolean, onSelect: (T) -> Unit) {
        // Clearing first keeps child index i paired with items[i], which the click handler relies
        // on when it refreshes selection.
        layout.removeAllViews()
        items.forEach { item ->
            val view = layoutInflater.inflate(R.layout.chip_item, layout, false) as TextView
            view.text = name(item)
            view.isSelected = isSelected(item)
            view.setOnClickListener {
                onSelect(item)
                // After every pick, each chip's selection is recomputed from isSelected. This
                // deselects the old chip in single-choice rows and lets the second-level row show
                // no chip selected.
                for (i in 0 until layout.childCount) {
                    layout.getChildAt(i).isSelected = isSelected(items[i])
                }
            }
            layout.addView(view)
        }
    }

    private fun showTime() {
        text_time.text = DateUtils.formatDate(time, "yyyy-MM-dd HH:mm")
    }

    private fun showPicture() {
        mFileView.text = pictureUrl
        // An empty URL hides both the link and its delete button.
        mFileView.visibility = if (pictureUrl.isEmpty()) View.GONE else View.VISIBLE
        mFileDeleteView.visibility = mFileView.visibility
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Ignores other request codes, cancelled picks and results without a content URI.
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }
        // 先复制到缓存, 压缩后上传
        val file = File(cacheDir, "picture_" + System.currentTimeMillis())
        // The picked content is copied into a new cache file named with the current millis before
        // it is uploaded.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        LeadDao.uploadPictre(file, object : LoadTipCallback<PictureModel>(this, "正在上传") {
            override fun onResponse(response: SimpleResponse<PictureModel, String>) {
                val url = response.succeed()?.data?.url
                // The URL is kept only when the request succeeded and the reply carries one.
                // Otherwise the failure text, or the host's message, is shown and the previous
                // picture stays.
                if (response.isSucceed && url != null) {
                    pictureUrl = url
                    showPicture()
                } else {
                    L.warn("图片上传失败: " + (response.failed() ?: response.succeed()?.message))
                }
            }
        })
    }

    private fun onSaveRecord() {
        // Blank or unparseable text becomes 0.0, which the check below rejects along with any
        // non-positive amount.
        val money = edit_money.text.toString().trim().toDoubleOrNull() ?: 0.0
        if (money <= 0) {
            L.warn("请输入金额!")
            return
        }
        // A new record's rid is the current time in millis. An edited record keeps its original
        // rid, which is the key for the update below.
        val item = record ?: Recorders(rid = System.currentTimeMillis())
        item.money = money
        item.inputOrOut = inputOrOut
        // The second-level category wins when one is chosen. With neither level chosen, typeId is
        // 0.
        item.typeId = (type2 ?: type1)?.tid ?: 0
        item.wletId = wlet?.wid ?: 0
        item.time = time
        item.remark = edit_remarks.text.toString().trim()
        item.pictureUrl = pictureUrl
        if (record == null) {
            item.save()
        } else {
            // Updates every row whose rid matches the edited record.
            item.updateAll("rid=?", item.rid.toString())
        }
        L.success("保存成功!")
        // Result code 100 is set by both save and delete.
        setResult(100)
        finish()
    }

    private fun onDeleteRecord() {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("删除后的数据将永远消失，你是否真的要删除？")
            .addAction("取消", DismissClickListener)
            .addAction("删除") { dialog, _ ->
                LitePal.deleteAll(Recorders::class.java, "rid=?", record!!.rid.toString())
                dialog.dismiss()
                setResult(100)
                finish()
            }
            .show()
    }

    companion object {
        private const val INTENT_TYPE_KEY = "INTENT_TYPE_KEY"
        private const val INTENT_OBJ_KEY = "INTENT_OBJ_KEY"
        private const val REQUEST_PICTURE = 101

        /** 记收入(isInput)或支出; 给出 record 时编辑它 */
        fun start(activity: Activity, isInput: Boolean, record: Recorders? = null) {
            val intent = Intent(activity, RecorderEditActivity::class.java)
                .putExtra(INTENT_TYPE_KEY, if (isInput) 1 else -1)
            if (record != null) intent.putExtra(INTENT_OBJ_KEY, JSON.toJSONString(record))
            activity.startActivity(intent)
        }
    }
}
