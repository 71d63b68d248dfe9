/*
 * Static helpers that keep the login credentials, a push token and a profile picture location in
 * the private SharedPreferences file "DrareRel_Credintials". The string "notFound" serves both as
 * the default for a missing value and as the logged-out marker. alreadyLoggedIn reads the stored
 * credentials and either starts a login or reports a failed login to EntryPage. setToken also runs
 * SendToken after saving. The other helpers show a one-button dialog, read an HTTP entity into a
 * string and resolve a content Uri to a file path.
 */
package com.drarerel.alerter.controller.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarerel.alerter.EntryPage;
import com.drarerel.alerter.R;
import com.drarerel.alerter.controller.DrarerelLogin;
import com.drarerel.alerter.controller.SendToken;
import com.drarerel.alerter.model.LoginMessage;
import com.drarerel.common.infrastructure.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;

import org.apache.http.HttpEntity;

public class DrarerelUtils {


    public static String getTimeZone() {
        // Returns the device's zone ID, such as "Europe/London".
        return TimeZone.getDefault().getID();
    }

    public static void alreadyLoggedIn() {
        String username = DrarerelUtils.getUsername();
        String password = DrarerelUtils.getPassword();

        // A login starts only when both stored values differ from "notFound". Otherwise EntryPage
        // gets a LoginMessage with status false and role "ROLE_None".
        if (!username.equals("notFound") && !password.equals("notFound")) DrarerelLogin.loginIfPossible(username, password);
        else {
            LoginMessage tmp = new LoginMessage();
            tmp.setStatus(false);
            tmp.setRole("ROLE_None");
            tmp.setMessage("You have to login once and the app will remember your credentials.");
            EntryPage.loginPerformed("notFound", "notFound", tmp, false);
        }
    }

    public static String getUsername() {

        // Requires BaseApplication.getContext to return a context, as does every preference
        // accessor here.
        return BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE).getString("drarerelAlerterUsername", "notFound");
    }

    public static void setUsername(String newValue) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("drarerelAlerterUsername", newValue);
        // commit writes synchronously, so the new value is stored before this method returns.
        editor.commit();
    }

    public static String getPassword() {

        return BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE).getString("drarerelAlerterPassword", "notFound");
    }

    public static void setPassword(String newValue) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("drarerelAlerterPassword", newValue);
        editor.commit();
    }

    public static String getToken() {
        return BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE).getString("drarerelAlerterToken", "notFound");
    }

    public static void setToken(String newValue) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("drarerelAlerterToken", newValue);
        editor.commit();
        // Called after the commit, so the new token is already stored when
        // SendToken.sendTokenIfPossible runs.
        SendToken.sendTokenIfPossible();
    }

    public static void messageUser(Context context, String text) {
        if (context != null){
            new AlertDialog.Builder(context)
                    .setMessage(text)
                    .setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                        // The listener is empty: the button only closes the dialog, which
                        // AlertDialog does on click.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })

                    .show();
        }
    }

    /**
     * Resets only the username and password, so alreadyLoggedIn treats the user as logged out,
     * while the token and profile picture location stay stored.
     */
    public static void logout() {
        setUsername("notFound");
        setPassword("notFound");
    }

    public static String stringFromEntity(HttpEntity entity) throws IOException {
        // readLine drops line terminators, so a body "a\nb" becomes "ab". A null entity gives
        // null, not an empty string.
        StringBuffer out = new StringBuffer();
        if (entity != null){
            // Try-with-resources closes the entity's content stream even when reading fails.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()))) {
                String line;

                while ((line = in.readLine()) != null)
                    out.append(line);
            }

            return out.toString();
        }
        return null;

    }

    public static String getProfilePicLocation() {

        return BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE).getString("drarerelProfilePic", "notFound");
    }

    public static void setProfilePicLocation(String newValue) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("DrareRel_Credintials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("drarerelProfilePic", newValue);
        editor.commit();
    }

    public static String getPathFromUri(Uri contentUri) {
        Context context = BaseApplication.getContext();
        try
        {
            String res = null;
            // A file: URI already holds the path; any other URI is looked up through the
            // ContentResolver for the DATA column.
            if (contentUri.toString().startsWith("file:"))
            {
                res = contentUri.getPath();
            }
            else
            {
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        int column_index = cursor.getColumnIndex(proj[0]);
                        // res stays null when the cursor has no rows or the query returns no
                        // cursor.
                        res = cursor.getCount() >= 1  && cursor.getColumnCount() >= column_index + 1 ? cursor.getString(column_index) : null;
                    }

                    cursor.close();
                }
            }
            return res;
        }
        catch(Exception e)
        {
            // Any exception, including one from a null Uri, turns into a null path.
            return null;
        }
    }



}
