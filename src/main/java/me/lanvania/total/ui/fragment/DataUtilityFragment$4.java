package me.lanvania.total.ui.fragment;

import android.widget.Toast;

class DataUtilityFragment$4 implements Runnable {
    final /* synthetic */ boolean val$longToast;
    final /* synthetic */ DataUtilityFragment this$0;
    final /* synthetic */ String val$text;

    DataUtilityFragment$4(DataUtilityFragment fragment, String str, boolean z) {
        this.this$0 = fragment;
        this.val$text = str;
        this.val$longToast = z;
    }

    public void run() {
        // longToast picks Toast.LENGTH_LONG (1); otherwise Toast.LENGTH_SHORT (0).
        Toast.makeText(this.this$0.getMainActivity(), this.val$text, this.val$longToast ? 1 : 0).show();
    }
}
