/*
 * Shows a toast with the captured text through the fragment's main activity, using the long
 * duration when the flag is set and the short one otherwise.
 */
package me.lanvania.total.ui.fragment;

import android.widget.Toast;

class DataUtilityFragment$4 implements Runnable {
    final /* synthetic */ boolean val$longToast;
    final DataUtilityFragment fragment;
    final /* synthetic */ String val$text;

    DataUtilityFragment$4(DataUtilityFragment fragment, String str, boolean z) {
        this.fragment = fragment;
        this.val$text = str;
        this.val$longToast = z;
    }

    public void run() {
        // 1 and 0 are Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
        Toast.makeText(this.fragment.getMainActivity(), this.val$text, this.val$longToast ? 1 : 0).show();
    }
}
