/*
 * Hosts the three tabs and holds app-wide state that other classes read statically: the current
 * activity in context, the IDTab instance, the intentInProgress guard, the location flag and a
 * counted progress overlay. While the activity is resumed, a single-thread scheduler polls
 * GetRescueePosition every three seconds; it is shut down on pause and on destroy. alerterObtained
 * jumps to the status page when a valid alerter arrives, and intentInProgress stops a duplicate
 * jump. onCreate must run before the statics are used, since it sets context and loadingView.
 */
package com.drarerel.alerter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.drarerel.alerter.controller.GetRescueePosition;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.defibrillator.DefibrillatorFragmentTab;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.common.infrastructure.view.TabFragmentAdapter;
import com.drarerel.common.infrastructure.view.custom.TabPageIndicator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class MainPage extends FragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy; get() returns null outside that window.
     */
    public static final AtomicReference<Context> context = new AtomicReference<>();
    public static final AtomicReference<IDTab> idtab = new AtomicReference<>();

    public static boolean providerEnabled = true;
    /**
     * Guard against starting a second screen change: set by IDTab's logout and by alerterObtained,
     * and reset only in onCreate.
     */
    public static boolean intentInProgress = false;

    ViewPager tabPager;

    TabPageIndicator tabIconIndicator;

    /**
     * Counts outstanding showProgressBar calls: two shows and one hide leave the overlay visible
     * at 1, and a second hide reaches 0 and hides it.
     */
    public static int loadingViewCount = 0;
    public static LinearLayout loadingView;
    private static ScheduledExecutorService scheduler;

    /**
     * shutdown stops further periodic runs; nulling the field lets setupExecuter create a new
     * scheduler.
     */
    public void disposeExecuter() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public void setupExecuter() {
        // Any previous scheduler is disposed first, so a repeated onResume never leaves two
        // polling loops running.
        disposeExecuter();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first poll runs at once (delay 0), and later polls start every 3 seconds.
        scheduler.scheduleAtFixedRate(GetRescueePosition::getRescueePositionIfPossible, 0, 3, TimeUnit.SECONDS);
    }


    @Override
    protected void onPause() {
        disposeExecuter();
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        setupExecuter();
    }

    @Override
    public void onDestroy() {
        // Clearing the statics here makes static callbacks that check context.get() do nothing
        // once the activity is gone.
        context.set(null);
        idtab.set(null);
        loadingViewCount = 0;

        disposeExecuter();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainpage);

        ButterKnife.bind(this);

        // Set before the tabs are created below, so those fragments can reach the activity through
        // context.
        context.set(this);
        intentInProgress = false;

        //set the tag to 0.
        GetRescueePosition.setTag(0);

        // Reset because the static counter outlives any earlier instance of this activity.
        loadingViewCount = 0;

        loadingView = findViewById(R.id.mainProgressBar);

        // Kept in idtab so onBackPressed can push the profile of this exact instance.
        idtab.set(new IDTab());
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(),
                TabFragmentAdapter.Tab.from(idtab.get(), getString(R.string.me), R.drawable.tab_icon_me),
                TabFragmentAdapter.Tab.from(new AlertTab(), getString(R.string.alert), R.drawable.tab_icon_alert),
                TabFragmentAdapter.Tab.from(new DefibrillatorFragmentTab(), getString(R.string.defibrillator), R.drawable.tab_icon_defibrillator));

        tabPager.setAdapter(adapter);
        // A limit of 10 exceeds the three tabs, so every tab fragment stays alive while the user
        // swipes.
        tabPager.setOffscreenPageLimit(10);

        // Position 1 is the second of the three tabs, the alert tab, which is also shown first.
        tabIconIndicator.setTabIconLocation(1);
        tabIconIndicator.setViewPager(tabPager);
        tabIconIndicator.setCurrentItem(1);

    }

    @Override
    public void onStart() {

        super.onStart();

        loadingView.setVisibility(View.GONE);

        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The dialog appears when either the network or the GPS provider is off; providerEnabled
        // is set to false in that case.
        if (!service.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || !service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providerEnabled = false;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.location_services_disabled));
            alertDialog.setMessage(getString(R.string.location_services_disabled_info));
            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            alertDialog.setNegativeButton(getString(R.string.no), null);
            alertDialog.create().show();
        }

        tabPager.invalidate();

    }

    /**
     * Jumps only when a context exists, no jump is already under way and the alerter reports
     * itself valid.
     */
    public static void alerterObtained(Alerter alerter) {

        if (context.get() != null && !intentInProgress && alerter.getValid()) {
            intentInProgress = true;
            // go to the status page
            DrarerelJumpers.goToStatusPage(context.get());
        }

    }

    public static void showProgressBar() {

        // Does nothing until onCreate has set loadingView, so an earlier call neither counts nor
        // shows.
        if (loadingView != null) {
            loadingViewCount++;
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    public static void hideProgressBar() {

        if (loadingView != null) {
            loadingViewCount--;
            if (loadingViewCount <= 0) {
                loadingView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBackPressed() {

        //save values
        if (idtab.get() != null) {
            // Edits are saved first because back does not finish the activity: it either closes
            // the defibrillator popup or moves the task to the background.
            idtab.get().updateProfileOnTheServer();
        }

        // this means that the popup was showing
        if (AlertTab.popUpPresent.get()) {
            AlertTab.dismissDefibPopup();
        } else {
            moveTaskToBack(false);
        }
    }
}
