// Stand-in for kennyc's BottomSheetMenu (the library is not served): a Menu that a MenuInflater fills, to be shown in
// a bottom sheet; it is appcompat's MenuBuilder.
package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;

public class BottomSheetMenu extends MenuBuilder {
    public BottomSheetMenu(Context context) {
        super(context);
    }
}
