package com.pelrotia.app.francais4e.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * E-mail addresses: the check of one typed by the user, and the ones the device knows.
 */
public class AccountUtils {

    /**
     * Trims before matching, so spaces around an address don't fail it; callers still hold the
     * untrimmed string they gave.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * The last address the user typed, if any, then the addresses of the device's accounts, each
     * once.
     */
    public static ArrayList<String> getEmailAccounts(Context context, String lastEmail) {
        ArrayList<String> emails = new ArrayList<String>();
        if (isValidEmail(lastEmail)) {
            emails.add(lastEmail);
        }
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                // contains skips an account name already listed, such as the last address when it
                // is also an account.
                if (isValidEmail(account.name) && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // Without the accounts permission only the last address is offered.
        }
        return emails;
    }

    /**
     * The suggestions of an e-mail field: the last address first, then the others.
     */
    public static ArrayAdapter<String> createAccountAdapter(ArrayList<String> emails, String lastEmail, Context context, int itemLayout) {
        // Works on a copy, so the given list keeps its order.
        ArrayList<String> suggestions = new ArrayList<String>(emails);
        if (isValidEmail(lastEmail)) {
            // Moving the address rather than inserting it keeps it listed once: with [b, a] and a
            // as the last address, the list becomes [a, b]. A last address absent from the list is
            // simply added in front.
            suggestions.remove(lastEmail);
            suggestions.add(0, lastEmail);
        }
        return new ArrayAdapter<String>(context, itemLayout, suggestions);
    }
}
