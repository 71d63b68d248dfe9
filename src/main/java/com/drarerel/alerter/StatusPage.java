/*
 * Hosts the two status tabs, map and comms, in a pager with an icon indicator, and publishes
 * itself and a shared loading bar through static fields for callbacks. From onResume to onPause it
 * runs a three-second rescuee-position poll and starts the tabs' own polls, stopping all of them
 * on pause. A counter keeps the loading bar up until every show has been matched by a hide. When
 * alerterObtained receives an invalid alerter, it jumps to the main screen once.
 */
package com.drarerel.alerter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.drarerel.alerter.controller.GetRescueePosition;
import com.drarerel.alerter.controller.utility.DrarerelJumpers;
import com.drarerel.alerter.model.Alerter;
import com.drarerel.common.infrastructure.view.TabFragmentAdapter;
import com.drarerel.common.infrastructure.view.custom.TabPageIndicator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class StatusPage extends FragmentActivity {
    ViewPager     tabPager;
    TabPageIndicator tabIconIndicator;
    private CommsTab commsTab;
    public static LinearLayout loadingView;
    /**
     * The number of shows not yet matched by a hide. It is reset to 0 when the activity is created
     * or destroyed.
     */
    public static int loadingViewCount;
    private static ScheduledExecutorService scheduler;
    public final static AtomicReference<Context> context = new AtomicReference<>(null);
    /**
     * Set once a jump to the main screen starts, so repeated poll results do not start it again
     * and no popups open meanwhile.
     */
    public static boolean intentInProgress = false;

    @Override
    protected void onPause() {
        // Polls stop while the activity is paused and restart in onResume.
        if (commsTab != null) {
            commsTab.disposeExecuter();
        }

        NearbyTab.disposeExecuter();
        disposeExecuter();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupExecuter();

        if (commsTab != null) {
            commsTab.setupExecuter();
        }

        NearbyTab.setupExecuter();
    }

    public void disposeExecuter() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    public void setupExecuter() {
        disposeExecuter();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Polls the rescuee position right away and then every 3 seconds.
        scheduler.scheduleAtFixedRate(GetRescueePosition::getRescueePositionIfPossible, 0, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        context.set(null);
        loadingViewCount = 0;

        disposeExecuter();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statuspage);
        // Fills tabPager and tabIconIndicator. It must run after setContentView and before either
        // field is used.
        ButterKnife.bind(StatusPage.this);
        context.set(this);
        intentInProgress = false;
        GetRescueePosition.setTag(1);
        loadingViewCount = 0;
        loadingView = findViewById(R.id.mainProgressBar);
        // Kept in a field so the pause and resume hooks can start and stop its poll.
        commsTab = new CommsTab();

        TabFragmentAdapter tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(),
                                                               TabFragmentAdapter.Tab.from(new NearbyTab(),
                                                                        getString(R.string.alert),
                                                                        R.drawable.tab_icon_alert),
                                                               TabFragmentAdapter.Tab.from(commsTab,
                                                                        getString(R.string.comms),
                                                                        R.drawable.tab_icon_me));

        tabPager.setAdapter(tabAdapter);
        // A limit of 10 keeps both tab fragments alive when the user swipes away, so their views
        // and static fields stay valid.
        tabPager.setOffscreenPageLimit(10);

        tabIconIndicator.setTabIconLocation(1);
        tabIconIndicator.setViewPager(tabPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadingView.setVisibility(View.GONE);
        tabPager.invalidate();
    }

    public static void alerterObtained(final Alerter alerter) {
        // The invalid-alerter jump happens only while the activity exists and no earlier jump is
        // under way.
        if ((context.get() != null) && (!intentInProgress) && !alerter.getValid()) {
            intentInProgress = true;
            DrarerelJumpers.goToMain(context.get());
        }
    }

    public static void showProgressBar() {
        if (loadingView != null) {
            // Counting lets overlapping loads share one bar. For example, two shows and one hide
            // leave it visible, and a second hide removes it.
            loadingViewCount++;
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideProgressBar() {
        if (loadingView != null) {
            loadingViewCount--;

            // Uses <= 0, so extra hides, which drive the count below zero, still keep the bar
            // hidden.
            if (loadingViewCount <= 0) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open marker popup. Otherwise the task is sent to the background
        // instead of finishing the activity.
        if (NearbyTab.popUpPresent.get()) {
            NearbyTab.dismissPopup();
        } else {
            moveTaskToBack(false);
        }
    }
}
