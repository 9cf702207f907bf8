/*
 * Runs the calculator from button calls. Digits build a text number in input, and setValue moves a
 * result into value and empties input, so currentValue is the typed number when there is one and
 * the last result otherwise. applyOperator and evaluate chain binary operations strictly left to
 * right through accumulator and pendingOperator, with no precedence, while applyFunction replaces
 * the current value. Every result passes check, which turns NaN and infinity into a
 * CalculatorException.
 */
package com.pelrotia.app.francais4e.util;

import android.content.Context;

import com.pelrotia.app.francais4e.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * The engine of the calculator panel: the number being typed, the value on the screen, one
 * pending operation, a memory, and the scientific functions in degrees or radians.
 */
public class Calculator {

    /**
     * A result the calculator can't give: a division by zero, or a function out of its domain.
     */
    public static class CalculatorException extends Exception {
        public CalculatorException(String message) {
            super(message);
        }
    }

    /**
     * The language's decimal separator; input itself always holds ".", so it can be parsed.
     */
    private final String separator;
    private final StringBuilder input = new StringBuilder();
    private double value = 0;
    private Double accumulator;
    private String pendingOperator;
    private Double memory;
    private boolean degreeMode = true;
    private boolean inverse;

    public Calculator(Context context) {
        this.separator = context.getString(R.string.decimal_separator);
    }

    public void setDegreeMode(boolean degreeMode) {
        this.degreeMode = degreeMode;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    private double currentValue() {
        // A lone "." would not parse, so the held value is used instead.
        return input.length() > 0 && !".".equals(input.toString()) ? Double.parseDouble(input.toString()) : value;
    }

    private void setValue(double newValue) {
        input.setLength(0);
        value = newValue;
    }

    /**
     * Adds a digit, or the decimal point once, to the number being typed.
     */
    public void appendInput(String text) {
        if (".".equals(text) || separator.equals(text)) {
            if (input.indexOf(".") < 0) {
                // An empty number gets a leading zero, so pressing the point first gives "0."; a
                // second point is ignored.
                input.append(input.length() == 0 ? "0." : ".");
            }
        } else if (input.length() < 15) {
            if ("0".equals(input.toString())) {
                // A lone zero is replaced, so "0" then "7" gives "7", not "07".
                input.setLength(0);
            }
            input.append(text);
        }
    }

    /**
     * The number being typed, as typed, with the language's decimal separator.
     */
    public String getDisplayText() {
        return input.length() == 0 ? "0" : input.toString().replace(".", separator);
    }

    public String formatCurrentValue() {
        return formatValue(currentValue());
    }

    /**
     * The value with at most 12 significant digits and no trailing zero, with the language's
     * decimal separator; very large or small values in scientific notation.
     */
    public String formatValue(double number) {
        if (number == 0) {
            return "0";
        }
        // new BigDecimal(number) takes the exact binary value, and 12 significant digits drop its
        // noise: 0.1 + 0.2, stored as 0.30000000000000004, shows as 0.3.
        BigDecimal rounded = new BigDecimal(number).round(new MathContext(12)).stripTrailingZeros();
        double magnitude = Math.abs(number);
        // At or above 1e12, or below 1e-9, toString gives the exponent form, so 1e12 shows as
        // 1E+12.
        String text = magnitude >= 1e12 || magnitude < 1e-9 ? rounded.toString() : rounded.toPlainString();
        return text.replace(".", separator);
    }

    private static double check(double result) throws CalculatorException {
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            throw new CalculatorException("No result");
        }
        return result;
    }

    private static double compute(double left, String operator, double right) throws CalculatorException {
        switch (operator) {
            case "+":
                return left + right;
            case "-":
                return left - right;
            case "*":
                return left * right;
            case "/":
                if (right == 0) {
                    throw new CalculatorException("Division by zero");
                }
                return left / right;
            case "^":
                // Only the power is checked here, as it can give NaN (a negative base with a
                // fractional exponent); applyOperator and evaluate check every result anyway.
                return check(Math.pow(left, right));
            default:
                throw new CalculatorException("Unknown operator " + operator);
        }
    }

    /**
     * Runs the pending operation on the number typed, then keeps the result and waits for the
     * next number. The result is returned, or null when there was nothing to compute with.
     */
    public Double applyOperator(String operator) throws CalculatorException {
        // Trace of 2 + 3 ×: the + press finds no pending operation and keeps 2; the × press finds
        // + pending and 3 typed, so the accumulator becomes 5 and × waits.
        if (pendingOperator != null && input.length() > 0) {
            accumulator = check(compute(accumulator, pendingOperator, currentValue()));
        } else if (pendingOperator == null || accumulator == null) {
            accumulator = currentValue();
        }
        pendingOperator = operator;
        // Emptying input makes the next digit start a new number while the accumulator is shown.
        setValue(accumulator);
        return accumulator;
    }

