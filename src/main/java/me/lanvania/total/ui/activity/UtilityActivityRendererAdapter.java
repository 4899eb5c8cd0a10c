/*
 * Renders the renderer picker from a caller-supplied list of IRenderer objects, handling UPnP and
 * Chromecast renderers. Each row stores its renderer as the view tag, which the renderer select
 * listener later reads to report the choice. Rows are inflated from dialog_renderer_item and
 * recycled, and getCount and getItem read the renderers list because the superclass holds no
 * items.
 */
package me.lanvania.total.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.ChromecastRenderer;
import me.lanvania.total.service.IRenderer;
import me.lanvania.total.service.UpnpRenderer;

/**
 * Adapter for renderer selection grid
 */
class UtilityActivityRendererAdapter extends ArrayAdapter<IRenderer> {
	final UtilityActivity activity;

	/**
	 * Raw list whose elements must all be IRenderer.
	 */
	final ArrayList renderers;

	/**
	 * Context that Ion uses to load remote device artwork, separate from the adapter's own
	 * context.
	 */
	final Context view;

	UtilityActivityRendererAdapter(UtilityActivity activity, Context ctx, int resource, ArrayList renderers, Context view) {
		super(ctx, resource);
		this.activity = activity;
		this.renderers = renderers;
		this.view = view;
	}

	@Override
	public int getCount() {
		return renderers.size();
	}

	@Override
	public IRenderer getItem(int position) {
		return (IRenderer) renderers.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IRenderer r = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.dialog_renderer_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView info = (TextView) convertView.findViewById(R.id.info);
		if (r instanceof UpnpRenderer) {
			UpnpRenderer device = (UpnpRenderer) getItem(position);
			convertView.setTag(r);

			title.setText(device.getDevice().title);

			// A renderer on this device gets the app icon and a "Local renderer" label. For a
			// remote device, its pictureArt URL is loaded into the icon asynchronously, and
			// nothing is loaded when that URL is empty.
			if (UpnpHelper.isLocal(device.getDevice())) {
				icon.setImageResource(R.drawable.ic_launcher);
				info.setText("Local renderer");
			} else {
				if (device.getDevice().pictureArt.length() > 0) {
					Ion.with(view).load(device.getDevice().pictureArt).intoImageView(icon);
				}
			}
		} else if (r instanceof ChromecastRenderer) {
			// Chromecast devices get a fixed chromecast icon and a "Chromecast" label next to the
			// device name.
			ChromecastRenderer device = (ChromecastRenderer) r;
			convertView.setTag(device);
			title.setText(device.getName());
			info.setText("Chromecast");
			convertView.setTag(r);
			icon.setImageResource(R.drawable.chromecast);
		}
		return convertView;
	}
}
