package com.pelrotia.app.francais4e.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.exercise.ExerciseFragment;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.Calculator;

import java.util.Locale;

/**
 * Calculator panel with a basic or scientific layout. Views that exist only in the scientific
 * layout are looked up only in scientific mode.
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener {

    @SuppressWarnings("unused")
    private final static String TAG = CalculatorFragment.class.getName();

    boolean scientificMode = false;

    View rootView;
    AutoResizeTextView screenText;
    TextView historyText;
    TextView degRadText;
    Button clearButton;
    Button pointButton;
    Calculator calculator;

    /**
     * These stay null in basic mode; setAngleMode updates the indicator only when both are set.
     */
    ToggleButton degToggle = null;
    boolean frenchLocale;
    ToggleButton radToggle = null;

    /**
     * Under the French locale the point key reads ",", but a click on it always appends ".".
     */
    private void setupLocaleButtons() {
        // boutons différent suivant locale
        clearButton = (Button) rootView.findViewById(R.id.ButtonC);
        pointButton  = (Button) rootView.findViewById(R.id.ButtonPoint);
        if (frenchLocale){
            pointButton.setText(",");
        } else {
            pointButton.setText(".");
        }
    }

    /**
     * Only the trig labels change. The same "cos", "sin" and "tan" names are still passed, and the
     * inverse state is held by the calculator.
     */
    private void onInverseToggled( View view) {
        ToggleButton button = (ToggleButton) view;
        calculator.setInverse(button.isChecked());
        if (button.isChecked()) {
            ((Button) rootView.findViewById(R.id.ButtonCos)).setText("Acos");
            ((Button) rootView.findViewById(R.id.ButtonSin)).setText("Asin");
            ((Button) rootView.findViewById(R.id.ButtonTan)).setText("Atan");
        } else {
            ((Button) rootView.findViewById(R.id.ButtonCos)).setText("Cos");
            ((Button) rootView.findViewById(R.id.ButtonSin)).setText("Sin");
            ((Button) rootView.findViewById(R.id.ButtonTan)).setText("Tan");
        }
    }

    /**
     *  Apply a function to the current value and show the result
     * @param option The function name, for example "cos", "sin" or "tan"
     */
    private void calculateFunction(String option) {
        // A null result leaves the screen unchanged; a calculator error clears everything and
        // shows the error text.
        try {
            Double result = calculator.applyFunction(option);
            if (result != null) {
                screenText.setText(calculator.formatValue(result));
            }
        }
        catch (Calculator.CalculatorException ex) {
            showError();
        }
    }

    /**
     * Set the calculator in either degree or radian mode
     * @param degreeMode Degree mode if true, otherwise radian mode
     */
    private void setAngleMode(boolean degreeMode) {
        // The calculator's mode is always set. The toggle for the mode already active is disabled,
        // so only the other one can be pressed.
        calculator.setDegreeMode(degreeMode);

        if (degToggle != null && radToggle != null) {
            degToggle.setEnabled(! degreeMode);
            radToggle.setEnabled(degreeMode);
            if (degreeMode) {
                degRadText.setText("Deg");
            } else {
                degRadText.setText("Rad");
            }
        }
    }

    /**
     * Create and manage the initial calculator screen, ie the "screen" text box,
     * the "history" text box, and the "Deg" indicator
     */
    private void initScreen(){
        //création de l'affichage
        screenText = (AutoResizeTextView)rootView.findViewById(R.id.textViewScreen);
        // degRadText is found only in scientific mode, which is also the only mode where the
        // toggles exist.
        screenText.setText("0");
        //affichage de la notation degree/radians
        if (scientificMode) {
            degRadText = (TextView)rootView.findViewById(R.id.textViewDeg);
            degRadText.setText("Deg");
        }
        historyText = (TextView)rootView.findViewById(R.id.textViewHistory);
        historyText.setText("");
    }

    /**
     * Input the text of the pressed button
     * @param button The pressed button
     */
    private void inputButtonText(View button) {
        // Every view reaching here must be a Button; the ImageButtons all have their own cases in
        // onClick.
        calculator.appendInput(((Button) button).getText().toString());
        showResult(true);
    }

    /**
     * Called when the user presses an arithmetic operation button
     * @param op The operation to be performed: +, -, *, / or ^
     */
    private void onBinaryOperator(String op) {
    	// opération : déplacer l'affichage dans le message
        try {
            // On success the history shows the value and operator, for example "12+", and the
            // screen starts over at "0".
            Double result = calculator.applyOperator(op);
            if (result != null) {
                historyText.setText(calculator.formatValue(result) + op);
                screenText.setText("0");
            }
        }
        catch (Calculator.CalculatorException ex) {
            showError();
        }
    }

    /**
     * Reset the calculator state and the history text.
     * @param clearScreen true to also reset the screen text to 0
     */
    private void clearAll(boolean clearScreen) {
        // Putting the label back to "AC" makes the next clear press a full clear.
        calculator.resetState(clearScreen);
        historyText.setText("");
        clearButton.setText("AC");
        if (clearScreen) {
            screenText.setText("0");
        }
    }

    /**
     * Zap onClick listener to all buttons
     */
    private void registerClickListeners() {
        //Boutons de valeurs numériques
        ((Button)rootView.findViewById(R.id.Button1)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button0)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button2)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button3)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button4)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button5)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button6)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button7)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button8)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.Button9)).setOnClickListener(this);

        //Boutons d'opérations élémentaires
        ((Button)rootView.findViewById(R.id.ButtonAdd)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonC)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonMC)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonMR)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonM)).setOnClickListener(this);

        ((Button)rootView.findViewById(R.id.ButtonDiv)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonMultiply)).setOnClickListener(this);
        ((ImageButton)rootView.findViewById(R.id.ButtonSign)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonMinus)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonEqual)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonPoint)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonMM)).setOnClickListener(this);
        ((Button)rootView.findViewById(R.id.ButtonPercent)).setOnClickListener(this);

        //Buttons exclusifs au calculatrice scientifique
        if (scientificMode) {
            ((Button) rootView.findViewById(R.id.ButtonPi)).setOnClickListener(this);
            ((ImageButton) rootView.findViewById(R.id.ButtonInverse)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonCos)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonSin)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonTan)).setOnClickListener(this);
            ((ImageButton) rootView.findViewById(R.id.ButtonSqr)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonPow)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonExp)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonLn)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonLog)).setOnClickListener(this);
            ((Button) rootView.findViewById(R.id.ButtonFact)).setOnClickListener(this);
            ((ImageButton) rootView.findViewById(R.id.ButtonBack)).setOnClickListener(this);

            // The toggles are assigned here, so setAngleMode must run after this method for the
            // Deg/Rad display to update.
            degToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonDeg);
            radToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonRad);


            degToggle.setOnClickListener(this);
            radToggle.setOnClickListener(this);
            ToggleButton invToggle = (ToggleButton) rootView.findViewById(R.id.toggleButtonInv);
            invToggle.setOnClickListener(this);
            invToggle.setChecked(false);
            onInverseToggled(invToggle);
        }

        //Copy result button
        ((Button)rootView.findViewById(R.id.buttonCopy)).setOnClickListener(this);
        // Close and hide buttons are optional in the layouts, so they are null-checked.
        View button = rootView.findViewById(R.id.close);
        if (button != null)
            button.setOnClickListener(this);
        button = rootView.findViewById(R.id.hide);
        if (button != null)
            button.setOnClickListener(this);
    }

    /**
     * Show the calculator value in the screen text box.
     * If correctInput is true, show the current input text and set the clear
     * button to "C"; otherwise show the formatted current value.
     * @param correctInput "true" to show the current input text
     */
    private void showResult(boolean correctInput) {
        // "C" on the clear button marks that there is input to clear.
        if (correctInput) {
            screenText.setText(calculator.getDisplayText());
            clearButton.setText("C");
        } else {
            screenText.setText(calculator.formatCurrentValue());
        }
    }

    /**
     * Pass the value shown on the screen to the fragment in the main layout
     */
    private void copyResult() {
        // Expects the fragment in R.id.mainLayout to be an ExerciseFragment, and submits the
        // screen text exactly as shown.
        ExerciseFragment frag = (ExerciseFragment) getFragmentManager().findFragmentById(R.id.mainLayout);
        frag.submitAnswer(screenText.getText().toString());
    }

    /**
     * Called when the PI key is pressed, replaces the current input by PI
     */
    private void insertPi() {
        calculator.inputPi();
        screenText.setText(calculator.formatValue(Math.PI));
    }

    /**
     * Called when the memory recall key is pressed, display the current memory contents
     * in the input display
     */
    private void recallMemory() {
        Double memoryValue = calculator.recallMemory();
        if (memoryValue != null) {
            screenText.setText(calculator.formatValue(memoryValue));
        }
    }

    /**
     * Called when the delete key is pressed, remove the last input character
     */
    private void deleteLast() {
        if (calculator.backspace()) {
            showResult(true);
        }
    }

    /**
     * Called when the sign toggle key is pressed, negate the displayed value
     */
    private void toggleSign() {
        calculator.negate();
        showResult(false);
    }

    /**
     * Called when the clear button is pressed. First press, clear only the current input
     * and a second press, clear all.
     */
    private void onClearPressed() {
        // The clear state is read from the button label: "C" clears the current input, then any
        // other label clears everything.
        if (clearButton.getText().equals("C")) {
            clearButton.setText("AC");
            calculator.clear();
            screenText.setText("0");
        } else {
            clearAll(true);
        }
    }

    /**
     * Called when the equals key is pressed. Evaluates and shows the result
     */
    private void evaluate() {
        try {
            // The value is shown before clearAll(false) resets the state, and the screen keeps
            // that result.
            calculator.evaluate();
            showResult(false);
            clearAll(false);
        }
        catch (Calculator.CalculatorException ex) {
            showError();
        }
    }

    /**
     * Called when an input error is detected. Clear all and show an error message
     * in the screen text widget.
     */
    private void showError() {
        // Clears first, because clearAll(true) would otherwise overwrite the error text with "0".
        clearAll(true);
        screenText.setText(R.string.error);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //Boutons d'actions spéciales (mémoire)
            // effacer la mémoire
            case R.id.ButtonMC:
                calculator.setMemory((Double) null);
                break;
            // rappel mémoire
            case R.id.ButtonMR:
                recallMemory();
                break;
            //addition avec la mémoire existante
            case R.id.ButtonM:
                calculator.memoryAdd();
                //TODO : faire afficher cette action au-dessus du screenText
                break;
            //soustraction avec la mémoire existante
            case R.id.ButtonMM:
                calculator.memorySubtract();
                break;
            //effacer tout
            case R.id.ButtonC:
                onClearPressed();
                break;
            //changer de signe le dernier nombre
            case R.id.ButtonSign:
                toggleSign();
                break;
            case R.id.ButtonPercent:
                calculateFunction("percent");
                break;

            //Boutons d'opérations
            case R.id.ButtonDiv:
                onBinaryOperator("/");
                break;

            case R.id.ButtonMultiply:
                onBinaryOperator("*");
                break;

            case R.id.ButtonMinus:
                onBinaryOperator("-");
                break;
            case R.id.ButtonAdd:
                onBinaryOperator("+");
                break;
            case R.id.ButtonEqual:
                evaluate();
                break;
            case R.id.ButtonPoint:
                calculator.appendInput(".");
                showResult(true);
                break;
            case R.id.buttonCopy:
                copyResult();
                break;
            // close button
            case R.id.close:
                // Close only sends the broadcast; this fragment removes nothing itself.
                BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_ASKED);
                break;
            // HIDE button
            case R.id.hide:
                // Toggles between opaque and half-transparent; any other alpha becomes opaque.
                getView().setAlpha(getView().getAlpha() == 1f ? .5f : 1f);
                break;


            //Boutons de la calculatrice scientifique ... à terminer
            //passage en mode degré
            case R.id.toggleButtonDeg:
                setAngleMode(true); // deg
                break;
            //passage en mode radian
            case R.id.toggleButtonRad:
                setAngleMode(false); // rad
                break;
            //mode inverse
            case R.id.toggleButtonInv:
                onInverseToggled(view);
                break;

            //Pi
            case R.id.ButtonPi:
                insertPi();
                break;

            //fonctions spéciales à traiter
            case R.id.ButtonInverse:
                calculateFunction("inverse");
                break;
            case R.id.ButtonCos:
                calculateFunction("cos");
                break;

            case R.id.ButtonSin:
                calculateFunction("sin");
                break;
            case R.id.ButtonTan:
                calculateFunction("tan");
                break;

            // exposant
            case R.id.ButtonExp:
                calculateFunction("exp");
                break;

            //fonction factorielle
            case R.id.ButtonFact:
                calculateFunction("!");
                break;
            case R.id.ButtonLog:
                calculateFunction("log");
                break;
            case R.id.ButtonLn:
                calculateFunction("ln");
                break;

            case R.id.ButtonSqr:
                calculateFunction("sqrt");
                break;
            case R.id.ButtonPow:
                onBinaryOperator("^");
                break;
            //bouton effacer
            case R.id.ButtonBack:
                deleteLast();
                //TODO : à améliorer pour éviter d'écraser des calculs
                break;
            // Digits and any registered button without its own case append their label text.
            default:
                inputButtonText(view);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // == matches only the Locale.FRANCE instance itself, not an equal Locale.
        frenchLocale = (AppSettings.getLocale() == Locale.FRANCE);
        calculator = new Calculator(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The mode is read each time the view is created, while the calculator built in onCreate
        // keeps its state across view re-creation.
        scientificMode = AppPreferences.getInstance(getActivity()).getFlag(AppPreferences.FlagKey.SCIENTIFIC_CALCULATOR);

        // Inflate the layout for this fragment
        if (scientificMode) {
            rootView = inflater.inflate(R.layout.scientific_calculator, container, false);
        }
        else {
            rootView = inflater.inflate(R.layout.activity_calculator, container, false);
        }

        // Order matters: clearButton is set here for clearAll, initScreen sets degRadText, and
        // registerClickListeners sets the toggles before degree mode is applied.
        setupLocaleButtons();

        initScreen();
        registerClickListeners();


        // Au départ, mode degré activé (si mode scientifique)
       setAngleMode(true);

        return rootView;
    }
}
