package app.listeners;

/**
 * Plain mutable holder for one download entry; fields have no defaults beyond Java's.
 */
public class DownloadItem {

    public String title;
    public String url;
    public String date;
    public String path;
    public boolean selected;
}
