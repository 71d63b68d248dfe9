package com.drarerel.alerter.controller;

import android.os.AsyncTask;

import com.drarerel.alerter.IDTab;
import com.drarerel.alerter.controller.utility.DrarerelNetworkUtility;
import com.drarerel.alerter.controller.utility.DrarerelUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads a profile picture with the stored credentials and passes the server reply to the ID tab.
 */
public class SendProfilePic extends AsyncTask<String, Void, String> {

	/**
	 * Static; while it is set, further pictures are dropped, not queued.
	 */
	private static boolean progressing;
	private String imageLocation;

	public SendProfilePic(String imageLocation) {
		this.imageLocation = imageLocation;
	}

	public static void sendProfilePicIfPossible(String imageLocation){
		if (progressing == false) {
			progressing = true;
			new SendProfilePic(imageLocation).executeOnExecutor(THREAD_POOL_EXECUTOR, "");
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("email", DrarerelUtils.getUsername()));
			nameValuePairs.add(new BasicNameValuePair("password", DrarerelUtils.getPassword()));

			return (String)DrarerelNetworkUtility.uploadImageToServer(nameValuePairs, imageLocation,"/common/uploadProfilePic",false,null);
		}
		catch(IOException e){
			// A network failure returns null, and the same image path is then sent again.
			return null;
		}
		catch(Exception e){
			// Any other failure, such as a missing or unreadable image, would recur, so it gives
			// an empty reply, which shows the error.
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			IDTab.dataSent(result);
			// Cleared only after a non-null reply, so the flag stays set through every retry.
			progressing = false;
		}
		else{
			// No message was received from the server so to recall the server so that in any case we do get the result.
			new SendProfilePic(imageLocation).executeOnExecutor(THREAD_POOL_EXECUTOR,"");
		}
	}
}
