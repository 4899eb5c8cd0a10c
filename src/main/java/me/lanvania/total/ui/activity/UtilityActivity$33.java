/*
 * After an asynchronous download into a temporary file completes, sets the menu item's icon from
 * that file. The exception and result file passed in are not consulted; the icon is always decoded
 * from temp's path.
 */
package me.lanvania.total.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

class UtilityActivity$33 implements FutureCallback<File> {

    final UtilityActivity activity;
    final MenuItem item;
    final File temp;

    UtilityActivity$33(UtilityActivity activity, File temp, MenuItem item) {
        this.activity = activity;
        this.temp = temp;
        this.item = item;

    }

    public void onCompleted(Exception e, File file) {
        Drawable drawable = Drawable.createFromPath(temp.getAbsolutePath());
        item.setIcon(drawable);
    }
}
