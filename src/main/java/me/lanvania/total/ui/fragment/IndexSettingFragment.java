/*
 * Lets the user reorder the entries of an index screen and switch each one on or off, keeping them
 * as one string preference under "index-settings". onCreateView sets up the shared preferences,
 * the drag-sort list and the adapter, and load and save both rely on these, so they must run after
 * it. onResume rebuilds the item list from the preference and onPause writes it back, and each
 * drag-drop and each toggle also saves at once. The adapter reads the fragment's items list
 * directly, so any change to that list must be followed by notifyDataSetChanged.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

@TargetApi(11)
public class IndexSettingFragment extends PreferenceFragment {
    private SharedPreferences sharedPref;
    private RelativeLayout root;
    /**
     * Entries in display order; this order is also the order written back to the preference.
     */
    ArrayList<Item> items = new ArrayList<Item>();
    private DragSortListView list;
    ItemAdapter adapter;
    public int addPreferencesFromResource() {
        return R.xml.pref_general;
    }

    /**
     * Parses entries of the form name,flag separated by semicolons, where only the flag "1" marks
     * an entry active; for example "recent,0;device,1" gives recent off, then device on. Each
     * entry needs a comma, since the flag is read from the second part.
     */
    public void load() {
        // Cleared first so that repeated resumes do not append duplicate entries.
        items.clear();
        String settings = sharedPref.getString("index-settings", "device,1;recent,1;favorite,1;cloud,1;library,1");
        boolean okDevice = false;
        for(String itemString : settings.split(";")) {
            String parts[] = itemString.split(",");
            Item item = new Item(this);
            item.name = parts[0];
            item.active = parts[1].equals("1");
            items.add(item);
            if (item.name.equals("device")) {
                okDevice = true;
            }
        }
        // The device entry is always present, placed first when missing
        if (!okDevice) {
            Item it = new Item(this);
            it.name = "device";
            it.active = true;
            items.add(0, it);
        }
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout)inflater.inflate(R.layout.fragment_index_setting, container, false);
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());

        list = (DragSortListView) root.findViewById(R.id.items);
        // Moves the item by removing it at from and inserting it at to; with [device, recent,
        // favorite], drop(0, 2) leaves [recent, favorite, device]. The new order is saved straight
        // away.
        this.list.setDropListener(new DragSortListView.DropListener() {
            public void drop(int from, int to) {
                Item item = items.remove(from);
                items.add(to, item);
                adapter.notifyDataSetChanged();
                save();
            }
        });

        // Resource 0 is passed because getView inflates its own row layout.
        adapter = new ItemAdapter(this, inflater.getContext(), 0);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps order and toggle changes made since the last save.
        save();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here brings the list back in line with the stored preference each time the
        // fragment returns.
        load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((View)root.getParent()).setPadding(0,0,0,0);
        Toast.makeText(view.getContext(), R.string.Drag_icon_for_reorder, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the items in list order as name,flag pairs, with flag 1 for active and 0 otherwise;
     * for example, device on and recent off gives "device,1;recent,0". The pairs are joined with
     * semicolons through Util.join, and apply() stores the result without blocking the caller.
     */
    public void save() {
        ArrayList<String> texts = new ArrayList<>();
        for(Item item : items) {
            texts.add(item.name + "," + (item.active ? "1" : "0"));
        }
        String txt = Util.join(texts, ";");
        sharedPref.edit().putString("index-settings", txt).apply();
    }

    public static class Item {
        public String name;
        public boolean active;
        final IndexSettingFragment fragment;
        public Item(IndexSettingFragment fragment) {
            this.fragment = fragment;
            name = "";
            active = false;
        }
    }

    /**
     * Holds no data of its own: the count and the items come from the fragment's list.
     */
    public static class ItemAdapter extends ArrayAdapter<Object> {
        final IndexSettingFragment fragment;
        public ItemAdapter(IndexSettingFragment fragment, Context context, int resource) {
            super(context, resource);
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            return fragment.items.size();
        }

        @Override
        public Object getItem(int i) {
            return fragment.items.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(getContext(), R.layout.index_setting_item, null);
            }

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);
            ToggleButton toggle = (ToggleButton) view.findViewById(R.id.toggleButton);
            final Item item = fragment.items.get(i);

            // The listener is replaced before setChecked below, so on a recycled row the previous
            // item's listener cannot receive the new item's state. If setChecked changes the
            // state, this listener fires, writes the same value back to the item and saves.
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    item.active = b;
                    fragment.save();
                }
            });

            // Names other than these five leave the title, icon and toggle as the inflated or
            // recycled row had them.
            switch (item.name) {
                case "device":
                    title.setText(R.string.Device);
                    icon.setImageResource(R.drawable.ic_device_hub_white_48dp);
                    toggle.setChecked(item.active);
                    break;
                case "recent":
                    title.setText(R.string.Recent);
                    icon.setImageResource(R.drawable.ic_history_white_48dp);
                    toggle.setChecked(item.active);
                    break;
                case "favorite":
                    title.setText(R.string.Favorite);
                    icon.setImageResource(R.drawable.favorite);
                    toggle.setChecked(item.active);
                    break;
                case "library":
                    title.setText(R.string.Library);
                    icon.setImageResource(R.drawable.ic_folder_open_white_24dp);
                    toggle.setChecked(item.active);
                    break;
                case "cloud":
                    title.setText(R.string.Cloud);
                    icon.setImageResource(R.drawable.ic_cloud_white_24dp);
                    toggle.setChecked(item.active);
                    break;
            }

            return view;
        }
    }
}
