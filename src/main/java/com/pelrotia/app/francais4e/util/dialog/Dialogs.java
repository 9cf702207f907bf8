/*
 * Builds and shows the app's alert dialogs from string resources. Most public methods funnel
 * through a private chain: showRunnableDialog adds an OK button, showRunnableDialogWithButtons
 * wraps the Runnable in a click listener, showDialogWithTitleRes resolves the message string,
 * showIconDialogWithMessage adds the alert icon, and showDialogWithTitleAndMessage builds and
 * shows a non-cancelable dialog. Every path checks that the context is an Activity, and a null or
 * non-Activity context silently shows nothing. Callers get no dialog reference back; they react
 * only through the Runnable or click listeners they pass in.
 */
package com.pelrotia.app.francais4e.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

import java.text.MessageFormat;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class Dialogs {

    /**
     * Shows the connection error title and message with one OK button. The dismiss Runnable runs
     * when OK is pressed and may be null.
     */
    public static void showConnectionErrorDialog(Context context, Runnable dismiss) {
        showRunnableDialog(context, dismiss, R.string.error_connection_title, R.string.error_connection_message);
    }

    /**
     * Shows a dialog informing the user that the Google+ application is required.
     * It provides a download option, otherwise the no thanks option.
     * @param context the context where the dialog will be shown
     * @param dismissAction the action to be performed when the dialog is dismissed
     */
    public static void showGooglePlusRequiredDialog(Context context, Runnable dismissAction) {
        // dismissAction runs only when the positive Download button is pressed. The No thanks
        // button just closes the dialog, because the chain gives the negative button no listener.
        showRunnableDialogWithButtons(context, dismissAction, R.string.oops, R.string.googleplus_required,
            R.string.download, R.string.no_thanks);
    }

    /**
     * Shows a dialog informing the user that the Twitter application is required.
     * It provides a download option, otherwise the no thanks option.
     * @param context the context where the dialog will be shown
     * @param dismissAction the action to be performed when the dialog is dismissed
     */
    public static void showTwitterRequiredDialog(Context context, Runnable dismissAction) {
        // Same button wiring as the Google+ dialog: dismissAction runs only for Download.
        showRunnableDialogWithButtons(context, dismissAction, R.string.oops, R.string.twitter_required,
            R.string.download, R.string.no_thanks);
    }

    /**
     * Shows a dialog informing the user that the Facebook application is required.
     * It provides a download option, otherwise the no thanks option.
     * @param context the context where the dialog will be shown
     * @param dismissAction the action to be performed when the dialog is dismissed
     */
    public static void showFacebookRequiredDialog(Context context, Runnable dismissAction) {
        // Same button wiring as the Google+ dialog: dismissAction runs only for Download.
        showRunnableDialogWithButtons(context, dismissAction, R.string.oops, R.string.facebook_required,
            R.string.download, R.string.no_thanks);
    }

    /**
     * Shows a dialog asking the user to enter his name.
     * @param context the context where the dialog will be shown
     */
    public static void showEnterNameDialog(Context context) {
        // Has no title, because showMessageOkDialog sets only the icon, the message and a Yes
        // button.
        showMessageOkDialog(context, R.string.enter_your_name);
    }

    /**
     * Shows a dialog informing the user that the Google Play Store couldn't be opened.
     * @param context the context where the dialog will be shown
     * @param dismissAction the action to be performed when the dialog is dismissed
     */
    public static void showPlayStoreNotFoundDialog(Context context, Runnable dismissAction) {
        // Built directly rather than through the shared chain, since it has no title. The OK
        // button runs dismissAction, which may be null, and then dismisses.
        if(isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.play_store_not_found)
                    .setPositiveButton(android.R.string.ok, new RunnableClickListener(dismissAction))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shows a dialog informing the user that no application was selected to display/open a specific content.
     * @param context the context where the dialog will be shown
     */
    public static void showNoApplicationDialog(Context context) {
        // Passes no Runnable, so OK only closes the dialog.
        showRunnableDialog(context, null, R.string.error, R.string.no_application_selected);
    }

    /**
     * Shows a dialog informing the user that a specific operation cannot be performed because the
     * application is still installing.
     * @param context the context where the dialog is shown
     */
    public static void showCantStopInstallDialog(Context context) {
        showRunnableDialog(context, null, R.string.wait, R.string.cant_stop_install);
    }

    /**
     * Retry is the positive button; the negative button, labelled with the yes string, calls
     * onQuit. The dialog can't be cancelled with back, so the user must pick one of them.
     */
    public static void showInternetLostDialog(Context context, DialogInterface.OnClickListener onRetry, DialogInterface.OnClickListener onQuit) {
        if (isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.contest_internet_lost)
                    .setPositiveButton(R.string.retry, onRetry)
                    .setNegativeButton(R.string.yes, onQuit)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shows a dialog explaining the Power-Ups.
     * @param context the context where the dialog will be shown
     */
    public static void showPowerUpsDialog(Context context) {
        // The power-up text is formatted with PowerUpManager.maxPowerUps as its argument and
        // padded with a blank line above and below.
        if(isActivityContext(context)) {
            new AlertDialog.Builder(context)
                .setTitle(R.string.the_power_ups)
                .setMessage("\n" + context.getString(R.string.power_ups_description,
                        PowerUpManager.maxPowerUps) + "\n")
                .setPositiveButton(R.string.yes, null)
                .setCancelable(false)
                .show();
        }
    }

    /**
     * Shows caller-supplied text under the information title. With a null listener the button only
     * closes the dialog.
     */
    public static void showInfoDialog(Context context, String info, DialogInterface.OnClickListener listener) {
        if (isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.information)
                    .setMessage(info)
                    .setPositiveButton(R.string.yes, listener)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shows a dialog informing the user that there is not enough storage.
     * @param context the context where this dialog will be shown
     */
    public static void showNotEnoughStorageDialog(Context context) {
        showMessageOkDialog(context, R.string.not_enough_storage);
    }

    /**
     * Passes no Runnable, so OK only closes the dialog.
     */
    public static void showContestInternetDialog(Context context) {
        showRunnableDialog(context, null, R.string.attention, R.string.contest_internet_required);
    }

    /**
     * Shows the Play Store not found dialog without a dismiss action.
     * @param context the context where the dialog will be shown
     */
    public static void showPlayStoreNotFoundDefault(Context context) {
        showPlayStoreNotFoundDialog(context, null);
    }

    /**
     * runnable runs when OK is pressed, before the dialog is dismissed.
     */
    public static void showLicensingLimitDialog(Context context, Runnable runnable) {
        showRunnableDialog(context, runnable, R.string.oops, R.string.licensing_limit_reached);
    }

    public static void showUnauthorizedDeviceDialog(Context context, Runnable runnable) {
        showRunnableDialog(context, runnable, R.string.oops, R.string.unauthorized_device);
    }

    /**
     * Uses the given date text as the whole message. The renew button calls li, and the No button
     * only closes.
     */
    public static void showLicenseRenewDialog(Context context, String date, DialogInterface.OnClickListener li) {
        showIconDialogWithMessage(context, R.string.license_title, date,
                                  R.string.license_renew, li, R.string.no);
    }

    /**
     * Unlike most dialogs here this one is cancelable, so it can close without either listener
     * running.
     */
    public static void showEnterLicenseDialog(Context context, DialogInterface.OnClickListener qrLi,
                                              DialogInterface.OnClickListener btnLi) {
        if(isActivityContext(context)) {
            new AlertDialog.Builder(context)
               .setIcon(android.R.drawable.ic_dialog_info)
               .setTitle(R.string.license_title)
               .setMessage(R.string.license_school_alert)
               .setPositiveButton(R.string.enter_license, qrLi)
               .setNegativeButton(R.string.more_informations, btnLi)
               .setCancelable(true)
               .show();
        }
    }

    /**
     * The date is appended straight after the resource text with no separator, and -1 means no
     * negative button.
     */
    public static void showSchoolActivatedDialog(Context context, String date, DialogInterface.OnClickListener li) {
        showDialogWithTitleAndMessage(
            context,
            android.R.drawable.ic_dialog_info,
            R.string.license_title,
            context.getString(R.string.license_school_activated) + date,
            R.string.yes,
            li,
            -1);
    }

    public static void showLicenseInternetDialog(Context context) {
        showRunnableDialog(context, null, R.string.error_connection_title, R.string.license_internet_required);
    }

    /**
     * A String status is shown as it is; any other value, including null, falls back to the
     * internet error text.
     */
    public static void showLicenseError(Context context, Object licenseStatus) {
        String message = licenseStatus instanceof String ? (String)licenseStatus : context.getString(R.string.internet_error);
        showIconDialogWithMessage(context, R.string.license_title, message,
                                  R.string.yes, null, -1); // not cancellable
    }

    public static void showSubscriptionCheckDialog(Context context) {
        showRunnableDialog(context, null, R.string.error_connection_title, R.string.subscription_check);
    }

    public static void showSubscriptionExpiredDialog(Context context) {
        showRunnableDialog(context, null, R.string.subscription_title, R.string.subscription_expired);
    }

    public static void showShareDisabledDialog(Context context) {
        showRunnableDialog(context, null, R.string.warning, R.string.share_disabled);
    }

    /**
     * itemTitle fills the format argument of the really_reset string, and li runs only on Yes.
     */
    public static void showReallyResetDialog(Context context, String itemTitle, DialogInterface.OnClickListener li) {
        String message = context.getString(R.string.really_reset, itemTitle);
        showIconDialogWithMessage(context, R.string.attention, message, R.string.yes, li, R.string.no);
    }

    /**
     * Shows the restore dialog with a Yes button that only closes it.
     */
    public static void showRestorePurchaseMessage(Context context, int restorePurchasePlural) {
        showRestorePurchaseDialog(context, restorePurchasePlural, null);
    }

    /**
     * restorePurchasePlural is used as a plain string resource ID and resolved with getString, not
     * as a plural quantity.
     */
    public static void showRestorePurchaseDialog(Context context, int restorePurchasePlural, DialogInterface.OnClickListener li) {
        showDialogWithTitleRes(
                context,
                R.string.restore_in_app_purchase_title,
                restorePurchasePlural,
                R.string.yes,
                li,
                -1);
    }

    /**
     * Yes calls li, and no negative button is added.
     */
    public static void showLuckyYouDialog(Context context, DialogInterface.OnClickListener li) {
        showDialogWithTitleRes(
                context,
                R.string.lucky_you,
                R.string.on_going_campaign_update_available,
                R.string.yes,
                li,
                -1);
    }

    /**
     * Shows the slow-device notice at most once per stored preferences, and only on single-core
     * devices. With 4 cores nothing happens; with 1 core the first call shows it and sets the
     * flag, so later calls skip it. The flag is set even when the context isn't an Activity and
     * nothing was shown.
     */
    public static void showSlowDeviceDialog(Context context) {
        final AppPreferences prefs = AppPreferences.getInstance(context);
        int numberOfCores = Runtime.getRuntime().availableProcessors();

        if((numberOfCores == 1) && !prefs.getFlag(AppPreferences.FlagKey.HAS_SHOWED_SLOW_DEVICE, false)) {
            showRunnableDialog(context, null, R.string.please_wait, R.string.slow_device);
            prefs.setFlag(AppPreferences.FlagKey.HAS_SHOWED_SLOW_DEVICE, true);
        }
    }

    /**
     * Displays a confirm dialog before resetting the data to the original state
     * @param context the context where the dialog will be shown
     * @param listener the on yes click listener
     */
    public static void showResetConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        // Yes calls listener, and No only closes.
        showDialogWithTitleRes(context, R.string.attention, R.string.reset_contents_confirmation, R.string.yes, listener, R.string.no);
    }

    /**
     * MessageFormat fills the placeholder with formattedDate. Single quotes in the resource text
     * act as MessageFormat quote marks, so a literal apostrophe there must be doubled.
     */
    public static void showContestRewardClaimedDialog(Context context, String formattedDate) {
        showInfoDialog(
                context,
                MessageFormat.format(context.getString(R.string.contest_reward_claimed), formattedDate),
                null);
    }

    /**
     * The positive button carries the non label and calls onNo, while the negative button carries
     * oui and calls onYes. Keep each listener paired with its label when changing this.
     */
    public static void showWarningChoiceDialog(Context context, DialogInterface.OnClickListener onNo,
                                                    DialogInterface.OnClickListener onYes) {
        if (isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.im_more_than)
                    .setPositiveButton(R.string.non, onNo)
                    .setNegativeButton(R.string.oui, onYes)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Displays a dialog to join the beta test.
     * @param context the context where the dialog will be shown
     */
    public static void showJoinBetaDialog(Context context) {
        // Later only closes, and Join opens the beta group through JoinClickListener. The dialog
        // is cancelable by default because setCancelable isn't called.
        if (isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.join_beta)
                    .setNegativeButton(R.string.later, null)
                    .setPositiveButton(R.string.join, new JoinClickListener(context))
                    .show();
        }
    }

    /**
     * Shows the connection error dialog without a dismiss action.
     * @param context the context from wich this dialog is displayed
     */
    public static void showConnectionErrorDialog(Context context) {
        // Overload with no dismiss action: OK only closes the dialog.
        showConnectionErrorDialog(context, null);
    }

    /**
     * Dialogs need an Activity window, so other contexts are skipped without error; the instanceof
     * test alone already rejects null.
     */
    private static boolean isActivityContext(Context context) {
        return ((context != null) && (context instanceof Activity));
    }

    /**
     * Shows a dialog warning the user to resume his app.
     * @param context the context where the dialog will be shown
     * @param text the text to display and warn the user
     * @param listener the listener called to quit
     */
    public static void showResumeQuitDialog(Context context, int text, DialogInterface.OnClickListener listener) {
        // text is a string resource ID. Resume only closes the dialog, and Quit calls listener.
        if (isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.attention)
                    .setMessage(text)
                    .setPositiveButton(R.string.resume, null)
                    .setNegativeButton(R.string.quit, listener)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shows a dialog with the given message and a single confirm button.
     * @param context the context where the dialog will be shown
     * @param message the text to display
     */
    public static void showMessageOkDialog(Context context, int message) {
        // message is a string resource ID; the dialog has no title, and Yes only closes it.
        if (isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Install opens the system settings screen through SettingsClickListener, and No just closes.
     */
    public static void showTtsNoLocaleDialog(Context context) {
        if(isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.speech_synthesis)
                    .setMessage(R.string.tts_no_locale)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.install, new SettingsClickListener(context))
                    .show();
        }
    }

    /**
     * Shows a dialog informing the user that no TTS engine was found
     * and offering to install one.
     * @param context the context where the dialog will be shown
     */
    public static void showTtsNoEngineDialog(Context context) {
        // Install is handled by TtsEngineClickListener with this context; No only closes.
        if(isActivityContext(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.speech_synthesis)
                    .setMessage(R.string.tts_no_engine)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.install, new TtsEngineClickListener(context))
                    .show();
        }
    }

    /**
     * Uses android's OK as the positive button and -1 so that no negative button is added.
     */
    private static void showRunnableDialog(Context context, Runnable dismissAction,
                                           int titleResID, int messageResID) {
        showRunnableDialogWithButtons(context, dismissAction, titleResID, messageResID,
                                      android.R.string.ok, -1);
    }

    /**
     * Wraps dismissAction, which may be null, so it runs on the positive button before the dialog
     * is dismissed.
     */
    private static void showRunnableDialogWithButtons(Context context, Runnable dismissAction,
                                                      int titleResID, int messageResID,
                                                      int positiveButtonResID, int negativeButtonResID) {
        showDialogWithTitleRes(context, titleResID, messageResID, positiveButtonResID,
                            new DismissRunnableClickListener(dismissAction), negativeButtonResID);
    }

    /**
     * Fixes the icon to the alert icon for every dialog that comes through here.
     */
    private static void showIconDialogWithMessage(Context context, int titleResID, String message,
                                                 int positiveButtonResID, DialogInterface.OnClickListener listener,
                                                 int negativeButtonResID) {
        showDialogWithTitleAndMessage(context, android.R.drawable.ic_dialog_alert, titleResID, message,
                                      positiveButtonResID, listener, negativeButtonResID);
    }

    /**
     * Resolves messageResID before the Activity check runs, so context must not be null when this
     * is reached.
     */
    private static void showDialogWithTitleRes(Context context, int titleResID, int messageResID,
                                                 int positiveButtonResID, DialogInterface.OnClickListener listener,
                                                 int negativeButtonResID) {
        String message = context.getString(messageResID);
        showIconDialogWithMessage(context, titleResID, message, positiveButtonResID, listener, negativeButtonResID);
    }

    /**
     * Final step of the chain: every dialog it shows is non-cancelable. A negative button is added
     * only when its ID is positive, so -1 means none; that button has no listener and only closes
     * the dialog.
     */
    private static void showDialogWithTitleAndMessage(Context context, int icon, int titleResID,
                                                      String message, int positiveButtonResID,
                                                      DialogInterface.OnClickListener listener,
                                                      int negativeButtonResID) {
        if(isActivityContext(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setIcon(icon)
                    .setTitle(titleResID)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonResID, listener)
                    .setCancelable(false);

            if(negativeButtonResID > 0) {
                builder.setNegativeButton(negativeButtonResID, null);
            }

            builder.show();
        }
    }
}
