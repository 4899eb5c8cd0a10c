/*
 * Toolbar that tints every icon of an inflated menu with the app's primary colour and reports
 * touches on itself as unhandled.
 */
package me.lanvania.total.ui.extended;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import android.support.v7.widget.Toolbar;

import me.lanvania.total.R;

import unnamed.ColorUtils;

public class ToolbarEx extends Toolbar {

    public ToolbarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateMenu(int resId) {
        // The base class fills the menu first, so the loop below sees each inflated item; items
        // added to the menu later are not tinted.
        super.inflateMenu(resId);

        Menu menu = getMenu();
        for (int i=0; i<menu.size(); i++) {

            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();

            if (icon != null) {
                item.setIcon(tintIcon(icon));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false marks the touch as unhandled, so the toolbar's own touch handling is
        // skipped and the event can reach views beneath it.
        return false;
    }

    private Drawable tintIcon(Drawable icon) {
        // SRC_IN keeps the icon's alpha shape and fills it with the colour; the drawable is
        // changed in place and then returned.
        icon.setColorFilter(new PorterDuffColorFilter(ColorUtils.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
        return icon;
    }
}
