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
public class DataView$GridAdapter$DataViewHolder extends AdRecyclerAdapter.AdViewHolder {
    final DataView$GridAdapter adapter;
  final   View view;
  final   ImageView icon;
  final   ImageView iconRes;
  final   ImageButton menu;
  final   TextView title;

    public DataView$GridAdapter$DataViewHolder(DataView$GridAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.view = view;
        this.title = (TextView) view.findViewById(R.id.label);
        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.iconRes = (ImageView) view.findViewById(R.id.icon_res);
        this.menu = (ImageButton) view.findViewById(R.id.menu);
    }
}
