/*
 * Drives CalculatorFragment by clicking its buttons under Robolectric and reading the screen
 * TextView after each run of keys. Setup sets the SCIENTIFIC_CALCULATOR flag before the fragment
 * exists and adds the fragment with commitNow, so its view is ready at once. Key presses add up
 * across press calls within one test, since nothing clears the display between them.
 */
package com.pelrotia.app.francais4e.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.francais4e.FreshApp;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {
    private View calculator;

    @Before
    public void openTheCalculator() throws Exception {
        FreshApp.install();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFlag(AppPreferences.FlagKey.SCIENTIFIC_CALCULATOR, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalculatorFragment fragment = new CalculatorFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        calculator = fragment.getView();
    }

    private String press(int... keys) {
        for (int key : keys)
            calculator.findViewById(key).performClick();
        return ((TextView) calculator.findViewById(R.id.textViewScreen)).getText().toString();
    }

    @Test
    public void operationsRunInTheOrderTheyAreTypedWithTheFrenchDecimalComma() {
        // The point shows as a trailing comma. With 5 the entry reads 1,5; then (1,5 + 3) × 3
        // gives 13,5 because operations apply in typed order, where priority to × would give 10,5.
        assertEquals("1,", press(R.id.Button1, R.id.ButtonPoint));
        assertEquals("13,5", press(R.id.Button5, R.id.ButtonAdd, R.id.Button3, R.id.ButtonMultiply, R.id.Button3, R.id.ButtonEqual));
        // Percent divides the shown 13,5 by 100, giving 0,135.
        assertEquals("0,135", press(R.id.ButtonPercent));
    }

    @Test
    public void aDivisionByZeroShowsAnErrorAndStartsAfresh() {
        // 7 ÷ 0 shows the error string; the following 1 + 1 must start a new entry and give 2
        // rather than build on the error.
        assertEquals(calculator.getResources().getString(R.string.error),
                press(R.id.Button7, R.id.ButtonDiv, R.id.Button0, R.id.ButtonEqual));
        assertEquals("2", press(R.id.Button1, R.id.ButtonAdd, R.id.Button1, R.id.ButtonEqual));
    }

    @Test
    public void theSineOfAStraightAngleAndTheCosineOfARightAngleAreZero() {
        // 180 then sin gives 0, so the angle is read in degrees, and the screen is expected to
        // show 0 rather than a tiny floating remainder; C clears before 90 cos.
        assertEquals("0", press(R.id.Button1, R.id.Button8, R.id.Button0, R.id.ButtonSin));
        assertEquals("0", press(R.id.ButtonC, R.id.Button9, R.id.Button0, R.id.ButtonCos));
    }
}
