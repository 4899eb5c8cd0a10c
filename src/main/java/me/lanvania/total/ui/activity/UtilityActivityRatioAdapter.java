/*
 * Backs the aspect ratio picker with a list of label strings supplied by the caller and renders
 * each label in a recycled dialog_ratio row. The superclass is constructed with no items, so
 * getCount and getItem are overridden to read the ratios list instead.
 */
package me.lanvania.total.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.lanvania.total.pro.R;

/**
 * Adapter for aspect ratio selection grid
 */
class UtilityActivityRatioAdapter extends ArrayAdapter<String> {
	final UtilityActivity activity;

	/**
	 * Raw list; every element must be a String, or getItem throws ClassCastException.
	 */
	final ArrayList ratios;

	UtilityActivityRatioAdapter(UtilityActivity activity, Context ctx, int resource, ArrayList array) {
		super(ctx, resource);
		this.activity = activity;
		this.ratios = array;
	}

	@Override
	public int getCount() {
		return ratios.size();
	}

	@Override
	public String getItem(int position) {
		return (String) ratios.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String txt = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.dialog_ratio, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(txt);
		return convertView;
	}
}
