/*
 * Queries the contacts provider for rows of display name plus number, or display name plus email,
 * sorted by display name, lists them in a dialog and passes the tapped row's value to the
 * StreamingPage. The page serves as the context for both the query and the dialog, so it must be a
 * live activity allowed to read contacts.
 */
package com.drarerel.common.infrastructure.view.streaming;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.drarerel.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks from the phone's contacts: a list of every contact's numbers or emails, and the chosen one
 * is forwarded. The organisation's directory is not on the phone, so that source shows nothing.
 */
public class PhoneContactSelector implements ContactSelector {

    @Override
    public void popUp(StreamingPage page, ColleagueSource source) {
        boolean email = source == ColleagueSource.ContactsEmail;
        if (!email && source != ColleagueSource.ContactsPhonenumber) {
            return;
        }
        Uri uri = email ? ContactsContract.CommonDataKinds.Email.CONTENT_URI : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String column = email ? ContactsContract.CommonDataKinds.Email.ADDRESS : ContactsContract.CommonDataKinds.Phone.NUMBER;
        List<String> names = new ArrayList<>();
        List<String> targets = new ArrayList<>();
        Cursor cursor = page.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, column}, null, null, ContactsContract.Contacts.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each dialog row shows the name and the value on two lines, while targets keeps
                // only the value at the same index, so the dialog's which index picks the matching
                // value; a contact with two numbers appears twice.
                names.add(cursor.getString(0) + "\n" + cursor.getString(1));
                targets.add(cursor.getString(1));
            }
            // The cursor is closed before the dialog opens, since the two lists already hold every
            // row.
            cursor.close();
        }
        // A null cursor or a query with no rows gives the error message for that source instead of
        // an empty dialog.
        if (targets.isEmpty()) {
            page.messageUser(page, page.getString(email ? R.string.forward_streams_email_error : R.string.forward_streams_number_error));
            return;
        }
        new AlertDialog.Builder(page).setItems(names.toArray(new CharSequence[0]), (dialog, which) -> {
            if (email) {
                page.processForwardingToEmail(page, targets.get(which));
            } else {
                page.processPhoneNumberForwarding(page, targets.get(which));
            }
        }).show();
    }
}
