package me.lanvania.total.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag should begin.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
