/*
 * Binds a list of search results to a RecyclerView as image cards, plus an optional trailing
 * progress row. Cards use either a staggered-grid or a list layout. onCreateViewHolder inflates
 * the layout, and onBindViewHolder loads the images through the shared ImageLoader. It also
 * reflects the current user's favourite state and wires taps, long-presses, favourite, like and
 * comment buttons. Menu choices from the bottom sheet are routed through menuClickhandler. The
 * results list is shared live with callers through its getters. A listener that is a MainActivity
 * opened as a gallery switches cards to download-on-tap.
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

public class MyItemRecyclerViewAdapter extends RecyclerView.Adapter<MyItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Besides being the interaction callback, the listener is cast to Activity, Context and
     * AppCompatActivity throughout, so it must be an AppCompatActivity for the sheets, animations
     * and comment screen to work.
     */
    private final ItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * Held weakly so the adapter does not keep the fragment reachable after the fragment is gone.
     */
    private final WeakReference<ItemFragment> mParentFragment;
    /**
     * View-type codes returned by getItemViewType: LOAD_VIEW marks the footer progress row, and
     * NORMAL_VIEW marks a result card.
     */
    private int LOAD_VIEW=1;
    private int NORMAL_VIEW=2;
    /**
     * Last bound position, used to choose the entry animation direction; starting at -1 makes the
     * first bind, position 0, count as moving forward.
     */
    private int lastPosition=-1;
    /**
     * Captured from the parent in onCreateViewHolder, so it is null until the first holder is
     * created; menuClickhandler's toasts and the theme lookups depend on it.
     */
    private Context context;
    /**
     * When true, getItemCount reports one extra row past the last result, which becomes the
     * progress row.
     */
    private boolean showLoadMore;

    /**
     * Returns the live backing list rather than a copy, so callers that change it must notify the
     * adapter themselves.
     */
    public List<ParseSearchResult> getmValues() {
        return mValues;
    }

    private final List<ParseSearchResult> mValues;
    private final boolean mStaggeredView;
    private final boolean mFavResult;
    private final int mCategoryID;
    private RecyclerView mRecyclerView;

    public boolean isShowLoadMore() {
        return showLoadMore;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so other code in the adapter can reach the list it is attached to.
        mRecyclerView=recyclerView;
    }

    /**
     * Only flips the flag; the footer row appears or disappears after the caller triggers a
     * notify, because getItemCount is read only when RecyclerView re-queries.
     */
    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    /**
     * The items list is stored by reference, not copied. staggereredView picks the grid layout and
     * loading path. mCategoryID and mFavResult are passed through to the listener when a card is
     * opened.
     */
    public MyItemRecyclerViewAdapter(List<ParseSearchResult> items, ItemFragment.OnListFragmentInteractionListener listener,
                                     boolean staggereredView, int mCategoryID, boolean mFavResult, ItemFragment parentFragment)
    {
        mValues = items;
        mListener = listener;
        mStaggeredView=staggereredView;
        this.mFavResult=mFavResult;
        this.mCategoryID=mCategoryID;
        this.mParentFragment=new WeakReference<>(parentFragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context=parent.getContext();
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view;
        // The progress layout is used only for the footer type, and every other row uses the grid
        // or list card layout. Both are wrapped by the same ViewHolder class, whose absent views
        // come back null.
        if(viewType==LOAD_VIEW)
            view=inflater.inflate(R.layout.progresslayout,parent,false);
        else {

            if (mStaggeredView)
                view = inflater.inflate(R.layout.fragment_item_grid, parent, false);

            else
                view = inflater.inflate(R.layout.fragment_item, parent, false);

        }
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Footer rows skip all binding; in grid mode they are only stretched across every column
        // at the end of this method.
        if(holder.getItemViewType()!=LOAD_VIEW) {

        holder.mItem = mValues.get(position);

        // The stored height-to-width ratio is applied to the main image view before loading, so
        // the cell reserves its final height and the grid does not reflow when the bitmap arrives.
        float ratio = holder.mItem.getHeightToWidthRatio();

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and the target view is cleared before loading
        // so a recycled holder never briefly shows the previous item's picture.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .build();
        holder.mImageTitle.setText(holder.mItem.getUserName());

        holder.mLikeCount.setText(String.format(Locale.US,"%d",holder.mItem.getLikeCount()));
        ParseUser currentUser= ParseUser.getCurrentUser();
        // The icon is filled with an opaque tint when the item's object id is in the user's
        // FavResultIDs array. Otherwise it shows the outline at alpha 204, about 80% opaque white.
        // With no signed-in user, it is always the outline.
        if(currentUser!=null && Utility.contain(holder.mItem.getObjectId(),currentUser.getJSONArray("FavResultIDs"))){
            holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
            holder.mfavImageIcon.setColorFilter(Color.argb(255,233,30,99));
        }
        else{
            holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
            holder.mfavImageIcon.setColorFilter(Color.argb(204,255,255,255));
        }

        // Grid mode loads only the thumbnail URL, directly into the main image view. The thumbnail
        // placeholder stays visible and the main parent stays invisible, keeping its space, until
        // loading completes.
        if (mStaggeredView) {


            holder.mThumbParentView.setVisibility(View.VISIBLE);
            holder.mMainImageParent.setVisibility(View.INVISIBLE);
            holder.mLoadingMsg.setText("Loading...");
            holder.mMainImageView.setHeightRatio(ratio);
            // An empty onLoadingFailed leaves the placeholder and "Loading..." text showing when
            // the thumbnail cannot be fetched.
            imageLoader.displayImage(holder.mItem.getThumbNailImageUrl(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    holder.mThumbParentView.setVisibility(View.GONE);
                    holder.mMainImageParent.setVisibility(View.VISIBLE);
                }
            });
        }
        else{
            // List mode loads in two stages: first the thumbnail into the small thumb view, then
            // the full image into the main view. The main parent stays GONE until one full-size
            // image succeeds.
            holder.mThumbParentView.setVisibility(View.VISIBLE);
            holder.mMainImageParent.setVisibility(View.GONE);
            holder.mMainImageView.setHeightRatio(ratio);
            holder.mLoadingMsg.setText(R.string.loading_more_images);
            // The second stage starts only from this thumbnail's completion callback, so a failed
            // thumbnail leaves the card on its loading message and never requests the full image.
            imageLoader.displayImage(holder.mItem.getThumbNailImageUrl(), holder.mThumbImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    holder.mLoadingMsg.setText(R.string.loading_highres_image);

                    // On success the placeholder is hidden and the main image shown. On failure
                    // the large-image URL is tried next, and that attempt only has a success
                    // handler.
                    imageLoader.displayImage(holder.mItem.getImageUrl(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // The item's error counter is raised and saved only when the
                            // application's isMobile flag is false; the large-image fallback runs
                            // either way.
                            if(!HundredIn1Application.isMobile)
                            {
                                holder.mItem.incrementErrorCount();
                                holder.mItem.saveInBackground();
                            }
                            // fall back to the large image when the regular one fails
                            imageLoader.displayImage(holder.mItem.getLargeImageUrl(), holder.mMainImageView, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    holder.mThumbParentView.setVisibility(View.GONE);
                                    holder.mMainImageParent.setVisibility(View.VISIBLE);
                                }
                            });
                            Log.i("image Error",failReason.getType().name());
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.mThumbParentView.setVisibility(View.GONE);
                            holder.mMainImageParent.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }


        // When the listener is a MainActivity in gallery mode, cards get no context sheet; the
        // else branch hides the three-dot button and makes a tap download the image instead.
        if(!(mListener instanceof MainActivity && ((MainActivity)context).sIsOpenAsGallery)) {


            holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A loaded banner ad is removed before the sheet opens, and the dismiss and
                    // cancel handlers below show the bottom ad again only when no banner is
                    // loaded.
                    if(Utility.checkAppodealBannerLoaded()) {
                        if (mListener instanceof MainActivity)
                            ((MainActivity) mListener).removeAd();
                    }
                    // The sheet's items come from the image_long_click menu and are titled with
                    // the uploader's name. Each chosen item id is handed to menuClickhandler
                    // together with this holder's item and bound position.
                    final BottomSheet.Builder builder=new BottomSheet.Builder((Activity)mListener).title("By: "+holder.mItem.getUserName()).sheet(R.menu.image_long_click);
                    try {
                        // the builder's menu is private, so it is read by reflection to tint it
                        Field f=builder.getClass().getDeclaredField("menu");
                        f.setAccessible(true);
                        Menu m= (Menu) f.get(builder);
                        // The stored theme number, defaulting to 2, selects the accent used to
                        // tint the menu items. Values 1 to 4 each map to one colour, and any other
                        // value leaves the menu untinted.
                        int theme=Utility.getPreference(context).getInt("PREFERENCE_THEME",2);
                        switch (theme)
                        {
                            case 2:
                                MenuColorizer.colorMenu((Activity)mListener,m,((Context) mListener).getResources().getColor(R.color.red_A400), Color.WHITE,false);
                                break;
                            case 1:
                                MenuColorizer.colorMenu((Activity)mListener,m,((Context) mListener).getResources().getColor(R.color.colorAccent1), Color.WHITE,false);
                                break;
                            case 4:
                                MenuColorizer.colorMenu((Activity)mListener,m,((Context) mListener).getResources().getColor(R.color.amber_A700), Color.WHITE,false);
                                break;
                            case 3:
                                MenuColorizer.colorMenu((Activity)mListener,m,((Context) mListener).getResources().getColor(R.color.teal_A700), Color.WHITE,false);
                                break;
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    builder.listener(new DialogInterface.OnClickListener() {
                        @Override public void onClick(final DialogInterface dialog, final int which) {
                            menuClickhandler(which,holder.mItem,position);


                        }
                    });
                    // Both dismiss and cancel run the same banner check, so the ad is restored
                    // however the sheet closes.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            System.out.println("bottomsheet dismissed");
                            if(!(Utility.checkAppodealBannerLoaded())){
                                if(mListener instanceof MainActivity)
                                    ((MainActivity) mListener).showBottomAd();
                            }
                        }
                    });
                    BottomSheet sheet = builder.build();
                    sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            System.out.println("bottomsheet cancelled");
                            if(!(Utility.checkAppodealBannerLoaded())){
                                if(mListener instanceof MainActivity)
                                    ((MainActivity) mListener).showBottomAd();
                            }
                        }
                    });
                    sheet.show();

                    // Returning true consumes the long-press so it is not also delivered as a
                    // normal click.
                    return true;
                }
            });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap shows an interstitial only when timer-based interstitials are
                    // disabled, then opens the viewer through the listener.
                    if(mListener != null)
                    {
                        if(!Utility.enabledTimerBasedInterstitial())
                        {
                            Utility.showInterstitial((Activity)mListener,false);
                        }
                        // The listener receives its own copy of the results, so a later delete
                        // from mValues does not change the list the viewer is paging through.
                        List<ImageResult> copyList=new ArrayList<ImageResult>();
                        copyList.addAll(mValues);
                        // The mFavResult flag picks the result type passed along: FAVOURITE_RESULT
                        // for favourites, ALL_RESULTS_TYPE otherwise.
                        mListener.onListFragmentInteraction(copyList,position,mCategoryID,mFavResult?Utility.searchResultType.FAVOURITE_RESULT:Utility.searchResultType.ALL_RESULTS_TYPE,false);
                        // The view count is raised locally and saved in the background; a save
                        // error is only logged, and the viewer has already opened by then.
                        holder.mItem.incrementViewCount();
                        holder.mItem.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                if(e!=null)
                                {
                                    Log.i("test inclrement",e.getMessage());
                                }
                            }
                        });
                    }
                }
            });
            // The three-dot button exists only in layouts that contain it. When present, it opens
            // the same themed sheet as the long-press, with the same ad handling.
            if(holder.threeDot!=null) {
                holder.threeDot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utility.checkAppodealBannerLoaded()) {
                            if (mListener instanceof MainActivity)
                                ((MainActivity) mListener).removeAd();
                        }
                        final BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mListener).title("By: " + holder.mItem.getUserName()).sheet(R.menu.image_long_click);
                        try {
                            Field f = builder.getClass().getDeclaredField("menu");
                            f.setAccessible(true);
                            Menu m = (Menu) f.get(builder);
                            int theme= Utility.getPreference(context).getInt("PREFERENCE_THEME",2);
                            switch (theme)
                            {
                                case 2:
                                    MenuColorizer.colorMenu((Activity) mListener, m, ((Context) mListener).getResources().getColor(R.color.red_A400), Color.WHITE, false);
                                    break;
                                case 1:
                                    MenuColorizer.colorMenu((Activity) mListener, m, ((Context) mListener).getResources().getColor(R.color.colorAccent1), Color.WHITE, false);
                                    break;
                                case 4:
                                    MenuColorizer.colorMenu((Activity) mListener, m, ((Context) mListener).getResources().getColor(R.color.amber_A700), Color.WHITE, false);
                                    break;
                                case 3:
                                    MenuColorizer.colorMenu((Activity) mListener, m, ((Context) mListener).getResources().getColor(R.color.teal_A700), Color.WHITE, false);
                                    break;
                            }
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        builder.listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                menuClickhandler(which, holder.mItem, position);


                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                System.out.println("bottomsheet dismissed");
                                if (!(Utility.checkAppodealBannerLoaded())) {
                                    if (mListener instanceof MainActivity)
                                        ((MainActivity) mListener).showBottomAd();
                                }
                            }
                        });
                        BottomSheet sheet = builder.build();
                        sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                System.out.println("bottomsheet cancelled");
                                if (!(Utility.checkAppodealBannerLoaded())) {
                                    if (mListener instanceof MainActivity)
                                        ((MainActivity) mListener).showBottomAd();
                                }
                            }
                        });
                        sheet.show();
                    }

                });
            }

        }else{

            // Gallery-mode cards have no context button, and tapping starts the download request
            // through the permission helper with the download-image request code.
            if(holder.threeDot!=null){
                holder.threeDot.setVisibility(View.GONE);
            }
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.doStorageActionWithPermission((Context) mListener,Constants.DOWNLOAD_IMAGE_REQUEST_CODE,holder.mItem);
                }
            });
        }
        // Favourite toggling is a no-op without a signed-in user.
        if(holder.mFavImageParent!=null)
        {
            holder.mFavImageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ParseUser currentUser=ParseUser.getCurrentUser();


                    if(currentUser!=null)
                    {



                        // A missing id is added with addAllUnique, so repeated taps cannot store
                        // duplicates, and a present id is removed with removeAll. The icon and
                        // reveal animation change immediately, without waiting for the background
                        // save.
                        if(!(Utility.contain(holder.mItem.getObjectId(),currentUser.getJSONArray("FavResultIDs")))) {
                            currentUser.addAllUnique("FavResultIDs", Arrays.asList(holder.mItem.getObjectId()));
                            currentUser.saveInBackground();
                            holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
                            holder.mfavImageIcon.setColorFilter(Color.argb(255,233,30,99));
                            Utility.applyCircularRevealAnimation(holder.mfavImageIcon,false);

                        }else {
                            currentUser.removeAll("FavResultIDs", Arrays.asList(holder.mItem.getObjectId()));
                            currentUser.saveInBackground();
                            holder.mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
                            holder.mfavImageIcon.setColorFilter(Color.argb(204,255,255,255));
                            Utility.applyCircularRevealAnimation(holder.mfavImageIcon,false);
                        }
                    }
                }
            });
        }
        // Only layouts with a comment button get this handler, which opens the comment screen for
        // this holder's item.
        if(holder.mCommentmageParent!=null)
        {
            holder.mCommentmageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.openCommentFragment(((AppCompatActivity)mListener),holder.mItem);
                }
            });

        }
        if(holder.mLikeImageParent!=null)
        {
            holder.mLikeImageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tap adds one like with no per-user limit. The count text is refreshed
                    // from the item at once, and saveEventually queues the write so it can be sent
                    // later if offline.
                    holder.mItem.incrementLikeCount();
                    holder.mLikeCount.setText(String.format(Locale.US,"%d",holder.mItem.getLikeCount()));
                    holder.mItem.saveEventually();
                }
            });
        }

        // Scrolling forward (position 6 bound after 5) slides the card up from the bottom, and
        // scrolling back (4 after 5) slides it down from the top. lastPosition is then updated for
        // the next bind.
        Animation animation= AnimationUtils.loadAnimation((Context)mListener,
                position>lastPosition?R.anim.up_from_bottom:R.anim.down_from_top);
        holder.mView.startAnimation(animation);
        lastPosition=position;

        }else if(mStaggeredView){

            // In the staggered grid, the footer progress row is made full-span so it sits alone
            // across all columns below the last results.
            StaggeredGridLayoutManager.LayoutParams layoutParams =(StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

        }
    }

    /**
     * Dispatches a bottom-sheet menu item id for the given item. position is the adapter position
     * captured when the holder was bound, and is used only by the view action to open the viewer
     * at that index.
     */
    private void menuClickhandler(int id,ParseSearchResult item,int position)
    {


        switch (id)
        {
            // Share, wallpaper and download all go through the same permission-checked storage
            // helper, differing only in request code.
            case R.id.share:

                Utility.doStorageActionWithPermission((Context) mListener,Constants.SHARE_IMAGE_REQUEST_CODE,item);
                break;

            case R.id.set_as_wallpaper:

                Utility.doStorageActionWithPermission((Context) mListener,Constants.DOWNLOAD_WALLPAPER_REQUEST_CODE,item);
                break;

            case  R.id.download:

                Utility.doStorageActionWithPermission((Context) mListener,Constants.DOWNLOAD_IMAGE_REQUEST_CODE,item);
                break;

            case R.id.report_image:
                // The report count is raised and saved only on this user's first report.
                ParseUser currentUser=ParseUser.getCurrentUser();
                // Reading the current user directly assumes someone is signed in. The report is
                // queued with saveEventually, and the id is added with addUnique so the list keeps
                // one entry per image.
                if(!Utility.contain(item.getObjectId(),currentUser.getJSONArray("reportedResultIDs"))) {
                    item.incrementReportCount();
                    item.saveEventually();
                    currentUser.addUnique("reportedResultIDs", item.getObjectId());
                    currentUser.saveEventually();
                    Toast.makeText(context, "Image Reported", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context, "Already reported this image", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.comment_image:
                Utility.openCommentFragment(((AppCompatActivity)mListener),item);
                break;
            // The item is deleted on the server in the background and removed from the shared list
            // at once. notifyDataSetChanged then rebinds every row, which also refreshes the
            // positions captured in click handlers.
            case R.id.delete:
                item.deleteInBackground();
                mValues.remove(item);
                notifyDataSetChanged();
                break;
            case R.id.view:
                // Does the same as tapping the card, minus the interstitial: open the viewer on a
                // copy of the list, then bump and save the view count.
                if(mListener != null)
                {

                    List<ImageResult> copyList=new ArrayList<ImageResult>();
                    copyList.addAll(mValues);
                    mListener.onListFragmentInteraction(copyList,position,mCategoryID,mFavResult? Utility.searchResultType.FAVOURITE_RESULT:Utility.searchResultType.ALL_RESULTS_TYPE,false);
                    item.incrementViewCount();
                    item.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if(e!=null)
                            {
                                Log.i("test inclrement",e.getMessage());
                            }
                        }
                    });
                }
                break;
        }
    }
    @Override
    public int getItemCount() {
        // Example: 20 results with showLoadMore on gives 21 rows, the last being the progress
        // footer at index 20.
        if(showLoadMore)
            return  mValues.size()+1;
        else
            return  mValues.size();

    }
    public List<ParseSearchResult> getSearchResuts()
    {
        return  mValues;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the index equal to the result count is the footer, which exists only while
        // showLoadMore adds that extra row.
        return position==mValues.size()?LOAD_VIEW:NORMAL_VIEW;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops any running entry animation when the card leaves the window, so a recycled view
        // does not carry a half-finished animation into its next bind.
        holder.mView.clearAnimation();
    }

    /**
     * One holder class serves the card layouts and the progress layout. Views missing from the
     * inflated layout come back null from findViewById, which is why the binder null-checks
     * threeDot and the button parents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final DynamicHeightImageView mMainImageView;
        public final ImageView mThumbImageView;
        public final TextView mImageTitle;
        private final View mLikeImageParent;
        public final View mFavImageParent;
        public final ImageView mfavImageIcon;
        private final ImageView mLikeImageIcon;
        public final TextView mImageWebsiteUrl;
        public final TextView mLoadingMsg;
        private final TextView mLikeCount;
        /**
         * Set on each bind to the result at that position; every click handler reads it at click
         * time, so the handlers always act on the holder's current item.
         */
        public ParseSearchResult mItem;
        private int mShortAnimationDuration;
        public  View threeDot;
        public final View mMainImageParent,mThumbParentView;
        private final View mCommentmageParent;
        private final ImageView mCommentImageIcon;
        public Button mLoadMoreButton;
        public TextView mLoadingText12;
        public ProgressBar mLodingPbar;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mMainImageView =(DynamicHeightImageView) view.findViewById(R.id.main_imageView);
            mThumbImageView=(ImageView)view.findViewById(R.id.thumb_imageView);
            mThumbParentView=view.findViewById(R.id.thumb_parent);
            mImageTitle =(TextView) view.findViewById(R.id.title);
            mImageWebsiteUrl =(TextView)view.findViewById(R.id.websiteUrl);
            mMainImageParent=view.findViewById(R.id.main_imageParent);
            mFavImageParent =view.findViewById(R.id.fav_icon_parent);
            mCommentmageParent =view.findViewById(R.id.comment_icon_parent);
            mfavImageIcon=(ImageView) view.findViewById(R.id.fav_icon);
            mCommentImageIcon=(ImageView) view.findViewById(R.id.comment_icon);
            mShortAnimationDuration=200;
            mLoadingMsg=(TextView) view.findViewById(R.id.loading_msg);
            threeDot=view.findViewById(R.id.context_btn_parent);
            mLikeImageParent=view.findViewById(R.id.like_icon_parent);
            mLikeImageIcon=view.findViewById(R.id.like_icon);
            mLikeCount=(TextView)view.findViewById(R.id.like_count);
            mLoadMoreButton=(Button)view.findViewById(R.id.load_more);
            mLoadingText12=(TextView) view.findViewById(R.id.loading_text_12);
            mLodingPbar=(ProgressBar)view.findViewById(R.id.bar);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
