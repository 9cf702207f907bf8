/*
 * Edits the name of an existing player, whose id comes from the "player_id" intent extra, and
 * offers deletion after a confirmation dialog. onResume loads the stored name into the field
 * through an example-based lookup. savePlayer validates the trimmed name, updates it, and makes
 * this player current via the "player_id" preference. Every way out goes through finish, which
 * hides the soft keyboard first.
 */
package com.pelrotia.app.francais4e;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.KeyboardUtils;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.widget.ButtonColorFilter;
import com.pelrotia.app.francais4e.widget.BaseActivity;

public class EditPlayerActivity extends BaseActivity implements View.OnClickListener {

    private EditText        nameInput;
    /**
     * Stays 0 when the intent has no extras.
     */
    long                    playerId;

    private AppPreferences  preferences;
    private ButtonColorFilter saveButton;
    private ButtonColorFilter deleteButton;

    private void showNameExists(String name) {
        TextView error = (TextView) findViewById(R.id.extraText);
        error.setText(this.getString(R.string.player_already_exist));
        error.setTextColor(getResources().getColor(R.color.holo_red_light));
    }

    private void savePlayer() {
        PlayerDao dao = new PlayerDao(this);
        String name = nameInput.getText().toString().trim();
        if (name.equals("")) {
            Dialogs.showEnterNameDialog(this);
        } else if (dao.nameExists(name) && !name.equals(dao.get(playerId).getName())) {
            showNameExists(name);
        } else {
            dao.updateName(playerId, name);
            // Saving also makes the edited player the current one.
            preferences.setLong("player_id", playerId);
            finish();
        }
    }

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();
        // These buttons exist only after setContentView, so onCreate calls this after inflating
        // the layout.
        saveButton = (ButtonColorFilter) findViewById(R.id.imageButtonSave);
        deleteButton = (ButtonColorFilter) findViewById(R.id.imageButtonDelete);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(this, nameInput);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routing back presses through finish means the keyboard is hidden there too.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageTitle(getResources().getString(R.string.edit_player_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_player);
        bindCloseButton();

        preferences = AppPreferences.getInstance(this);
        if (getIntent().getExtras() != null) {
            playerId = getIntent().getExtras().getLong("player_id");
        }
        nameInput = (EditText) findViewById(R.id.editTextPlayerName);
        nameInput.setInputType(nameInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Keeps the keyboard open as the screen appears, which is why finish has to hide it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView tv = (TextView) findViewById(R.id.textViewEnterYourName);
        tv.setTypeface(FontManager.getDefaultTypeface());

        PlayerDao playerDao = new PlayerDao(this);

        // Looks the player up by an example object that holds the player id.
        GameProgress example = new GameProgress();
        example.setPlayerId(playerId);

        // Runs on every resume, so the field is reset to the stored name and unsaved edits are
        // replaced. A null result leaves the field unchanged.
        GameProgress player = playerDao.getByExample(example);
        if (player != null && nameInput != null) {
            nameInput.setText(player.getName());
        }
    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        if (v.getId() == R.id.imageButtonSave) {
            savePlayer();
        }
        if (v.getId() == R.id.imageButtonDelete) {
            // Deletion only happens through DeletePlayerDialogListener when the user taps yes; no
            // just dismisses the dialog.
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.settings)
                    .setMessage(R.string.confirm_delete_user)
                    .setPositiveButton(R.string.yes, new DeletePlayerDialogListener(this))
                    .setNegativeButton(R.string.no, null).show();
        }
    }
}
