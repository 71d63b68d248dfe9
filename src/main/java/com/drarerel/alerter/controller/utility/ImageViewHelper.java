/*
 * Image view that draws its picture cropped to a circle with a light ring, and loads pictures into
 * itself from resources, local storage or the server. Slow loads run on AsyncTasks in the thread
 * pool, and each result goes through setImageBitmapOnMainThread, which posts to the main-thread
 * handler and can then show a popup window centered over a given view. Null results leave the
 * current image in place. A static provider shared by every instance holds responder images looked
 * up by email.
 */
package com.drarerel.alerter.controller.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.drarerel.alerter.R;
import com.drarerel.alerter.config.Config;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ImageViewHelper extends AppCompatImageView {

    /**
     * Static, so responder images known to the provider are shared by every instance.
     */
    private static final BitMapProvider bitMapProvider = new BitMapProvider();
    private final Handler handler;
    private final Context context;

    //region Constructor
    public ImageViewHelper(Context context) {
        super(context);
        // Bound to the context's main looper so image updates and popups always run on the UI
        // thread.
        this.handler = new Handler(context.getMainLooper());
        this.context = context;
    }

    public ImageViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = new Handler(context.getMainLooper());
        this.context = context;
    }

    public ImageViewHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler(context.getMainLooper());
        this.context = context;
    }

    //endregion

    @Override
    protected void onDraw(@NonNull Canvas canvas) {

        // super.onDraw is never called, so the drawable is only rendered through the circular crop
        // below.
        final Drawable drawable = getDrawable();

        if (drawable != null && (getWidth() != 0) && (getHeight() != 0)) {

            // Assumes the drawable is a BitmapDrawable; other drawable types would fail the cast.
            Bitmap	bitmap = ((BitmapDrawable) drawable).getBitmap();
            Matrix matrix = new Matrix();
            // FILL stretches each axis on its own, e.g. a 200 x 100 bitmap in a 300 x 300 view
            // scales 1.5x wide and 3x tall.
            matrix.setRectToRect(new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight()), new RectF(0f, 0f, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Copied into a mutable ARGB_8888 bitmap before the circle is drawn from it.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            Bitmap roundBitmap =  getCircularBitmapWithWhiteBorder(bitmap);
            canvas.drawBitmap(roundBitmap, 0,  0, null);
        }
    }

    //region Round Image
    // Crops the bitmap to a circle framed by a light border
    private Bitmap getCircularBitmapWithWhiteBorder(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int borderWidth = 6;
        int canvasWidth = getWidth();
        // The height is taken from the width too, so the output is always a square sized to the
        // view's width.
        int canvasHeight = getWidth();

        final Paint paint  = new Paint();
        // For a 300 px wide view, x = y = 150 - 3 = 147, which is also used as the border radius.
        float x = (float)canvasWidth / 2 - (float)borderWidth / 2;
        float y = (float)canvasHeight / 2 - (float)borderWidth / 2;
        float borderRadius = x;
        // Serves as both the stroke width of the background ring and the radius of the image
        // circle.
        float radioBorderWidth = (x);

        Bitmap output  = Bitmap.createBitmap(canvasWidth, canvasHeight , Bitmap.Config.ARGB_8888);
        Canvas canvas  = new Canvas(output);

        // Draw the white background in the first pass
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#fff5f5f5"));
        paint.setStrokeWidth(radioBorderWidth);
        // A 147 px stroke centered on radius 73.5 covers the whole disk of radius 147 with the
        // light fill.
        canvas.drawCircle(x, y, borderRadius/2, paint);

        // Draw the image in the center
        BitmapShader shader  = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        // The shader maps bitmap pixels by canvas position and CLAMP repeats edge pixels wherever
        // the circle runs past the bitmap.
        canvas.drawCircle(x, y, radioBorderWidth, shaderPaint);

        // Draw the grey edge at the very end
        shaderPaint.setShader(null);
        shaderPaint.setStyle(Paint.Style.STROKE);
        shaderPaint.setColor(Color.parseColor("#ffe5e5e5"));
        shaderPaint.setStrokeWidth(borderWidth);
        // The 6 px grey edge is nudged 1.5 px right and down with a radius 1 px smaller.
        canvas.drawCircle(x+1.5f, y+1.5f, radioBorderWidth - 1f, shaderPaint);

        return output;
    }
    //endregion

    //region Helper Class Methods
    private static Bitmap getProfileImageFromServer() {
        // Credentials travel as URL-encoded query parameters on the request.
        return getBitmapFromServer(Config.SERVER_ROOT + "/common/getProfilePic.jpg" + "?email=" + encodeQueryValue(DrarerelUtils.getUsername()) + "&password=" + encodeQueryValue(DrarerelUtils.getPassword()));
    }

    private static Bitmap getDefibImageFromServer(String imageLink) {
        return getBitmapFromServer(Config.SERVER_ROOT + "/common/getDefibPic.jpg" + "?email=" + encodeQueryValue(DrarerelUtils.getUsername()) + "&password=" + encodeQueryValue(DrarerelUtils.getPassword()) +
                "&imageLink=" + encodeQueryValue(imageLink));
    }

    /**
     * String.valueOf turns a null value into the text "null"; on an encoding failure the value is
     * sent as an empty string.
     */
    static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Returns null on any I/O failure, and decodeStream also yields null when the response is not
     * an image.
     */
    private static Bitmap getBitmapFromServer(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // A sample size of 2 halves each side, e.g. 800 x 600 decodes to 400 x 300, and
                // RGB_565 uses 2 bytes per pixel with no alpha.
                options.inSampleSize = 2; // decode at half resolution
                return BitmapFactory.decodeStream(input, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Production defibs fall back to the standard icon, the others to the orange one.
     */
    private void setDefaultDefibImage(PopupWindow popupWindow, View view, boolean isProduction) {
        final Bitmap defaultDefibBitmap = BitmapFactory.decodeResource(context.getResources(),
                isProduction ? R.drawable.defib : R.drawable.defiborange);
        setImageBitmapOnMainThread(defaultDefibBitmap, popupWindow, view);
    }
    //endregion

    //region Defib
    //region defib image
    public void setDefibImage(PopupWindow popupWindow, View view, String defibLink, boolean isProduction) {

        try {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                   return getDefibImageFromServer(defibLink);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        setImageBitmapOnMainThread(bitmap, popupWindow, view);
                    } else {
                        setDefaultDefibImage(popupWindow, view, isProduction);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }
    //endregion
    // endregion

    //region DrareRel Alarm
    public void setLoadingImage() {

        try {
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
                }

                @Override
                protected void onPostExecute(Bitmap loadingBitMap) {
                    setImageBitmapOnMainThread(loadingBitMap, null, null);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
        }
    }

    /**
     * Tries the stored picture first and only goes to the server on a miss, saving a downloaded
     * picture for the next call.
     */
    public void setProfileImage() {

        try {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    // load image from disk.
                    Bitmap bitMap = StorageHelper.loadImageFromStorage();
                    if (bitMap == null) {
                        // get image from server
                        bitMap = getProfileImageFromServer();
                        // save to the cache.
                        if (bitMap != null) {
                            // With a null path and false the given bitmap is compressed as-is,
                            // without rotation.
                            StorageHelper.saveToInternalStorage(bitMap, null, false);
                        }
                    }
                    return bitMap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    setImageBitmapOnMainThread(bitmap, null, null);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
        }
    }
    //endregion

    //region Private Methods
    private void setImageBitmapOnMainThread(Bitmap bitmap, PopupWindow popupWindow, View view) {
        if (bitmap != null) {
            handler.post(() -> {
                setImageBitmap(bitmap);
                if (popupWindow != null && view != null) {
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });
        }
    }
    //endregion

    //region Responder Image
    //region Drarerel Image
    public void setDrareRelImage() {
        try {
            Bitmap bitmap =  BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
            setImageBitmapOnMainThread(bitmap, null, null);
        } catch (Exception e) {
        }
    }
    //endregion

    //region responder image
    public void setResponderImage(String responderEmail) {
        setResponderImage(null, null, responderEmail);
    }

    /**
     * A provider hit is used first, then a missing or "null" email shows the default profile
     * picture, and only then is the server asked in the background.
     */
    public void setResponderImage(PopupWindow popupWindow, View view, String responderEmail) {

        try {
            if (bitMapProvider.hasResponderEmailCached(responderEmail)) {
                // For an email the provider already holds, the provider is called directly on the
                // calling thread.
                Bitmap bitmap = bitMapProvider.getResponderImageFromServer(responderEmail);
                setImageBitmapOnMainThread(bitmap, popupWindow, view);
                return;
            }

            // The literal text "null" in any letter case counts as no email.
            if (Strings.isNullOrEmpty(responderEmail) || responderEmail.toLowerCase().equals("null")) {
                setImageBitmapOnMainThread(getDefaultAlerterImage(), popupWindow, view);
                return;
            }

            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return bitMapProvider.getResponderImageFromServer(responderEmail);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {

                    if (bitmap != null) {
                        setImageBitmapOnMainThread(bitmap, popupWindow, view);
                    } else {
                        // A failed fetch falls back to the bundled profile picture.
                        setDefaultAlerterImage(popupWindow, view);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
        }
    }

    private void setDefaultAlerterImage(PopupWindow popupWindow, View view) {
        setImageBitmapOnMainThread(getDefaultAlerterImage(), popupWindow, view);
    }

    private Bitmap getDefaultAlerterImage() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.profile);
    }
    //endregion
    //endregion
}
