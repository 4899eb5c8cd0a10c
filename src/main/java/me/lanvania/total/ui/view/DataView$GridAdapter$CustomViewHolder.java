package me.lanvania.total.ui.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The custom layout's root must be a RelativeLayout, since it is cast directly.
 */
public class DataView$GridAdapter$CustomViewHolder extends DataView$GridAdapter$DataViewHolder {
    final DataView$GridAdapter adapter;
    final RelativeLayout relativeLayout;

    public DataView$GridAdapter$CustomViewHolder(DataView$GridAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        relativeLayout = (RelativeLayout) view;
    }
}
