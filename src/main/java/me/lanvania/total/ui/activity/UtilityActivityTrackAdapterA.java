/*
 * Lists TrackInfo entries for a track picker, reusing the dialog_ratio row layout with the track's
 * language as the title. Each row is tagged with the track id, which the track select listeners
 * cast to Integer and pass to selectTrack.
 */
package me.lanvania.total.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.lanvania.total.pro.R;
import me.lanvania.total.ui.extended.MediaPlayerEx.TrackInfo;

/**
 * Adapter for track selection list
 */
class UtilityActivityTrackAdapterA extends ArrayAdapter<TrackInfo> {
	final UtilityActivity activity;

	/**
	 * Raw list whose elements must all be TrackInfo; the superclass list stays empty, so getCount
	 * and getItem read this list instead.
	 */
	final ArrayList tracks;

	UtilityActivityTrackAdapterA(UtilityActivity activity, Context ctx, int resource, ArrayList tracks) {
		super(ctx, resource);
		this.activity = activity;
		this.tracks = tracks;
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public TrackInfo getItem(int position) {
		return (TrackInfo) tracks.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrackInfo track = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.dialog_ratio, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(track.language);
		convertView.setTag(track.id);
		return convertView;
	}
}
