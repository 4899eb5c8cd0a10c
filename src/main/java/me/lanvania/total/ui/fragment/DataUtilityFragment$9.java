package me.lanvania.total.ui.fragment;

import com.koushikdutta.async.future.FutureCallback;

class DataUtilityFragment$9 implements FutureCallback<String> {
    final /* synthetic */ DataUtilityFragment this$0;

    DataUtilityFragment$9(DataUtilityFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Both the result and the exception are ignored here.
     */
    public void onCompleted(Exception e, String result) {
    }
}
