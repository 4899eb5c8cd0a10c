/*
 * Handles a pick from an open-as menu: the chosen item sets a MIME type on the prepared view
 * intent for one URI. The intent is then launched through a chooser, or started directly with a
 * wildcard type when no app resolves it.
 */
package me.lanvania.total.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import me.lanvania.total.pro.R;

class UtilityActivity$32 implements MenuItem.OnMenuItemClickListener {
    final UtilityActivity activity;
    final Intent launchIntent;
    final Uri uri;

    UtilityActivity$32(UtilityActivity activity, Intent launchIntent, Uri uri) {
        this.activity = activity;
        this.launchIntent = launchIntent;
        this.uri = uri;

    }

    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Any item id not listed below opens the URI as any type.
            default:
                launchIntent.setDataAndType(uri, "*/*");
                break;
            case R.id.action_text:
                launchIntent.setDataAndType(uri, "text/*");
                break;
            case R.id.action_audio:
                launchIntent.setDataAndType(uri, "audio/*");
                break;
            case R.id.action_video:
                launchIntent.setDataAndType(uri, "video/*");
                break;
            case R.id.action_image:
                launchIntent.setDataAndType(uri, "image/*");
                break;

        }
        final Intent i = Intent.createChooser(launchIntent, "Open with..");
        if (launchIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        }
        else {
            launchIntent.setDataAndType(uri, "*/*");
            try {
                activity.startActivity(launchIntent);
            }
            catch (Exception e) {
                activity.toast(e.getMessage());
            }
        }
        // Returning false leaves the click unconsumed, so normal menu handling still runs.
        return false;
    }
}
