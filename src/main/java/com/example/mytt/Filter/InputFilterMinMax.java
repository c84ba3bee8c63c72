package com.example.mytt.Filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits numeric text input to the range between min and max, inclusive.
 */
public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        // A non-numeric string throws NumberFormatException while the filter is being built.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate value is the current text with the new input in place of the replaced
            // part. For example, with "1" already present and "5" typed after it, the value
            // checked is 15.
            String newVal = dest.toString().substring(0, dstart);
            // Add the new string in
            newVal += source.subSequence(start, end) + dest.toString().substring(dend);
            // Text that does not parse, such as an empty result or a lone "-", falls through to
            // the catch block and is rejected.
            int input = Integer.parseInt(newVal);
            // A value still below the range is kept while typing, since more digits can bring it in.
            if (isInRange(min, max, input) || input > 0 && input < Math.min(min, max))
                return null;
        } catch (Exception e) {

        }
        // Returning null keeps the edit unchanged; returning an empty string discards the typed
        // input.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order. For example, (10, 1) accepts the same range as
        // (1, 10).
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
