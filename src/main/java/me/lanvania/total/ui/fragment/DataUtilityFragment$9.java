/*
 * A callback for an asynchronous String result that ignores both the result and any exception
 * passed to it.
 */
package me.lanvania.total.ui.fragment;

import com.koushikdutta.async.future.FutureCallback;

class DataUtilityFragment$9 implements FutureCallback<String> {
    final DataUtilityFragment fragment;

    DataUtilityFragment$9(DataUtilityFragment fragment) {
        this.fragment = fragment;
    }

    public void onCompleted(Exception e, String result) {
    }
}
