// Stand-in for kennyc's BottomSheetListener (the library is not served): hears which item of a bottom sheet was
// chosen.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item);
}
