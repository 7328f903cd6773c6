// Stand-in for the Android Image Cropper library's CropImage (not the real library), written from
// the app's calls: picking an image through the system picker, and cropping it in
// CropImageActivity, which hands back an ActivityResult under CROP_IMAGE_EXTRA_RESULT.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

public class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 301;
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 302;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 303;

    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String CROP_IMAGE_EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";

    /** Asks the system for one image; the answer comes back under PICK_IMAGE_CHOOSER_REQUEST_CODE. */
    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /** The picked image's URI, or null when the picker returned none. */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null ? data.getData() : null;
    }

    /**
     * True when, from API 23, the storage permission is not granted and the URI cannot be read
     * without it.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                in.close();
            }
            return false;
        } catch (SecurityException e) {
            return true;
        } catch (IOException e) {
            // Unreadable for another reason; the crop screen reports it.
            return false;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static class ActivityBuilder {

        private final Uri mSource;
        private CropImageView.Guidelines mGuidelines;

        ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        /** Opens the crop screen; its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(mSource);
            if (mGuidelines != null) {
                intent.putExtra(CROP_IMAGE_EXTRA_GUIDELINES, mGuidelines);
            }
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The cropped image's URI, or the error that stopped the crop. */
    public static class ActivityResult implements Parcelable {

        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
            dest.writeSerializable(mError);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult((Uri) in.readParcelable(Uri.class.getClassLoader()),
                        (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
