// Stand-in for the Android Image Cropper library's CropImageView (not the real library), written
// from the app's calls: the app only names its guidelines setting.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop screen draws its guide lines. */
    public enum Guidelines {
        ON
    }
}
