/*
 * Lets the user pick an image, crop it, preview it and upload it as a pending-approval record.
 * Tapping the image area starts the library's picker; onActivityResult then starts cropping
 * (asking for storage read access first when needed) and stores the cropped file's URI and size.
 * Tapping upload runs a chain of background saves: the full image, then a thumbnail, then an
 * ImageToApprove object that links both. selectedUri, fileSizeInKB, isUploading and the progress
 * dialog are shared between the click handler, the result callbacks and these save callbacks.
 */
package com.talreto.hundred_in_1.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talreto.hundred_in_1.HundredIn1Application;
import com.talreto.hundred_in_1.Models.ImageToApprove;
import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.UriHelper;
import com.talreto.hundred_in_1.Utils.Utility;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AddImage extends ThemeActivity  {

    //region Fields
    private ImageView imgView;
    private final int RC_PICK_IMAGE = 1001;
    private final int RC_CAPTURE_IMAGE = 1002;
    private final int RC_CAMERA_PERMISSION = 1003;
    private final int RC_GALLERY_PERMISSION = 1004;
    /**
     * Set only from the crop result and set back to null when the cropped file is over the size
     * limit; upload refuses to start while it is null.
     */
    private Uri selectedUri;
    private ProgressDialog pd;
    private Toolbar mToolbar;
    /**
     * Blocks a second upload while one is running; every failure path and the final save callback
     * set it back to false so the button works again.
     */
    private boolean isUploading;
    /**
     * The upper limit in MB: a cropped file larger than this is rejected in onActivityResult.
     */
    private final int MAX_FILE_SIZE_MB = 3; // In Mbs
    /**
     * Stored in onActivityResult from the cropped file's length and later multiplied by 1000 to
     * give the byte size saved on the record.
     */
    int fileSizeInKB = 0;
    private String mCurrentPhotoPath;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same resource flag decides portrait locking in the other activities too, so it can
        // differ per device configuration.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.fragment_add_image);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar() is non-null here only because the toolbar was installed as the
        // action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        imgView = (ImageView) findViewById(R.id.imgUpload);
        pd = new ProgressDialog(this);
    }

    @TargetApi(23)
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the library's chooser; its result arrives in onActivityResult with
            // PICK_IMAGE_CHOOSER_REQUEST_CODE.
            case R.id.imgLayout:
                CropImage.startPickImageActivity(this);
                break;
            case R.id.btnUpload:
                if (isUploading)
                    return;
                if (selectedUri == null) {
                    Toast.makeText(this, "No image selected.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag and the non-cancelable dialog are set before any work so a repeated tap
                // during the checks below returns at once.
                isUploading = true;
                pd.setMessage("Uploading image...");
                pd.setCancelable(false);
                pd.show();
                // The extension comes from the file path, e.g. "/x/crop.JPG" gives "jpg"; a
                // missing extension gives null and stops the upload before any decoding.
                final String ext = getExtension(UriHelper.getPath(this, selectedUri));
                if (ext == null) {
                    Toast.makeText(this, "Issue processing image.", Toast.LENGTH_SHORT).show();
                    isUploading = false;
                    pd.dismiss();
                    return;
                }
                // The image is decoded again from its file path, passing 2000 as the size
                // argument, rather than reusing the smaller preview bitmap.
                final Bitmap bitmap = Utility.getBitmapFromRealPath(this, UriHelper.getPath(this, selectedUri), 2000);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The format follows the extension so the uploaded file name "image.<ext>" matches
                // its content; the quality of 80 only affects JPEG, since PNG is lossless.
                if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                else if (ext.equalsIgnoreCase("png"))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                else {
                    Toast.makeText(this, "Only JPEG & PNG supported.", Toast.LENGTH_SHORT).show();
                    isUploading = false;
                    pd.dismiss();
                    return;
                }
                byte[] data = stream.toByteArray();
                final ParseFile file = new ParseFile(String.format("image.%s", ext), data);
                file.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            // The thumbnail is 20% of each side of the uploaded bitmap, e.g.
                            // 1500x1000 gives 300x200; it is built only after the full image has
                            // saved.
                            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, (int) (bitmap.getWidth() * 0.2d), (int) (bitmap.getHeight() * 0.2d));
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
                                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                            else if (ext.equalsIgnoreCase("png"))
                                thumbnail.compress(Bitmap.CompressFormat.PNG, 80, stream);
                            byte[] thumbData = stream.toByteArray();
                            final ParseFile thumbFile = new ParseFile(String.format("thumbnail.%s", ext), thumbData);
                            thumbFile.saveInBackground(new SaveCallback() {
                                public void done(ParseException e) {
                                    if (e == null) {
                                        final ImageToApprove imageToApprove = new ImageToApprove();

                                        imageToApprove.setLargeImage(file);
                                        imageToApprove.setApproved(0);
                                        imageToApprove.setImageWidth(bitmap.getWidth());
                                        imageToApprove.setImageHeight(bitmap.getHeight());
                                        // Worked example: a 2,097,152-byte file is 2.0 MB, so
                                        // fileSizeInKB is 2000 and the recorded size is 2,000,000.
                                        imageToApprove.setImageByteSize(fileSizeInKB*1000);
                                        // The sizes recorded are those of the uploaded files.
                                        imageToApprove.setThumbnailWidth(thumbnail.getWidth());
                                        imageToApprove.setThumbnailHeight(thumbnail.getHeight());
                                        imageToApprove.setThumbnail(thumbFile);


                                        // An empty string is stored when the current user has no
                                        // "name" value.
                                        imageToApprove.setUserName(ParseUser.getCurrentUser().getString("name") != null ? ParseUser.getCurrentUser().getString("name") : "" );
                                        imageToApprove.setUser(ParseUser.getCurrentUser());
                                        imageToApprove.saveInBackground(new SaveCallback() {
                                            public void done(ParseException e) {
                                                // The dialog is dismissed whatever the outcome of
                                                // this last save; only on success does the screen
                                                // close and the saved record get posted to the
                                                // application bus.
                                                pd.dismiss();
                                                if (e == null) {
                                                    isUploading = false;
                                                    finish();
                                                    HundredIn1Application.getBus().post(imageToApprove);
                                                } else {
                                                    isUploading = false;
                                                    showException(e);
                                                }
                                            }
                                        });
                                        // Both bitmaps can be recycled here because their widths
                                        // and heights were copied into the record above, and the
                                        // final callback does not touch them.
                                        thumbnail.recycle();
                                        bitmap.recycle();
                                    } else {
                                        isUploading = false;
                                        pd.dismiss();
                                        showException(e);
                                    }
                                }
                            });
                            // Returning here keeps the success path from reaching the failure
                            // handling below, which runs only when the full-image save returned an
                            // error.
                            return;
                        }
                        isUploading = false;
                        pd.dismiss();
                        showException(e);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Error code 124 gets its own timeout message; any other code prints the stack trace and shows
     * a generic message.
     */
    private void showException(ParseException e) {
        if (e.getCode() == 124)
            Toast.makeText(this, "Timeout exception", Toast.LENGTH_SHORT).show();
        else {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {


            // Each step of the pick-then-crop flow returns here with its own request code; results
            // other than RESULT_OK are ignored, so a cancelled pick or crop leaves the earlier
            // selection as it was.
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                // For API >= 23 reading the picked URI may need the external storage permission
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                    // request permissions and handle the result in onRequestPermissionsResult()
                    mCropImageUri = imageUri;
                    // The picked URI is kept in mCropImageUri so onRequestPermissionsResult can
                    // start cropping once access is granted.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                } else {
                    // no permissions required or already granted, can start crop image activity
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop screen returns its result in an extra under this key; its URI replaces
                // any earlier selection.
                CropImage.ActivityResult result = (CropImage.ActivityResult) data.getExtras().get("CROP_IMAGE_EXTRA_RESULT");
                        selectedUri = result.getUri();
                        if (selectedUri != null) {
                            File croppedFile = new File(UriHelper.getPath(this, selectedUri));
                            long fileSizeInBytes = croppedFile.length();
                            // Bytes are divided by 1048576 to get MB, e.g. 3,670,016 bytes is 3.5
                            // MB, which is over the 3 MB limit, so it is rejected and the
                            // selection is cleared.
                            double fileSizeInMB = fileSizeInBytes / 1048576.0;
                            this.fileSizeInKB = (int)(fileSizeInMB*1000);
                            Log.e("error", String.format("name = %s, path = %s, size = %d", croppedFile.getName(), croppedFile.getAbsolutePath(), croppedFile.length()));
                            if (fileSizeInMB > MAX_FILE_SIZE_MB) {
                                Toast.makeText(this, String.format("Please select image of size less than %d MB", MAX_FILE_SIZE_MB), Toast.LENGTH_SHORT).show();
                                selectedUri = null;
                                return;
                            }
                        }
                        // The preview is decoded with 512 as the size argument, separately from
                        // the larger decode used for the upload.
                        Bitmap bitmap = Utility.getBitmapFromUri(this, Uri.parse(selectedUri.toString()), 512);
                        imgView.setImageBitmap(bitmap);
                    }
                }
            }
    /**
     * Holds a picked image URI only while a storage permission request is pending.
     */
    Uri mCropImageUri;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // An empty grantResults array (for example an interrupted request) is treated as a
            // denial and shows the cancel message.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                CropImage.activity(mCropImageUri)
                        .start(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static String getExtension(String uri) {
        int i = uri.lastIndexOf('.');
        // The dot must be neither the first nor the last character: ".png" and "photo." both give
        // null, as does a path with no dot.
        return (i > 0 && i < uri.length() - 1) ? uri.substring(i + 1).toLowerCase() : null;
    }



}
