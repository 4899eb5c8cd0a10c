/*
 * Handles a pick in the cloud provider dialog by starting that provider's add flow with the shared
 * AddCallback, then dismissing the dialog.
 */
package me.lanvania.total.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import me.lanvania.total.data.Cloud;
import me.lanvania.total.libs.Dropbox;
import me.lanvania.total.libs.GDrive;
import me.lanvania.total.libs.Onedrive;

class UtilityActivity$41 implements MaterialDialog.ListCallback {

    final UtilityActivity activity;
    final ArrayAdapter adapter;
    final Cloud.AddCallback cb;

    UtilityActivity$41(UtilityActivity activity, ArrayAdapter adapter, Cloud.AddCallback cb) {
        this.activity = activity;
        this.adapter = adapter;
        this.cb = cb;
    }

    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        // The label is read from the adapter at position which, not from text, and must match the
        // strings used in UtilityActivity$40. An unrecognized label starts nothing, but the dialog
        // is still dismissed.
        switch ((String)adapter.getItem(which)) {
            default:
                break;
            case "Google Drive":
                GDrive.Add(activity, cb);
                break;
            case "Dropbox":
                Dropbox.Add(activity, cb);
                break;
            case "OneDrive":
                Onedrive.Add(activity, cb);
                break;
        }
        dialog.dismiss();
    }
}
