/*
 * Shows a notice popup with a privacy policy link and an agree button, started through the static
 * show method. show launches it only when the notice warnings setting is on, no instance is
 * already open and the stored finished flag is unset. The static canShow flag blocks a second
 * launch until onDestroy clears it. onDestroy also stores the finished flag, so once the popup has
 * been closed it is not offered again.
 */
package com.pelrotia.app.francais4e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class NoticePopupActivity extends BaseActivity {

    private static boolean hasFinishedCookiesAlert(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        return preferences.getFlag(AppPreferences.FlagKey.HAS_FINISHED_NOTICE_POPUP, false);
    }

    /**
     * Shared by every call to show: it is false from launch until the popup is destroyed, so
     * repeated calls in that span open a single popup.
     */
    private static boolean canShow = true;
    private static boolean shouldShow(Context context) {
        // Settings are loaded before the notice flag is read from them, and the flag is checked
        // ahead of the stored finished flag.
        AppSettings.loadSettings(context);
        boolean hasNoticeWarnings = AppSettings.readBoolean(context, AppSettings.BoolFlag.NOTICE_WARNINGS);
        return hasNoticeWarnings && canShow && !hasFinishedCookiesAlert(context);
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        TextView privacyPolicy = (TextView) findViewById(R.id.cookies_link);
        String fullText;
        String policyUrl = getString(R.string.privacy_policy_url);
        // The policy URL is formatted into the notice string, which is then parsed as HTML so that
        // LinkMovementMethod can make its link tappable.
        fullText = getString(R.string.notice_privacy, policyUrl);
        Spanned text = Html.fromHtml(fullText);
        privacyPolicy.setText(text);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        TextView teacherLink = (TextView) findViewById(R.id.teacher_link);
        teacherLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Clicks on agree reach onSingleClick, where acceptNotice closes the popup the same way
        // the Back key would.
        findViewById(R.id.agree).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageTitle(getString(R.string.notice_popup_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        bindCloseButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reopening show here while also storing the finished flag means a later call still finds
        // the stored flag set and does nothing.
        canShow = true;
        AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
        preferences.setFlag(AppPreferences.FlagKey.HAS_FINISHED_NOTICE_POPUP, true);
    }

    private void acceptNotice() {
        onBackPressed();
    }

    // The accept button
    @Override
    protected void onSingleClick(View v) {
        super.onSingleClick(v);
        switch (v.getId()) {
            case R.id.agree:
                acceptNotice();
                break;
        }
    }

    /**
     * Display the notice if not already displayed and not currently being displayed.
     *
     * @param context a valid context (any will do)
     */
    public static void show(Context context) {
       if (shouldShow(context)) {
            Intent i = new Intent(context, NoticePopupActivity.class);
            context.startActivity(i);

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(
                        R.anim.zoom_appear, R.anim.zoom_disappear);
            }

            // Not shown again until this one is destroyed
            canShow = false;
        }
    }
}
