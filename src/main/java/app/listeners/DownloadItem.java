/*
 * Plain mutable record with public fields and no methods; callers read and write the fields
 * directly.
 */
package app.listeners;

public class DownloadItem {

    public String title;
    public String url;
    public String date;
    public String path;
    public boolean selected;
    public String label;
    public boolean enabled;
    public int rank;
    public long updated, length;
    public String note;
}
