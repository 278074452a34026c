/*
 * Lists, adds, renames and deletes two-level income and expense categories stored as LitePal Type
 * rows. The top bar's right button flips between the two directions and calls loadTypes, which
 * fills the first-level list and then selects its first row through onItemClick. onItemClick
 * highlights that row and fills the second-level grid with the Type rows whose superId is the
 * row's tid. upClickIndex and nowShowType are shared state. They decide which parent a new or
 * edited second-level type belongs to and which direction a new type gets, and every dialog action
 * ends by calling loadTypes or onItemClick to redraw.
 */
package pw.calretec.app.books.activity

import android.Manifest
import android.app.Dialog
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.yanzhenjie.permission.AndPermission
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.adapter.Type1Adapter
import pw.calretec.app.books.adapter.Type2Adapter
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.entity.Recorders
import pw.calretec.app.books.entity.Type
import pw.calretec.base.utils.L

/**
 * Registered as the first-level adapter's click listener, so row taps land in onItemClick; the
 * dialogs also call it directly with a null view as a refresh.
 */
class TypeActivity : BaseActivity(R.layout.type_activity), BaseQuickAdapter.OnItemClickListener {
    /**
     * Adapter position of the highlighted first-level row, which is also the parent used when
     * adding or editing second-level types; loadTypes sets it back to 0.
     */
    private var upClickIndex = 0
    /**
     * 1 for income and -1 for expense, as loadTypes maps it; saved as the direction of every new
     * type.
     */
    private var nowShowType = 1 // 收入


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        run {
            adapter as Type1Adapter
            // findViewByPosition gives the row view of that adapter position. When the row is not
            // on screen, the ?. skips the restyle.
            findViewById<RecyclerView>(R.id.recycler_type_1).layoutManager?.findViewByPosition(upClickIndex)?.run {
                findViewById<TextView>(R.id.text_name)?.setTextColor(ContextCompat.getColor(this@TypeActivity, R.color.app_primary_text))
            }
            findViewById<RecyclerView>(R.id.recycler_type_1).layoutManager?.findViewByPosition(upClickIndex)?.run {
                findViewById<TextView>(R.id.text_name)?.setBackgroundResource(R.drawable.frame_fillet_icons_divider)
            }

            // The old row is restyled before the new one, so clicking the already selected row
            // still ends with it highlighted.
            findViewById<RecyclerView>(R.id.recycler_type_1).layoutManager?.findViewByPosition(position)?.run {
                findViewById<TextView>(R.id.text_name)?.setTextColor(ContextCompat.getColor(this@TypeActivity, R.color.app_primary_dark))
            }
            findViewById<RecyclerView>(R.id.recycler_type_1).layoutManager?.findViewByPosition(position)?.run {
                findViewById<TextView>(R.id.text_name)?.setBackgroundResource(R.color.app_divider)
            }

            upClickIndex = position
            // With no row at position there is no parent, so no second-level rows are listed.
            val tid = adapter.getItem(position)?.tid
            // Second-level rows are the Type rows whose superId equals the parent's tid; a null
            // find result becomes an empty list.
            val data = if (tid == null) ArrayList() else LitePal.where("superId=?", tid.toString()).find(Type::class.java) ?: ArrayList()

            findViewById<TextView>(R.id.text_type_message).run {
                // With three children under the parent, for example, this reads "有3条 二级分类".
                text = "有" + data.size + "条 二级分类"
            }

            findViewById<RecyclerView>(R.id.recycler_type_2).let {
                (it.adapter as Type2Adapter).setNewData(data)
            }
        }
    }


    /**
     * Built on the first tap of the add icon and reused after that, so the same dialog instance is
     * shown each time.
     */
    private val addType1Dialog: QMUIDialog by lazy {
        QMUIDialog.EditTextDialogBuilder(this).apply {
            setTitle("一级分类")
            setPlaceholder("请输入要增加的分类名称")
            setInputType(InputType.TYPE_CLASS_TEXT)
            addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            addAction("添加") { dialog, _ ->
                val it = LitePal.where("name=?", editText.text.toString().trim()).findFirst(Type::class.java)
                // The name is checked against every Type row, whatever its level or direction, so
                // a top-level name cannot repeat any existing name.
                if (it != null) {
                    L.d("对不起，分类已存在！")
                } else if (editText.text.toString().trim().isEmpty()) {
                    L.d("对不起，类名不能为空")
                } else if (editText.text.toString().trim().length > 10) {
                    L.d("名称，最多可以输入10个字符")
                } else {
                    // The last argument 0 is what loadTypes filters on as superId for top level,
                    // and nowShowType puts the new row in the list now shown.
                    Type(System.currentTimeMillis(), editText.text.toString().trim(), nowShowType, 0).save()
                    L.i("添加成功！")
                    dialog.dismiss()
                    // nowShowType == 1 turns the stored direction back into the boolean loadTypes
                    // expects.
                    loadTypes(nowShowType == 1)
                }
            }
        }.create()
    }

    /**
     * 增加二级分类
     */
    private fun addType2Dialog(): Dialog {
        // The parent is read once, when the dialog is built, and is captured by the add action
        // below.
        return run {
            (findViewById<RecyclerView>(R.id.recycler_type_1).adapter as Type1Adapter).getItem(upClickIndex)
        }.let { type1: Type? ->
            QMUIDialog.EditTextDialogBuilder(this).apply {
                setTitle(type1?.name + "增加二级分类")
                setPlaceholder("请输入要增加的二级分类名称")
                setInputType(InputType.TYPE_CLASS_TEXT)
                addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                addAction("添加") { dialog, _ ->
                    val it = LitePal.where("name=? and superId=?", editText.text.toString().trim(), (type1?.tid).toString()).findFirst(Type::class.java)
                    // The duplicate check is limited to the same parent, so one name may appear
                    // under different first-level types.
                    if (it != null) {
                        L.d("对不起，此二级分类已存在！")
                    } else if (editText.text.toString().trim().isEmpty()) {
                        L.d("对不起，类名不能为空")
                    } else if (editText.text.toString().trim().length > 10) {
                        L.d("名称，最多可以输入10个字符")
                    } else if (type1 == null) {
                        // No top-level row was at upClickIndex when the dialog opened.
                        L.d("请先添加一级分类")
                    } else {
                        // The parent's tid as the last argument makes the new row show up in
                        // onItemClick's superId query.
                        Type(System.currentTimeMillis(), editText.text.toString().trim(), nowShowType, type1.tid).save()
                        L.i("添加成功！")
                        dialog.dismiss()
                        // 调用
                        this@TypeActivity.onItemClick(
                                findViewById<RecyclerView>(R.id.recycler_type_1).adapter as Type1Adapter,
                                null,
                                upClickIndex)
                    }
                }
            }.create()
        }
    }


    override fun onInitViewsAndData() {
        // Returns the right-hand button so the end of this method can click it once and load the
        // first list.
        val changeText: Button = findViewById<QMUITopBar>(R.id.topbar).run {
            addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener {
                finish()
            }
            addRightTextButton("支出", 0).also {
                it.setOnClickListener { view ->
                    (view as Button).text = if (view.text == "支出") "收入" else "支出"
                    // The title names the direction now shown. For example, the button starts as
                    // "支出", and the initial click turns it into "收入" and the title into "支出分类".
                    this@TypeActivity.findViewById<QMUITopBar>(R.id.topbar).setTitle((if (view.text == "支出") "收入" else "支出") + "分类")
                    // 重置点
                    this@TypeActivity.findViewById<RecyclerView>(R.id.recycler_type_1).layoutManager?.findViewByPosition(upClickIndex)?.run {
                        findViewById<TextView>(R.id.text_name)?.setTextColor(ContextCompat.getColor(this@TypeActivity, R.color.app_primary_text))
                    }
                    this@TypeActivity.findViewById<RecyclerView>(R.id.recycler_type_1).layoutManager?.findViewByPosition(upClickIndex)?.run {
                        findViewById<TextView>(R.id.text_name)?.setBackgroundResource(R.drawable.frame_fillet_icons_divider)
                    }
                    // Continuing that example, the text "收入" gives false, so nowShowType becomes
                    // -1 and expense types load.
                    loadTypes(view.text == "支出")
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_type_1).run {
            layoutManager = LinearLayoutManager(this@TypeActivity)
            adapter = Type1Adapter(ArrayList())
        }

        findViewById<RecyclerView>(R.id.recycler_type_2).run {
            // Second-level types are laid out three per row.
            layoutManager = GridLayoutManager(this@TypeActivity, 3)
            adapter = Type2Adapter(ArrayList())
        }

        findViewById<ImageView>(R.id.image_type_add_1).setOnClickListener {
            addType1Dialog.show()
        }



        findViewById<TextView>(R.id.text_type_message).setOnClickListener {
            // A new dialog is built on each tap so it picks up whichever first-level row is
            // selected at that moment.
            addType2Dialog().show()
        }



        findViewById<RecyclerView>(R.id.recycler_type_1).let {
            (it.adapter as Type1Adapter).setOnItemClickListener(this)
        }

        findViewById<RecyclerView>(R.id.recycler_type_1).let {
            (it.adapter as Type1Adapter).setOnItemLongClickListener { adapter, view, position ->
                findViewById<RecyclerView>(R.id.recycler_type_1).run {
                    (this.adapter as Type1Adapter).getItem(position)
                }.let { type1: Type? ->
                    QMUIDialog.EditTextDialogBuilder(this).apply {
                        setTitle("编辑" + type1?.name + "分类")
                        setDefaultText(type1?.name)
                        setPlaceholder("请输入要修改的分类名称")
                        setInputType(InputType.TYPE_CLASS_TEXT)
                        // Deletion is refused while any Recorders row has this tid as typeId or
                        // any Type row has it as superId.
                        addAction("删除") { dialog, index ->
                            LitePal.where("typeId=?", (type1?.tid).toString()).findLast(Recorders::class.java).let {
                                if (it != null) {
                                    L.d("此分类下存在 二级分类或账单信息,不能删除!")
                                    return@addAction
                                }
                            }
                            LitePal.where("superId=?", (type1?.tid).toString()).findLast(Type::class.java).let {
                                if (it != null) {
                                    L.d("此分类下存在 二级分类或账单信息,不能删除!")
                                    return@addAction
                                }
                            }
                            type1?.delete()
                            loadTypes(nowShowType == 1)
                            dialog.dismiss()
                            L.i("分类删除成功！")
                        }
                        addAction("取消") { dialog, index ->
                            dialog.dismiss()
                        }
                        addAction("保存") { dialog, index ->
                            val it = LitePal.where("name=?", editText.text.toString().trim()).findFirst(Type::class.java)
                            if (it != null) {
                                L.d("对不起，分类已存在！")
                            } else if (editText.text.toString().trim().isEmpty()) {
                                L.d("对不起，类名不能为空")
                            } else {
                                type1?.name = editText.text.toString().trim()
                                // updateAll writes the edited name to every row whose tid matches
                                // this type's tid.
                                type1?.updateAll("tid=?", type1.tid.toString())
                                L.i("修改成功！")
                                dialog.dismiss()
                                loadTypes(nowShowType == 1)
                            }
                        }
                    }.create().show()
                    // Returning true consumes the long press so it does not also fire as a normal
                    // click.
                    true
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler_type_2).let {
            (it.adapter as Type2Adapter).setOnItemClickListener { adapter, view, position ->
                findViewById<RecyclerView>(R.id.recycler_type_2).run {
                    (this.adapter as Type2Adapter).getItem(position)
                }.let { item: Type? ->
                    QMUIDialog.EditTextDialogBuilder(this).apply {
                        setTitle("编辑" + item?.name + "分类")
                        setDefaultText(item?.name)
                        setPlaceholder("请输入要修改的分类名称")
                        setInputType(InputType.TYPE_CLASS_TEXT)
                        // A second-level type is only checked for records, since child types are
                        // only ever created under first-level types.
                        addAction("删除") { dialog, index ->
                            LitePal.where("typeId=?", (item?.tid).toString()).findLast(Recorders::class.java).let {
                                if (it != null) {
                                    L.d("此分类下存在账单信息,不能删除!")
                                    return@addAction
                                }
                            }
                            item?.delete()
                            // Re-running the click on the current parent reloads the grid without
                            // the deleted item.
                            this@TypeActivity.onItemClick(
                                    findViewById<RecyclerView>(R.id.recycler_type_1).adapter as Type1Adapter,
                                    null,
                                    upClickIndex)
                            dialog.dismiss()
                            L.i("分类删除成功！")
                        }
                        addAction("取消") { dialog, index ->
                            dialog.dismiss()
                        }
                        addAction("保存") { dialog, index ->

                            findViewById<RecyclerView>(R.id.recycler_type_1).run {
                                (this.adapter as Type1Adapter).getItem(upClickIndex)
                            }.let { type1: Type? ->
                                val it = LitePal.where("name=? and superId=?", editText.text.toString().trim(), (type1?.tid).toString()).findFirst(Type::class.java)
                                // The check uses the currently selected first-level row as the
                                // parent, so only siblings under it count as duplicates.
                                if (it != null) {
                                    L.d("对不起，此二级分类已存在！")
                                } else if (editText.text.toString().trim().isEmpty()) {
                                    L.d("对不起，类名不能为空")
                                } else {
                                    item?.name = editText.text.toString().trim()
                                    item?.updateAll("tid=?", item.tid.toString())
                                    L.i("修改成功！")
                                    dialog.dismiss()
                                    this@TypeActivity.onItemClick(
                                            findViewById<RecyclerView>(R.id.recycler_type_1).adapter as Type1Adapter,
                                            null,
                                            upClickIndex)
                                }
                            }

                        }
                    }.create().show()
                }
            }
        }


        // 查询数据
        changeText.performClick()

    }


    /**
     * 申请权限
     */
    private fun getPermission(onPermission: (Boolean) -> Unit) {
        // The rationale callback continues the request right away, and the caller receives true or
        // false depending on whether both storage permissions were granted.
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale { _, _, executor -> executor.execute() }
                .onGranted { onPermission(true) }
                .onDenied { onPermission(false) }
                .start()
    }


    private fun loadTypes(type: Boolean) {
        // true selects income (1) and false selects expense (-1). The value is kept for later
        // dialogs and used in the query below.
        nowShowType = if (type) 1 else -1
        findViewById<RecyclerView>(R.id.recycler_type_1).run {
            (adapter as Type1Adapter).setNewData(LitePal.where("superId=? and inputOrOut=?", "0", nowShowType.toString()).find(Type::class.java) ?: ArrayList())
        }
        // 默认点击第一个
        findViewById<RecyclerView>(R.id.recycler_type_1).postDelayed({
            // Delayed so the rows from setNewData have been laid out; findViewByPosition finds no
            // view before layout, so the highlight would be skipped. Position 0 also resets
            // upClickIndex, and if getItem yields null on an empty list the grid is cleared.
            this@TypeActivity.onItemClick(
                    findViewById<RecyclerView>(R.id.recycler_type_1).adapter as Type1Adapter,
                    null,
                    0)
        }, 100)
    }


}
