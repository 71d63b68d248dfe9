// Stands in for Android Image Cropper's CropImageView: only the option enums the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }
}
