/*
 * Widgets that are attached to a DataFragment and can reload their content.
 */
package me.lanvania.total.ui.widget;

import me.lanvania.total.ui.fragment.DataFragment;

public interface IWidget {
    public void setFragment(DataFragment fragment);
    public void reload();

}
