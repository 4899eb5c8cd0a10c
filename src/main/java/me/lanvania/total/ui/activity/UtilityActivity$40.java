/*
 * Adapter that lists cloud provider names in a dialog and shows each name with an icon loaded by
 * Ion. The base adapter is built without data, so count and item lookups are overridden to read
 * the rends list directly.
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

import me.lanvania.total.pro.R;

class UtilityActivity$40 extends ArrayAdapter<String> {
    final UtilityActivity activity;
    /**
     * Raw list whose elements must all be Strings, or getItem throws ClassCastException.
     */
    final ArrayList rends;

    UtilityActivity$40(UtilityActivity activity, Context context, int resource, ArrayList rends) {
        super(context, resource);
        this.activity = activity;
        this.rends = rends;

    }

    public int getCount() {
        return rends.size();
    }

    public String getItem(int position) {
        return (String)rends.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final String str= getItem(position);
        // A recycled row is reused when convertView is given; otherwise a dialog_cloud_provider
        // row is inflated.
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.dialog_cloud_provider, null);
        final ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
        final TextView title = (TextView)convertView.findViewById(R.id.title);
        title.setText(str);
        // Labels must match exactly, case included. A URL stored in sharedPref under the
        // provider's key takes precedence over the built-in fallback URL, and Ion loads it into
        // the row's icon asynchronously. A null item throws on this switch.
        switch (str) {
            default:

                break;
            case "Google Drive":
                final String url = activity.sharedPref.getString("gdrive_icon", "http://icons.iconarchive.com/icons/marcus-roberto/google-play/256/Google-Drive-icon.png");
                Ion.with(getContext()).load(url).intoImageView(icon);
                break;
            case "Dropbox":
                final String url1 = activity.sharedPref.getString("dropbox_icon", "http://icons.iconarchive.com/icons/uiconstock/socialmedia/256/Dropbox-icon.png");
                Ion.with(getContext()).load(url1).intoImageView(icon);
                break;
            case "OneDrive":
                final String url3 = activity.sharedPref.getString("onedrive_icon", "http://www.macupdate.com/images/icons256/42736.png");
                Ion.with(getContext()).load(url3).intoImageView(icon);
                break;
        }
        return convertView;
    }
}
