/*
 * Downloads the user's profile image, defibrillator images and other users' profile images from
 * the server. It keeps each decoded Bitmap in a process-wide map keyed by the full request URL.
 * Each public method builds a URL from the server root, an endpoint and URL-encoded query values,
 * including the stored credentials. It then delegates to getBitmapFromServer.
 * hasResponderEmailCached builds the same URL as getResponderImageFromServer, so it can check the
 * cache without downloading. Because the credentials are part of each key, logging in as someone
 * else yields different keys.
 */
package com.drarerel.alerter.controller.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarerel.alerter.config.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class BitMapProvider {

    /**
     * Static, so every BitMapProvider instance shares it, and nothing here ever removes an entry.
     */
    private static final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();

    public Bitmap getProfileImageFromServer() {
        String url = Config.SERVER_ROOT + "/common/getProfilePic.jpg?email=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getUsername()) +
                "&password=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getPassword());
        return getBitmapFromServer(url);
    }

    public Bitmap getDefibImageFromServer(String imageLink) {
        String url = Config.SERVER_ROOT + "/common/getDefibPic.jpg?email=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getUsername()) +
                "&password=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getPassword()) +
                "&imageLink=" + ImageViewHelper.encodeQueryValue(imageLink);
        return getBitmapFromServer(url);
    }

    public boolean hasResponderEmailCached(String targetEmail) {
        String url = Config.SERVER_ROOT + "/common/getOthersProfilePic.jpg?email=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getUsername()) +
                "&password=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getPassword()) +
                "&targetEmail=" + ImageViewHelper.encodeQueryValue(targetEmail);
        // This URL must match the format in getResponderImageFromServer exactly, or the lookup
        // misses an image that is already cached.
        return bitmapCache.containsKey(url);
    }

    public Bitmap getResponderImageFromServer(String targetEmail) {
        String url = Config.SERVER_ROOT + "/common/getOthersProfilePic.jpg?email=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getUsername()) +
                "&password=" + ImageViewHelper.encodeQueryValue(DrarerelUtils.getPassword()) +
                "&targetEmail=" + ImageViewHelper.encodeQueryValue(targetEmail);
        return getBitmapFromServer(url);
    }

    private Bitmap getBitmapFromServer(String url) {
        try {
            if (bitmapCache.containsKey(url)) return bitmapCache.get(url);

            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {

                // RGB_565 stores 2 bytes per pixel and inSampleSize 2 halves each side. A 1000×800
                // image therefore decodes to 500×400 at about 400,000 bytes instead of 3,200,000
                // at full size in ARGB_8888.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 2;

                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                // ConcurrentHashMap rejects null values, so if decoding returns null the put
                // throws, and the catch returns null.
                bitmapCache.put(url, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            // Failures are not cached, so the next call for the same URL tries the download again.
            return null;
        }

    }

}
