/*
 * Builds one ViewPager page per ImageResult: each page shows a thumbnail, then swaps in a
 * high-resolution image once it loads. Taps on its favourite, comment and like controls update the
 * current Parse user or the item itself. The page list is the one passed in or set later through
 * setmResources, and getCount reads its size. mViewPager must be set before the pager creates any
 * page, because instantiateItem passes its referent to each zoomable image view.
 */
package com.talreto.hundred_in_1.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.talreto.hundred_in_1.CustomView.CustomViewPager;
import com.talreto.hundred_in_1.CustomView.ZoomableImageView;
import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.ImageResult;
import com.talreto.hundred_in_1.Models.ParseSearchResult;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Crossfade_animate;
import com.talreto.hundred_in_1.Utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FullImageFragmentAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * When true, pages show the upload date in place of the user name and hide the favourite icon.
	 */
	boolean mIsMyImage = false;
	private List<ImageResult> mResources = new ArrayList<ImageResult>();
	/**
	 * Held weakly so the adapter does not keep the pager alive; it is dereferenced without a check
	 * in instantiateItem, so it must be assigned first.
	 */
	public WeakReference<CustomViewPager> mViewPager = null;
	Crossfade_animate animate = new Crossfade_animate();


	public FullImageFragmentAdapter(Context context, List<ImageResult> resources, int pos, boolean isMyImage) {
		mContext = context;
		this.mResources = resources;
		mIsMyImage = isMyImage;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is identified by its root view, because instantiateItem returns that same view as
		// the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = mLayoutInflater.inflate(R.layout.full_image_fragment_object, container, false);
		final ImageResult item = mResources.get(position);
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final View thumbView = view.findViewById(R.id.thumb_parent);
		final ZoomableImageView mainImageView = (ZoomableImageView) view.findViewById(R.id.fullImage);
		mainImageView.setParent(mViewPager.get());
		final TextView progressBarText = (TextView) view.findViewById(R.id.loading_msg);
		mainImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext == null) {

				}
			}
		});
		ImageView thumbImageView = (ImageView) view.findViewById(R.id.thumb_imageView);
		TextView title = (TextView) view.findViewById(R.id.fullImagetitle);
		TextView websiteUrl = (TextView) view.findViewById(R.id.fullImagewebsiteUrl);
		View mFavIconParent = view.findViewById(R.id.fav_icon_parent);
		final ImageView mfavImageIcon = (ImageView) view.findViewById(R.id.fav_icon);
		ImageView commentIcon = (ImageView) view.findViewById(R.id.comment_icon);
		View mCommentParent = view.findViewById(R.id.comment_parent_full);
		View likeParentFull = view.findViewById(R.id.like_parent_full);
		ImageView likeIcon = (ImageView) view.findViewById(R.id.like_icon);
		final TextView mLikeCount = (TextView) view.findViewById(R.id.like_count);

		final ParseUser currentUser = ParseUser.getCurrentUser();
		// An item counts as a favourite when its object id is in the user's "FavResultIDs" array;
		// with no logged-in user the outlined icon is shown.
		if (currentUser != null && Utility.contain(item.getObjectId(), currentUser.getJSONArray("FavResultIDs"))) {
			mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
			mfavImageIcon.setColorFilter(Color.argb(255, 233, 30, 99));
		} else {
			mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
			mfavImageIcon.setColorFilter(Color.argb(204, 255, 255, 255));
		}

		// Locale.US keeps the count in ASCII digits whatever the device locale is.
		mLikeCount.setText(String.format(Locale.US, "%d", item.getLikeCount()));

		// Ignores further favourite taps until the current save has finished
		final boolean[] favInprogress = {false};

		// A single listener serves the favourite, comment and like parents, choosing the action by
		// view id; it captures this page's item and views.
		final View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.fav_icon_parent: {
						ParseUser currentUser = ParseUser.getCurrentUser();
						if (currentUser == null || favInprogress[0]) return;
						favInprogress[0] = true;
						// Toggles membership: an absent id is added uniquely, and a present one is
						// removed. The icon changes at once rather than waiting for the save.
						if (!Utility.contain(item.getObjectId(), currentUser.getJSONArray("FavResultIDs"))) {
							currentUser.addAllUnique("FavResultIDs", Arrays.asList(item.getObjectId()));
							currentUser.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									// Cleared in both the success and the error case, so a failed
									// save still unblocks later taps.
									favInprogress[0] = false;
								}
							});
							mfavImageIcon.setImageResource(R.mipmap.ic_favorite_black_24dp);
							mfavImageIcon.setColorFilter(Color.argb(255, 233, 30, 99));
							Utility.applyCircularRevealAnimation(mfavImageIcon, false);

						} else {
							currentUser.removeAll("FavResultIDs", Arrays.asList(item.getObjectId()));
							currentUser.saveInBackground(new SaveCallback() {
								@Override
								public void done(ParseException e) {
									favInprogress[0] = false;
								}
							});
							mfavImageIcon.setImageResource(R.mipmap.ic_favorite_border_black_24dp);
							mfavImageIcon.setColorFilter(Color.argb(204, 255, 255, 255));
							Utility.applyCircularRevealAnimation(mfavImageIcon, false);
						}
					}
					break;

					case R.id.comment_parent_full:
						// The casts require the adapter's context to be an AppCompatActivity and
						// the item to be a ParseSearchResult.
						Utility.openCommentFragment((AppCompatActivity)mContext, (ParseSearchResult) item);
						break;

					case R.id.like_parent_full:
						// Each tap adds one like with no per-user limit, shows the new count
						// locally, and lets Parse save it whenever it can.
						item.incrementLikeCount();
						mLikeCount.setText(String.format(Locale.US, "%d", item.getLikeCount()));
						item.saveEventually();
						break;
				}
			}
		};

		mFavIconParent.setOnClickListener(onItemClickListener);
		commentIcon.setColorFilter(Color.argb(204, 255, 255, 255));
		likeIcon.setColorFilter(Color.argb(204, 255, 255, 255));
		// The comment and like parents may be missing from the layout, so listeners are attached
		// only when they exist.
		if (mCommentParent != null)
			mCommentParent.setOnClickListener(onItemClickListener);
		if (likeParentFull != null)
			likeParentFull.setOnClickListener(onItemClickListener);

		if (!mIsMyImage) {
			title.setText(item.getUserName());

		} else {
			websiteUrl.setText("Uploaded On");
			title.setText(item.getCreatedDate());
			mfavImageIcon.setVisibility(View.INVISIBLE);
		}

		// Loading happens in two stages: the high-resolution request starts only after the
		// thumbnail succeeds. If the thumbnail fails, nothing more is loaded and the thumbnail
		// area stays visible.
		imageLoader.displayImage(item.getThumbNailImageUrl(), thumbImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBarText.setText(R.string.loading_highres_image);
				imageLoader.displayImage(item.getImageUrl(), mainImageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
						// Hides the thumbnail and reveals the full image only once the full image
						// has arrived.
						thumbView.setVisibility(View.GONE);
						mainImageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A failed load is counted on the item only when
						// HundredIn1Application.isMobile is false.
						if(!HundredIn1Application.isMobile) {
							item.incrementErrorCount();
							item.saveInBackground();
						}
						// Fall back to the large image url
						imageLoader.displayImage(item.getLargeImageUrl(), mainImageView, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
								thumbView.setVisibility(View.GONE);
								mainImageView.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			}
		});

		// The same view that is added to the container is returned as the key that
		// isViewFromObject compares against.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public List<ImageResult> getmResources() {
		return mResources;
	}

	/**
	 * Only the reference is replaced; the pager sees the new count only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setmResources(List<ImageResult> mResources) {
		this.mResources = mResources;
	}
}
