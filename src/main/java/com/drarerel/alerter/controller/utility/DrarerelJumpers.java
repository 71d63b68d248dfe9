/*
 * Static navigation helpers that start the app's activities from a given Context and do nothing
 * when it is null. goToEntry, goToMain and goToStatusPage reuse an existing instance of the target
 * and then finish the caller, so their context must be an Activity. goToMain and goToStatusPage
 * also clear a tab's state. goToSetup starts no activity itself: it stores the chosen role in the
 * shared AlerterState and hands off to GetSetupInfo.
 */
package com.drarerel.alerter.controller.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarerel.alerter.AlertTab;
import com.drarerel.alerter.EntryPage;
import com.drarerel.alerter.MainPage;
import com.drarerel.alerter.NearbyTab;
import com.drarerel.alerter.StatusPage;
import com.drarerel.alerter.controller.GetSetupInfo;
import com.drarerel.alerter.model.AlerterState;
import com.drarerel.alerter.model.Role;
import com.drarerel.alerter.view.IntroPage;
import com.drarerel.common.infrastructure.view.streaming.StreamingPage;

public class DrarerelJumpers {

  public static void popUpStreamingView(Context context) {
    if (context != null) {
      Intent intent = new Intent(context, StreamingPage.class);
      context.startActivity(intent);
    }
  }

  public static void goToEntry(Context context) {
    if (context != null) {
      Intent intent = new Intent(context, EntryPage.class);
      // CLEAR_TOP removes the activities above an existing EntryPage, and SINGLE_TOP delivers the
      // intent to that instance instead of creating another.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
          Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(intent);
      ((Activity)context).finish();
    }
  }

  public static void goToIntro(Context context) {
    if (context != null) {
      Intent intent = new Intent(context, IntroPage.class);
      context.startActivity(intent);
    }
  }

  public static void goToSetup(Context context, Role role) {
    if (context != null) {
      AlerterState alerterState = AlerterState.getAlerterState();
      // The role is stored before the hand-off, so the state passed to getTermsIfPossible already
      // carries it.
      alerterState.setRole(role);
      GetSetupInfo.getTermsIfPossible(context, alerterState);
    }
  }

  public static void goToMain(Context context) {
    if (context != null) {
      Intent intent = new Intent(context, MainPage.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
          Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(intent);
      ((Activity) context).finish();
      // AlertTab is cleared only after the new activity has been started and the caller finished.
      AlertTab.clean();
    }
  }

  public static void goToStatusPage(Context context) {
    if (context != null) {
      Intent intent = new Intent(context, StatusPage.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
          Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(intent);
      ((Activity) context).finish();
      // NearbyTab is cleared in the same way once StatusPage has been launched.
      NearbyTab.clean();
    }
  }

  public static void makeCall(Context context, String phoneNumber) {
    if (context != null) {
      // ACTION_CALL places the call directly instead of opening the dialer, which Android allows
      // only with the CALL_PHONE permission.
      Intent callIntent = new Intent(Intent.ACTION_CALL);
      callIntent.setData(Uri.parse("tel:" + phoneNumber));
      context.startActivity(callIntent);
    }
  }

}
