/*
 * Settings panel fragment that inflates its layout, finds its views and fills the switches and
 * seek bars from AppPreferences and the music stream. Only then does it attach itself as listener.
 * User changes are written back to preferences and announced as app broadcasts, while the volume
 * bar moves the music stream directly. Reset buttons open confirmation dialogs, whose listener
 * classes call back into resetData or the Application. The host can expand, collapse and query the
 * panel.
 */
package com.pelrotia.app.francais4e.exercise;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.NoteDao;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.UserProgressDao;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ExpandableLinearLayout;
import com.pelrotia.app.francais4e.widget.MenuSwitchLinearLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks, seek bar changes and switch selections itself, with one handler per kind that
 * tells the views apart.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener, MenuSwitchLinearLayout.SelectionListener {
    private static String TAG = SettingsFragment.class.getName();

    /**
     * Expandable container whose state backs isSettingsMenuExpanded and collapseSettingsMenu.
     */
    private ExpandableLinearLayout settingsPanel;
    private Button resetDataButton;
    private Button resetContentsButton;
    private MenuSwitchLinearLayout calculatorTypeSwitch;
    private MenuSwitchLinearLayout notationSystemSwitch;
    private MenuSwitchLinearLayout speechSynthesisSwitch;
    /**
     * Package-private so SocialNetworkCancelListener can move it back to off.
     */
    MenuSwitchLinearLayout socialNetworkSwitch;
    private SeekBar textSizeSeekBar;
    private SeekBar volumeSeekBar;
    private SeekBar effectsSeekBar;
    private View socialNetworkLabel;
    private View speechSynthesisLabel;
    private int currentVolume; // used to find out the direction of the volume change
    /**
     * Set in onViewCreated; volume keys and the volume bar depend on it, so they must not be
     * handled before the view exists.
     */
    private AudioManager audioManager;

    // Text sizes selectable through the seek bar, in increasing order
    private final List<Integer> textSizes = Arrays.asList(16, 18, 20, 22, 24);
    /**
     * Package-private so ShareOptOutListener can write to it; set in onCreate, before any view
     * callback reads it.
     */
    AppPreferences preferences;

    /**
     * progress is an index into textSizes, e.g. progress 2 stores 20; a seek bar max above 4 would
     * make get throw. Every change is broadcast so text can be resized elsewhere.
     */
    private void applyTextSize (int progress) {
        int textSize = textSizes.get(progress);
        preferences.setTextSize(textSize);
        BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.TEXT_SIZE_CHANGED);
    }

    /**
     * Moves the music stream one step and lets the system show its volume UI.
     */
    private void adjustVolume(boolean decrement) {
        if (decrement) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Inverse of applyTextSize: a stored 22 gives progress 3, and a size not in the list gives -1
     * from indexOf.
     */
    private void setTextSizeProgress(int preferenceValue) {
        int textSizeOrdinal = textSizes.indexOf(preferenceValue);
        textSizeSeekBar.setProgress(textSizeOrdinal);
    }

    /**
     * Must run after the view exists, since getView is dereferenced for each lookup.
     */
    private void bindViews() {
        settingsPanel = (ExpandableLinearLayout) getView().findViewById(R.id.settingsMenu);
        calculatorTypeSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.calculatorType);
        notationSystemSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.notationSystem);
        speechSynthesisLabel = getView().findViewById(R.id.speechSynthesisLabel);
        speechSynthesisSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.speechSynthesis);
        socialNetworkSwitch = (MenuSwitchLinearLayout) getView().findViewById(R.id.socialNetwork);
        socialNetworkLabel = getView().findViewById(R.id.socialNetworkLabel);
        resetContentsButton = (Button) getView().findViewById(R.id.resetContents);
        resetDataButton = (Button) getView().findViewById(R.id.resetData);
        textSizeSeekBar = (SeekBar) getView().findViewById(R.id.textSize);
        volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekbarVolume);
        effectsSeekBar = (SeekBar) getView().findViewById(R.id.seekbarEffects);
    }

    /**
     * Called after the initial values are set: SeekBar.setProgress notifies a listener even when
     * not from the user, so binding earlier would rewrite the text size and broadcast at startup.
     */
    private void bindListeners() {
        resetContentsButton.setOnClickListener(this);
        resetDataButton.setOnClickListener(this);
        calculatorTypeSwitch.setOnMenuSwitchSelectionChanged(this);
        notationSystemSwitch.setOnMenuSwitchSelectionChanged(this);
        speechSynthesisSwitch.setOnMenuSwitchSelectionChanged(this);
        socialNetworkSwitch.setOnMenuSwitchSelectionChanged(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        effectsSeekBar.setOnSeekBarChangeListener(this);
    }
    /**
     * The dialog names the current player; confirming runs ResetDataListener, which calls
     * resetData.
     */
    private void showResetDataDialog() {
        Dialogs.showReallyResetDialog(getActivity(),
                new PlayerDao(getActivity()).getCurrentPlayer().getName(),
                new ResetDataListener(this));
    }

    /**
     * Deletes notes and progress for the id stored under player_id, confirms with a short toast
     * and broadcasts DATA_RESETTED.
     */
    final void resetData() {
        new NoteDao(getActivity()).deleteByUser(preferences.getLongValue("player_id"));
        new UserProgressDao(getActivity()).deleteByUser(preferences.getLongValue("player_id"));
        String text = getResources().getString(R.string.done);
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.DATA_RESETTED);
    }

    private void showResetContentsDialog() {
        Dialogs.showResetConfirmDialog(getActivity(), new ResetContentsListener(this));
    }

    /**
     * Passes the listener to the animation of the settings panel.
     * @param listener Listener to add to the animation
     */
    public void setSettingsAnimatorListener(ValueAnimator.AnimatorUpdateListener listener) {
        settingsPanel.expandWithListener(listener);
    }

    @Override
    public void handleKey(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only the volume keys are handled, other keys pass untouched; up acts on key release and
        // down on key press, one step each.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    adjustVolume(false);
                    // Syncs the bar to the real stream level; this setProgress is not from the
                    // user, so onProgressChanged skips its volume branch and no second step
                    // follows.
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    adjustVolume(true);
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
                break;

        }
    }

    @Override
    public void onClicked(View view) {
        // Base class handling runs first, then the view id chooses which confirmation dialog
        // opens.
        super.onClicked(view);
        switch (view.getId()) {
            case R.id.resetData:
                showResetDataDialog();
                break;
            case R.id.resetContents:
                showResetContentsDialog();
                break;
        }
    }

    @Override
    public void onSelected(MenuSwitchLinearLayout menuSwitch, int index) {
        // Every selection plays the click sound before its setting is applied.
        SoundPlayer.playSound(getActivity(), R.raw.click);
        switch (menuSwitch.getId()) {
            case R.id.calculatorType:
                // For each switch, index 1 is the second choice: scientific calculator, letter
                // notation, speech on, sharing on.
                preferences.setScientificCalculator(index == 1);
                BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_MODE_CHANGED);
                break;
            case R.id.notationSystem:
                preferences.setNotationType(index == 1 ? "letter" : "digit");
                BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.NOTATION_CHANGED);
                break;
            case R.id.speechSynthesis:
                preferences.setSpeechSynthesis(index == 1);
                BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.SPEECH_SYNTHESIS_ON_CHANGED);
                break;
            case R.id.socialNetwork:
                // Turning sharing on is stored only once the warning is confirmed through
                // ShareOptOutListener, and cancelling moves the switch back through
                // SocialNetworkCancelListener. Turning it off is stored at once and, unlike the
                // other switches, sends no broadcast.
                if (index == 1) {
                    Dialogs.showWarningChoiceDialog(getActivity(), new SocialNetworkCancelListener(this), new ShareOptOutListener(this));
                } else {
                    preferences.setShareEnabled(false);
                }
                break;
        }
    }

    public Button getResetDataButton() {
        return resetDataButton;
    }

    public boolean isSettingsMenuExpanded() {
        return settingsPanel.isExpanded();
    }

    public void collapseSettingsMenu() {
        settingsPanel.collapse();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are fetched here so they exist before onViewCreated and the listeners read
        // them.
        this.preferences = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.menu_settings, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The text size bar is matched by reference, the other two by view id.
        if (seekBar == textSizeSeekBar) {
            applyTextSize(progress);
        } else if (seekBar.getId() == R.id.seekbarVolume) {
            // Only user drags change the stream, so programmatic updates such as those from
            // handleKey are ignored. The direction comes from the last value: 5 to 7 raises one
            // step, 5 to 3 lowers one step, and an equal value raises.
            if (fromUser) {
                adjustVolume(currentVolume > progress);
                currentVolume = progress;
            }
        } else if (seekBar.getId() == R.id.seekbarEffects) {
            if (fromUser) {
                // The effects level is only stored, under the same key onViewCreated reads with a
                // default of 10.
                preferences.setInt("level_volume_effects", progress);
            }
        }
    }

    /**
     * Required by the listener interface; starting and stopping a touch need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        this.calculatorTypeSwitch.setSelectedIndex(preferences.isScientificCalculator() ? 1 : 0);
        this.notationSystemSwitch.setSelectedIndex(preferences.getNotationType().equals("letter") ? 1 : 0);
        this.socialNetworkSwitch.setSelectedIndex(preferences.isShareEnabled() ? 1 : 0);
        this.speechSynthesisSwitch.setSelectedIndex(preferences.isSpeechSynthesis() ? 1 : 0);
        setTextSizeProgress(preferences.getTextSize());
        this.audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // currentVolume starts at the real stream level so the first drag is compared against the
        // actual volume.
        this.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The max comes from the stream, so each bar position matches one volume step.
        this.volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        this.volumeSeekBar.setProgress(currentVolume);
        this.effectsSeekBar.setProgress(preferences.getInt("level_volume_effects", 10));
        bindListeners();
        // Display speech synthesis settings depending on app mode
        boolean speechSynthesisIsConfigurable = AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.SPEECH_SYNTHESIS_ON) &&
                !AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.AMAZON_MODE);
        // Speech options are shown only when the speech flag is on and the other mode flag read
        // above is off.
        int visibility = speechSynthesisIsConfigurable ? View.VISIBLE :  View.GONE;
        speechSynthesisLabel.setVisibility(visibility);
        speechSynthesisSwitch.setVisibility(visibility);

        // Display social network configuration depending on app mode
        visibility = AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.SHARE_ENABLED) ? View.VISIBLE : View.GONE;
        // Social options depend on the app-wide share flag, not on the user's own share preference
        // shown by the switch.
        socialNetworkLabel.setVisibility(visibility);
        socialNetworkSwitch.setVisibility(visibility);
        // The reset-contents button is offered only in single content mode.
        visibility = AppSettings.isSingleContentMode() ? View.VISIBLE : View.GONE;
        resetContentsButton.setVisibility(visibility);
    }
}
