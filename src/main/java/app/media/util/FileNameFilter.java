package app.media.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters a file name cannot hold as the user types.
 */
public class FileNameFilter implements InputFilter {

    public static final InputFilter INSTANCE = new FileNameFilter();

    private static final String ILLEGAL = "/\\:*?\"<>|";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        boolean dropped = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (ILLEGAL.indexOf(c) >= 0) {
                dropped = true;
            } else {
                kept.append(c);
            }
        }
        // null keeps the typed text unchanged.
        return dropped ? kept.toString() : null;
    }
}
