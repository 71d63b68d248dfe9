/*
 * Shows an intro wizard as a swipeable pager of pages from IntroWizardService, with a dot
 * indicator, a skip button and, on Android 6.0 and later, a runtime permission request. onCreate
 * inflates the layout and binds the views through ButterKnife. It then builds the adapter, which
 * receives page events through the indicator and closes the activity when the user drags past the
 * last page. Skip, back and that overscroll all end in finish. The permission result only shows a
 * warning message; nothing is retried or blocked.
 */
package com.drarerel.alerter.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.drarerel.alerter.R;
import com.drarerel.alerter.controller.utility.DrarerelUtils;
import com.drarerel.alerter.model.WizardPage;
import com.drarerel.alerter.service.IntroWizardService;
import com.drarerel.alerter.view.fragment.WizardFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class IntroPage extends FragmentActivity {
    ViewPager introViewPager;
    CirclePageIndicator introPageIndicator;
    Button skipNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intropage);
        // Must run before introViewPager and introPageIndicator are used below, since the binder
        // is what fills those fields.
        ButterKnife.bind(this);

        List<WizardPage> introPages = IntroWizardService.getIntroPages(this);
        WizardFragmentAdapter wizardFragmentAdapter = new WizardFragmentAdapter(getSupportFragmentManager(), introViewPager, introPages, this::finish);
        introViewPager.setAdapter(wizardFragmentAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so with up to 21 pages no
        // wizard fragment is destroyed and rebuilt while swiping.
        introViewPager.setOffscreenPageLimit(10);
        introPageIndicator.setViewPager(introViewPager);
        // Registered on the indicator, which is attached to the pager just above and passes page
        // events on to this listener.
        introPageIndicator.setOnPageChangeListener(wizardFragmentAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.FLASHLIGHT,
                    Manifest.permission.RECORD_AUDIO, "com.drarerel.alerter.permission.MAPS_RECEIVE",
                    "com.drarerel.alerter.permission.C2D_MESSAGE",
                    "com.google.android.providers.gsf.permission.READ_GSERVICES", "com.google.android.c2dm.permission.RECEIVE",
                    Manifest.permission.WAKE_LOCK, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                    Manifest.permission.ACCESS_NETWORK_STATE};
            // Request code 0 is not checked when the result arrives.
            requestPermissions(PERMISSIONS, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean required = false;
        // index 4 (C2D_MESSAGE) is not treated as required
        for(int i=0; i<grantResults.length; i++){
            // Any denial outside index 4 sets required. For example, grantResults of {0, 0, 0, 0,
            // -1} leaves it false, while -1 at index 2 (RECORD_AUDIO) sets it true. An empty
            // result array shows no message.
            if(grantResults[i]!= PackageManager.PERMISSION_GRANTED && i!=4) {
                required = true;
                break;
            }
        }
        if(required)
            DrarerelUtils.messageUser(this,"You did not grant required permissions to the application hence some features might be disabled or the application may become un-usable.");

    }

    public void skipNow() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a new WizardFragment for each position it is asked for, and detects a drag that
     * starts on the last page so the wizard can close.
     */
    private class WizardFragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private final List<WizardPage> pages;
        private final Runnable onSwipeLast;
        private final ViewPager container;
        /**
         * True only while a drag has begun with the last page current. onPageScrollStateChanged
         * sets it and onPageScrolled reads it.
         */
        private boolean lastPageChange;

        public WizardFragmentAdapter(FragmentManager fm, ViewPager container, List<WizardPage> pages, Runnable onSwipeLast) {
            super(fm);
            this.pages = pages;
            this.onSwipeLast = onSwipeLast;
            this.container = container;
        }

        @Override
        public Fragment getItem(int position) {
            // The page is handed over before the fragment has a view, and WizardFragment applies
            // it once its view is created.
            WizardFragment fragment = new WizardFragment();
            fragment.setPage(pages.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With 3 pages, a drag that starts on index 2 and reports position 2 runs onSwipeLast.
            // Dragging back reports position 1, so nothing runs.
            if (position == getCount() - 1 && lastPageChange) {
                onSwipeLast.run();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recomputed on every state change, so moving to settling or idle clears the flag
            // again.
            lastPageChange = container.getCurrentItem() == getCount() - 1 && ViewPager.SCROLL_STATE_DRAGGING == state;
        }
    }
}
