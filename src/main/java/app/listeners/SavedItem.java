/*
 * Mutable holder for a saved entry's path, rank, URL, size and selected flag. rank has no setter
 * and is assigned directly.
 */
package app.listeners;

public class SavedItem {
    public String path;
    public int rank;
    public String url;
    public long size;
    public boolean selected;

    public void setSize(long size) {
        this.size = size;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setPath(String path) {
        this.path = path;
    }
}
