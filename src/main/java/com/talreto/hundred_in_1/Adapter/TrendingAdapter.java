/*
 * Feeds a RecyclerView with ParseSearchResult items, plus one trailing loading row while loadMore
 * is true. Binding a data row loads its images. Grid mode loads only the thumbnail. List mode
 * loads the thumbnail, then the full image, then the large image if that fails. Binding also sets
 * favorite and like state from the current Parse user and the item, and wires taps. A plain tap
 * hands the list to the listener. A long press or the three-dot button opens a themed bottom sheet
 * whose choices go to menuClickhandler. The listener is also cast to Activity, Context and
 * AppCompatActivity, so it has to be an activity. The getters return mValues itself, so callers
 * share that list with the adapter.
 */
package com.talreto.hundred_in_1.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cocosw.bottomsheet.BottomSheet;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Fragment.Trending;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.MenuColorizer;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.DynamicHeightImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Two view types: NORMAL_VIEW for data rows, and LOAD_VIEW for the single position equal to
 * mValues.size(), which is counted only while loadMore is true.
 */
public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.ViewHolder> {
	/**
	 * Receives item opens; each cast of it to Activity, Context or AppCompatActivity relies on the
	 * host activity implementing this interface.
	 */
	private final ItemFragment.OnListFragmentInteractionListener mListener;
	private boolean mStaggeredView;
	private final int mCategoryID;
	/**
	 * Set from the parent view in onCreateViewHolder, so it stays null until the first holder is
	 * created. The report toast, the theme lookup and the gallery check read it.
	 */
	private Context context;
	private boolean loadMore;
	/**
	 * Held weakly so the adapter does not keep the Trending fragment from being collected.
	 */
	WeakReference<Trending> mParentFragment;
	/**
	 * lastPosition holds the last bound data position, so the next bind can choose its entry
	 * animation by scroll direction. Starting at -1 makes the first bind, at position 0, count as
	 * moving forward.
	 */
	private int LOAD_VIEW = 1, NORMAL_VIEW = 2, lastPosition = -1;
	private final Utility.searchResultType mResultType;
	/**
	 * setmValues can replace this list, and the getters return this same object rather than a
	 * copy.
	 */
	private List<ParseSearchResult> mValues = new ArrayList<>();

	public TrendingAdapter(ItemFragment.OnListFragmentInteractionListener listener, boolean staggeredView, int categoryID, Utility.searchResultType resultType, Trending parentFragment) {
		mListener = listener;
		mStaggeredView = staggeredView;
		mResultType = resultType;
		mCategoryID = categoryID;
		// Starting true means an empty adapter reports one item. getItemViewType(0) then returns
		// LOAD_VIEW because 0 equals the empty list's size.
		loadMore = true;
		mParentFragment = new WeakReference<>(parentFragment);
	}

	public List<ParseSearchResult> getmValues() {
		return mValues;
	}

	/**
	 * Does not notify the adapter; the caller has to call a notify method after swapping the list.
	 */
	public void setmValues(List<ParseSearchResult> mValues) {
		this.mValues = mValues;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// Cached here because the constructor receives no Context; later code uses it for
		// preferences, toasts and the gallery check.
		context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The loading row gets its own layout whatever the grid flag is; data rows get the grid or
		// list layout depending on mStaggeredView.
		if (viewType == LOAD_VIEW) {
			view = inflater.inflate(R.layout.progresslayout, parent, false);
		} else if (mStaggeredView) {
			view = inflater.inflate(R.layout.fragment_item_grid, parent, false);
		} else {
			view = inflater.inflate(R.layout.fragment_item, parent, false);
		}
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Only data rows get content and listeners; the loading row only has its span adjusted in
		// the staggered branch below.
		if (holder.getItemViewType() == NORMAL_VIEW) {
			holder.mItem = mValues.get(position);
			final float heightToWidthRatio = holder.mItem.getHeightToWidthRatio();
			final ImageLoader imageLoader = ImageLoader.getInstance();
			// Memory and disk caching let a rebound row reuse bitmaps. resetViewBeforeLoading
			// clears a recycled view before the new image loads, so the previous item's picture
			// does not linger.
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.build();
			holder.mImageTitle.setText(holder.mItem.getUserName());
			holder.mLikeCount.setText(String.format(Locale.US, "%d", holder.mItem.getLikeCount()));
			final ParseUser currentUser = ParseUser.getCurrentUser();
			// Favorite state comes from whether this object ID is in the user's FavResultIDs
			// array; with no logged-in user, every row shows the outline icon.
			if (currentUser != null && Utility.contain(holder.mItem.getObjectId(), currentUser.getJSONArray("FavResultIDs"))) {
				holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
				holder.mfavImageIcon.setColorFilter(Color.argb(255, 233, 30, 99)); // Pink Color
			} else {
				holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
				holder.mfavImageIcon.setColorFilter(Color.argb(204, 255, 255, 255)); // inActive Color
			}
			// Grid mode loads the thumbnail URL straight into the main image view. The placeholder
			// is swapped for the image only in onLoadingComplete, so it stays visible after a
			// failure.
			if (mStaggeredView) {
				holder.mThumbParentView.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the main image in layout, so its height ratio
				// still sizes the grid cell while the thumbnail loads.
				holder.mMainImageParent.setVisibility(View.INVISIBLE);
				holder.mLoadingMsg.setText("Loading...");
				holder.mMainImageView.setHeightRatio(heightToWidthRatio);
				imageLoader.displayImage(holder.mItem.getThumbNailImageUrl(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.mThumbParentView.setVisibility(View.GONE);
						holder.mMainImageParent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}
				});

			} else {
				// List mode chains up to three loads: thumbnail, then the full image URL, then the
				// large image URL if the full one fails. The placeholder is hidden when either
				// full-size load completes.
				holder.mThumbParentView.setVisibility(View.VISIBLE);
				holder.mMainImageParent.setVisibility(View.GONE);
				holder.mMainImageView.setHeightRatio(heightToWidthRatio);
				holder.mThumbImageView.setHeightRatio(heightToWidthRatio);
				holder.mLoadingMsg.setText(R.string.loading_more_images);
				imageLoader.displayImage(holder.mItem.getThumbNailImageUrl(), holder.mThumbImageView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.mLoadingMsg.setText(R.string.loading_highres_image);
						imageLoader.displayImage(holder.mItem.getImageUrl(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.mThumbParentView.setVisibility(View.GONE);
								holder.mMainImageParent.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// The item's error count is raised and saved only while
								// HundredIn1Application.isMobile is false. The large-image
								// fallback is tried in both cases.
								if (!HundredIn1Application.isMobile) {
									holder.mItem.incrementErrorCount();
									holder.mItem.saveInBackground();
								}
								imageLoader.displayImage(holder.mItem.getLargeImageUrl(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										holder.mThumbParentView.setVisibility(View.GONE);
										holder.mMainImageParent.setVisibility(View.VISIBLE);
									}
								});
								Log.i("image Error", failReason.getType().name());
							}
						});
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
				});
			}
			// Gallery mode applies only when the listener is a MainActivity and sIsOpenAsGallery
			// is set; the flag is read through the cached context.
			boolean mIsOpenAsGallery = mListener instanceof MainActivity && ((MainActivity) context).sIsOpenAsGallery;
			if (!mIsOpenAsGallery) {
				// Before the sheet opens, a loaded banner ad is removed. When the sheet is
				// dismissed or cancelled, showBottomAd is called if no banner is loaded at that
				// moment.
				holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity)
							((MainActivity) mListener).removeAd();
						BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mListener).title("By: " + holder.mItem.getUserName()).sheet(R.menu.image_long_click);
						// Tint the sheet's menu through its private field to match the current theme
						try {
							// Reads the library builder's private menu field by reflection. If the
							// field is missing or inaccessible, the exception is printed and the
							// sheet still shows, just untinted.
							Field mField = BottomSheet.Builder.class.getDeclaredField("menu");
							mField.setAccessible(true);
							Menu mMenu = (Menu) mField.get(builder);
							int color;
							// The theme preference defaults to 2, so an unset preference gives the
							// red_A400 accent. Values outside 1 to 4 leave the menu colours as the
							// library set them.
							int theme = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
							switch (theme) {
								case 1:
									color = ((Context) mListener).getResources().getColor(R.color.colorAccent1);
									MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
									break;
								case 2:
									color = ((Context) mListener).getResources().getColor(R.color.red_A400);
									MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
									break;
								case 3:
									color = ((Context) mListener).getResources().getColor(R.color.teal_A700);
									MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
									break;
								case 4:
									color = ((Context) mListener).getResources().getColor(R.color.amber_A700);
									MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
									break;
								default:
									break;
							}
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						builder.listener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Passes the holder's current item, but the position captured when
								// this row was bound, not one read when the choice is made.
								menuClickhandler(which, holder.mItem, position);
							}
						});
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								System.out.println("bottomsheet dismissed");
								if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity)
									((MainActivity) mListener).showBottomAd();
							}
						});
						BottomSheet sheet = builder.build();
						sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								System.out.println("bottomsheet cancelled");
								if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity)
									((MainActivity) mListener).showBottomAd();
							}
						});
						sheet.show();
						return true;
					}
				});
				// A tap shows an interstitial unless timer-based interstitials are enabled. It
				// then passes all items and the tapped position to the listener, and increments
				// and saves the view count. A failed save is only logged.
				holder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != mListener) {
							if (!Utility.enabledTimerBasedInterstitial())
								Utility.showInterstitial((Activity) mListener, false);
							// The new list widens the element type to ImageResult as the listener
							// expects, and gives the listener a list separate from mValues.
							List<ImageResult> tempList = new ArrayList<>();
							tempList.addAll(mValues);
							mListener.onListFragmentInteraction(tempList, position, mCategoryID, mResultType, false);
							holder.mItem.incrementViewCount();
							holder.mItem.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									if (e != null) {
										Log.i("test inclrement", e.getMessage());
									}
								}
							});
						}
					}
				});
				// The layout may lack this button, so it is null-checked; it opens the same themed
				// sheet as a long press.
				if (holder.threeDot != null) {
					holder.threeDot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity)
								((MainActivity) mListener).removeAd();
							BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mListener).title("By: " + holder.mItem.getUserName()).sheet(R.menu.image_long_click);
							// Tint the sheet's menu through its private field to match the current theme
							try {
								Field mField = BottomSheet.Builder.class.getDeclaredField("menu");
								mField.setAccessible(true);
								Menu mMenu = (Menu) mField.get(builder);
								int color;
								int theme = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
								switch (theme) {
									case 1:
										color = ((Context) mListener).getResources().getColor(R.color.colorAccent1);
										MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
										break;
									case 2:
										color = ((Context) mListener).getResources().getColor(R.color.red_A400);
										MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
										break;
									case 3:
										color = ((Context) mListener).getResources().getColor(R.color.teal_A700);
										MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
										break;
									case 4:
										color = ((Context) mListener).getResources().getColor(R.color.amber_A700);
										MenuColorizer.colorMenu((Activity) mListener, mMenu, color, Color.WHITE, false);
										break;
									default:
										break;
								}
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
							builder.listener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									menuClickhandler(which, holder.mItem, position);
								}
							});
							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									System.out.println("bottomsheet dismissed");
									if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity)
										((MainActivity) mListener).showBottomAd();
								}
							});
							BottomSheet sheet = builder.build();
							sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									System.out.println("bottomsheet cancelled");
									if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity)
										((MainActivity) mListener).showBottomAd();
								}
							});
							sheet.show();
						}
					});
				}
			} else {
				// In gallery mode the menu button is hidden, and a tap requests a download through
				// the storage-permission helper with DOWNLOAD_IMAGE_REQUEST_CODE.
				if (holder.threeDot != null)
					holder.threeDot.setVisibility(View.GONE);
				holder.mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.doStorageActionWithPermission((Context) mListener, Constants.DOWNLOAD_IMAGE_REQUEST_CODE, holder.mItem);
					}
				});
			}
			// Toggles this object ID in FavResultIDs. addAllUnique keeps the ID from appearing
			// twice and removeAll drops it. Each change is saved in the background while the icon
			// updates at once. Nothing happens without a logged-in user.
			if (holder.mFavImageParent != null)
				holder.mFavImageParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ParseUser currentUser = ParseUser.getCurrentUser();
						if (currentUser != null) {
							if (!Utility.contain(holder.mItem.getObjectId(), currentUser.getJSONArray("FavResultIDs"))) {
								currentUser.addAllUnique("FavResultIDs", Arrays.asList(holder.mItem.getObjectId()));
								currentUser.saveInBackground();
								holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
								holder.mfavImageIcon.setColorFilter(Color.argb(255, 233, 30, 99));
								Utility.applyCircularRevealAnimation(holder.mfavImageIcon, false);
							} else {
								currentUser.removeAll("FavResultIDs", Arrays.asList(holder.mItem.getObjectId()));
								currentUser.saveInBackground();
								holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
								holder.mfavImageIcon.setColorFilter(Color.argb(204, 255, 255, 255));
								Utility.applyCircularRevealAnimation(holder.mfavImageIcon, false);
							}
						}
					}
				});
			if (holder.mCommentmageParent != null) {
				holder.mCommentmageParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.openCommentFragment((AppCompatActivity) mListener, holder.mItem);
					}
				});
			}
			// Each tap increments the like count by one and redraws the count immediately.
			// saveEventually queues the save so the Parse SDK can send it once the network is
			// available.
			if (holder.mLikeImageParent != null)
				holder.mLikeImageParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						holder.mItem.incrementLikeCount();
						holder.mLikeCount.setText(String.format(Locale.US, "%d", holder.mItem.getLikeCount()));
						holder.mItem.saveEventually();
					}
				});
			// A position greater than the last bound one animates up from the bottom; going back
			// animates down from the top. For example, binding 5 after 4 slides up, and binding 3
			// after 4 slides down.
			Animation animation = AnimationUtils.
					loadAnimation((Context) mListener, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);

			holder.mView.startAnimation(animation);
			lastPosition = position;
		} else if (mStaggeredView) {
			// In staggered mode the loading row spans every column, so it sits alone across the
			// bottom of the grid.
			StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			layoutParams.setFullSpan(true);
		}
	}

	/**
	 * Dispatches a bottom-sheet choice by menu item ID. Share, wallpaper and download use the same
	 * permission helper and differ only in request code. IDs not listed here fall through without
	 * effect.
	 */
	private void menuClickhandler(int menuItem, ParseSearchResult item, int position) {
		switch (menuItem) {
			case R.id.share:
				Utility.doStorageActionWithPermission((Context) mListener, Constants.SHARE_IMAGE_REQUEST_CODE, item);
				break;
			case R.id.set_as_wallpaper:
				Utility.doStorageActionWithPermission((Context) mListener, Constants.DOWNLOAD_WALLPAPER_REQUEST_CODE, item);
				break;
			case R.id.download:
				Utility.doStorageActionWithPermission((Context) mListener, Constants.DOWNLOAD_IMAGE_REQUEST_CODE, item);
				break;
			case R.id.report_image:
				// The report count rises, the item is saved, and its ID added to the user's
				// reportedResultIDs, only the first time this user reports it.
				// Assumes a logged-in user, since currentUser is dereferenced without a null
				// check.
				final ParseUser currentUser = ParseUser.getCurrentUser();
				if (!Utility.contain(item.getObjectId(), currentUser.getJSONArray("reportedResultIDs"))) {
					item.incrementReportCount();
					item.saveEventually();
					currentUser.addUnique("reportedResultIDs", item.getObjectId());
					currentUser.saveEventually();
					Toast.makeText(context, "Image Reported", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.delete:
				// The server delete runs in the background while the row is dropped locally at
				// once. remove(Object) drops the first element that equals the item, and
				// notifyDataSetChanged rebinds every row.
				item.deleteInBackground();
				mValues.remove(item);
				notifyDataSetChanged();
				break;
			case R.id.view:
				if (null != mListener) {
                    // Same flow as a plain tap on the row, but without the interstitial step.
                    List<ImageResult> tempList = new ArrayList<>();
                    tempList.addAll(mValues);
					mListener.onListFragmentInteraction(tempList, position, mCategoryID, mResultType, false);
					item.incrementViewCount();
					item.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e != null) {
								Log.i("test inclrement", e.getMessage());
							}
						}
					});
				}
				break;
			case R.id.comment_image:
				Utility.openCommentFragment((AppCompatActivity) mListener, item);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// The extra count is the loading row. For example, 20 results with loadMore true give 21
		// positions, and position 20 is the LOAD_VIEW row.
		if (loadMore)
			return mValues.size() + 1;
		else
			return mValues.size();

	}

	public List<ParseSearchResult> getSearchResuts() {
		return mValues;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the position equal to the list size is the loading row, and that position exists
		// only when getItemCount added it.
		return position == mValues.size() ? LOAD_VIEW : NORMAL_VIEW;
	}

	@Override
	public void onViewDetachedFromWindow(ViewHolder holder) {
		// Clears any running entry animation, so a row that scrolls off mid-animation does not
		// carry it into its next use.
		holder.mView.clearAnimation();
	}

	public boolean isLoadMore() {
		return loadMore;
	}

	/**
	 * Changes getItemCount by one, so the caller has to notify the adapter after flipping it.
	 */
	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	public boolean ismStaggeredView() {
		return mStaggeredView;
	}

	/**
	 * The flag is read both when creating holders, to pick a layout, and when binding them, to
	 * pick the image-loading path.
	 */
	public void setmStaggeredView(boolean mStaggeredView) {
		this.mStaggeredView = mStaggeredView;
	}

	/**
	 * One holder type serves the grid, list and loading layouts. findViewById returns null for IDs
	 * a layout lacks, which is why several of these views are null-checked before use.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final DynamicHeightImageView mMainImageView;
		public final DynamicHeightImageView mThumbImageView;
		public final TextView mImageTitle;
		public final TextView mImageWebsiteUrl;
		public final View mMainImageParent;
		public final View mThumbParentView;
		public final View mFavImageParent;
		public final TextView mLoadingMsg;
		public final ImageView mfavImageIcon;
		/**
		 * Reassigned on every bind; the listeners read it through the holder, so they act on the
		 * item the row currently shows.
		 */
		public ParseSearchResult mItem;
		public View mCommentmageParent;
		public View threeDot;
		public TextView mLoadingText12;
		public Button mLoadMoreButton;
		public ProgressBar mLodingPbar;
		private final View mLikeImageParent;
		private final TextView mLikeCount;
		private final ImageView mLikeImageIcon;
		private int mShortAnimationDuration;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			mMainImageView = (DynamicHeightImageView) view.findViewById(R.id.main_imageView);
			mThumbImageView = (DynamicHeightImageView) view.findViewById(R.id.thumb_imageView);
			mThumbParentView = view.findViewById(R.id.thumb_parent);
			mImageTitle = (TextView) view.findViewById(R.id.title);
			mImageWebsiteUrl = (TextView) view.findViewById(R.id.websiteUrl);
			mMainImageParent = view.findViewById(R.id.main_imageParent);
			mFavImageParent = view.findViewById(R.id.fav_icon_parent);
			mfavImageIcon = (ImageView) view.findViewById(R.id.fav_icon);
			mCommentmageParent = view.findViewById(R.id.comment_icon_parent);
			mShortAnimationDuration = 200;
			mLoadingMsg = (TextView) view.findViewById(R.id.loading_msg);
			threeDot = view.findViewById(R.id.context_btn_parent);
			mLikeImageParent = view.findViewById(R.id.like_icon_parent);
			mLikeImageIcon = (ImageView) view.findViewById(R.id.like_icon);
			mLikeCount = (TextView) view.findViewById(R.id.like_count);
			mLoadMoreButton = (Button) view.findViewById(R.id.load_more);
			mLoadingText12 = (TextView) view.findViewById(R.id.loading_text_12);
			mLodingPbar = (ProgressBar) view.findViewById(R.id.bar);
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}
}
