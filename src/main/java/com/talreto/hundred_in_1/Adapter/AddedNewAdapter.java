/*
 * Shows the user's uploaded ImageToApprove items in a RecyclerView, either as a list or as a
 * staggered grid. While loadMore is true, an extra progress row follows the items. Binding loads
 * the images through ImageLoader, marks rejected items, and wires a long press and a three-dot
 * button to a themed BottomSheet; its choices go to menuClickhandler to delete, set as wallpaper,
 * download, share or open the detail view. The listener is also cast to Activity and Context for
 * dialogs, colours and animations, so it has to be an Activity. When it is MainActivity, removeAd
 * runs before the sheet opens if a banner is loaded, and showBottomAd runs after dismiss or cancel
 * if none is.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.talreto.hundred_in_1.Activity.MainActivity;
import com.talreto.hundred_in_1.Fragment.ItemFragment;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Constants;
import com.talreto.hundred_in_1.Utils.MenuColorizer;
import com.talreto.hundred_in_1.Utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddedNewAdapter extends RecyclerView.Adapter<AddedNewAdapter.ViewHolder> {
    private final ItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * Starts empty and is replaced wholesale by setmValues. getmValues and getSearchResuts return
     * this same list, so a caller that edits it must then notify the adapter.
     */
    private List<ImageToApprove> mValues = new ArrayList<>();
    /**
     * Set to true by the constructor. While true, getItemCount reports one position beyond the
     * data, and getItemViewType maps that position to LOAD_VIEW, which shows a progress row.
     */
    private boolean loadMore;
    /**
     * LOAD_VIEW and NORMAL_VIEW are the view type ids that getItemViewType returns and that
     * onCreateViewHolder and onBindViewHolder compare against; the two only need to differ.
     */
    private int LOAD_VIEW = 1;
    private int NORMAL_VIEW = 2;
    /**
     * Taken from the parent in onCreateViewHolder because the constructor receives no context, so
     * it stays null until the first holder is created. The menu handlers read the theme preference
     * through it.
     */
    private Context context;
    /**
     * Read in both onCreateViewHolder, which picks the grid or list layout, and onBindViewHolder,
     * which picks thumbnail-only or two-stage loading.
     */
    private boolean mStaggeredView;
    private final boolean mFavResult;
    /**
     * Only used to pass the category on to the listener when the detail view opens.
     */
    private final int mCategoryID;

    public AddedNewAdapter(ItemFragment.OnListFragmentInteractionListener listener, boolean staggeredView, int categoryID, boolean favResult) {
        mStaggeredView = staggeredView;
        mListener = listener;
        loadMore = true;
        mFavResult = favResult;
        mCategoryID = categoryID;
    }

    public List<ImageToApprove> getmValues() {
        return mValues;
    }

    public void setmValues(List<ImageToApprove> values) {
        mValues = values;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // The position just past the data gets the progress layout, and onBindViewHolder fills
        // nothing in for it.
        if (viewType == LOAD_VIEW) {
            view = inflater.inflate(R.layout.progresslayout, parent, false);
        } else if (mStaggeredView) {
            view = inflater.inflate(R.layout.fragment_item_grid, parent, false);
        } else {
            view = inflater.inflate(R.layout.fragment_item, parent, false);
        }

        return new ViewHolder(view);
    }

    /**
     * Position of the previously bound row; it sets the direction of the entry animation. Starting
     * at -1 makes the first row bound, position 0, slide up from the bottom.
     */
    private int lastPosition = -1;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        /**
         * Set various fields of views based on result type
         */

        if (holder.getItemViewType() == NORMAL_VIEW) {
            // Only normal rows are bound. The item is kept on the holder so that every listener
            // below acts on it.
            holder.mItem = mValues.get(position);
            final ImageLoader imageLoader = ImageLoader.getInstance();
            // resetViewBeforeLoading clears a recycled ImageView before the new image arrives, so
            // a row doesn't briefly show the previous item's picture.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .build();
            // The title line shows the creation date, and the URL line is reused as its fixed
            // label.
            holder.mImageTitle.setText(holder.mItem.getCreatedDate());
            holder.mImageWebsiteUrl.setText("Uploaded On");

            // An approved value of -1 marks a rejected image and shows the rejected badge. Any
            // other value hides the badge, which also clears one left over from a recycled row.
            if (holder.mItem.getApproved() == -1) {
                holder.mRejcetedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mRejcetedImageView.setVisibility(View.GONE);
            }
            ParseUser currentUser = ParseUser.getCurrentUser();

            // The favourite icon is hidden on every bind, whatever the favourite state.
            holder.mfavImageIcon.setVisibility(View.GONE);

            // In grid mode only the thumbnail URL is loaded, straight into the main image view.
            // The placeholder with its loading message stays until that load completes, and a
            // failed load leaves the placeholder showing.
            if (mStaggeredView) {
                holder.mThumbParentView.setVisibility(View.VISIBLE);
                holder.mMainImageParent.setVisibility(View.GONE);
                holder.mLoadingMsg.setText("Loading...");
                imageLoader.displayImage(holder.mItem.getThumbImageURL(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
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
                // In list mode the large URL is loaded twice: first into the thumb view, then, on
                // success, into the main view. The placeholder gives way only when the second load
                // completes. Either failure leaves the placeholder visible, and only the second
                // failure is logged.
                holder.mThumbParentView.setVisibility(View.VISIBLE);
                holder.mMainImageParent.setVisibility(View.GONE);
                holder.mLoadingMsg.setText(R.string.loading_more_images);
                imageLoader.displayImage(holder.mItem.getLargeImageURL(), holder.mThumbImageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.mLoadingMsg.setText(R.string.loading_highres_image);
                        imageLoader.displayImage(holder.mItem.getLargeImageURL(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.i("image Error", failReason.getType().name());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                holder.mThumbParentView.setVisibility(View.GONE);
                                holder.mMainImageParent.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                });
            }

            // A long press builds and shows the action sheet. Returning true consumes the event.
            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity) {
                        ((MainActivity) mListener).removeAd();
                    }
                    // The listener is cast to Activity to host the sheet. The sheet is titled with
                    // the uploader's name and filled from the image_long_click menu.
                    BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mListener).title("By: " + holder.mItem.getUserName()).sheet(R.menu.image_long_click);
                    try {
                        // The builder's private menu field is read by reflection so its items can
                        // be tinted before the sheet is built. If the field is missing or
                        // inaccessible, the error is printed and the sheet shows untinted.
                        Field f = BottomSheet.Builder.class.getDeclaredField("menu");
                        f.setAccessible(true);
                        Menu menu = (Menu) f.get(builder);
                        // Theme ids 1 to 4 each pick an accent colour, and 2 is used when no
                        // preference is stored. For example, a stored 3 colours the menu with
                        // teal_A700 and white. Any other id leaves the menu untinted.
                        int selectedThemeId = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
                        switch (selectedThemeId) {
                            case 4:
                                MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.amber_A700), Color.WHITE, false);
                                break;
                            case 3:
                                MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.teal_A700), Color.WHITE, false);
                                break;
                            case 2:
                                MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.red_A400), Color.WHITE, false);
                                break;
                            case 1:
                                MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.colorAccent1), Color.WHITE, false);
                                break;

                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    // The chosen menu item id goes to menuClickhandler with the position captured
                    // when this row was bound.
                    builder.listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            menuClickhandler(which, holder.mItem, position);

                        }
                    });
                    // Dismiss and cancel both call showBottomAd when no banner is loaded. Dismiss
                    // is set on the builder and cancel on the built sheet.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            System.out.println("bottomsheet dismissed");

                            if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity) {
                                ((MainActivity) mListener).showBottomAd();
                            }
                        }
                    });

                    BottomSheet sheet = builder.build();
                    sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            System.out.println("bottomsheet cancelled");

                            if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity) {
                                ((MainActivity) mListener).showBottomAd();
                            }
                        }
                    });
                    sheet.show();

                    return true;
                }
            });
            // An empty click listener makes the row clickable, so a short tap is taken but does
            // nothing.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The three-dot button exists only in layouts that contain context_btn_parent, hence
            // the null check. It opens the same sheet as a long press, built the same way, so
            // changes to one copy need the same change in the other.
            if (holder.threeDot != null) {
                holder.threeDot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity) {
                            ((MainActivity) mListener).removeAd();
                        }
                        // Same construction as the long-press sheet: title from the uploader's
                        // name, reflective tinting by theme, and the same listeners.
                        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mListener).title("By: " + holder.mItem.getUserName()).sheet(R.menu.image_long_click);
                        try {
                            Field f = BottomSheet.Builder.class.getDeclaredField("menu");
                            f.setAccessible(true);
                            Menu menu = (Menu) f.get(builder);
                            int selectedThemeId = Utility.getPreference(context).getInt("PREFERENCE_THEME", 2);
                            switch (selectedThemeId) {
                                case 4:
                                    MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.amber_A700), Color.WHITE, false);
                                    break;
                                case 3:
                                    MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.teal_A700), Color.WHITE, false);
                                    break;
                                case 2:
                                    MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.red_A400), Color.WHITE, false);
                                    break;
                                case 1:
                                    MenuColorizer.colorMenu((Activity) mListener, menu, ((Context) mListener).getResources().getColor(R.color.colorAccent1), Color.WHITE, false);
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
                            public void onDismiss(DialogInterface dialogInterface) {
                                System.out.println("bottomsheet dismissed");
                                if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity) {
                                    ((MainActivity) mListener).showBottomAd();
                                }
                            }
                        });

                        BottomSheet sheet = builder.build();
                        sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                System.out.println("bottomsheet cancelled");
                                if (!Utility.checkAppodealBannerLoaded() && mListener instanceof MainActivity) {
                                    ((MainActivity) mListener).showBottomAd();
                                }
                            }
                        });
                        sheet.show();
                    }
                });
            }

            // Only layouts that contain the favourite parent get this toggle, and nothing happens
            // when no user is signed in.
            if (holder.mFavImageParent != null) {
                holder.mFavImageParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParseUser user = ParseUser.getCurrentUser();
                        if (user != null) {
                            // If this image's id is not yet in the user's FavResultIDs, it is
                            // added with addAllUnique and the icon switches to the filled heart.
                            // Otherwise the id is removed and the icon switches to the outline
                            // with a translucent tint. The icon changes at once, while the save
                            // runs in the background.
                            if (!Utility.contain(holder.mItem.getObjectId(), user.getJSONArray("FavResultIDs"))) {
                                user.addAllUnique("FavResultIDs", Arrays.asList(holder.mItem.getObjectId()));
                                user.saveInBackground();

                                holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
                                holder.mfavImageIcon.setColorFilter(Color.argb(255, 233, 30, 99));
                                Utility.applyCircularRevealAnimation(holder.mfavImageIcon, false);
                            } else {
                                user.removeAll("FavResultIDs", Arrays.asList(holder.mItem.getObjectId()));
                                user.saveInBackground();

                                holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
                                holder.mfavImageIcon.setColorFilter(Color.argb(204, 255, 255, 255));
                                Utility.applyCircularRevealAnimation(holder.mfavImageIcon, false);

                            }
                        }
                    }
                });
            }
            // Each bind animates the row in, and lastPosition then records this position for the
            // next comparison. For example, after row 4, binding row 5 slides up from the bottom;
            // binding row 3 next slides down from the top.
            Animation animation = AnimationUtils.loadAnimation((Context) mListener, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.mView.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Dispatches a sheet choice by its menu item id. Wallpaper, download and share all go through
     * Utility.doStorageActionWithPermission with the listener cast to Context; only the request
     * code tells the three actions apart. An unknown id does nothing.
     */
    private void menuClickhandler(int whichItemSelected, ImageToApprove resultImage, int position) {
        switch (whichItemSelected) {
            case R.id.delete:
                // The delete runs in the background; the item leaves the list at once.
                resultImage.deleteInBackground();
                // Removal is by object rather than by the captured position, so a stale position
                // can't remove the wrong row. notifyDataSetChanged then rebinds every row, which
                // also refreshes the positions captured by the listeners.
                mValues.remove(resultImage);
                notifyDataSetChanged();

                break;
            case R.id.set_as_wallpaper:
                Utility.doStorageActionWithPermission((Context)mListener, Constants.DOWNLOAD_WALLPAPER_REQUEST_CODE, resultImage);
                break;
            case R.id.download:
                Utility.doStorageActionWithPermission((Context)mListener, Constants.DOWNLOAD_IMAGE_REQUEST_CODE, resultImage);
                break;
            case R.id.share:
                Utility.doStorageActionWithPermission((Context)mListener, Constants.SHARE_IMAGE_REQUEST_CODE, resultImage);
                break;
            case R.id.view:
                /**
                 * Open detail view
                 */
                if (null != mListener) {
                    // A new list is built so the listener receives ImageResult items. It gets a
                    // copy of every item and the clicked position, with ALL_RESULTS_TYPE and true
                    // passed through.
                    List<ImageResult> list = new ArrayList<ImageResult>();
                    list.addAll(mValues);
                    mListener.onListFragmentInteraction(list, position, mCategoryID, Utility.searchResultType.ALL_RESULTS_TYPE, true);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // While loadMore is true, one extra position counts the progress row. For example, 10
        // items give 11 positions, with the last being the load row; an empty list gives 1, so
        // only the progress row shows.
        return loadMore ? mValues.size() + 1 : mValues.size();
    }

    public List<ImageToApprove> getSearchResuts() {
        return mValues;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the data size is the load row. getItemCount makes that
        // position exist only while loadMore is true.
        if (position == mValues.size()) {
            return LOAD_VIEW;
        }
        return NORMAL_VIEW;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops any running entry animation when a row leaves the window, so it doesn't carry over
        // when the holder is reused.
        holder.mView.clearAnimation();
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    /**
     * Changing this changes getItemCount, so the adapter must be notified afterwards for the
     * progress row to appear or disappear.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public boolean ismStaggeredView() {
        return mStaggeredView;
    }

    public void setmStaggeredView(boolean mStaggeredView) {
        this.mStaggeredView = mStaggeredView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mRejcetedImageView;
        public final ImageView mMainImageView;
        public final ImageView mThumbImageView;
        public final View mThumbParentView;
        public final TextView mImageTitle;
        public final TextView mImageWebsiteUrl;
        public final View mMainImageParent;
        public final View mFavImageParent;
        public final ImageView mfavImageIcon;
        public final TextView mLoadingMsg;
        public ImageToApprove mItem;
        private int mShortAnimationDuration;
        public View threeDot;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mRejcetedImageView = (ImageView) view.findViewById(R.id.rejected);
            mMainImageView = (ImageView) view.findViewById(R.id.main_imageView);
            mThumbImageView = (ImageView) view.findViewById(R.id.thumb_imageView);
            mThumbParentView = view.findViewById(R.id.thumb_parent);
            mImageTitle = (TextView) view.findViewById(R.id.title);
            mImageWebsiteUrl = (TextView) view.findViewById(R.id.websiteUrl);
            mMainImageParent = view.findViewById(R.id.main_imageParent);
            // findViewById returns null when the inflated layout lacks a view, which is why
            // mFavImageParent and threeDot are null-checked during binding.
            mFavImageParent = view.findViewById(R.id.fav_icon_parent);
            mfavImageIcon = (ImageView) view.findViewById(R.id.fav_icon);
            mShortAnimationDuration = 200;
            mLoadingMsg = (TextView) view.findViewById(R.id.loading_msg);
            threeDot = view.findViewById(R.id.context_btn_parent);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
