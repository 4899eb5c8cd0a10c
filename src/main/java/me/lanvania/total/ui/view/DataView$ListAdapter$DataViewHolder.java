package me.lanvania.total.ui.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.AdRecyclerAdapter;

import me.lanvania.total.pro.R;

/**
 * Extends AppBrain's ad view holder so the AppBrain wrapper can host it. findViewById gives null
 * for any ID the layout lacks.
 */
public class DataView$ListAdapter$DataViewHolder extends AdRecyclerAdapter.AdViewHolder {
    final View view;
    final ImageView icon;
    final ImageView iconRes;
    final TextView title;
    final TextView subtitle;
    final TextView info;
    final ImageButton menu;
    public DataView$ListAdapter$DataViewHolder(DataView$ListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.view = view;
        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.iconRes = (ImageView) view.findViewById(R.id.icon_res);
        this.title = (TextView) view.findViewById(R.id.title);
        this.subtitle = (TextView) view.findViewById(R.id.subtitle);
        this.info = (TextView) view.findViewById(R.id.info);
        this.menu = (ImageButton) view.findViewById(R.id.menu);
    }
    final DataView$ListAdapter adapter;
}
