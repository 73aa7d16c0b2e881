package app.listeners;

/**
 * Plain holder of three strings with no behavior of its own.
 */
public class LinkItem {
    public String label;
    public String link;
    public String extra;
}
