/*
 * Reads the GPS position stored in an image's EXIF metadata and turns it into signed decimal
 * degrees. imageLocation opens the file and reads the four latitude and longitude tags. When all
 * four are present, it converts each degrees-minutes-seconds string through convertToDegree and
 * negates the value for south and west.
 */
package com.drarerel.alerter.defibrillator;

import android.media.ExifInterface;

import com.drarerel.alerter.model.GeoPoint;

import java.io.IOException;

public class ExifService {
    public static GeoPoint imageLocation(String imagePath) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException ignored) {
            // An unreadable file yields null, whereas a readable file without all four GPS tags
            // yields a point at 0, 0.
            return null;
        }

        String latitudeDMS = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        String longitudeDMS = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        float latitude = 0;
        float longitude = 0;
        if (latitudeDMS != null
                && latitudeRef != null
                && longitudeDMS != null
                && longitudeRef != null) {

            // Any reference other than "N" here, or "E" below, counts as south or west and makes
            // the value negative.
            latitude = latitudeRef.equals("N")
                ? convertToDegree(latitudeDMS)
                    : 0 - convertToDegree(latitudeDMS);
            longitude = longitudeRef.equals("E")
                    ? convertToDegree(longitudeDMS)
                    : 0 - convertToDegree(longitudeDMS);
        }
        return new GeoPoint(latitude, longitude);
    }

    private static float convertToDegree(String stringDMS) {
        // Expects three comma-separated rationals: "52/1,30/1,1800/100" gives 52 + 30/60 + 18/3600
        // = 52.505. Fewer parts or a missing slash throws ArrayIndexOutOfBoundsException, a
        // non-numeric part throws NumberFormatException, and a zero denominator gives infinity or
        // NaN.
        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        double d0 = Double.valueOf(stringD[0]);
        double d1 = Double.valueOf(stringD[1]);
        double degrees = d0 / d1;

        String[] stringM = DMS[1].split("/", 2);
        double m0 = Double.valueOf(stringM[0]);
        double m1 = Double.valueOf(stringM[1]);
        double minutes = m0 / m1;

        String[] stringS = DMS[2].split("/", 2);
        double s0 = Double.valueOf(stringS[0]);
        double s1 = Double.valueOf(stringS[1]);
        double seconds = s0 / s1;

        return (float) (degrees + (minutes / 60) + (seconds / 3600));
    }
}
