package app.listeners;

/**
 * One typed URL or search of the URL bar's history (Histories: HURL0, HURL1, ...). Its text, the
 * shown suggestion, is the URL itself.
 */
public class HistoryEntry extends LabelHolder {
    public final String url;
    public final String key;

    public HistoryEntry(String url) {
        super(url);
        this.url = url;
        // key is the URL too, so two entries with the same URL have the same key.
        this.key = url;
    }
}
