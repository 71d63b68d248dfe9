// Stands in for Google Play services' AccountPicker: builds the account chooser intent; its result carries "authAccount".
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // No package is set on this intent, so any app declaring the action may answer it; Google
        // Play services aims its chooser intent at its own package.
        return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
                .putExtra("selectedAccount", selectedAccount)
                .putParcelableArrayListExtra("allowableAccounts", allowableAccounts)
                .putExtra("allowableAccountTypes", allowableAccountTypes)
                .putExtra("alwaysPromptForAccount", alwaysPromptForAccount)
                .putExtra("descriptionTextOverride", descriptionOverrideText)
                .putExtra("authTokenType", addAccountAuthTokenType)
                .putExtra("addAccountRequiredFeatures", addAccountRequiredFeatures)
                .putExtra("addAccountOptions", addAccountOptions);
    }
}
