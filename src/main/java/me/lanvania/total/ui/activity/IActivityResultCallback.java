/*
 * Receives an activity result: request code, result code and returned Intent.
 */
package me.lanvania.total.ui.activity;

import android.content.Intent;

public interface IActivityResultCallback {
    void onActivityResultCallback(int requestCode, int resultCode, Intent data);
}
