// Stand-in for the Android Image Cropper library's crop screen (not the real library), written
// from the app's calls. The app sets no crop rectangle, so the crop is the whole image: it is
// decoded from the URI the activity was started with, written to a file in the cache dir and
// handed back as a CropImage.ActivityResult. A failed decode or write comes back as
// RESULT_FIRST_USER with the error set.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Intent data = new Intent();
        try {
            Uri cropped = cropWhole(source);
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(cropped, null));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(RESULT_FIRST_USER, data);
        }
        finish();
    }

    /**
     * Writes the whole image to a new cache file. PNG and WEBP sources keep their format,
     * anything else becomes JPEG.
     */
    private Uri cropWhole(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }

        String type = getContentResolver().getType(source);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        if ("image/png".equals(type)) {
            format = Bitmap.CompressFormat.PNG;
            ext = ".png";
        } else if ("image/webp".equals(type)) {
            format = Bitmap.CompressFormat.WEBP;
            ext = ".webp";
        }

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ext);
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, QUALITY, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return Uri.fromFile(file);
    }
}
