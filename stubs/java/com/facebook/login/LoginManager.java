// Stands in for the Facebook SDK's LoginManager: starts a sign-in screen for a result and reads its answer.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED && error == null) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && error == null && !TextUtils.isEmpty(token)) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                callback.onError(new FacebookException(error != null ? error : "no access token"));
            }
            return true;
        });
    }

    /**
     * This only starts an implicit intent with ACTION_SIGN_IN, so some installed activity must
     * handle that action and answer with EXTRA_ACCESS_TOKEN or EXTRA_ERROR; the Facebook SDK opens
     * its own login screen or the Facebook app.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
