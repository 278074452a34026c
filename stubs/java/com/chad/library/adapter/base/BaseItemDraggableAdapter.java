// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseItemDraggableAdapter: long-press drag to reorder rows.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private ItemTouchHelper itemTouchHelper;
    private OnItemDragListener dragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        dragListener = listener;
    }

    @Override
    protected boolean onRowLongClick(K holder, View view) {
        if (itemTouchHelper == null) {
            return super.onRowLongClick(holder, view);
        }
        itemTouchHelper.startDrag(holder);
        return true;
    }

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (dragListener != null) {
            dragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    /** Moves the source row to the target row's place, one neighbour swap at a time. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        int size = getData().size();
        if (from < 0 || to < 0 || from >= size || to >= size) {
            return;
        }
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Collections.swap(getData(), i, i + step);
            notifyItemMoved(i, i + step);
            if (dragListener != null) {
                dragListener.onItemDragMoving(source, i, target, i + step);
            }
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (dragListener != null) {
            dragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
        }
    }
}
