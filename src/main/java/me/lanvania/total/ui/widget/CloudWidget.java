/*
 * Lists the stored cloud accounts on the card. reload reads them on a worker thread, then swaps in
 * the new list on the UI thread, notifies the adapter and shows or hides the card. The hooks map
 * an account's picture, title and subtitle onto the item, with a cloud icon as placeholder and
 * error image. A tap calls showFullscreenAdGo(null) and then opens the account's location under
 * its title.
 */
package me.lanvania.total.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import me.lanvania.total.data.Cloud;
import me.lanvania.total.pro.R;

/**
 * Strip of the cloud accounts (Google Drive, Dropbox, OneDrive) added in the cloud screen; a tap
 * opens the account's folders.
 */
public class CloudWidget extends CardGridWidget {
    /**
     * Replaced only on the UI thread, where the adapter also reads it, so binding always sees a
     * complete list.
     */
    ArrayList<Cloud.Account> data = new ArrayList<>();

    public CloudWidget(Context context) {
        super(context);
    }

    @Override
    public void reload() {
        // getFragment() must already be set, or this throws a NullPointerException.
        getFragment().worker(new Runnable() {
            @Override
            public void run() {
                // Copied, since getAccounts hands out the shared cache.
                final ArrayList<Cloud.Account> accounts = new ArrayList<>(Cloud.getAccounts(getContext().getApplicationContext()));
                getFragment().uiThread(new Runnable() {
                    @Override
                    public void run() {
                        data = accounts;
                        getDataAdapter().notifyDataSetChanged();
                        // Hidden when no account was added.
                        setVisibility(data.size() > 0 ? VISIBLE : GONE);
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public String getItemIcon(Object item, ImageView iv) {
        return ((Cloud.Account) item).pictureArt;
    }

    @Override
    public String getItemTitle(Object item) {
        return ((Cloud.Account) item).title;
    }

    @Override
    public String getItemSubtitle(Object item) {
        return ((Cloud.Account) item).subtitle;
    }

    @Override
    public int getItemIconRes(Object item, ImageView iv) {
        // The same cloud icon is used while loading, on error and when an account has no picture.
        return R.drawable.ic_cloud_white_24dp;
    }

    @Override
    public int getImageError(ImageView iv) {
        return R.drawable.ic_cloud_white_24dp;
    }

    @Override
    public void onItemClick(Object item) {
        Cloud.Account account = (Cloud.Account) item;
        getFragment().getMainActivity().showFullscreenAdGo(null);
        getFragment().getMainActivity().open(account.location, account.title);
    }
}
