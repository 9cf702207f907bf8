/*
 * Shows a promotion screen for a messenger app, whose text and button label depend on whether that
 * app is installed and whose image follows the app language. onCreate must inflate the layout and
 * bind views before bindCloseButton, which attaches listeners to the content layout and the
 * install button. onResume re-checks the install state, so the screen is current when the user
 * comes back from installing. The install button opens or installs the messenger.
 */
package com.pelrotia.app.francais4e;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.MonsterMessengerPromo;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class AskFriendsActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Convenience launcher, so callers only need a Context.
     */
    public static void start(Context context) {
        Intent c = new Intent(context, AskFriendsActivity.class);
        context.startActivity(c);
    }

    private TextView          titleText;
    private TextView          subtitleText;
    private Button            installButton;
    private ViewGroup         contentLayout;
    private ImageView         monsterImage;

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.textview_ask_friends_title);
        subtitleText = (TextView) findViewById(R.id.textview_ask_friends_subtitle);
        installButton = (Button) findViewById(R.id.button_install_app);
        contentLayout = (ViewGroup) findViewById(R.id.layout_content);
        monsterImage = (ImageView) findViewById(R.id.monster_messenger_free);
    }

    /**
     * Runs on every resume, so the wording switches from the not-installed to the installed
     * variant as soon as the messenger is present.
     */
    private void updateInstallState() {
        if (MonsterMessengerPromo.isMessengerInstalled(this)) {
            titleText.setText(R.string.ask_friend_installed_title);
            subtitleText.setText(R.string.ask_friend_installed_subtitle);
            installButton.setText(R.string.ask_friend_installed_button);
        } else {
            titleText.setText(R.string.ask_friend_not_installed_title);
            subtitleText.setText(R.string.ask_friend_not_installed_subtitle);
            installButton.setText(R.string.ask_friend_not_installed_button);
        }

        if (AppSettings.isFrench()) {
            monsterImage.setImageResource(R.drawable.icon_monster_messenger_fr);
        } else {
            monsterImage.setImageResource(R.drawable.icon_monster_messenger_en);
        }
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        // These fields are null until bindViews has run, which is why onCreate calls bindViews
        // first.
        contentLayout.setOnTouchListener(this);
        installButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageTitle(getResources().getString(R.string.ask_friends_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_friends);
        bindViews();
        bindCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateInstallState();
    }

    @Override
    public void onSingleClick(View v) {
        // Only the close and install ids are handled; any other id has no effect.
        if (v.getId() == R.id.close) {
            onBackPressed();
        } else if (v.getId() == R.id.button_install_app) {
            MonsterMessengerPromo.openOrInstallMessenger(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the content layout's own handling still
        // proceeds.
        return false;
    }
}
