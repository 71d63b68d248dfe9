// Stands in for Google Play services' GoogleAuthUtil: reads tokens from the platform AccountManager.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {

    private static final String ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /** A token already granted for the scope, else the consent screen to ask for one. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token != null) {
                    return token;
                }
                Intent consent = new Intent("com.google.android.gms.auth.GRANT_TOKEN")
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE)
                        .putExtra("scope", scope);
                throw new UserRecoverableAuthException("NeedPermission", consent);
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
