/*
 * Adapts the fragment's data to a grid list, with two fixed rows ahead of the data. Position 0 is
 * a spacer header (type 5) and position 1 is a loading panel (type 7). Data items follow at
 * position minus 2; with no data, an empty-message panel (type 4) and a banner slot (type 6)
 * appear instead. Each item is drawn either from a Packet or from the fragment's per-item getters.
 * The bound view is tagged with its item, so click handlers made once in onCreateViewHolder find
 * the current item at click time and map it back through getDataPostition plus 2.
 */
package me.lanvania.total.ui.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appbrain.AdRecyclerAdapter;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.fragment.DataFragment;

/**
 * Also receives swipe and drag callbacks through ItemTouchHelperAdapter; onItemMove maps positions
 * through a wrapping ad adapter when one is installed on the view.
 */
public class GridAdapter
        extends RecyclerView.Adapter<GridAdapter.DataViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Banner view fetched once and reused by every ad-slot holder; it is moved from one parent to
     * the next as holders are bound.
     */
    View emptyAd;
    final FragmentDataView recyclerView;
    /**
     * Taken once at construction; getItemCount treats null as no rows at all.
     */
    final DataFragment fragment;
    /**
     * Last holder bound at position 0, kept so the owner can reach the spacer; null until that row
     * is first bound.
     */
    private DataViewHolder dummyHeader;
    /**
     * Last holder bound at position 1; null until that row is first bound.
     */
    private LoadingViewHolder loadingPanel;

    /**
     * The fragment is read from the view here only, so a fragment set on the view later is not
     * seen by this adapter.
     */
    public GridAdapter(FragmentDataView recyclerView) {
        this.recyclerView = recyclerView;
        this.fragment = recyclerView.getFragment();
    }

    /**
     * Picks the image source by the runtime type of icon: a non-empty String URL, an Integer
     * resource id, a File, a Bitmap, or otherwise the grid background drawable. NO_STORE keeps
     * decoded images out of Picasso's memory cache, and RGB_565 uses 2 bytes per pixel instead of
     * 4 for ARGB_8888.
     */
    private void applyIcon(final DataViewHolder holder, Object icon, final Object data) {
        // An empty string falls through to the background drawable branch. A failed load shows the
        // same drawable and is reported to the fragment. A load still pending for the recycled
        // holder's last item is cancelled first.
        Picasso.with(this.recyclerView.getContext().getApplicationContext()).cancelRequest(holder.icon);
        // The length check sends an empty URL to the final branch rather than to Picasso as a
        // path.
        if (icon instanceof String && icon.toString().length() > 0) {
            Picasso.with(this.recyclerView.getContext().getApplicationContext())
                    .load(icon.toString())
                    .centerCrop()
                    .fit()
                    .placeholder(R.drawable.favorite_grid_item_background)
                    .error(R.drawable.favorite_grid_item_background)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.icon, new Callback() {
                        // Success needs no extra work because the image is already in the view.
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // Passes both the view and the item so the fragment can tell which row
                            // failed and set its own image.
                            GridAdapter.this.fragment.onImageError(holder.icon, data);
                        }
                    });
        } else if (icon instanceof Integer) {
            // A resource id is set directly; the request for the recycled view has already been
            // cancelled above, so no late load overwrites it.
            holder.icon.setImageResource((Integer) icon);
        } else if (icon instanceof File) {
            Picasso.with(this.recyclerView.getContext().getApplicationContext())
                    .load((File) icon)
                    .centerCrop()
                    .fit()
                    .placeholder(R.drawable.favorite_grid_item_background)
                    .error(R.drawable.favorite_grid_item_background)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            GridAdapter.this.fragment.onImageError(holder.icon, data);
                        }
                    });
        } else if (icon instanceof Bitmap) {
            holder.icon.setImageBitmap((Bitmap) icon);
        } else {
            // The fallback also goes through Picasso, so it gets the same crop and fit as loaded
            // images.
            Picasso.with(this.recyclerView.getContext().getApplicationContext())
                    .load(R.drawable.favorite_grid_item_background)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .into(holder.icon);
        }
    }

    /**
     * Fills a grid holder from a Packet: icon, title, menu button, badge icon and drag handle.
     * data is the object stored as the view tag; it is the packet itself when the item is a
     * Packet.
     */
    private void buildPacket(FragmentDataView.Packet packet, Object data, final DataViewHolder holder) {
        applyIcon(holder, packet.icon, data);

        holder.title.setText(packet.title);

        // Every branch sets visibility explicitly, because a recycled holder keeps whatever an
        // earlier item left.
        if (packet.hasMenu) {
            holder.menu.setVisibility(View.VISIBLE);
        } else {
            holder.menu.setVisibility(View.GONE);
        }

        // A String badge loads asynchronously, so a load still pending from the holder's earlier
        // item is cancelled before the badge is set.
        Picasso.with(this.recyclerView.getContext().getApplicationContext()).cancelRequest(holder.iconRes);
        // Selection wins over the packet's own badge: a selected item always shows the check mark.
        if (this.recyclerView.getSelectedItems().contains(data)) {
            holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
            holder.iconRes.setVisibility(View.VISIBLE);
        } else if (packet.iconRes instanceof Integer && (int) packet.iconRes != -1) {
            holder.iconRes.setImageResource((Integer) packet.iconRes);
            holder.iconRes.setVisibility(View.VISIBLE);
        } else if (packet.iconRes instanceof String) {
            Picasso.with(this.recyclerView.getContext().getApplicationContext())
                    .load(packet.iconRes.toString())
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.iconRes);
            holder.iconRes.setVisibility(View.VISIBLE);
        } else {
            holder.iconRes.setVisibility(View.GONE);
        }

        // The click, long-click, menu and badge listeners made in onCreateViewHolder read this tag
        // to find the item.
        holder.view.setTag(data);

        // The handle shows only when the owning view has a drag listener; without one it is
        // hidden.
        if (this.recyclerView.getDragStartListener() != null) {
            holder.drag.setVisibility(View.VISIBLE);
            holder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Drag starts only on ACTION_DOWN outside select mode. The wrapping ad adapter
                    // is destroyed just before the drag starts. Returning false leaves the event
                    // unconsumed so other touch handling still runs.
                    if (!GridAdapter.this.recyclerView.isSelectMode() && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (GridAdapter.this.recyclerView.getAdapter() instanceof AdmobRecylerAdapter) {
                            ((AdmobRecylerAdapter) GridAdapter.this.recyclerView.getAdapter()).destroy();
                        }
                        GridAdapter.this.recyclerView.getDragStartListener().onStartDrag(holder);
                    }
                    return false;
                }
            });
        } else {
            holder.drag.setVisibility(View.GONE);
        }
    }

    public DataViewHolder getDummyHeader() {
        return dummyHeader;
    }

    public View getEmptyAd() {
        return emptyAd;
    }

    @Override
    public int getItemCount() {
        // Worked counts: null fragment gives 0 rows; 0 data items gives 4 (header, loading, empty
        // panel, ad slot); 5 data items gives 7.
        return (this.fragment == null ? 0 : (this.fragment.getDataCount() == 0 ? 4 : this.fragment.getDataCount() + 2));
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are always the spacer and the loading panel, whatever the data.
        if (position == 0) return 5;
        if (position == 1) return 7;
        // With no data, positions 2 and 3 become the empty panel and the ad slot.
        if (this.fragment == null || this.fragment.getDataCount() == 0) {
            if (position == 2) return 4;
            else if (position == 3) return 6;
        }
        // Data rows take their type from the fragment, offset by the two leading rows: position 4
        // asks getItemType(2). Types outside 1 to 7 are created by the default case of
        // onCreateViewHolder.
        int type = this.fragment.getItemType(position - 2);
        return type;
    }

    public LoadingViewHolder getLoadingPanel() {
        return loadingPanel;
    }

    @Override
    public void onBindViewHolder(final DataViewHolder holder, int position) {
        // The type is recomputed here from the position, so binding follows the same mapping as
        // getItemViewType.
        int itemType = getItemViewType(position);
        Object data = null;
        // Only the data types 0 to 3 fetch an item; for the fixed rows, data stays null.
        if (itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3) {
            data = this.fragment.getData(position - 2);
        }

        switch (itemType) {
            case 0:
                // An item that is itself a Packet describes its own row.
                if (data instanceof FragmentDataView.Packet) {
                    buildPacket((FragmentDataView.Packet) data, data, holder);
                } else {
                    // Otherwise the fragment may supply a Packet for the index; null means the
                    // separate per-item getters are used below.
                    FragmentDataView.Packet packet = this.fragment.getPacket(position - 2);
                    if (packet != null) {
                        buildPacket(packet, data, holder);
                    } else {
                        // Each getter receives the view it will fill, so the fragment can also
                        // adjust that view directly.
                        applyIcon(holder,
                                this.fragment.getItemIcon(holder.icon, data, position - 2), data);

                        holder.title.setText(
                                this.fragment.getItemTitle(holder.title, data, position - 2));

                        Object iconRes = this.fragment.getItemIconRes(holder.iconRes, data, position - 2);

                        // As in buildPacket, a selected item shows the check mark instead of its
                        // own badge.
                        if (this.recyclerView.getSelectedItems().contains(data)) {
                            holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
                            holder.iconRes.setVisibility(View.VISIBLE);
                        } else if (iconRes != null) {
                            // The badge value is turned into a resource id through its text form,
                            // so an Integer such as 42 gives "42" and then 42.
                            holder.iconRes.setImageResource(Integer.parseInt(iconRes.toString()));
                            holder.iconRes.setVisibility(View.VISIBLE);
                        } else {
                            holder.iconRes.setVisibility(View.GONE);
                        }

                        // The badge accepts taps only in select mode, where its listener toggles
                        // selection.
                        holder.iconRes.setClickable(this.recyclerView.isSelectMode());

                        holder.view.setTag(data);

                        // Unlike buildPacket, this listener destroys the wrapping ad adapter on
                        // every touch event, before the mode and action check.
                        if (this.recyclerView.getDragStartListener() != null) {
                            holder.drag.setVisibility(View.VISIBLE);
                            holder.drag.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (GridAdapter.this.recyclerView.getAdapter() instanceof AdmobRecylerAdapter) {
                                        ((AdmobRecylerAdapter) GridAdapter.this.recyclerView.getAdapter()).destroy();
                                    }
                                    if (!GridAdapter.this.recyclerView.isSelectMode() && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                        GridAdapter.this.recyclerView.getDragStartListener().onStartDrag(holder);
                                    }
                                    return false;
                                }
                            });
                        } else {
                            holder.drag.setVisibility(View.GONE);
                        }

                        // The menu button's visibility comes from the fragment per item rather
                        // than from a Packet flag.
                        if (this.fragment.hasMenu(data, position - 2)) {
                            holder.menu.setVisibility(View.VISIBLE);
                        } else {
                            holder.menu.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Category rows write to CategoryViewHolder's own title field, the R.id.title view,
            // not to the base holder's R.id.label view.
            case 1: {
                FragmentDataView.Packet packet = this.fragment.getPacket(position - 2);
                if (packet != null) {
                    ((CategoryViewHolder) holder).title.setText(packet.title);
                } else {
                    String title = this.fragment.getItemTitle(holder.title, data, position - 2);
                    // A null title leaves whatever text the recycled holder already shows.
                    if (title != null) {
                        ((CategoryViewHolder) holder).title.setText(title.toString());
                    }
                }


                holder.view.setTag(data);
                // Margins are zeroed for either layout params class the row may carry; params of
                // any other class are left unchanged.
                if (holder.view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.view.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    holder.view.setLayoutParams(params);
                } else if (holder.view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.view.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    holder.view.setLayoutParams(params);
                }
                break;
            }

            // The fragment fills the custom layout itself. That layout is the holder's root view,
            // so the tag set on it is the tag the click listeners read.
            case 2:
            case 3: {
                RelativeLayout rlCustom = ((CustomViewHolder) holder).relativeLayout;
                rlCustom.setTag(data);
                this.fragment.getCustomView(data, rlCustom);
                break;
            }

            case 4:
                TextView textView = ((EmptyViewHolder) holder).label;
                // Nothing is set when the label is missing or the owner gives no empty text, so
                // the layout's own text stays.
                if (textView != null && !TextUtils.isEmpty(this.recyclerView.getEmptyText())) {
                    Spanned spanned = null;
                    // API 24 and later need the mode flag; older versions only have the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        spanned = Html.fromHtml(this.recyclerView.getEmptyText(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        spanned = Html.fromHtml(this.recyclerView.getEmptyText());
                    }
                    // Falls back to the raw text if parsing returns null; the movement method
                    // makes links in the parsed text tappable.
                    textView.setText(spanned == null ? this.recyclerView.getEmptyText() : spanned);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            case 5:
                // The spacer's height is set to the owner's first-item padding, pushing the data
                // rows down by that many pixels.
                ViewGroup.LayoutParams layoutParams = holder.view.findViewById(R.id.dummy).getLayoutParams();
                layoutParams.height = this.recyclerView.getFirstItemPadding();
                holder.view.findViewById(R.id.dummy).setLayoutParams(layoutParams);
                dummyHeader = holder;
                break;

            case 6: {
                // Attaches the shared banner to this holder's ad_content container. A view can
                // have only one parent, so the banner is removed from any other parent first, and
                // addView would throw otherwise. If it already sits in this container, the holder
                // is only shown.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (emptyAd.getParent() != null) {
                            if (emptyAd.getParent().equals(holder.view.findViewById(R.id.ad_content))) {
                                holder.view.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                ((ViewGroup) emptyAd.getParent()).removeView(emptyAd);
                            }
                        }
                        ((RelativeLayout) holder.view.findViewById(R.id.ad_content)).addView(emptyAd, 0);
                        ((RelativeLayout.LayoutParams) emptyAd.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                        // The close button shows only when the app setting ad_close is "1"; the
                        // default is "0".
                        if (GridAdapter.this.fragment.getMainActivity() != null && GridAdapter.this.fragment.getMainActivity().getApp().getSetting("ad_close", "0").equals("1")) {
                            holder.view.findViewById(R.id.close).setVisibility(View.VISIBLE);
                        }
                        holder.view.setVisibility(View.VISIBLE);
                    }
                };

                // The slot stays hidden until a banner is attached, so no empty gap shows while a
                // banner is being fetched.
                holder.view.setVisibility(View.GONE);

                // A banner already fetched is reused at once; otherwise one is requested from the
                // main activity, and without an activity the slot stays hidden.
                if (emptyAd != null) {
                    runnable.run();
                } else if (GridAdapter.this.fragment.getMainActivity() != null) {
                    GridAdapter.this.fragment.getMainActivity().getEmptyBanner(new UtilityActivity.BannerListener() {
                        // The done flag makes only the first onSuccess store and attach a banner;
                        // later callbacks on this listener are ignored.
                        boolean done;

                        @Override
                        public void onSuccess(View v) {
                            if (!done) {
                                done = true;
                                emptyAd = v;
                                runnable.run();
                            }
                        }
                    });
                }
                break;
            }
            case 7:
                // Stored so the owner can update the loading label, icon and progress bar
                // directly.
                this.loadingPanel = (LoadingViewHolder) holder;
                break;
        }
    }

    /**
     * Inflates one layout per view type and attaches the listeners once per holder. Listeners read
     * the view tag at event time, so they follow rebinding. The position they pass to the fragment
     * is the data index plus 2.
     */
    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        DataViewHolder viewHolder;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(R.layout.dataview_category_item, parent, false);
                viewHolder = new CategoryViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GridAdapter.this.fragment.onItemClick(
                                v,
                                v.getTag(),
                                GridAdapter.this.fragment.getDataPostition(v.getTag()) + 2);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return GridAdapter.this.fragment.onItemLongClick(
                                v,
                                v.getTag(),
                                GridAdapter.this.fragment.getDataPostition(v.getTag()) + 2);
                    }
                });
                break;
            case 2:
            case 3:
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(R.layout.dataview_custom, parent, false);
                viewHolder = new CustomViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GridAdapter.this.fragment.onItemClick(
                                v,
                                v.getTag(),
                                GridAdapter.this.fragment.getDataPostition(v.getTag()) + 2);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return GridAdapter.this.fragment.onItemLongClick(
                                v,
                                v.getTag(),
                                GridAdapter.this.fragment.getDataPostition(v.getTag()) + 2);
                    }
                });
                break;
            case 4:
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(R.layout.dataview_empty_panel, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(R.layout.dummy_header, parent, false);
                viewHolder = new DataViewHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(R.layout.dataview_empty_ad, parent, false);
                viewHolder = new DataViewHolder(view);
                break;
            case 7:
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(R.layout.dataview_load_panel, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
            default:
                // Data types without a case of their own use the grid item layout, or the card
                // layout when the fragment asks for a small grid.
                int layout = this.fragment != null && this.fragment.smallGrid()
                        ? R.layout.dataview_grid_card
                        : R.layout.dataview_grid_item;
                view = LayoutInflater.from(this.recyclerView.getContext()).inflate(layout, parent, false);
                viewHolder = new DataViewHolder(view);
                // Captured so the badge and menu listeners below can read the row's tag, since
                // their own view argument is the child they were set on.
                final View itemView = view;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GridAdapter.this.fragment.onItemClick(
                                itemView,
                                itemView.getTag(),
                                GridAdapter.this.fragment.getDataPostition(itemView.getTag()) + 2);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // If the fragment does not take the long click, the item menu opens
                        // instead. Returning true consumes the gesture in both cases, so no plain
                        // click follows.
                        if (!GridAdapter.this.fragment.onItemLongClick(
                                itemView,
                                itemView.getTag(),
                                GridAdapter.this.fragment.getDataPostition(itemView.getTag()) + 2)) {
                            GridAdapter.this.fragment.onMenuClick(
                                    v,
                                    itemView.getTag(),
                                    GridAdapter.this.fragment.getDataPostition(itemView.getTag()) + 2);
                        }
                        return true;
                    }
                });

                // Taps on the badge toggle the row's selection, and only in select mode; outside
                // it they do nothing.
                viewHolder.iconRes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GridAdapter.this.recyclerView.isSelectMode()) {
                            Object dt = itemView.getTag();
                            if (GridAdapter.this.recyclerView.getSelectedItems().contains(dt)) {
                                GridAdapter.this.recyclerView.deselect(dt);
                            } else {
                                GridAdapter.this.recyclerView.select(dt);
                            }
                        }
                    }
                });
                viewHolder.menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GridAdapter.this.fragment.onMenuClick(
                                v,
                                itemView.getTag(),
                                GridAdapter.this.fragment.getDataPostition(itemView.getTag()) + 2);
                    }
                });
        }
        return viewHolder;
    }

    /**
     * Removes the item at the swiped position's data index and notifies the removal at the same
     * adapter position.
     */
    @Override
    public void onItemDismiss(int position) {
        this.fragment.removeData(position - 2);
        notifyItemRemoved(position);
    }

    /**
     * When an ad adapter wraps this one, the wrapper's positions are mapped back to this adapter's
     * positions. Moves run only when both are above 1, so the header and loading rows never move.
     * Order: the fragment swaps the data, the wrapper is told of the move in its own positions,
     * then the fragment gets onItemDrag. Worked case without a wrapper: a move from 3 to 2 swaps
     * data indexes 1 and 0. Returns true whether or not a move happened.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (this.recyclerView.getAdapter() instanceof MoPubRecyclerAdapter) {
            MoPubRecyclerAdapter moPubAdapter = (MoPubRecyclerAdapter) this.recyclerView.getAdapter();
            int originPosition1 = moPubAdapter.getOriginalPosition(fromPosition);
            int originPosition2 = moPubAdapter.getOriginalPosition(toPosition);

            if (originPosition1 > 1 && originPosition2 > 1) {
                this.fragment.onItemSwap(originPosition1 - 2, originPosition2 - 2);
                moPubAdapter.notifyItemMoved(fromPosition, toPosition);
                this.fragment.onItemDrag(originPosition1 - 2, originPosition2 - 2);
            }
        } else if (this.recyclerView.getAdapter() instanceof AdRecyclerAdapter) {
            AdRecyclerAdapter adapter = (AdRecyclerAdapter) this.recyclerView.getAdapter();
            int originPosition1 = adapter.getItemPosition(fromPosition);
            int originPosition2 = adapter.getItemPosition(toPosition);

            if (originPosition1 > 1 && originPosition2 > 1) {
                this.fragment.onItemSwap(originPosition1 - 2, originPosition2 - 2);
                adapter.notifyItemMoved(fromPosition, toPosition);
                this.fragment.onItemDrag(originPosition1 - 2, originPosition2 - 2);
            }
        } else if (this.recyclerView.getAdapter() instanceof AdmobRecylerAdapter) {
            AdmobRecylerAdapter adapter = (AdmobRecylerAdapter) this.recyclerView.getAdapter();
            int originPosition1 = adapter.getOriginalPosition(fromPosition);
            int originPosition2 = adapter.getOriginalPosition(toPosition);

            if (originPosition1 > 1 && originPosition2 > 1) {
                this.fragment.onItemSwap(originPosition1 - 2, originPosition2 - 2);
                adapter.notifyItemMoved(fromPosition, toPosition);
                this.fragment.onItemDrag(originPosition1 - 2, originPosition2 - 2);
            }
        } else if (fromPosition > 1 && toPosition > 1) {
            this.fragment.onItemSwap(fromPosition - 2, toPosition - 2);
            notifyItemMoved(fromPosition, toPosition);
            this.fragment.onItemDrag(fromPosition - 2, toPosition - 2);
        }
        return true;
    }

    /**
     * Looks up the shared child views by id. findViewById returns null for any id the inflated
     * layout lacks, and the bind code for the header and ad-slot rows does not touch these fields.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView iconRes;
        final TextView title;
        final ImageButton menu;
        final View drag;
        public final View view;

        public DataViewHolder(View view) {
            super(view);
            this.view = view;
            title = (TextView) view.findViewById(R.id.label);
            icon = (ImageView) view.findViewById(R.id.icon);
            iconRes = (ImageView) view.findViewById(R.id.icon_res);
            menu = (ImageButton) view.findViewById(R.id.menu);
            drag = view.findViewById(R.id.drag);
        }
    }

    /**
     * Its title field hides the inherited one and is read from R.id.title, so setTitle and
     * category binding never touch the base holder's R.id.label view.
     */
    public static class CategoryViewHolder extends DataViewHolder {
        final TextView title;

        public CategoryViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }
    }

    /**
     * The inflated root must itself be a RelativeLayout; the cast throws otherwise.
     */
    public static class CustomViewHolder extends DataViewHolder {
        final RelativeLayout relativeLayout;

        public CustomViewHolder(View view) {
            super(view);
            this.relativeLayout = (RelativeLayout) view;
        }
    }

    /**
     * label is null if the layout lacks R.id.text, which is why binding checks it before use.
     */
    public static class EmptyViewHolder extends DataViewHolder {
        final TextView label;

        public EmptyViewHolder(View view) {
            super(view);
            this.label = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Exposes the loading row's label, icon and progress bar as public fields for the owner to
     * update after binding.
     */
    public static class LoadingViewHolder extends DataViewHolder {
        public final TextView label;
        public final ImageView icon;
        public final ProgressBar progress;
        public final View view;

        public LoadingViewHolder(View view) {
            super(view);
            this.view = view;
            label = (TextView) view.findViewById(R.id.text);
            icon = (ImageView) view.findViewById(R.id.icon);
            progress = (ProgressBar) view.findViewById(R.id.progress);
        }
    }
}
