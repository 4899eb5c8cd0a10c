package me.lanvania.total.ui.view;

import android.view.View;
import android.widget.TextView;

import me.lanvania.total.pro.R;

/**
 * Category rows use R.id.title. This field hides the title inherited from the base holder.
 */
public class DataView$ListAdapter$CategoryViewHolder extends DataView$ListAdapter$DataViewHolder {
    final DataView$ListAdapter adapter;
    final TextView title;

    public DataView$ListAdapter$CategoryViewHolder(DataView$ListAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        title = (TextView) view.findViewById(R.id.title);
    }
}
