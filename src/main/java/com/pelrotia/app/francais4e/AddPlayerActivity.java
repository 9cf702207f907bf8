/*
 * Creates a new player from a single text field and makes it the current player by storing its id
 * under the "player_id" preference. Names are trimmed, and an empty name prompts a dialog. A name
 * already in use shows a red error under the field instead of being saved.
 */
package com.pelrotia.app.francais4e;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.widget.SingleFieldPopupActivity;

public class AddPlayerActivity extends SingleFieldPopupActivity {

    @Override
    protected void setupContent() {
    }

    @Override
    protected boolean saveInput(String input) {
        // Each save attempt first puts the summary back to its white prompt text.
        TextView summary = (TextView) findViewById(R.id.summary);
        summary.setText(this.getString(R.string.enter_your_name));
        summary.setTextColor(getResources().getColor(R.color.white));

        // Reads the field directly instead of the input argument; because of the trim, a name of
        // only spaces counts as empty.
        String name = textField.getText().toString().trim();
        if (name.equals("")) {
            Dialogs.showEnterNameDialog(this);
        } else {
            PlayerDao dao = new PlayerDao(this);
            if (dao.nameExists(name) == false) {
                long id = dao.getOrCreateIdByName(name);
                AppPreferences preferences = AppPreferences.getInstance(this);
                preferences.setLong("player_id", id);
                return true;
            } else {
                showDuplicateError(name);
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageTitle(getResources().getString(R.string.add_player_activity));
        super.onCreate(savedInstanceState);

    }

    private void showDuplicateError(String name) {
        TextView error = (TextView) findViewById(R.id.extraText);
        error.setText(this.getString(R.string.player_already_exist));
        error.setTextColor(getResources().getColor(R.color.holo_red_light));
    }
}
