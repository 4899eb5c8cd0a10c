package me.lanvania.total.ui.view;

import android.view.View;
import android.widget.TextView;

import me.lanvania.total.pro.R;

/**
 * Category rows use R.id.title. This field hides the inherited title, which is looked up from
 * R.id.label.
 */
public class DataView$GridAdapter$CategoryViewHolder extends DataView$GridAdapter$DataViewHolder {
    final DataView$GridAdapter adapter;
    final TextView title;

    public DataView$GridAdapter$CategoryViewHolder(DataView$GridAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        title = (TextView) view.findViewById(R.id.title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
