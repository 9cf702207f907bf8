/*
 * Base popup screen with one text field and a save button. onCreate inflates the layout, binds the
 * summary, field and extra-text views, keeps the soft keyboard visible and then calls the
 * subclass's setupContent. A save click passes the field's text to saveInput and closes the screen
 * only if that returns true.
 */
package com.pelrotia.app.francais4e.widget;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.KeyboardUtils;
import com.pelrotia.app.francais4e.util.dialog.FontManager;

public abstract class SingleFieldPopupActivity extends BaseActivity implements View.OnClickListener {

    protected TextView summaryView;

    protected EditText textField;
    protected TextView extraTextView;
    protected ButtonColorFilter saveButton;

    protected abstract void setupContent();

    /**
     * Return true to close the popup; false keeps it open with the typed text intact.
     */
    protected abstract boolean saveInput(String title);

    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();

        saveButton = (ButtonColorFilter) findViewById(R.id.imageButtonSave);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing; back presses also route here.
        KeyboardUtils.hideKeyboard(this, textField);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_textfield_popup);
        summaryView = (TextView) findViewById(R.id.summary);
        textField = (EditText) findViewById(R.id.textField);
        // Adds the no-suggestions flag on top of whatever input type the layout set.
        textField.setInputType(textField.getInputType() | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        textField.requestFocus();

        extraTextView = (TextView) findViewById(R.id.extraText);

        bindCloseButton();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Called last, so subclasses can use every bound view.
        setupContent();
    }

    @Override
    protected void onResume() {
        summaryView.setTypeface(FontManager.getDefaultTypeface());
        super.onResume();

    }

    @Override
    public void onSingleClick(View v) {
        super.onSingleClick(v);
        if (v.getId() == R.id.imageButtonSave) {
            String title = textField.getText().toString();
            if (saveInput(title)) {
                finish();
            }
        }
    }
}
