/*
 * A mutable record for one download entry: its title, file name and path, folder, source and
 * selection state.
 */
package app.listeners;

public class DownloadItem2 {
    public DownloadItem2(String title, String fileName, String filePath, String folder, String source, Boolean selected) {
        this.title = title;
        this.fileName = fileName;
        this.filePath = filePath;
        this.folder = folder;
        this.source = source;
        this.selected = selected;
    }
    public String title;
    public String fileName;
    public String filePath;
    public String folder;
    public String source;
    /**
     * This is a boxed Boolean, so it may hold null as well as true or false.
     */
    public Boolean selected;

    public String getFilePath() { return filePath; }

    public String getFileName() { return fileName; }
}
