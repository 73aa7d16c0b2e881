/*
 * Small static helpers with no state of their own; each wraps a single string, preference or view
 * call so that the listeners can keep to one-line steps. The indexed keys join a name and a number
 * with no separator between them, which is the key form the list preferences use (SIZE, then URL0,
 * URL1, ...).
 */
package app.util;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;

/**
 * Small string and view helpers shared by the listeners: builders, indexed preference keys,
 * newline-joined list lookups, the text of an input field and the tint of a radio button.
 */
public class StringHelper {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Appends the list's size and a separator, e.g. "12] + ". */
    public static void appendSize(List<?> list, StringBuilder builder, String separator) {
        builder.append(list.size()).append(separator);
    }

    /** The preference key of the index-th entry of a list, e.g. "URL3". */
    public static String indexedKey(String key, int index) {
        return key + index;
    }

    /**
     * The key comes from indexedKey. A key that was never written gives defaultValue, as
     * SharedPreferences.getString does.
     */
    public static String getIndexedString(String key, int index, SharedPreferences preferences, String defaultValue) {
        return preferences.getString(indexedKey(key, index), defaultValue);
    }

    /** Whether joined, a list of lines, holds a whole line made of the entry and the separator (which ends with the line break). */
    public static boolean containsEntry(String entry, String separator, String joined) {
        // A newline is put in front of both sides, so the first line can match too and a match has
        // to begin at a line start. For example, with joined "a.com\nb.com\n", entry "b.com" and
        // separator "\n", the code looks for "\nb.com\n" in "\na.com\nb.com\n" and finds it, while
        // entry "com" is not found.
        return ("\n" + joined).contains("\n" + entry + separator);
    }

    public static boolean isBlankAfterReplace(String text, String target, String replacement) {
        // True when nothing but blanks is left once every target is replaced. For example,
        // "%20%20" with target "%20" and an empty replacement gives "".
        return text.replace(target, replacement).trim().isEmpty();
    }

    public static String textOf(EditText input) {
        return input.getText().toString();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read. The one colour
     * is used for every state of the button.
     */
    public static void setButtonTint(String color, RadioButton button) {
        button.setButtonTintList(ColorStateList.valueOf(Color.parseColor(color)));
    }
}
