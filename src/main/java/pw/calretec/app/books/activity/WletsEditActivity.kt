/*
 * Adds a new wallet or edits and deletes an existing one. The mode is set by whether a wallet was
 * passed in the launch intent. A wallet given to launch is sent as JSON and read back into the
 * wlets field, and a null field means add mode. Saving checks the name, fills the entity from the
 * form and then inserts or updates it by wid. Deleting is allowed only when no records use the
 * wallet and at least one other wallet exists. Both paths return result code 100 and close the
 * screen.
 */
package pw.calretec.app.books.activity

import android.content.Intent
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.dingmouren.colorpicker.ColorPickerDialog
import com.dingmouren.colorpicker.OnColorPickerListener
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.wlets_edit_activity.*
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.utils.L
import pw.calretec.base.utils.htmlToSpanned

/**
 * 钱包添加
 */
class WletsEditActivity : BaseActivity(R.layout.wlets_edit_activity) {

    /**
     * Null while adding a wallet. It holds the wallet being edited, and after the first save in
     * add mode it holds the newly created one.
     */
    private var wlets: Wlets? = null

    /**
     * 删除钱包
     */
    private fun onDeleteWlets() {
        // Counts records whose wletId equals this wallet's wid. Any such record blocks the delete.
        val recordCount = LitePal.where(" wletId=?", wlets!!.wid.toString())
            .count(Recorders::class.java)
        when {
            (recordCount > 0) -> {
                L.warn("请删除该钱包下所有收支后再进行删除!")
            }
            (LitePal.count(Wlets::class.java) <= 1) -> {
                L.warn("最少留下一个钱包类目,不能全部删除!")
            }
            else -> {
                val builder = QMUIDialog.MessageDialogBuilder(context)
                builder.setMessage("删除后的数据将永远消失，你是否真的要删除？")
                builder.addAction("取消", DismissClickListener)
                // Runs only after the user confirms in the dialog. It removes every row with this
                // wid, then reports result 100 and closes.
                builder.addAction("删除") { dialog, _ ->
                    LitePal.deleteAll(Wlets::class.java, "wid=?", wlets!!.wid.toString())
                    dialog.dismiss()
                    setResult(100)
                    finish()
                }
                builder.show()
            }
        }
    }

    /**
     * 添加|编辑 wlets
     */
    private fun onSaveWlets() {
        if (edit_name.text!!.trim().isEmpty()) {
            L.warn("请输入钱包名称!")
            return
        }
        if (wlets == null) {
            // The duplicate-name check runs only when adding. Editing a wallet does not compare
            // its name with other wallets.
            if (LitePal.where("name=?", edit_name.text!!.trim().toString())
                    .findFirst(Wlets::class.java) != null
            ) {
                L.warn("此钱包已存在,不要重复添加!")
                return
            }
        }
        if (wlets == null) {
            // The new wallet's position is the current wallet count. With 3 wallets stored it gets
            // position 3, which sorts after positions 0 to 2.
            wlets = Wlets(position = LitePal.count(Wlets::class.java))
        }
        wlets!!.name = edit_name.text.trim().toString()
        wlets!!.color = text_color.text.trim().toString()
        wlets!!.remark = edit_remarks.text.trim().toString()
        // Empty or non-numeric input is stored as 0.0. For example, "12.5" becomes 12.5 and "abc"
        // becomes 0.0.
        wlets!!.money = edit_money.text?.trim().toString().toDoubleOrNull() ?: 0.0
        // A wid of 0 marks a wallet that has never been stored. It gets the current time in
        // milliseconds as its wid and is inserted. Otherwise the existing row with that wid is
        // updated.
        if (wlets != null && wlets!!.wid == 0L) {
            wlets!!.wid = System.currentTimeMillis()
            wlets!!.save()
        } else {
            wlets!!.updateAll("wid=?", wlets!!.wid.toString())
        }
        L.success("保存成功!")
        setResult(100)
        finish()
    }

    override fun onInitViewsAndData() {
        // Null here means the activity was launched without a wallet and runs in add mode.
        wlets = getIntentEntity(INTENT_OBJ_KEY, Wlets::class.java)
        topbar.setTitle(if (wlets != null) "编辑钱包" else "添加钱包")
        topbar.addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener { finish() }
        if (wlets != null) {
            topbar.addRightImageButton(R.drawable.ic_delete_black_24dp, 0).setOnClickListener {
                onDeleteWlets()
            }
        }
        if (wlets != null) {
            edit_name.setText(wlets?.name)
            // The stored hex color is shown as text in that same color. onSaveWlets reads this
            // text back as the color.
            text_color.text = "<font color=\"${wlets?.color}\">${wlets?.color}</font>".htmlToSpanned()
            edit_money.setText(wlets?.money.toString())
            edit_remarks.setText(wlets?.remark)
        }
        edit_money.setMax(10000000)
        //保存
        button_save.setOnClickListener {
            onSaveWlets()
        }
        text_color.setOnClickListener {
            ColorPickerDialog(
                context,
                ContextCompat.getColor(this@WletsEditActivity, R.color.app_primary_dark),
                false,
                object : OnColorPickerListener {
                    override fun onColorCancel(picker: ColorPickerDialog) {

                    }

                    override fun onColorConfirm(picker: ColorPickerDialog, color: Int) {
                        // toHexString gives the color as ARGB hex, and the substring keeps the six
                        // RGB digits. For example, 0xFF3366CC becomes "ff3366cc" and then
                        // "#3366CC".
                        val colorHex = "#" + Integer.toHexString(color).substring(2, 8).toUpperCase()
                        text_color.text = "<font color=\"$colorHex\">$colorHex</font>".htmlToSpanned()
                    }

                    override fun onColorChange(picker: ColorPickerDialog, color: Int) {}
                }).show()
        }
    }

    companion object {
        private const val INTENT_OBJ_KEY = "INTENT_OBJ_KEY"
        //添加钱包跳转到钱包编辑界面
        fun launch(activity: BaseActivity, item:Wlets? = null) {
            val intent = Intent(activity, WletsEditActivity::class.java)
            if(item != null) intent.putExtra(INTENT_OBJ_KEY, JSON.toJSONString(item))
            // Request code 100 sends the caller's onActivityResult back to this activity once it
            // finishes.
            activity.startActivityForResult(intent, 100)
        }
    }
}
