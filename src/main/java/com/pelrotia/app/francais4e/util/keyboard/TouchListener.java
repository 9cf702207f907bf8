package com.pelrotia.app.francais4e.util.keyboard;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Lets the field handle the touch itself, for cursor and focus, without the system keyboard
 * appearing.
 */
class TouchListener implements View.OnTouchListener {

    final DecimalKeyboardController owner;

    TouchListener(DecimalKeyboardController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EditText edittext = (EditText) v;
        int inType = edittext.getInputType(); // Backup the input type
        // While the type is TYPE_NULL, the field's own touch handling does not open the soft
        // keyboard.
        edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
        edittext.onTouchEvent(event); // Call native handler
        edittext.setInputType(inType); // Restore input type
        // Consuming the event keeps the default handling from running a second time with the real
        // input type.
        return true; // Consume touch event
    }

}
