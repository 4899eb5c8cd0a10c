/*
 * Reorders a shared list of Library.Media items in place so that directories come before files,
 * each group sorted by name ignoring case, then asks the fragment to invalidate and refresh the
 * list view on the UI thread.
 */
package me.lanvania.total.ui.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import me.lanvania.total.data.source.Library;
import me.lanvania.total.ui.view.FragmentDataView;

class DataUtilityFragment$26 implements Runnable {
    final DataUtilityFragment fragment;
    final /* synthetic */ ArrayList val$dataItems;
    final /* synthetic */ FragmentDataView val$listView;

    DataUtilityFragment$26(DataUtilityFragment fragment, ArrayList arrayList, FragmentDataView fragmentDataView) {
        this.fragment = fragment;
        this.val$dataItems = arrayList;
        this.val$listView = fragmentDataView;
    }

    public void run() {
        ArrayList dirs = new ArrayList();
        ArrayList files = new ArrayList();
        Iterator it = this.val$dataItems.iterator();
        while (it.hasNext()) {
            // Every element must be a Library.Media, or this cast throws ClassCastException.
            Library.Media item = (Library.Media) it.next();
            if (item.dir) {
                dirs.add(item);
            } else {
                files.add(item);
            }
        }
        // The sort is stable and ignores case, so "b", "A", "c" become "A", "b", "c", and names
        // equal ignoring case keep their prior order; a null name throws.
        Collections.sort(dirs, new Comparator<Library.Media>() {
            public  int compare(Library.Media lhs, Library.Media rhs) {
                final String lhsName = lhs.name;
                String rhsName = rhs.name;
                return lhsName.compareToIgnoreCase(rhsName);
            }
        });
        Collections.sort(files, new Comparator<Library.Media>() {
            public  int compare(Library.Media lhs, Library.Media rhs) {
                final String lhsName = lhs.name;
                String rhsName = rhs.name;
                return lhsName.compareToIgnoreCase(rhsName);
            }
        });
        // The same list object is cleared and refilled rather than replaced, so every holder of
        // this reference sees the new order.
        this.val$dataItems.clear();
        this.val$dataItems.addAll(dirs);
        this.val$dataItems.addAll(files);
        this.fragment.uiThread(new Runnable() {
            public void run() {
                DataUtilityFragment$26.this.val$listView.invalidate();
                DataUtilityFragment$26.this.val$listView.refresh();
            }
        });
    }
}
