// Stands in for Android Image Cropper's CropImage: starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_X = "aspectRatioX";
    static final String EXTRA_ASPECT_Y = "aspectRatioY";
    static final String EXTRA_WIDTH = "requestedWidth";
    static final String EXTRA_HEIGHT = "requestedHeight";
    static final String EXTRA_TITLE = "activityTitle";
    static final String EXTRA_RESULT_URI = "resultUri";
    static final String EXTRA_ERROR = "error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** Guidelines, shape, auto-zoom and fixing only shape the interactive window, which is not drawn here. */
    public static final class ActivityBuilder {
        private final Uri source;
        /**
         * The 1:1 default means every result is cropped square unless another ratio is set; the
         * library leaves the crop ratio free until one is set or fixed.
         */
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;
        private int requestedWidth;
        private int requestedHeight;
        private CharSequence activityTitle;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        /**
         * The result is later scaled to exactly this size, stretching when the ratios differ; the
         * library by default resizes to fit inside it and keeps the ratio.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class)
                    .setData(source)
                    .putExtra(EXTRA_ASPECT_X, aspectRatioX)
                    .putExtra(EXTRA_ASPECT_Y, aspectRatioY)
                    .putExtra(EXTRA_WIDTH, requestedWidth)
                    .putExtra(EXTRA_HEIGHT, requestedHeight)
                    .putExtra(EXTRA_TITLE, activityTitle);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
