/*
 * Activates a license that ships as an encrypted string resource. validateLicense decrypts it,
 * asks LicenseChecker to activate it and shows a checking dialog while that runs. The controller
 * observes its checker, so the outcome arrives through update, which shows success or an error.
 * When activation does not start, checkLicenseStatus begins a trial on first use and shows a
 * failure dialog with retry or a remaining-days notice. Every dialog except the success one is
 * kept in one static field shared by all instances, so each new one first closes the previous.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.AlertDialog;
import android.content.Context;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.pelrotia.app.francais4e.util.crypto.AesCipher;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;

import java.util.Observable;
import java.util.Observer;

public class LicenseController implements Observer{
    private final LicenseChecker licenseValidator;
    private final Context context;
    private final AppPreferences preferences;
    //the dialog is static, so it is shared across instances.
    private static AlertDialog activeDialog = null;
    private static Integer lastShownDays = Integer.MAX_VALUE; //day count last shown, to avoid repeating the same message

    public LicenseController(final Context context) {
        this.context = context;
        this.preferences = AppPreferences.getInstance(this.context);
        this.licenseValidator = new LicenseChecker(this.context);
        this.licenseValidator.addObserver(this);

    }

    /**
     * True only when readLicenseText returns non-empty text, that is when the decrypted string is
     * longer than the uid prefix.
     */
    public static boolean hasLicense(final Context context) {
        return LicenseController.readLicenseText(context).length() > 0;
    }
    /**
     * Decrypts the prepackaged license and strips its application uid prefix
     * @param context The context to read resource string
     * @return The XML text
     */
    private static String readLicenseText(final Context context){
        // An empty result covers a missing resource and a failed decrypt, and callers read empty
        // as no license.
        String res = "";
        String encodedStr = context.getResources().getString(R.string.prepackaged_license);
        if (encodedStr != null && encodedStr.length() != 0) {
            String temp = AesCipher.decryptWithHexKey(encodedStr, SecretKeys.XML_ENC_KEY.text, SecretKeys.XML_ENC_IV.text);
            if (temp != null && temp.length()!= 0) {
                // Debug builds expect the fixed test uid before the text; other builds expect the
                // application_uid resource.
                String appUid = NetworkUtils.isDebug(context) ? "testandroid" : context.getResources().getString(R.string.application_uid);
                int prefixEnd = appUid.length();
                // Only the prefix length matters, not its content: with the 11-character test uid
                // the first 11 characters are dropped.
                res = temp.substring(prefixEnd);
            }
        }
        return res;
    }
    /**
     * Closes the dialog held in the static field, whichever instance opened it, and clears the
     * field so repeat calls do nothing.
     */
    final void dismissDialog() {
        if (activeDialog != null) {
            if (activeDialog.isShowing()) {
                activeDialog.dismiss();
            }
            activeDialog = null;
        }
    }

    /**
     * The dismiss runs before the day check, so when the count matches the last one shown, the old
     * dialog closes and no new one appears.
     */
    private void showTemporaryAccessDialog() {
        dismissDialog();
        int days = (int) LicenseChecker.remainingDays(this.context);
        // Because lastShownDays starts at Integer.MAX_VALUE, the first call shows the notice;
        // being static, it suppresses repeats across controllers. getQuantityString picks the
        // plural form from days, e.g. 1 versus 5.
        if (lastShownDays != days) {
            lastShownDays = days;
            activeDialog = new AlertDialog.Builder(this.context).setCancelable(true)
                    .setTitle(R.string.license_title)
                    .setMessage(this.context.getResources().getQuantityString(R.plurals.prepackaged_license_tmp_access, days, days))
                    .setPositiveButton(R.string.yes, new LicenseDismissListener(this)).show();
        }
    }

    /**
     * Not cancelable: Later only closes it, while try again reruns validateLicense through
     * LicenseRetryListener.
     */
    private void showLicenseFailedDialog() {
        dismissDialog();
        activeDialog = new AlertDialog.Builder(this.context).setCancelable(false)
                .setTitle(R.string.license_title)
                .setMessage(R.string.prepackaged_license_ko)
                .setNegativeButton(R.string.later, null)
                .setPositiveButton(R.string.prepackaged_license_try_again, new LicenseRetryListener(this))
                .show();
    }

    /**
     * Has no buttons and cannot be cancelled, so it stays until dismissDialog runs, which happens
     * on both success and error in update.
     */
    private void showCheckingDialog() {
        dismissDialog();
        activeDialog = new AlertDialog.Builder(this.context)
                .setCancelable(false)
                .setTitle(R.string.license_title)
                .setMessage(R.string.prepackaged_license_checking).create();
        activeDialog.show();
    }

    /**
     * Clearing the validation flag makes isLicenseValid false from then on unless remaining days
     * reach zero.
     */
    private void showActivatedDialog() {
        preferences.setFlag(AppPreferences.FlagKey.HAD_TEMPORARY_ACCESS, true);
        preferences.setFlag(AppPreferences.FlagKey.SHOULD_VALIDATE_LICENCE, false);
        dismissDialog();
        // This dialog is not stored in activeDialog, so dismissDialog never closes it.
        new AlertDialog.Builder(this.context).setCancelable(false).setTitle(R.string.license_title)
                .setMessage(R.string.license_activated).setPositiveButton(R.string.yes, null).show();
    }

    /**
     * Only reached from validateLicense when activateLicense did not start a validation.
     */
    private void checkLicenseStatus() {
        //If there is no temporary access, activate at this point
        Boolean hadTemporaryAccess = preferences.getFlag(AppPreferences.FlagKey.HAD_TEMPORARY_ACCESS, false);
        // Nothing here sets the flag back to false, and update also sets it on error, so
        // startTrial runs at most once per stored preferences.
        if (!hadTemporaryAccess) {
            preferences.setFlag(AppPreferences.FlagKey.HAD_TEMPORARY_ACCESS, true);
            licenseValidator.startTrial();
        }
        if (LicenseChecker.isLicenseLapsed(this.context) || !LicenseChecker.licensed) {
            showLicenseFailedDialog();
        } else {
            showTemporaryAccessDialog();
        }
    }

    /**
     * True only when the license decrypts to non-empty text and either no trial days remain or the
     * validation flag is still set; that flag defaults to true until activation succeeds.
     */
    public Boolean isLicenseValid() {
        String licenseXMLText = LicenseController.readLicenseText(this.context);
        boolean hasLicense = licenseXMLText.length() != 0;
        boolean isInTmp26dAccess = LicenseChecker.remainingDays(this.context) == 0L ||
                preferences.getFlag(AppPreferences.FlagKey.SHOULD_VALIDATE_LICENCE, true);
        return hasLicense && isInTmp26dAccess;
    }

    /**
     * Does nothing when isLicenseValid is false, so a retry after successful activation is a
     * no-op.
     */
    public void validateLicense() {
        String licenseXMLText = LicenseController.readLicenseText(this.context);
        if (this.isLicenseValid()) {
            // When validation has started, its end is reported to update, and the checking dialog
            // covers the wait.
            boolean validationStarted = this.licenseValidator.activateLicense(licenseXMLText);
            if (validationStarted) {
                this.showCheckingDialog();
            } else {
                this.checkLicenseStatus();
            }
        }
    }

    @Override
    public void update(Observable obs, Object msg) {
        //Called by LicenseChecker when the license validation ends
        //if no message has been passed along, the license is now activated
        //otherwise, display an error
        if (msg == null) {
            //display the positive message, adjust preferences
            showActivatedDialog();
        } else {
            //display error
            dismissDialog();
            // A String message is shown as given; any other non-null object shows the internet
            // error text instead.
            String message = msg instanceof String ? (String) msg : context.getResources().getString(R.string.internet_error);
            activeDialog = new AlertDialog.Builder(this.context).
                    setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.license_title)
                    .setMessage(message).setPositiveButton(R.string.yes, null).setCancelable(false).show();
            // Marking temporary access as used here keeps a later checkLicenseStatus from starting
            // the trial.
            preferences.setFlag(AppPreferences.FlagKey.HAD_TEMPORARY_ACCESS, true);
        }
    }
}
