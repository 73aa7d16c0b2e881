/*
 * Merges restored backup text into a LinkList and then posts a list reload through the given
 * handler. Five text fields on the LinkList (home, main, history, ad-host and input) are each read
 * as a count line followed by records. Each field is consumed in place as its lines are cut off.
 * Existing data is loaded first so restored entries whose URL is already present can be skipped.
 * Results go to the LinkList's stores and to several SharedPreferences files, and updateState,
 * refreshEnabled, needUpdateUrlBlock and needUpdateHistoryInMain record what changed for later
 * readers.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Collections;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class LinkListLoader2 implements Runnable {

    public final Handler handler;

    public final LinkList linkList;

    public LinkListLoader2(LinkList linkList, Handler handler) {
        this.linkList = linkList;
        this.handler = handler;
    }

    @Override
    public void run() {
        int DEFAULT_INDEX = LinkList.DEFAULT_INDEX;
        // Effectively final local, which the anonymous Runnable posted at the end captures.
        LinkList linkList = this.linkList;
        try {
            // Memuat data-data terakhir jika belum dimuat
            if (!linkList.speedDialLoaded) linkList.bookmarkedUrlText = linkList.loadSpeedDials(false).toString();
            // Speed dials fill bookmarkedUrlText and bookmarks fill visitedUrlText; each string
            // later seeds the duplicate check of the home and main sections.
            if (!linkList.bookmarksLoaded) linkList.visitedUrlText = linkList.loadBookmarks(false).toString();
            // Here the load result itself is stored as the loaded flag.
            if (!linkList.historiesLoaded) linkList.historiesLoaded = linkList.loadHistory(false);

            // Melakukan restore data ke grid jika terdapat data
            int a = 0;
            // Counts come from each section's header line; a count stays 0 when its header does
            // not parse, and that section is skipped.
            int availableList = 0, listCounts = 0;
            int adHostCount = 0, inputUrlCount = 0, mainSize = 0, historySize = 0;
            StringBuilder restoreBuffer2 = new StringBuilder();
            StringBuilder restoreBuffer3 = new StringBuilder();
            // Home format is a count line, then a title line and a URL line per entry. Example:
            // "2\nA\nu1\nB\nu2\n" yields (A, u1) and (B, u2). The header is cut from
            // restoredHomeText before the records are read.
            if (linkList.restoredHomeText.contains("\n")) {
                a = linkList.restoredHomeText.indexOf("\n");
                String countText = linkList.restoredHomeText.substring(0, a);
                linkList.restoredHomeText = linkList.restoredHomeText.substring(a + 1);
                try {
                    availableList = Integer.parseInt(countText);
                } catch (NumberFormatException ignored) {
                    // Jumlah tidak valid: tidak ada yang dipulihkan
                }
                // If the count is larger than the records present, indexOf returns -1 inside the
                // loop and substring throws. The outer catch then skips every later section, but
                // the reload is still posted.
                if (availableList > 0 && linkList.restoredHomeText.contains("\n")) {
                    // Taken before any additions, so thumbnail matching only looks at entries that
                    // existed before this restore.
                    listCounts = linkList.speedDialStore.size();
                    // Starts true and is cleared by the first added entry, so true after the loop
                    // means nothing was added.
                    linkList.refreshEnabled = true;
                    // Seeded with the already loaded URL text so restored URLs that already exist,
                    // or that repeat within this restore, are skipped.
                    restoreBuffer2.append(linkList.bookmarkedUrlText);
                    String url = "", htmlTitle = "", urlHost = "", urlHostTitle = "", localThumbnailLocation = "";
                    for (int i = 1; i <= availableList; i++) {
                        a = linkList.restoredHomeText.indexOf("\n");
                        htmlTitle = linkList.restoredHomeText.substring(0, a).trim();
                        linkList.restoredHomeText = linkList.restoredHomeText.substring(a + 1);
                        a = linkList.restoredHomeText.indexOf("\n");
                        url = linkList.restoredHomeText.substring(0, a).trim();
                        linkList.restoredHomeText = linkList.restoredHomeText.substring(a + 1);

                        // A URL counts as present when it occurs followed by a newline; entries
                        // with an empty title or URL are dropped.
                        if (restoreBuffer2.indexOf(url + "\n") == -1 &&
                                !url.isEmpty() && !htmlTitle.isEmpty()) {
                            localThumbnailLocation = "";
                            urlHost = Uri.parse(url).getHost();
                            // The thumbnail lookup only runs when the URL has a host and there are
                            // prior entries to compare against.
                            if (urlHost != null && listCounts > 0) {
                                try {
                                    urlHost = MainActivity.stripHostPrefix(urlHost);
                                } catch (Exception ignored) {
                                }
                                if (!urlHost.isEmpty()) {
                                    // The first prior entry whose stripped host contains the new
                                    // host, or is contained in it, decides the thumbnail; for
                                    // example abc matches m.abc. Its file path is kept only if it
                                    // names an existing regular file, and the search stops at that
                                    // first match either way.
                                    for (a = 0; a < listCounts; a++) {
                                        urlHostTitle = Uri.parse(linkList.speedDialStore.get(a).getFileName()).getHost();
                                        if (urlHostTitle != null) {
                                            urlHostTitle = MainActivity.stripHostPrefix(urlHostTitle);
                                            if (!urlHostTitle.isEmpty() && (urlHostTitle.contains(urlHost) || urlHost.contains(urlHostTitle))) {
                                                localThumbnailLocation = linkList.speedDialStore.get(a).getFilePath();
                                                File localThumbFile = new File(localThumbnailLocation);
                                                if (localThumbFile.exists() && !localThumbFile.isDirectory()) {
                                                    break;
                                                }
                                                localThumbnailLocation = ""; // Berkas thumbnail tidak ada, pakai nilai kosong
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            DownloadItem2 downloadItem;
                            // The host is parsed again because the lookup above may have changed
                            // urlHost; the site name derived from it overwrites urlHostTitle. A
                            // URL with no host gets an empty host and an empty site name.
                            urlHost = Uri.parse(url).getHost();
                            if (urlHost != null && !urlHost.isEmpty()) {
                                urlHost = MainActivity.stripHostPrefix(urlHost);
                                urlHostTitle = MainActivity.getSiteNameFromUrl(urlHost);
                            } else {
                                urlHost = "";
                                urlHostTitle = "";
                            }
                            if (!localThumbnailLocation.isEmpty()) {
                                downloadItem = new DownloadItem2(htmlTitle, url, localThumbnailLocation, urlHost, urlHostTitle, false);
                            } else {
                                downloadItem = new DownloadItem2(htmlTitle, url, "", urlHost, urlHostTitle, false);
                            }
                            // The URL is added to the buffer right after its entry so a later
                            // duplicate in the same text is skipped.
                            linkList.speedDialStore.add(downloadItem);
                            restoreBuffer2.append(url + "\n");
                            if (linkList.refreshEnabled) linkList.refreshEnabled = false;
                        }
                    }
                    // gridLoaded is set to false when entries were added and removed otherwise;
                    // commit writes synchronously before the next preference file is opened.
                    SharedPreferences sharedPrefs1 = linkList.getSharedPreferences("CallfromList", 0);
                    SharedPreferences.Editor editor1 = sharedPrefs1.edit();
                    if (!linkList.refreshEnabled) editor1.putBoolean("gridLoaded", false);
                    else editor1.remove("gridLoaded");
                    editor1.commit();
                    // When entries were added, requiredreload is raised, the home shortcuts are
                    // saved and bookmarkedUrlText takes the merged buffer; otherwise
                    // requiredreload is cleared.
                    if (!linkList.refreshEnabled) {
                        // Menyimpan grid
                        sharedPrefs1 = linkList.getSharedPreferences("URLHOMESHORTCUT", 0);
                        editor1 = sharedPrefs1.edit();
                        editor1.putBoolean("requiredreload", true);
                        editor1.commit();
                        linkList.saveHomeShortcuts();
                        if (restoreBuffer2.length() > 0)
                            linkList.bookmarkedUrlText = restoreBuffer2.toString();

                    } else {
                        sharedPrefs1 = linkList.getSharedPreferences("URLHOMESHORTCUT", 0);
                        editor1 = sharedPrefs1.edit();
                        editor1.putBoolean("requiredreload", false);
                        editor1.commit();
                    }
                }
            }
            // Main format is a count line, then title and URL line pairs; a title may end with the
            // marker ** AddedDate ** followed by a number.
            if (linkList.restoredMainText.contains("\n")) {
                a = linkList.restoredMainText.indexOf("\n");
                String countText = linkList.restoredMainText.substring(0, a);
                linkList.restoredMainText = linkList.restoredMainText.substring(a + 1);
                try {
                    mainSize = Integer.parseInt(countText);
                } catch (NumberFormatException ignored) {
                    // Jumlah tidak valid: tidak ada yang dipulihkan
                }
                if (mainSize > 0 && linkList.restoredMainText.contains("\n")) {
                    restoreBuffer3.append(linkList.visitedUrlText);
                    String currentUrl = "", currentTitle = "";
                    for (int i = 1; i <= mainSize; i++) {
                        a = linkList.restoredMainText.indexOf("\n");
                        currentTitle = linkList.restoredMainText.substring(0, a).trim();
                        linkList.restoredMainText = linkList.restoredMainText.substring(a + 1);
                        a = linkList.restoredMainText.indexOf("\n");
                        currentUrl = linkList.restoredMainText.substring(0, a).trim();
                        linkList.restoredMainText = linkList.restoredMainText.substring(a + 1);

                        // Only URLs already in the buffer are skipped here.
                        if (restoreBuffer3.indexOf(currentUrl + "\n") == -1) {
                            SavedItem currentItem = new SavedItem();
                            currentItem.setSelected(false);
                            long addedDate = -1;
                            // The 15 added to the marker position is the marker's own length.
                            // Example: "Clip** AddedDate **12345" gives title Clip and 12345,
                            // while a marker with nothing after it leaves -1. The title is cut
                            // before parsing, so a bad number still strips the marker and keeps
                            // -1.
                            if (currentTitle.contains("** AddedDate **")) {
                                try {
                                    int datePosition = currentTitle.lastIndexOf("** AddedDate **");
                                    String dateFromUrl = "";
                                    if ((datePosition + 15) <= currentTitle.length()) {
                                        dateFromUrl = currentTitle.substring(datePosition + 15);
                                    }
                                    currentTitle = currentTitle.substring(0, datePosition);
                                    if (!dateFromUrl.isEmpty())
                                        addedDate = Long.parseLong(dateFromUrl);
                                } catch (Exception ignored) {
                                    addedDate = -1;
                                }
                            }
                            // Fields are filled as the setters stand: the title goes to setUrl,
                            // the URL to setPath and the added number to setSize.
                            currentItem.setUrl(currentTitle);
                            currentItem.setPath(currentUrl);
                            currentItem.setSize(addedDate);
                            // Add item to the list
                            linkList.bookmarkStore.add(currentItem);

                            // Append current URL to the restore buffer
                            restoreBuffer3.append(currentUrl + "\n");
                        }
                    }
                    if (restoreBuffer3.length() > 0)
                        linkList.visitedUrlText = restoreBuffer3.toString();
                    // Sorting and saving run once, after all entries are added.
                    Collections.sort(linkList.bookmarkStore, new LinkList.RecentFirstComparator());
                    linkList.saveBookmarks();
                    // Bit 1 marks bookmarks as changed and bit 2, set in the history section,
                    // marks history, so a restore that changes both leaves 3.
                    linkList.updateState |= 1;
                }
            }
            // Only the count header is read here; a positive count passes the remaining text to
            // parseHistory, which parses the records.
            if (linkList.restoredHistoryText.contains("\n")) {
                a = linkList.restoredHistoryText.indexOf("\n");
                String countText = linkList.restoredHistoryText.substring(0, a);
                linkList.restoredHistoryText = linkList.restoredHistoryText.substring(a + 1);
                try {
                    historySize = Integer.parseInt(countText);
                } catch (NumberFormatException ignored) {
                    // Jumlah tidak valid: tidak ada yang dipulihkan
                }
                if (historySize > 0 && linkList.restoredHistoryText.contains("\n")) {
                    linkList.parseHistory(linkList.restoredHistoryText, false);
                    Collections.sort(linkList.historyStore, new LinkList.RecentFirstComparator());
                    linkList.saveHistory();
                    linkList.updateState |= 2;
                }
            }
            // Ad-host format is a count line, then one host per line; blank lines count toward the
            // total but add nothing.
            if (linkList.restoredAdHostText.contains("\n")) {
                a = linkList.restoredAdHostText.indexOf("\n");
                String countText = linkList.restoredAdHostText.substring(0, a);
                linkList.restoredAdHostText = linkList.restoredAdHostText.substring(a + 1);
                try {
                    adHostCount = Integer.parseInt(countText);
                } catch (NumberFormatException ignored) {
                    // Jumlah tidak valid: tidak ada yang dipulihkan
                }
                if (adHostCount > 0 && linkList.restoredAdHostText.contains("\n")) {
                    String adHost = "";
                    for (int i = 1; i <= adHostCount; i++) {
                        a = linkList.restoredAdHostText.indexOf("\n");
                        adHost = linkList.restoredAdHostText.substring(0, a).trim();
                        linkList.restoredAdHostText = linkList.restoredAdHostText.substring(a + 1);
                        if (!adHost.isEmpty()) linkList.blockedUrls.add(adHost);
                    }
                    // The whole blockedUrls list, old and restored entries together, is rewritten.
                    // The file is cleared and committed, then each entry is stored under Ads plus
                    // its list index, and Adhost1 holds the count. Example: three hosts give Ads0,
                    // Ads1, Ads2 and Adhost1 = 3.
                    SharedPreferences sharedPreferences = linkList.getSharedPreferences("AD_HOST1", 0);
                    int totalSize = linkList.blockedUrls.size();
                    if (totalSize > 0) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.commit();
                        int totalSize1 = 0;
                        String value = "";
                        for (int i = 0; i < totalSize; i++) {
                            value = linkList.blockedUrls.get(i);
                            if (!"".contains(value + "\n")) {
                                editor.putString("Ads" + i, value);
                                totalSize1++;
                            }
                        }
                        if (totalSize1 > 0) {
                            editor.putInt("Adhost1", totalSize1);
                            editor.commit();
                            linkList.needUpdateUrlBlock = true;
                        }
                    }
                }
            }
            // Restored input entries are appended to the Histories preference file after the HSize
            // entries already there.
            if (linkList.restoredInputText.contains("\n")) {
                a = linkList.restoredInputText.indexOf("\n");
                String countText = linkList.restoredInputText.substring(0, a);
                linkList.restoredInputText = linkList.restoredInputText.substring(a + 1);
                try {
                    inputUrlCount = Integer.parseInt(countText);
                } catch (NumberFormatException ignored) {
                    // Jumlah tidak valid: tidak ada yang dipulihkan
                }
                if (inputUrlCount > 0 && linkList.restoredInputText.contains("\n")) {
                    String currentUrl = "", currentTitle = "", addToHistory = "";
                    SharedPreferences sharedPreferences = linkList.getSharedPreferences("Histories", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // hSize is both the next free index and, at the end, the new HSize; hSize0
                    // keeps the original count for reading the existing entries.
                    int hSize = sharedPreferences.getInt("HSize", 0);
                    int hSize0 = hSize;
                    String preference = "";
                    StringBuilder val0 = new StringBuilder();
                    // Existing HURL values fill val0, so restored URLs already in the file, or
                    // repeated in this text, are skipped.
                    for (int i = 0; i < hSize0; i++) {
                        preference = sharedPreferences.getString("HURL" + i, "");
                        if (preference != null && !preference.isEmpty()) {
                            if (val0.indexOf(preference + "\n") == -1) val0.append(preference + "\n");
                        }
                    }
                    // Each entry is three lines: title, URL, and a flag. Only the literal "false"
                    // clears iconsearch; anything else sets it.
                    for (int i = 1; i <= inputUrlCount; i++) {
                        a = linkList.restoredInputText.indexOf("\n");
                        currentTitle = linkList.restoredInputText.substring(0, a).trim();
                        linkList.restoredInputText = linkList.restoredInputText.substring(a + 1);
                        a = linkList.restoredInputText.indexOf("\n");
                        currentUrl = linkList.restoredInputText.substring(0, a).trim();
                        linkList.restoredInputText = linkList.restoredInputText.substring(a + 1);
                        a = linkList.restoredInputText.indexOf("\n");
                        addToHistory = linkList.restoredInputText.substring(0, a).trim();
                        linkList.restoredInputText = linkList.restoredInputText.substring(a + 1);
                        // Empty or known URLs are skipped without using an index, so the written
                        // indexes stay contiguous. Example: HSize 4 and two new URLs write indexes
                        // 4 and 5 and store HSize 6.
                        if (!currentUrl.isEmpty() && !val0.toString().contains(currentUrl + "\n")) {
                            val0.append(currentUrl + "\n");
                            editor.putString("HURL" + hSize, currentUrl);
                            editor.putString("HTIT" + hSize, currentTitle);
                            if (addToHistory.equals("false")) {
                                editor.putBoolean("iconsearch" + hSize, false);
                                hSize++;
                            } else {
                                editor.putBoolean("iconsearch" + hSize, true);
                                hSize++;
                            }
                        }
                        // Stops once no newline remains, so a count larger than the triples
                        // present ends the loop instead of throwing. Example: a count of 5 with
                        // two triples stops after the second.
                        if (!linkList.restoredInputText.contains("\n")) break;
                    }
                    // HSize is written even when nothing new was added.
                    editor.putInt("HSize", hSize);
                    editor.commit();
                    linkList.needUpdateHistoryInMain = true;
                }
            }
        } catch (Exception ignored) {
        }

        // Melakukan refresh pada adapter
        Handler listReloader = handler;
        // Posted after the try block, so the reload runs even when a section threw. reloadLists
        // runs on the handler's thread, and its own errors are swallowed.
        listReloader.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinkList.reloadLists(linkList);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
