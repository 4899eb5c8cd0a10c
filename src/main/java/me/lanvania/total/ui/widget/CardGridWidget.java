/*
 * Inflates widget_card_grid and feeds a RecyclerView through the inner ItemAdapter, which gets the
 * count and items from the overridable hooks and passes each recycled view to bind. The as*
 * methods swap the layout manager and set the item width, image height and button mode. Each does
 * this through layout, which notifies the adapter so visible items are bound again with the new
 * sizes. bind fills the title, subtitle and image and sends taps and long presses to the hooks.
 * With the default hooks the card has no items.
 */
package me.lanvania.total.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.fragment.DataFragment;

/**
 * A card of the home screen: a title panel (icon, title, "more" link) over a strip or grid of
 * items. Subclasses supply the items through the hooks (getCount, getItem, getItemTitle, ...)
 * and fill them in reload.
 */
public abstract class CardGridWidget extends FrameLayout implements IWidget {

    /**
     * Null until setFragment is called; subclasses use it for worker and UI threads, so it must be
     * set before they reload.
     */
    private DataFragment fragment;
    private final View titlePanel;
    private final TextView titleText;
    private final TextView infoText;
    private final ImageView iconView;
    private final RecyclerView content;
    private final ItemAdapter adapter = new ItemAdapter();
    /**
     * A grid keeps MATCH_PARENT so each item fills its column; a strip gets a fixed pixel width
     * from layout.
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int imageHeight;
    private boolean button;

    public CardGridWidget(Context context) {
        super(context);
        inflate(context, R.layout.widget_card_grid, this);
        titlePanel = findViewById(R.id.title_panel);
        titleText = (TextView) findViewById(R.id.widget_title);
        infoText = (TextView) findViewById(R.id.widget_info);
        iconView = (ImageView) findViewById(R.id.image);
        content = (RecyclerView) findViewById(R.id.widget_content);
        content.setAdapter(adapter);
        // Each card starts as a strip of small tiles; a subclass or caller can switch to another
        // layout after construction.
        asListHorizontal();
    }

    @Override
    public void setFragment(DataFragment fragment) {
        this.fragment = fragment;
    }

    public DataFragment getFragment() {
        return fragment;
    }

    public RecyclerView.Adapter getDataAdapter() {
        return adapter;
    }

    public View getTitlePanel() {
        return titlePanel;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getInfoText() {
        return infoText;
    }

    public ImageView getIconView() {
        return iconView;
    }

    /** A strip of small tiles. */
    public void asListHorizontal() {
        layout(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false), 90, 64, false);
    }

    /** A strip of wide thumbnails. */
    public void asListHorizontalLarge() {
        layout(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false), 150, 90, false);
    }

    /** A grid of thumbnails; setColumn sets its columns. */
    public void asGridLarge() {
        layout(new GridLayoutManager(getContext(), 3), 0, 90, false);
    }

    /** A grid of icon buttons with a label. */
    public void asGridButton() {
        layout(new GridLayoutManager(getContext(), 4), 0, 40, true);
    }

    private void layout(RecyclerView.LayoutManager manager, int widthDp, int imageDp, boolean button) {
        content.setLayoutManager(manager);
        // widthDp 0 means fill the span. Otherwise dp are converted to pixels, for example the 90
        // dp tiles of asListHorizontal.
        itemWidth = widthDp == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) Util.DpToPixel(getContext(), widthDp);
        imageHeight = (int) Util.DpToPixel(getContext(), imageDp);
        this.button = button;
        adapter.notifyDataSetChanged();
    }

    public void setColumn(int column) {
        // Has no effect on a strip. Calling an as* grid method afterwards installs a new manager
        // with its own column count (3 or 4), so set the columns after choosing the layout.
        if (content.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) content.getLayoutManager()).setSpanCount(column);
        }
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * The address of the item's image, or null/"" for none (the hook may set the image itself).
     */
    public String getItemIcon(Object item, ImageView iv) {
        return null;
    }

    public String getItemTitle(Object item) {
        return "";
    }

    public String getItemSubtitle(Object item) {
        return null;
    }

    /** The image shown when the item's image fails to load (0: none). */
    public int getImageError(ImageView iv) {
        return 0;
    }

    /** The image shown while the item's image loads, or instead of it when it has none (0: none). */
    public int getItemIconRes(Object item, ImageView iv) {
        return 0;
    }

    public void onItemClick(Object item) {
    }

    public void onItemMenuClick(Object item) {
    }

    public boolean itemHasMenu(Object item) {
        return false;
    }

    /** Called for each item's view once it is bound. */
    public void onViewCreated(Object item, View view) {
    }

    void bind(View view, final Object item) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        // Sizes are set on every bind because views are recycled and the layout may have changed
        // since the view was created.
        view.getLayoutParams().width = itemWidth;
        icon.getLayoutParams().height = imageHeight;
        // Button icons are centred unscaled; other images are cropped to fill the image height.
        icon.setScaleType(button ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP);
        title.setText(getItemTitle(item));
        // Button mode never shows a subtitle, and a null or empty subtitle hides the subtitle view
        // so it takes no space.
        String sub = button ? null : getItemSubtitle(item);
        subtitle.setText(sub);
        subtitle.setVisibility(TextUtils.isEmpty(sub) ? GONE : VISIBLE);

        String url = getItemIcon(item, icon);
        int placeholder = getItemIconRes(item, icon);
        // With a URL, Ion loads it with the placeholder and error images. Without one, only the
        // placeholder resource is shown. With neither, bind leaves the icon as it is, which lets
        // getItemIcon set it itself.
        if (!TextUtils.isEmpty(url)) {
            Ion.with(icon).placeholder(placeholder).error(getImageError(icon)).load(url);
        } else if (placeholder != 0) {
            icon.setImageResource(placeholder);
        }

        view.setOnClickListener(v -> onItemClick(item));
        // The long press is consumed only for items with a menu; returning false leaves the event
        // to the view's normal handling.
        view.setOnLongClickListener(v -> {
            if (itemHasMenu(item)) {
                onItemMenuClick(item);
                return true;
            }
            return false;
        });
        // The hook runs last, so anything it sets on the view overrides what bind set.
        onViewCreated(item, view);
    }

    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_card_item, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is enough here.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Items come from the getItem hook by adapter position, and getItemCount comes from
            // getCount, so the two hooks must agree.
            bind(holder.itemView, getItem(position));
        }

        @Override
        public int getItemCount() {
            return getCount();
        }
    }
}
