package me.lanvania.total.ui.view;

import android.view.View;

/**
 * The returned value becomes the view's long-click result.
 */
public interface DataView$OnItemLongClickListener {
    public  boolean onItemLongClick(View v,Object item,int position);
}
