/*
 * Forwards each toolbar menu item to the player view's onOptionsItemSelected and always returns
 * true, so every item counts as handled.
 */
package me.lanvania.total.ui.view;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {
    final PlayerView playerView;

    ToolbarMenuClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        playerView.onOptionsItemSelected(item);
        return true;
    }
}
