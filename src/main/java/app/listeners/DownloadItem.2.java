package app.listeners;

/**
 * Plain data holder with public fields and no validation.
 */
public class DownloadItem {
    public String label;
    public boolean enabled;
    public int rank;
    public long updated, length;
    public String note;
}
