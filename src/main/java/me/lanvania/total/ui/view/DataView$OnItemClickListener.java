package me.lanvania.total.ui.view;

import android.view.View;

/**
 * position is the item's index in data, found by indexOf.
 */
public interface DataView$OnItemClickListener {
   public void onItemClick(View v,Object item,int position);
}
