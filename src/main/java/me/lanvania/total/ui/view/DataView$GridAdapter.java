package me.lanvania.total.ui.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appbrain.AdRecyclerAdapter;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.pro.R;

/**
 * Grid adapter over dataView.data. Items bind from a Packet or from per-field DataView listeners.
 * Drag and swipe work through ItemTouchHelperAdapter.
 */
public class DataView$GridAdapter extends RecyclerView.Adapter<DataView$GridAdapter$DataViewHolder> implements ItemTouchHelperAdapter {
    final DataView dataView;

    public DataView$GridAdapter(DataView dataView) {
        this.dataView = dataView;
    }

    /**
     * Accepts null, File, a non-empty String loaded with Picasso, an Integer drawable ID, or a
     * Bitmap. Anything else, including an empty string, shows the placeholder. A missing File
     * clears the image.
     */
    final void applyIcon(DataView$GridAdapter$DataViewHolder dataViewHolder, Object icon) {

        if (icon == null)
            dataViewHolder.icon.setImageResource(R.drawable.favorite_grid_item_background);
        else if (icon instanceof File) {
            File _icon = (File) icon;
            if (_icon.exists())
                dataViewHolder.icon.setImageURI(Uri.fromFile(_icon));
            else
                dataViewHolder.icon.setImageURI(null);
        } else if (icon instanceof String && icon.toString().length() > 0) {
            String _icon = icon.toString();
            Picasso.with(dataView.getContext()).

                    load(_icon).error(R.drawable.favorite_grid_item_background).into(dataViewHolder.icon);
        } else if (icon instanceof Integer) {
            dataViewHolder.icon.setImageResource((Integer) icon);
        } else if (icon instanceof Bitmap) {
            dataViewHolder.icon.setImageBitmap((Bitmap) icon);
            Picasso.Builder b = new Picasso.Builder(dataView.getContext());
        } else
            dataViewHolder.icon.setImageResource(R.drawable.favorite_grid_item_background);
    }

