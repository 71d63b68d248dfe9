package com.drarerel.alerter.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.drarerel.alerter.EntryPage;
import com.drarerel.alerter.model.LoginProviders;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * <p/> The GetGoogleToken class is an asynchronous task in the android framework for obtaining the google token;
 * control will return to onPostExecute() when the task returns;
 */
public class GetGoogleToken extends AsyncTask<String, Void, Pair<Boolean, String>> {

	/**
	 * Static fields hold the latest request's arguments. loginInprogress blocks another request
	 * until onPostExecute runs.
	 */
	private static Context context;
	private static String email;
	private static String scope;
	private static boolean loginInprogress = false;

	private GetGoogleToken(Context context, String email, String scope) {
		GetGoogleToken.context = context;
		GetGoogleToken.email = email;
		GetGoogleToken.scope = scope;
	}

	public static void getTokenIfPossible(Context context, String email, String scope) {
		if (!loginInprogress) {
			loginInprogress = true;
			new GetGoogleToken(context, email, scope).executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	protected Pair<Boolean, String> doInBackground(String... strings) {
		String result;
		try {
			result = GoogleAuthUtil.getToken(context, email, scope);
			return new Pair<Boolean, String>(true, result);
		} catch (UserRecoverableAuthException e) {
			// The result comes back to the activity's onActivityResult under this code. context
			// must be a FragmentActivity or the cast throws.
			int requestCode = 2000;
			// Start the user recoverable action using the intent returned by getIntent()
			((FragmentActivity) context).startActivityForResult(e.getIntent(), requestCode);
			// false tells onPostExecute not to report a token, because the user must act first.
			return new Pair<Boolean, String>(false, null);
		} catch (Exception e) {
		}
		// Other errors still report, with a null token, so the caller learns of the failure.
		return new Pair<Boolean, String>(true, null);
	}

	@Override
	protected void onPostExecute(Pair<Boolean, String> result) {
		if (result.first)
			EntryPage.gotToken(LoginProviders.googlePlus, result.second);
		loginInprogress = false;
	}
}