    /**
     * Runs the pending operation; its result becomes the value on the screen.
     */
    public void evaluate() throws CalculatorException {
        if (pendingOperator != null) {
            setValue(check(compute(accumulator, pendingOperator, currentValue())));
        } else {
            setValue(currentValue());
        }
        pendingOperator = null;
        // Both are cleared, so the next operator starts a fresh chain from the shown result.
        accumulator = null;
    }

    private double toRadians(double angle) {
        return degreeMode ? Math.toRadians(angle) : angle;
    }

    private double fromRadians(double angle) {
        return degreeMode ? Math.toDegrees(angle) : angle;
    }

    private static double factorial(double n) throws CalculatorException {
        // Only whole numbers from 0 to 170 are accepted: 170! is about 7.3e306, and 171! would
        // overflow a double.
        if (n < 0 || n != Math.floor(n) || n > 170) {
            throw new CalculatorException("Factorial of " + n);
        }
        double result = 1;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }

    /**
     * Applies a function to the value on the screen, which the result replaces: "percent",
     * "inverse", "cos", "sin", "tan" (their inverses in inverse mode), "exp", "!", "log", "ln" or
     * "sqrt". Returns null for an unknown name, which changes nothing.
     */
    public Double applyFunction(String name) throws CalculatorException {
        double x = currentValue();
        double result;
        switch (name) {
            case "percent":
                result = x / 100;
                break;
            case "inverse":
                if (x == 0) {
                    throw new CalculatorException("Inverse of zero");
                }
                result = 1 / x;
                break;
            case "cos":
                result = inverse ? fromRadians(Math.acos(x)) : Math.cos(toRadians(x));
                break;
            case "sin":
                result = inverse ? fromRadians(Math.asin(x)) : Math.sin(toRadians(x));
                break;
            case "tan":
                result = inverse ? fromRadians(Math.atan(x)) : Math.tan(toRadians(x));
                break;
            case "exp":
                result = Math.exp(x);
                break;
            case "!":
                result = factorial(x);
                break;
            case "log":
                result = Math.log10(x);
                break;
            case "ln":
                result = Math.log(x);
                break;
            case "sqrt":
                result = Math.sqrt(x);
                break;
            default:
                return null;
        }
        // Rounds away the float noise of the trigonometry, so that sin 180 gives 0.
        BigDecimal exact = new BigDecimal(check(result));
        if (!inverse && ("cos".equals(name) || "sin".equals(name) || "tan".equals(name))) {
            // At fifteen decimal places, Math.sin of π in doubles (about 1.2e-16) becomes 0;
            // inverse results skip this cut.
            exact = exact.setScale(15, RoundingMode.HALF_UP);
        }
        // Every result is then kept to 15 significant digits.
        result = check(exact.round(new MathContext(15)).doubleValue());
        setValue(result);
        return result;
    }

    /**
     * Forgets the pending operation; the value on the screen stays unless the screen is cleared.
     */
    public void resetState(boolean clearScreen) {
        pendingOperator = null;
        accumulator = null;
        if (clearScreen) {
            setValue(0);
        }
    }

    /**
     * Clears the number being typed and the value on the screen; the pending operation stays.
     */
    public void clear() {
        setValue(0);
    }

    public void inputPi() {
        setValue(Math.PI);
    }

    /**
     * Removes the last character typed; false when nothing was being typed.
     */
    public boolean backspace() {
        if (input.length() == 0) {
            // When nothing is being typed, the shown value is left as it is.
            return false;
        }
        input.setLength(input.length() - 1);
        return true;
    }

    public void negate() {
        // setValue empties input, so digits typed after a sign change start a new number.
        setValue(-currentValue());
    }

    public Double recallMemory() {
        if (memory != null) {
            // A memory never set is returned as null and leaves the screen alone.
            setValue(memory);
        }
        return memory;
    }

    public void setMemory(Double memory) {
        this.memory = memory;
    }

    public void memoryAdd() {
        // A memory never set counts as 0, so M+ with 4 shown stores 4.
        memory = (memory == null ? 0 : memory) + currentValue();
    }

    public void memorySubtract() {
        memory = (memory == null ? 0 : memory) - currentValue();
    }
}
