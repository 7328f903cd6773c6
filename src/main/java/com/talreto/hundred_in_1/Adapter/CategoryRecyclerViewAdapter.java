/*
 * Shows categories as tiles, each with an image and a name, in a RecyclerView, fetching each image
 * through the shared ImageLoader. Once an image has loaded from a URL whose protocol is not file,
 * that URL is handed to a Category.SaveCategoryImages task. A tap passes the category to the
 * listener and then requests an interstitial, which needs the listener to be an Activity.
 */
package com.talreto.hundred_in_1.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Fragment.CategoryViewFragment;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.Category;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.talreto.hundred_in_1.customviews.DynamicHeightImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a {@link Category} and makes a call to the
 * specified {@link CategoryViewFragment.OnListFragmentInteractionListener}.
 */
public class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.ViewHolder> {

    private final List<Category> mValues;
    private final CategoryViewFragment.OnListFragmentInteractionListener mListener;

    public CategoryRecyclerViewAdapter(List<Category> items, CategoryViewFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is kept on the holder so that the click listener passes along whichever
        // category the row shows at tap time.
        holder.mItem = mValues.get(position);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .build();

        // The listener captures this url, so the protocol check and the save task use the item's
        // own URL rather than the imageUri the loader reports.
        String url = holder.mItem.getCategoryImageURL();
        imageLoader.displayImage(url, holder.mCategoryImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                URL u = null;
                try {
                    // A URL that can't be parsed is only printed and skips the save. For example,
                    // a file URL returns before saving, while an https URL starts the task.
                    u = new URL(url);
                    String protocol = u.getProtocol();
                    // Images already loaded from local files are not saved again
                    if(protocol.equalsIgnoreCase("FILE")){
                        return;
                    }
                    // The task is built with the application context rather than the row's
                    // activity, and receives the URL as its single argument.
                    new Category.SaveCategoryImages(HundredIn1Application.getContext()).execute(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
        });
        holder.mCategoryName.setText(holder.mItem.getCategoryName());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no listener was given. Otherwise the listener handles the
                // category first, and then showInterstitial is called with the listener cast to
                // Activity and false.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                    Utility.showInterstitial((Activity) mListener, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final DynamicHeightImageView mCategoryImage;
        public final TextView mCategoryName;
        public Category mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCategoryImage = (DynamicHeightImageView) view.findViewById(R.id.category_image);
            mCategoryName = (TextView) view.findViewById(R.id.category_name);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
