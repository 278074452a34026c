/*
 * Shows all stored wallets in a list, sorted by their saved position, and lets the user reorder
 * them by dragging or open one for editing. The list is loaded from LitePal once when the activity
 * is built. Each drag step swaps the position values of two wallets and writes both back at once.
 * Tapping an item or the add button opens WletsEditActivity for a result, and whatever comes back
 * triggers a fresh load into the adapter.
 */
package pw.calretec.app.books.activity

import android.content.Intent
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import kotlinx.android.synthetic.main.wlets_activity.*
import org.litepal.LitePal
import pw.calretec.app.books.R
import pw.calretec.app.books.adapter.WletsAdapter
import pw.calretec.app.books.app.BaseActivity
import pw.calretec.app.books.entity.Wlets
import pw.calretec.base.utils.L

/**
 * 钱包账户
 */
class WletsActivity : BaseActivity(R.layout.wlets_activity) {

    /**
     * Loaded in ascending position order, so a list index matches the on-screen order.
     * onActivityResult replaces this list, and the adapter is given the new one.
     */
    private var wlets = LitePal
        .order("position asc")
        .find(Wlets::class.java)

    override fun onInitViewsAndData() {
        topbar.setTitle("钱包账户")
        topbar.addLeftImageButton(R.drawable.ic_back_white_24dp, 0).setOnClickListener { finish() }
        topbar.addRightImageButton(R.drawable.ic_add_white_24dp, 0).setOnClickListener { WletsEditActivity.launch(this) }
        recycler_wallet.layoutManager = LinearLayoutManager(this)
        val adapter = WletsAdapter(wlets)
        recycler_wallet.adapter = adapter
        // The drag callback is bound to the adapter, and the ItemTouchHelper built on it is
        // attached to the list before enableDragItem receives it.
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        itemTouchHelper.attachToRecyclerView(recycler_wallet)
        adapter.enableDragItem(itemTouchHelper)
        adapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {}

            override fun onItemDragMoving(
                viewHolder: RecyclerView.ViewHolder,
                fromPosition: Int,
                target: RecyclerView.ViewHolder,
                toPosition: Int
            ) {
                // Exchanges only the position fields of the two entries. For example, dragging
                // index 1 over index 2 with positions 1 and 2 leaves them holding 2 and 1.
                val fromPos = wlets[fromPosition].position
                wlets[fromPosition].position = wlets[toPosition].position
                wlets[toPosition].position = fromPos
                // Each swapped wallet is written back immediately, matched by its wid, so the new
                // order is stored even if the drag ends early.
                wlets[fromPosition].updateAll("wid=?", wlets[fromPosition].wid.toString())
                wlets[toPosition].updateAll("wid=?", wlets[toPosition].wid.toString())
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                // Reads the stored order back after the drop and logs it as JSON. The adapter is
                // not changed here.
                val withWallets = LitePal.order("position asc").find(Wlets::class.java)
                val json = JSON.toJSONString(withWallets)
                L.log(json)
            }
        })

        adapter.setOnItemClickListener { _, _, position ->
            WletsEditActivity.launch(this, adapter.getItem(position) as Wlets)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the request or result code is, so a back press from the editor also
        // refreshes the list.
        wlets = LitePal.order("position asc").find(Wlets::class.java)
        val adapter = recycler_wallet.adapter as WletsAdapter
        adapter.setNewData(wlets)
    }
}