    private void buildPacket(DataView$Packet packet, final Object item, final DataView$GridAdapter$DataViewHolder holder) {
        if (packet.icon instanceof String && packet.icon.toString().startsWith("/")) {
            packet.icon = "file://" + packet.icon;
        }
        applyIcon(holder, packet.icon);
        holder.title.setText(packet.title);
        if (packet.hasMenu)
            holder.menu.setVisibility(View.VISIBLE);
        else
            holder.menu.setVisibility(View.GONE);
        // The selection check mark wins over the packet's badge. An Integer iconRes of -1 means no
        // badge.
        if (dataView.selectedItems.contains(item)) {
            holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
            holder.iconRes.setVisibility(View.VISIBLE);
        } else if (packet.iconRes instanceof Integer && ((Integer) packet.iconRes) != -1) {
            holder.iconRes.setImageResource((Integer) packet.iconRes);
            holder.iconRes.setVisibility(View.VISIBLE);
        } else if (packet.iconRes instanceof String) {
            Picasso.with(dataView.getContext()).load(packet.iconRes.toString()).into(holder.iconRes);
            holder.iconRes.setVisibility(View.VISIBLE);
        } else {
            holder.iconRes.setVisibility(View.GONE);
        }
        holder.view.setTag(item);
        if (dataView.mDragStartListener != null) {
            // Drag starts on touch-down on the badge, but not in select mode. Returning false lets
            // the touch reach the click listener, so the badge still toggles selection.
            holder.iconRes.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!dataView.selectMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dataView.mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (dataView.getData().size());
    }

    @Override
    public int getItemViewType(int position) {
        // With no listener every item is DATA_TYPE_ITEM. getItem can return null, so the listener
        // must accept null.
        if (dataView.onTypeListener != null) {
            return dataView.onTypeListener.onType(dataView.getItem(position));
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final DataView$GridAdapter$DataViewHolder holder, int position) {
        final Object item = dataView.data.get(position);
        final ImageView icon = holder.icon;
        int type = getItemViewType(position);
        switch (type) {
            // The whole RelativeLayout goes to onCustomViewListener, which must be set whenever
            // these types occur. The View it returns is ignored.
            case DataView.DATA_TYPE_CUSTOM_VIEW:
            case DataView.DATA_TYPE_CUSTOM_VIEW_WIDE:
                final DataView$GridAdapter$CustomViewHolder customViewHolder = (DataView$GridAdapter$CustomViewHolder) holder;
                final RelativeLayout relativeLayout = customViewHolder.relativeLayout;
                relativeLayout.setTag(item);
                dataView.onCustomViewListener.onView(item, relativeLayout);
                break;
            case DataView.DATA_TYPE_CATEGORY:
                if (dataView.onPacketListener != null) {
                    DataView$Packet packet = dataView.onPacketListener.onPacket(item, holder.icon);
                    ((DataView$GridAdapter$CategoryViewHolder) holder).setTitle(packet.title);
                } else {
                    Object title = "";
                    if (dataView.onDataTitleListener != null)
                        title = dataView.onDataTitleListener.onData(item, holder.title);

                    if (title != null)
                        ((DataView$GridAdapter$CategoryViewHolder) holder).setTitle(title.toString());
                }


                holder.view.setTag(item);
                // A category in the first row loses its margins. Only FrameLayout and RecyclerView
                // layout params are adjusted.
                if (position == 0) {
                    if (holder.view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.view.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        holder.view.setLayoutParams(lp);
                    } else if (holder.view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.view.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        holder.view.setLayoutParams(lp);
                    }
                }
                break;
            default:

                // Packet items bind themselves. Otherwise onPacketListener builds a packet, and
                // failing that each field uses its own listener.
                if (item instanceof DataView$Packet) {
                    buildPacket((DataView$Packet) item, item, holder);
                } else if (dataView.onPacketListener != null) {
                    DataView$Packet packet = dataView.onPacketListener.onPacket(item, holder.icon);
                    buildPacket(packet, item, holder);
                } else {
                    if (dataView.onDataIconListener != null) {

                        Object _icon = dataView.onDataIconListener.onData(item, icon);
                        if (_icon instanceof String && _icon.toString().startsWith("/"))
                            _icon = "file://" + _icon;
                        applyIcon(holder, _icon);
                    }
                    if (dataView.onDataIconWorkerListener != null) {
                        // The worker listener runs on a background thread. Its result, with "/"
                        // paths prefixed, is applied on the UI thread in onPostExecute.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                Object icon = dataView.onDataIconWorkerListener.onData(item, holder.icon);
                                if (icon instanceof String && icon.toString().startsWith("/")) {
                                    icon = "file://" + icon;
                                }
                                return icon;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                applyIcon(holder, o);
                                super.onPostExecute(o);
                            }
                        }.execute();
                    }
                    // A title listener, when set, must return non-null because toString is called
                    // on its result.
                    holder.title.setText(dataView.onDataTitleListener != null ? dataView.onDataTitleListener.onData(item, holder.title).toString() : "");
                    Object iconRes = 0;
                    if (dataView.onDataIconResListener != null)
                        iconRes = dataView.onDataIconResListener.onData(item, holder.iconRes);
                    if (dataView.selectedItems.contains(item)) {
                        holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
                        holder.iconRes.setVisibility(View.VISIBLE);
                    } else if (iconRes != null) {
                        // iconRes must be an Integer or a numeric string, or parseInt throws
                        // NumberFormatException.
                        holder.iconRes.setImageResource(Integer.parseInt(iconRes.toString()));
                        holder.iconRes.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconRes.setVisibility(View.GONE);
                    }
                    holder.view.setTag(item);
                    if (dataView.mDragStartListener != null) {
                        holder.iconRes.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (!dataView.selectMode && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                    dataView.mDragStartListener.onStartDrag(holder);
                                }
                                return false;
                            }
                        });
                    }
                    if (dataView.onMenuListener != null) {
                        if (dataView.onMenuListener.hasMenu(item, position))
                            holder.menu.setVisibility(View.VISIBLE);
                        else holder.menu.setVisibility(View.GONE);
                    } else holder.menu.setVisibility(View.GONE);
                }
                break;
        }

        if (!(dataView.adapter instanceof AdRecyclerAdapter)) holder.showWrappedView();
    }

    @Override
    public DataView$GridAdapter$DataViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        DataView$GridAdapter$DataViewHolder dataViewHolder = null;
        View v;
        switch (viewType) {
            case DataView.DATA_TYPE_CUSTOM_VIEW:
            case DataView.DATA_TYPE_CUSTOM_VIEW_WIDE:
                v = LayoutInflater.from(dataView.getContext())
                        .inflate(R.layout.dataview_custom, parent, false);
                dataViewHolder = new DataView$GridAdapter$CustomViewHolder(this, v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataView.onItemClickListener != null) {
                            dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                        }
                    }
                });


                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dataView.onItemLongClickListener != null) {
                            return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                        }
                        return false;
                    }
                });

                break;
            case DataView.DATA_TYPE_CATEGORY:
                v = LayoutInflater.from(dataView.getContext())
                        .inflate(R.layout.dataview_category_item, parent, false);
                dataViewHolder = new DataView$GridAdapter$CategoryViewHolder(this, v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataView.onItemClickListener != null) {
                            dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                        }
                    }
                });
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dataView.onItemLongClickListener != null) {
                            return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                        }
                        return false;
                    }
                });
                break;
            default:
                v = LayoutInflater.from(dataView.getContext())
                        .inflate(dataView.gridLayout, parent, false);
                dataViewHolder = new DataView$GridAdapter$DataViewHolder(this, v);
                // the item view carries the tag for the icon and menu clicks
                final View itemView = v;

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataView.onItemClickListener != null) {
                            dataView.onItemClickListener.onItemClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                        }
                    }
                });


                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dataView.onItemLongClickListener != null) {
                            return dataView.onItemLongClickListener.onItemLongClick(v, v.getTag(), dataView.data.indexOf(v.getTag()));
                        }
                        return false;
                    }
                });
                // In select mode, tapping the badge toggles selection; otherwise the tap does
                // nothing.
                dataViewHolder.iconRes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataView.selectMode) {
                            final Object item = itemView.getTag();
                            if (dataView.selectedItems.contains(item)) {
                                dataView.deselect(item);
                            } else {
                                dataView.select(item);
                            }
                        }
                    }
                });
                dataViewHolder.menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataView.onMenuListener != null) {
                            dataView.onMenuListener.onItemClick(v, itemView.getTag(), dataView.data.indexOf(itemView.getTag()));
                        }
                    }
                });
                break;

        }
        return dataViewHolder;
    }

    @Override
    public void onItemDismiss(int position) {
        dataView.data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {


        if (dataView.getAdapter() instanceof MoPubRecyclerAdapter) {
            MoPubRecyclerAdapter moPubRecyclerAdapter = (MoPubRecyclerAdapter) dataView.getAdapter();

            Collections.swap(dataView.data, moPubRecyclerAdapter.getOriginalPosition(fromPosition), moPubRecyclerAdapter.getOriginalPosition(toPosition));
            moPubRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
            if (dataView.onDragListener != null) {
                dataView.onDragListener.onDrag(moPubRecyclerAdapter.getOriginalPosition(fromPosition), moPubRecyclerAdapter.getOriginalPosition(toPosition));
            }
        } else if (dataView.getAdapter() instanceof AdRecyclerAdapter) {
            AdRecyclerAdapter adRecyclerAdapter = (AdRecyclerAdapter) dataView.getAdapter();
            int f = adRecyclerAdapter.getItemPosition(fromPosition);
            int s = adRecyclerAdapter.getItemPosition(toPosition);
            // A move that involves an ad slot (-1) is consumed without changing data.
            if (f == -1 || s == -1) {
                return true;
            }
            Collections.swap(dataView.data, f, s);
            adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
            if (dataView.onDragListener != null) {
                dataView.onDragListener.onDrag(f, s);
            }
        } else if (dataView.getAdapter() instanceof AdmobRecylerAdapter) {
            AdmobRecylerAdapter adRecyclerAdapter = (AdmobRecylerAdapter) dataView.getAdapter();
            int f = adRecyclerAdapter.getOriginalPosition(fromPosition);
            int s = adRecyclerAdapter.getOriginalPosition(toPosition);
            if (f == -1 || s == -1) {

                return true;
            }
            Collections.swap(dataView.data, f, s);

            adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
            if (dataView.onDragListener != null) {
                dataView.onDragListener.onDrag(f, s);
            }
        } else {
            // With no wrapper, adapter positions and data indexes are the same.
            Collections.swap(dataView.data, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            if (dataView.onDragListener != null) {
                dataView.onDragListener.onDrag(fromPosition, toPosition);
            }
        }
        return true;
    }


}
