/*
 * Binds the items of a DataFragment, shown inside a FragmentDataView, to RecyclerView rows.
 * Adapter position 0 is a spacer header and 1 a loading panel. Data rows follow at data index + 2,
 * or an empty panel and an empty-ad row when there is no data. Rows are filled from a
 * FragmentDataView.Packet or from the fragment's per-field getters, with icons loaded through
 * Picasso. Taps and long presses go back to the fragment by way of the item stored in each row's
 * view tag. Dismiss and drag map positions through any ad-wrapping adapter back to data indices.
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
import com.squareup.picasso.RequestCreator;

import java.io.File;

import me.lanvania.total.helper.ItemTouchHelperAdapter;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.fragment.DataFragment;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.DataViewHolder> implements ItemTouchHelperAdapter, FragmentDataView.IAdapter {

	/**
	 * Owning view; supplies the context, the selected items, select mode, the drag listener and
	 * the possibly ad-wrapped adapter that is actually attached.
	 */
	FragmentDataView recyclerView = null;

	/**
	 * Source of item count, item types, data, packets and every click callback.
	 */
	final DataFragment fragment;
	/**
	 * Last bound header and loading-panel holders, kept for the getters below; null until a row of
	 * that type has been bound.
	 */
	private DataViewHolder dummyHeader;
	private LoadingViewHolder loadingPanel;

	public static class DataViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final ImageView iconRes;
		final TextView title;
		final TextView subtitle;
		final TextView info;
		final ImageButton menu;
		final ImageButton drag;
		public final View view;

		/**
		 * The empty, ad, loading and header layouts also go through this constructor, so any field
		 * whose id is absent from the inflated layout is left null.
		 */
		public DataViewHolder(View view) {
			super(view);
			this.view = view;
			icon = view.findViewById(R.id.icon);
			iconRes = view.findViewById(R.id.icon_res);
			title = view.findViewById(R.id.title);
			subtitle = view.findViewById(R.id.subtitle);
			info = view.findViewById(R.id.info);
			menu = view.findViewById(R.id.menu);
			drag = view.findViewById(R.id.drag);
		}
	}

	public static class CategoryViewHolder extends DataViewHolder {
		/**
		 * Hides the inherited title; both are looked up by R.id.title, so they hold the same view.
		 */
		final TextView title;

		public CategoryViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
		}
	}

	public static class EmptyViewHolder extends DataViewHolder {
		final TextView label;

		public EmptyViewHolder(View view) {
			super(view);
			label = view.findViewById(R.id.text);
		}

	}

	public static class LoadingViewHolder extends DataViewHolder {
		/**
		 * Hides the inherited icon and view fields; they are looked up the same way, so each pair
		 * refers to the same objects.
		 */
		public final ImageView icon;
		public final View view;
		public final ProgressBar progress;
		public final TextView label;

		public LoadingViewHolder(View view) {
			super(view);
			this.view = view;
			label = view.findViewById(R.id.text);
			icon = view.findViewById(R.id.icon);
			progress = view.findViewById(R.id.progress);
		}
	}

	/**
	 * Fills a data row from a Packet; object is the underlying item, used for the selection check,
	 * the tag and image-error callbacks.
	 */
	private void buildPacket(final FragmentDataView.Packet o, final Object object, final DataViewHolder holder) {
		applyIcon(holder, o.icon, object);
		holder.title.setText(o.title);
		holder.subtitle.setText(o.subtitle);
		holder.info.setText(o.info);

		if (o.hasMenu) {
			holder.menu.setVisibility(View.VISIBLE);
		} else {
			holder.menu.setVisibility(View.GONE);
		}

		// A load still pending for the recycled holder's last item is cancelled first.
		Picasso.with(recyclerView.getContext().getApplicationContext()).cancelRequest(holder.iconRes);
		// A selected item shows the check mark in place of its own badge, whatever iconRes holds.
		if (recyclerView.getSelectedItems().size() > 0 && recyclerView.getSelectedItems().contains(object)) {
			holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
			holder.iconRes.setVisibility(View.VISIBLE);
		} else if (o.iconRes instanceof Integer && ((Integer) o.iconRes).intValue() != -1) {
			holder.iconRes.setImageResource((Integer)o.iconRes);
			holder.iconRes.setVisibility(View.VISIBLE);
		} else if (o.iconRes instanceof String) {
			// RGB_565 decodes at two bytes per pixel instead of four.
			Picasso.with(recyclerView.getContext().getApplicationContext()).load(o.iconRes.toString()).config(Bitmap.Config.RGB_565).into(holder.iconRes);
			holder.iconRes.setVisibility(View.VISIBLE);
		} else {
			holder.iconRes.setVisibility(View.GONE);
		}
		// -1 means no colour; the view then keeps whatever colour it already had, including one
		// set when the holder showed an earlier item.
		if (o.infoColor != -1)
			holder.info.setTextColor(o.infoColor);
		// The click listeners set up in onCreateViewHolder read the item back from this tag.
		holder.view.setTag(object);
		if (recyclerView.getDragStartListener() != null) {
			holder.drag.setVisibility(View.VISIBLE);
			// Returning false leaves the touch unconsumed; a drag starts only on ACTION_DOWN and
			// never in select mode.
			holder.drag.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (!recyclerView.isSelectMode() && MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN)
						recyclerView.getDragStartListener().onStartDrag(holder);
					return false;
				}
			});
		} else {
			holder.drag.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize with a FragmentDataView
	 * @param recyclerView The FragmentDataView to load items into
	 */
	public ListAdapter(FragmentDataView recyclerView) {
		this.recyclerView = recyclerView;
		// Read once, so the adapter keeps the fragment the view had when it was built.
		this.fragment = recyclerView.getFragment();
	}

	// Creates and inflates the view holder for the given item type.
	@Override
	public DataViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

		switch (viewType) {
			case 4 : { // empty panel
				final View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dataview_empty_panel, parent, false);
				return new EmptyViewHolder(view);
			}
			case 6 : { // empty ad
				final View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dataview_empty_ad, parent, false);
				return new DataViewHolder(view);
			}
			case 1: { // category
				final View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dataview_category_item, parent, false);
				final CategoryViewHolder viewHolder = new CategoryViewHolder(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fragment's data position + 2 gives the adapter position, matching
						// the two leading rows.
						fragment.onItemClick(v, v.getTag(), fragment.getDataPostition(v.getTag()) + 2);
					}
				});
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						return fragment.onItemLongClick(view, view.getTag(), fragment.getDataPostition(view.getTag()) + 2);
					}
				});
				return viewHolder;
			}
			case 7 : { // loading panel
				final View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dataview_load_panel, parent, false);
				return new LoadingViewHolder(view);
			}
			case 5: { // dummy header
				final View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dummy_header, parent, false);
				return new DataViewHolder(view);
			}
			default: {
				final View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.dataview_linear_item, parent, false);
				final DataViewHolder viewHolder = new DataViewHolder(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the captured item view rather than the listener argument; for this
						// listener they are the same view.
						fragment.onItemClick(view, view.getTag(), fragment.getDataPostition(view.getTag()) + 2);
					}
				});
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view1) {
						// When the fragment does not handle the long press, the row menu is opened
						// instead; the press is always consumed.
						if (!fragment.onItemLongClick(view, view.getTag(), fragment.getDataPostition(view.getTag()) + 2)) {
							fragment.onMenuClick(view1, view.getTag(), fragment.getDataPostition(view.getTag()) + 2);
						}
						return true;
					}
				});
				viewHolder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view1) {
						// In select mode the icon toggles selection of the tagged item; otherwise
						// it acts like a tap on the row.
						if (recyclerView.isSelectMode()) {
							final Object tag = view.getTag();
							if (recyclerView.getSelectedItems().contains(tag))
								recyclerView.deselect(tag);
							else {
								recyclerView.select(tag);
							}
						} else {
							fragment.onItemClick(view, view.getTag(), fragment.getDataPostition(view.getTag()) + 2);
						}
					}
				});
				viewHolder.menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view1) {
						fragment.onMenuClick(view1, view.getTag(), fragment.getDataPostition(view.getTag()) + 2);
					}
				});
				return viewHolder;
			}
		}
	}

	/**
	 * o is the icon source, object the bound item. A non-empty String path or File is loaded by
	 * Picasso, an Integer is a drawable resource, and a Bitmap is shown directly. Anything else,
	 * including null or an empty string, gets the background drawable.
	 */
	public void applyIcon(DataViewHolder holder, final Object o, final Object object) {
		// A load still pending for the recycled holder's last item is cancelled first.
		Picasso.with(recyclerView.getContext().getApplicationContext()).cancelRequest(holder.icon);
		if (o instanceof String && o.toString().length() > 0) {
			final String newPath = (String)o;

			// NO_STORE keeps the decoded bitmap out of Picasso's memory cache; fit() waits until
			// the ImageView is measured and sizes the image to it.
			RequestCreator creator = Picasso.with(recyclerView.getContext().getApplicationContext()).load(newPath)
					.centerCrop()
					.fit()
					.memoryPolicy(MemoryPolicy.NO_STORE)
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.favorite_grid_item_background)
					.error(R.drawable.favorite_grid_item_background);

			creator.into(holder.icon, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
					// Hands the icon view and the bound item to the fragment when the path fails
					// to load.
					fragment.onImageError(holder.icon, object);
				}

			});

		} else if (o instanceof Integer) {
			holder.icon.setImageResource((Integer)o);
		} else if (o instanceof File) {
			final File file = (File)o;

			RequestCreator creator = Picasso.with(recyclerView.getContext().getApplicationContext()).load(file)
					.centerCrop()
					.fit()
					.memoryPolicy(MemoryPolicy.NO_STORE)
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.favorite_grid_item_background)
					.error(R.drawable.favorite_grid_item_background);
			creator.into(holder.icon, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
					fragment.onImageError(holder.icon, object);
				}

			});
		} else if (o instanceof Bitmap) {
			holder.icon.setImageBitmap((Bitmap)o);
		} else {

			// Loaded through Picasso rather than set directly so that the cancel above and this
			// request go through the same loader for the view.
			RequestCreator creator = Picasso.with(recyclerView.getContext().getApplicationContext()).load(R.drawable.favorite_grid_item_background)
					.centerCrop()
					.memoryPolicy(MemoryPolicy.NO_STORE)
					.config(Bitmap.Config.RGB_565)
					.placeholder(R.drawable.favorite_grid_item_background)
					.error(R.drawable.favorite_grid_item_background)
					.fit();
			creator.into(holder.icon);

		}
	}

	/**
	 * A single banner view shared by the adapter; it is moved into whichever empty-ad row is bound
	 * and is null until the first banner arrives.
	 */
	View emptyAd;
	@Override
	public void onBindViewHolder(final DataViewHolder holder, int position) {

		final int itemType = getItemViewType(position);


		// Only data-row types read the item; position - 2 turns the adapter position into a data
		// index.
		Object object = null;
		if (itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3) {
			object = fragment.getData(position - 2);
		}

		switch (itemType) {
			case 5 : // dummy header
				ViewGroup.LayoutParams layoutParams = holder.view.findViewById(R.id.dummy).getLayoutParams();
				// The spacer's height comes from the view's first-item padding each time it is
				// bound.
				layoutParams.height = recyclerView.getFirstItemPadding();
				holder.view.findViewById(R.id.dummy).setLayoutParams(layoutParams);
				dummyHeader = holder;
				break;
			case 7 : { // loading panel
				loadingPanel = (LoadingViewHolder)holder;
				break;
			}
			case 4 : { // empty panel
				final TextView label = ((EmptyViewHolder)holder).label;
				if (label != null && !TextUtils.isEmpty(recyclerView.getEmptyText())) {
					Spanned html = null;
					// The flagless Html.fromHtml overload is deprecated from Android N, so the
					// legacy mode flag is passed there instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						html = Html.fromHtml(recyclerView.getEmptyText(), Html.FROM_HTML_MODE_LEGACY);
					} else {
						html = Html.fromHtml(recyclerView.getEmptyText());
					}
					// Falls back to the raw text if parsing gave null; LinkMovementMethod below
					// makes any links in the text clickable.
					label.setText(html == null ? recyclerView.getEmptyText() : html);
					label.setMovementMethod(LinkMovementMethod.getInstance());

				}
				break;
			}
			case 6 : { // empty ad
				// Moves the shared banner into this row and shows the row.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Already inside this row's ad_content: just show the row. A view with a
						// different parent must be detached first, as addView rejects a child that
						// already has a parent.
						if (emptyAd.getParent() != null) {
							if (emptyAd.getParent().equals(holder.view.findViewById(R.id.ad_content))) {
								holder.view.setVisibility(View.VISIBLE);
								return;
							} else {
								((ViewGroup)emptyAd.getParent()).removeView(emptyAd);
							}
						}

						((RelativeLayout)holder.view.findViewById(R.id.ad_content)).addView(emptyAd, 0);

						((RelativeLayout.LayoutParams)emptyAd.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

						// The close button appears only when the app setting ad_close equals "1".
						if (fragment.getMainActivity() != null && fragment.getMainActivity().getApp().getSetting("ad_close", "0").equals("1")) {
							holder.view.findViewById(R.id.close).setVisibility(View.VISIBLE);
						}

						holder.view.setVisibility(View.VISIBLE);
						emptyAd.setVisibility(View.VISIBLE);
					}
				};
				// Hidden until a banner is attached; if there is no main activity, no banner is
				// requested and the row stays hidden.
				holder.view.setVisibility(View.GONE);
				if (emptyAd != null) {
					runnable.run();
				} else {
					if (fragment.getMainActivity() != null) {
						fragment.getMainActivity().getEmptyBanner(new UtilityActivity.BannerListener() {
							// Ensures only the first onSuccess from this listener stores and
							// attaches a banner.
							boolean done = false;
							@Override
							public void onSuccess(View view) {
								if (!done) {
									done = true;
									emptyAd = view;
									runnable.run();
								}
							}
						});
					}
				}
				break;
			}


			case 1: { // category
				// A packet's title wins; otherwise the fragment supplies the title, and a null
				// title leaves the recycled text as it was.
				final FragmentDataView.Packet o = fragment.getPacket(position - 2);
				if (o != null) {
					((CategoryViewHolder)holder).title.setText(o.title);
				} else {
					final String title = fragment.getItemTitle(holder.title, object, position - 2);
					if (title != null)
						((CategoryViewHolder)holder).title.setText(title.toString());
				}
				holder.view.setTag(object);
				// Margins are cleared for whichever layout-params type the row has.
				if (holder.view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
					final FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) holder.view.getLayoutParams();
					layoutParams2.setMargins(0, 0, 0, 0);
					holder.view.setLayoutParams(layoutParams2);
				} else if (holder.view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
					final RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams)holder.view.getLayoutParams();
					layoutParams2.setMargins(0, 0, 0, 0);
					holder.view.setLayoutParams(layoutParams2);
				}

				break;
			}
			case 0: { // list item
				// An item that is itself a Packet is rendered directly, without asking the
				// fragment for one.
				if (object instanceof FragmentDataView.Packet) {
					buildPacket((FragmentDataView.Packet) object, object, holder);
					break;
				}
				final FragmentDataView.Packet o = fragment.getPacket(position - 2);
				if (o != null) {
					buildPacket(o, object, holder);
				} else if (holder.title != null) {
					holder.title.setText(fragment.getItemTitle(holder.title, object, position - 2));
					holder.subtitle.setText(fragment.getItemSubtitle(holder.subtitle, object, position - 2));
					holder.info.setText(fragment.getItemInfo(holder.info, object, position - 2));
					applyIcon(holder, fragment.getItemIcon(holder.icon, object, position - 2), object);
					// A non-null badge must be an Integer or a numeric String, since it goes
					// through Integer.parseInt; otherwise parsing throws NumberFormatException.
					final Object iconRes = fragment.getItemIconRes(holder.iconRes, object, position - 2);
					if (recyclerView.getSelectedItems().contains(object)) {
						holder.iconRes.setImageResource(R.drawable.ic_check_circle_white_48dp);
						holder.iconRes.setVisibility(View.VISIBLE);
					} else if (iconRes != null) {
						holder.iconRes.setImageResource(Integer.parseInt(iconRes.toString()));
						holder.iconRes.setVisibility(View.VISIBLE);
					} else {
						holder.iconRes.setVisibility(View.GONE);
					}
					holder.view.setTag(object);
					if (recyclerView.getDragStartListener() != null) {
						holder.drag.setVisibility(View.VISIBLE);
						holder.drag.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								if (!recyclerView.isSelectMode() && MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN)
									recyclerView.getDragStartListener().onStartDrag(holder);
								return false;
							}
						});
					} else {
						holder.drag.setVisibility(View.GONE);
					}
					// Menu visibility is set on every bind because holders are recycled.
					if (fragment.hasMenu(object, position - 2))
						holder.menu.setVisibility(View.VISIBLE);
					else
						holder.menu.setVisibility(View.GONE);
				}
				break;
			}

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
		// For example, no data gives 4 rows (header, loading, empty panel, empty ad), while 3
		// items give 5.
		return fragment == null ? 0 : (fragment.getDataCount() == 0 ? 4 : fragment.getDataCount() + 2);
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 and 1 are fixed; 2 and 3 are the empty rows only while there is no data;
		// every other position asks the fragment for the type of data index position - 2.
		int returnType = 0;

		if (position == 0) {
			returnType = 5; // dummy header
			return returnType;
		} else if (position == 1) {
			returnType = 7; // loading panel
			return returnType;
		} else {
			if (fragment == null || fragment.getDataCount() == 0) {
				if (position == 2) {
					returnType = 4; // empty panel
					return returnType;
				} else if (position == 3) {
					returnType = 6; // empty ad
					return returnType;
				}
			}
			returnType = fragment.getItemType(position - 2);
			return returnType;
		}
	}

	@Override
	public LoadingViewHolder getLoadingPanel() {
		return loadingPanel;
	}

	@Override
	public void onItemDismiss(int position) {
		// The data index is removed first, then the adapter position is notified. An Admob
		// wrapper's row is mapped back to this adapter's, and announced on the wrapper, which
		// does not observe this adapter. What the count did not lose stands in the removed row's
		// place: the empty panel and empty ad after the last item, or the row of a fragment that
		// keeps its data.
		if (recyclerView.getAdapter() instanceof AdmobRecylerAdapter) {
			// Example on the plain path: 3 items give a count of 5. Removing one gives 4, so 4 - 5
			// + 1 = 0 rows are inserted. Removing the last item raises the count from 3 to 4, and
			// 4 - 3 + 1 = 2 rows are inserted.
			int count = recyclerView.getAdapter().getItemCount();
			fragment.removeData(((AdmobRecylerAdapter) recyclerView.getAdapter()).getOriginalPosition(position) - 2);
			recyclerView.getAdapter().notifyItemRemoved(position);
			recyclerView.getAdapter().notifyItemRangeInserted(position, recyclerView.getAdapter().getItemCount() - count + 1);
			return;
		}
		int count = getItemCount();
		fragment.removeData(position - 2);
		notifyItemRemoved(position);
		notifyItemRangeInserted(position, getItemCount() - count + 1);
	}


	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// An ad wrapper's positions are mapped back to this adapter's before the data is touched.
		if (recyclerView.getAdapter() instanceof MoPubRecyclerAdapter) {
			final MoPubRecyclerAdapter moPubRecyclerAdapter = (MoPubRecyclerAdapter) (recyclerView.getAdapter());
			final int a = moPubRecyclerAdapter.getOriginalPosition(fromPosition);
			final int b = moPubRecyclerAdapter.getOriginalPosition(toPosition);
			// Positions 0 and 1 are the header and loading panel, so a move is made only when both
			// ends are data rows. The data is swapped before the move is announced, and onItemDrag
			// runs last.
			if (a > 1 && b > 1) {
				fragment.onItemSwap(a - 2, b - 2);
				moPubRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
				fragment.onItemDrag(a - 2, b - 2);
			}
		} else if (recyclerView.getAdapter() instanceof AdRecyclerAdapter) {
			final AdRecyclerAdapter adRecyclerAdapter = (AdRecyclerAdapter) (recyclerView.getAdapter());
			final int a = adRecyclerAdapter.getItemPosition(fromPosition);
			final int b = adRecyclerAdapter.getItemPosition(toPosition);
			if (a > 1 && b > 1) {
				fragment.onItemSwap(a - 2, b - 2);
				adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
				fragment.onItemDrag(a - 2, b - 2);
			}
		} else if (recyclerView.getAdapter() instanceof AdmobRecylerAdapter) {
			final AdmobRecylerAdapter adRecyclerAdapter = (AdmobRecylerAdapter) (recyclerView.getAdapter());
			final int a = adRecyclerAdapter.getOriginalPosition(fromPosition);
			final int b = adRecyclerAdapter.getOriginalPosition(toPosition);
			if (a > 1 && b > 1) {
				fragment.onItemSwap(a - 2, b - 2);
				adRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);
				fragment.onItemDrag(a - 2, b - 2);
			}
		} else if (fromPosition > 1 && toPosition > 1) {
			fragment.onItemSwap(fromPosition - 2, toPosition - 2);
			notifyItemMoved(fromPosition, toPosition);
			fragment.onItemDrag(fromPosition - 2, toPosition - 2);
		}
		// Reports the move as handled even when it was skipped for touching the first two rows.
		return true;
	}
}
