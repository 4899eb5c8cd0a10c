/*
 * Shows a short toast with the captured text through the fragment's main activity, and shows
 * nothing when that activity is null.
 */
package me.lanvania.total.ui.fragment;

import android.widget.Toast;

class DataUtilityFragment$3 implements Runnable {
    final DataUtilityFragment fragment;
    final /* synthetic */ String val$text;

    DataUtilityFragment$3(DataUtilityFragment fragment, String str) {
        this.fragment = fragment;
        this.val$text = str;
    }

    public void run() {
        if (this.fragment.getMainActivity() != null) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.fragment.getMainActivity(), this.val$text, 0).show();
        }
    }
}
