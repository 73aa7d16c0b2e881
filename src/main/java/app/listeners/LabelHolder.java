/*
 * Immutable text wrapper whose toString returns the text it was built with.
 */
package app.listeners;

public class LabelHolder {
    public final String text;

    public LabelHolder(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
