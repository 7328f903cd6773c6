/*
 * Binds a list of Apps to the rows of a RecyclerView. Each row shows the app name and an image
 * fetched through the shared ImageLoader. A tap passes that row's store URL and the held Context
 * to Utility.openAppsLink. The list is kept as given rather than copied, so changes to it appear
 * only after the adapter is notified.
 */
package com.talreto.hundred_in_1.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreto.hundred_in_1.Models.Apps;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link Apps} and opens their store link on click.
 */
public class AboutFragmentViewAdapter extends RecyclerView.Adapter<AboutFragmentViewAdapter.ViewHolder> {

    /**
     * The caller's list is read directly by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private final List<Apps> mValues;
    /**
     * The Context used to open store links. It may be null, in which case row taps do nothing.
     */
    private final Context mContext;

    public AboutFragmentViewAdapter(List<Apps> items, Context context) {
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.about_app_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored on the holder, and the click listener reads holder.mItem when the tap
        // happens. A recycled row therefore opens the link of the item it was last bound to.
        holder.mItem = mValues.get(position);
        holder.mIdView.setText(holder.mItem.getAppName());
        ImageLoader.getInstance().displayImage(holder.mItem.getAppImageURL(), holder.mAppImage);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mContext){
                    // Only the store URL goes to Utility, together with the Context held from
                    // construction.
                    Utility.openAppsLink(holder.mItem.getPlayStoreURL(), mContext);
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
         public final TextView mIdView;
        public final ImageView mAppImage;
        public Apps mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.app_name);
            mAppImage = (ImageView)view.findViewById(R.id.app_image);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }
}
