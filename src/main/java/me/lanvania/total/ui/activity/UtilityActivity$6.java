/*
 * Dialog click listener that finishes the activity, whichever button was pressed.
 */
package me.lanvania.total.ui.activity;

import android.content.DialogInterface;

class UtilityActivity$6 implements DialogInterface.OnClickListener {
    final UtilityActivity activity;

    UtilityActivity$6(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onClick(DialogInterface dialog, int which) {

        activity.finish();

    }
}
