/*
 * Shows long, centred toasts from either a literal string or a string resource id, with two preset
 * messages for a request already in flight and for a generic failure.
 */
package com.drarerel.common.infrastructure.service;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.drarerel.common.R;

public class ToastService {

    private final Context context;

    public ToastService(Context context) {
        this.context = context;
    }

    public void show(String message) {
        // The toast is built on the application context of the stored context rather than on the
        // stored context itself.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void show(int message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showRequestInProgress() {
        this.show(R.string.toast_error_pending_request_in_flight);
    }

    public void showGenericErrorMessage() {
        this.show(R.string.toast_error_generic_failure);
    }
}
