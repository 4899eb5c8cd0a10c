// Stand-in for kennyc's BottomSheet (the library is not served): its builder hands the title, the menu (a menu
// resource or a filled Menu) and the listener on to the served cocosw bottom sheet, which shows them.
package com.kennyc.bottomsheet;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Unlike kennyc's BottomSheet, which is itself a Dialog, this one only wraps the cocosw sheet and
 * offers show alone; create sets the listener's sheet through a one-slot array filled after
 * building.
 */
public class BottomSheet {
    private final com.cocosw.bottomsheet.BottomSheet sheet;

    private BottomSheet(com.cocosw.bottomsheet.BottomSheet sheet) {
        this.sheet = sheet;
    }

    public void show() {
        sheet.show();
    }

    public static class Builder {
        private final com.cocosw.bottomsheet.BottomSheet.Builder builder;
        private BottomSheetListener listener;

        public Builder(Activity activity) {
            builder = new com.cocosw.bottomsheet.BottomSheet.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.title(title);
            return this;
        }

        public Builder setSheet(int menuRes) {
            builder.sheet(menuRes);
            return this;
        }

        public Builder setMenu(Menu menu) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                builder.sheet(item.getItemId(), item.getIcon(), item.getTitle());
            }
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet create() {
            final BottomSheet[] created = new BottomSheet[1];
            builder.listener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null)
                        listener.onSheetItemSelected(created[0], item);
                    return true;
                }
            });
            created[0] = new BottomSheet(builder.build());
            return created[0];
        }
    }
}
