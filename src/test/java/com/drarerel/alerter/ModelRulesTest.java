/*
 * Checks model rules and shared page state with no server involved: the two info caches, GeoPoint
 * distances and validity, an alert's time-limited validity and its rejection list, and the counted
 * progress bar on MainPage.
 */
package com.drarerel.alerter;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.drarerel.alerter.model.Alerter;
import com.drarerel.alerter.model.GeoPoint;
import com.drarerel.alerter.model.UserDetail;
import com.drarerel.alerter.service.caching.AlerterInfoCache;
import com.drarerel.alerter.service.caching.PersonalInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.sql.Timestamp;

@RunWith(AlerterTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelRulesTest {
    @Test
    public void cachesTellNothingStoredFromEmptyDetails() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(AlerterInfoCache.getAlerterInfo(context));
        // An empty string is stored and read back as such, unlike null, which clears the entry.
        AlerterInfoCache.setAlerterInfo("", context);
        assertEquals("", AlerterInfoCache.getAlerterInfo(context));
        AlerterInfoCache.setAlerterInfo(null, context);
        assertNull(AlerterInfoCache.getAlerterInfo(context));

        assertNull(PersonalInfoCache.getPersonalInfo(context));
        UserDetail details = new UserDetail();
        details.setCurrentDiagnoses("Asthma");
        details.setEmergencyContactMobileNumber("+353 86 765 4321");
        PersonalInfoCache.setPersonalInfo(details, context);
        UserDetail cached = PersonalInfoCache.getPersonalInfo(context);
        assertEquals("Asthma", cached.getCurrentDiagnoses());
        assertEquals("+353 86 765 4321", cached.getEmergencyContactMobileNumber());
        // A field never set reads back as an empty string, not null.
        assertEquals("", cached.getAllergies());
        PersonalInfoCache.setPersonalInfo(null, context);
        assertNull(PersonalInfoCache.getPersonalInfo(context));
    }

    @Test
    public void geoPointDistanceIsInMetresAndZeroMeansUnset() {
        // The expected values fit a sphere of radius 6371 km: one degree of arc is 2π × 6371000 /
        // 360 ≈ 111195 m along the equator or a meridian, and at 60° latitude a degree of
        // longitude shrinks by cos 60° = 0.5 to 55597 m.
        assertEquals(111195, new GeoPoint(0, 10).distanceTo(new GeoPoint(0, 11)));
        assertEquals(111195, new GeoPoint(-1, 20).distanceTo(new GeoPoint(0, 20)));
        assertEquals(55597, new GeoPoint(60, 0.5).distanceTo(new GeoPoint(60, -0.5)));
        // With a missing point the static form gives a huge double, while distanceTo caps the
        // result at Integer.MAX_VALUE.
        assertTrue(GeoPoint.distanceBetween(new GeoPoint(1, 1), null) > 1e300);
        assertEquals(Integer.MAX_VALUE, new GeoPoint(1, 1).distanceTo(null));
        assertTrue(new GeoPoint(-33.87, 151.21).isValid());
        // A zero in either coordinate counts as unset, even though zero is a real latitude or
        // longitude.
        assertFalse(new GeoPoint(0, 151.21).isValid());
        assertFalse(new GeoPoint(-33.87, 0).isValid());
    }

    @Test
    public void alertIsValidForFifteenMinutesWhileFlagged() {
        Alerter alert = new Alerter();
        assertTrue(alert.getValid());
        // Times 14 and 16 minutes back sit either side of the 15-minute limit.
        alert.setRegisteredTime(new Timestamp(System.currentTimeMillis() - 14 * 60000));
        assertTrue(alert.getValid());
        alert.setRegisteredTime(new Timestamp(System.currentTimeMillis() - 16 * 60000));
        assertFalse(alert.getValid());
        alert.setRegisteredTime(new Timestamp(System.currentTimeMillis()));
        // Clearing the flag makes the alert invalid even when it is brand new.
        alert.setValid(false);
        assertFalse(alert.getValid());

        alert.addToRejected("ab@x.ie");
        assertTrue(alert.beenRejectedBy("ab@x.ie"));
        assertFalse(alert.beenRejectedBy("b@x.ie"));
    }

    @Test
    public void progressBarHidesWhenEveryShowIsMatched() {
        // loadingView and loadingViewCount are static, so both are set here, and the view is
        // dropped at the end so later tests do not share it.
        MainPage.loadingView = new LinearLayout(RuntimeEnvironment.getApplication());
        MainPage.loadingViewCount = 0;
        MainPage.showProgressBar();
        MainPage.showProgressBar();
        // Two shows need two hides: after one hide the bar stays visible, after the second it is
        // gone, and one more show brings it back.
        MainPage.hideProgressBar();
        assertEquals(View.VISIBLE, MainPage.loadingView.getVisibility());
        MainPage.hideProgressBar();
        assertEquals(View.GONE, MainPage.loadingView.getVisibility());
        MainPage.showProgressBar();
        assertEquals(View.VISIBLE, MainPage.loadingView.getVisibility());
        MainPage.loadingView = null;
    }
}
