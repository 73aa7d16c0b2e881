/*
 * Builds a text backup of a link-list screen, or loads the data a backup needs when any of it is
 * not yet loaded. With speed dials, bookmarks and histories all loaded, it serialises selected
 * entries into sections and joins them in a fixed order: note content, bookmarks, histories, speed
 * dials, blocked hosts, stored search entries. If nothing is selected, every entry is included.
 * Most sections start with a marker line and a count, and the joined text goes to the backup
 * folder. Otherwise it loads whatever is missing. The UI step posted at the end branches on
 * loadingInProgress: false refreshes the lists, and true resets selection state and rebuilds the
 * pager.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class BackupRunnable implements Runnable
{
    public final LinkList list;
    /**
     * When true, note content read from preferences is put first in the backup.
     */
    public final boolean exportHistory;
    public final Handler handler;

    public BackupRunnable(LinkList list, boolean exportHistory, Handler handler)
    {
        this.list = list;
        this.exportHistory = exportHistory;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        LinkList context = list;
        boolean historyExport = exportHistory;
        // Kept in a local because the load branch below tests this value, while that branch sets
        // the field itself.
        boolean speedDialsReady = context.speedDialLoaded;
        if (speedDialsReady && context.bookmarksLoaded && context.historiesLoaded) {
            // Stays true after a backup, so the posted UI step takes the reset branch rather than
            // a plain refresh.
            context.loadingInProgress = true;
            String finalBackup = "";
            context.mynoteContent = "";
            if (historyExport) {
                SharedPreferences readPrefs = context.getSharedPreferences("ifbroswerpad", 0);
                // The stored size, default 1, is passed to getIndexedString as the index for the
                // "content" key.
                int entryCount = readPrefs.getInt("Size", 1);
                context.mynoteContent = StringHelper.getIndexedString("content", entryCount, readPrefs, "");
            }
            // With no selection in any of the three lists, every entry is exported rather than
            // none.
            if ((context.selectedBookmarkCount <= 0) && (context.selectedSpeedDialCount <= 0) && (context.selectedHistoryCount <= 0)) {
                context.allSelectable = true;
            }
            context.temporarySpeedDials = new StringBuilder();
            context.shortcutCount = context.speedDialView.size();
            context.selectedSpeedDialCount = 0;
            try {
                // the first six shortcuts are skipped
                if (context.shortcutCount > 6) {
                    for (int wIdx = 6; wIdx < context.shortcutCount; wIdx++) {
                        DownloadItem2 shortcutEntry = context.speedDialView.get(wIdx);
                        // Each exported entry is deselected as it is written, so the backup
                        // consumes the selection.
                        if (!context.allSelectable && !shortcutEntry.selected) continue;
                        String Title = shortcutEntry.title;
                        String InnerUrl = shortcutEntry.fileName;
                        // Each speed dial takes two lines, title then fileName; for example, three
                        // exported entries give six lines, and the count 3 goes in the header.
                        context.temporarySpeedDials.append(Title).append("\n").append(InnerUrl).append("\n");
                        context.selectedSpeedDialCount++;
                        context.speedDialView.get(wIdx).selected = Boolean.FALSE;
                    }
                }
                if (context.selectedSpeedDialCount > 0) {
                    // The header is inserted only after the loop, once the count is known; with no
                    // exported entries the section stays empty and is left out of the backup.
                    context.temporarySpeedDials.insert(0, "---IFBrowserHomeBackup---\n" + context.selectedSpeedDialCount + "\n");
                }
            } catch (Exception localException) {
            }
            context.temporaryBookmarks = new StringBuilder();
            try {
                context.bookmarkCount = context.bookmarkView.size();
                context.selectedBookmarkCount = 0;
                for (int hIdx = 0; hIdx < context.bookmarkCount; hIdx++) {
                    if (!context.allSelectable && !context.bookmarkView.get(hIdx).selected) continue;
                    String histTitle = context.bookmarkView.get(hIdx).url;
                    // Each bookmark is written as its url field, an "** AddedDate **" tag and its
                    // size on one line, then its path on the next.
                    String addedDateStr = "** AddedDate **" + context.bookmarkView.get(hIdx).size;
                    String histUrl = context.bookmarkView.get(hIdx).path;
                    context.temporaryBookmarks.append(histTitle).append(addedDateStr).append("\n").append(histUrl).append("\n");
                    context.selectedBookmarkCount++;
                    context.bookmarkView.get(hIdx).selected = false;
                }
                if (context.selectedBookmarkCount > 0) {
                    // This section gets only a count line prepended, with no marker line.
                    context.temporaryBookmarks.insert(0, context.selectedBookmarkCount + "\n");
                }
            } catch (Exception localException) {
            }
            context.temporaryReloadHistories = new StringBuilder();
            try {
                context.selectedHistoryCount = 0;
                int historyCount = context.historyView.size();
                if (historyCount > 0) {
                    for (int ivIdx = 0; ivIdx < historyCount; ivIdx++) {
                        if (!context.allSelectable && !context.historyView.get(ivIdx).selected) continue;
                        String invisibleTitle = context.historyView.get(ivIdx).url;
                        String invisibleUrl = context.historyView.get(ivIdx).path;
                        long invisibleDate = context.historyView.get(ivIdx).size;
                        // Each history line is inserted at the front, so histories A then B in the
                        // list come out as B then A.
                        context.temporaryReloadHistories.insert(0, "IFBUrl" + invisibleUrl + "IFB_Title" + invisibleTitle + "IFB_DATE" + invisibleDate + "\n");
                        context.selectedHistoryCount++;
                        context.historyView.get(ivIdx).selected = false;
                    }
                }
                if (context.selectedHistoryCount > 0) {
                    // The marker and count are inserted last, so they end up above the reversed
                    // lines.
                    context.temporaryReloadHistories.insert(0, "---IFBrowserHistory---" + "\n" + context.selectedHistoryCount + "\n");
                }
            } catch (Exception localException) {
            }
            StringBuilder adHostBuilder = new StringBuilder();
            int adHostCount = context.blockedUrls.size();
            if (adHostCount > 0) {
                int writtenHosts = 0;
                for (int adIdx = 0; adIdx < adHostCount; adIdx++) {
                    String adHost = context.blockedUrls.get(adIdx).trim();
                    // Blank hosts are dropped, as are hosts that containsEntry finds in the text
                    // built so far; writtenHosts counts only the hosts actually appended.
                    if (adHost.isEmpty() || StringHelper.containsEntry(adHost, "\n", adHostBuilder.toString())) continue;
                    writtenHosts++;
                    adHostBuilder.append(adHost);
                    adHostBuilder.append("\n");
                }
                if (writtenHosts > 0) {
                    adHostBuilder.insert(0, "---IFBrowserAdHostBackup---" + "\n" + writtenHosts + "\n");
                }
            }
            SharedPreferences historyPrefs = context.getSharedPreferences("Histories", 0);
            // HSize defaults to 0, so with no stored entries the whole search section is skipped.
            int historyEntries = historyPrefs.getInt("HSize", 0);
            StringBuilder searchBuilder = new StringBuilder();
            if (historyEntries > 0) {
                boolean safeSearch;
                int searchCount = 0;
                // Walks from the highest index down to 0, so the entry at the highest index is
                // written first.
                for (int sIdx = historyEntries - 1; sIdx >= 0; sIdx--) {
                    String searchUrl = StringHelper.getIndexedString("HURL", sIdx, historyPrefs, "");
                    String searchTitle = StringHelper.getIndexedString("HTIT", sIdx, historyPrefs, "");
                    safeSearch = historyPrefs.getBoolean("iconsearch" + sIdx, false);
                    // searchLine carries its own newline, so each search entry spans three lines:
                    // title, URL, then "true" or "false".
                    String searchLine = StringHelper.concat(searchUrl, "\n");
                    // An entry with a null or empty URL is left out and not counted.
                    if ((searchUrl == null) || searchUrl.isEmpty() || "".contains(searchLine)) continue;
                    String flag = safeSearch ? "true" : "false";
                    searchBuilder.append(searchTitle);
                    searchBuilder.append("\n");
                    searchBuilder.append(searchLine);
                    searchBuilder.append(flag);
                    searchBuilder.append("\n");
                    searchCount++;
                }
                if (searchCount > 0) {
                    searchBuilder.insert(0, "---IFBrowserInPutBackup---" + "\n" + searchCount + "\n");
                }
            }
            if ((context.mynoteContent != null) && !context.mynoteContent.isEmpty()) {
                // When there is note content, it opens the backup, followed by a terminator marker
                // string.
                finalBackup = StringHelper.appendAndBuild(new StringBuilder(), context.mynoteContent, "IfbrowserMynoteE/");
            }
            if (context.temporaryBookmarks.length() > 0) {
                // Bookmarks are appended straight after the note with no newline between them;
                // histories and speed dials are joined with a newline only when text already
                // precedes them.
                finalBackup = StringHelper.newBuilder(finalBackup).append(context.temporaryBookmarks.toString()).toString();
            }
            if (context.temporaryReloadHistories.length() > 0) {
                if (!finalBackup.isEmpty()) {
                    finalBackup = finalBackup + "\n" + context.temporaryReloadHistories.toString();
                } else {
                    finalBackup = context.temporaryReloadHistories.toString();
                }
            }
            if (context.temporarySpeedDials.length() > 0) {
                if (!finalBackup.isEmpty()) {
                    finalBackup = finalBackup + "\n" + context.temporarySpeedDials.toString();
                } else {
                    finalBackup = context.temporarySpeedDials.toString();
                }
            }
            if (adHostBuilder.length() > 0) {
                // Ad hosts and searches always get a leading newline, even when finalBackup is
                // still empty; a backup with only these sections therefore starts with a blank
                // line.
                finalBackup = finalBackup + "\n" + adHostBuilder;
            }
            if (searchBuilder.length() > 0) {
                finalBackup = finalBackup + "\n" + searchBuilder;
            }
            if (!finalBackup.isEmpty()) {
                // Nothing is written when every section came out empty.
                context.writeFile(context.backupFolderPath, finalBackup, true);
            }
        } else {
            if (!speedDialsReady) {
                // Loads speed dials, keeps their text, and sets the selected count to the store
                // size; the backup pass later resets and recounts this value.
                context.bookmarkedUrlText = (context.knownShortcutUrls = context.loadSpeedDials(true)).toString();
                context.selectedSpeedDialCount = context.speedDialStore.size();
                context.speedDialLoaded = true;
            }
            if (!context.bookmarksLoaded) {
                context.visitedUrlText = context.loadBookmarks(true).toString();
                // As with speed dials, the selected count starts at the full store size after
                // loading.
                context.selectedBookmarkCount = context.bookmarkStore.size();
                context.bookmarksLoaded = true;
            }
            if (!context.historiesLoaded) {
                // The flag takes loadHistory's return value, so a false result leaves histories
                // unloaded and blocks the backup branch on a later run.
                context.historiesLoaded = context.loadHistory(true);
                context.selectedHistoryCount = context.historyStore.size();
            }
            // Cleared so the posted UI step refreshes the lists instead of running the post-backup
            // reset.
            context.loadingInProgress = false;
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!list.loadingInProgress)
                {
                    // Reached after a load pass, with exportHistory passed through to the refresh.
                    LinkList.refreshLists(list, exportHistory);
                }
                else
                {
                    // Reached after a backup: the select-all box is unticked and hidden before all
                    // selection counts and modes are cleared.
                    if (list.selectAllBox != null)
                    {
                        try
                        {
                            list.selectAllBox.setChecked(false);
                            list.selectAllBox.setVisibility(View.GONE);
                        }
                        catch (Exception ignored)
                        {
                        }
                    }

                    // All three loaded flags are forced true, so a later run goes straight to the
                    // backup branch.
                    list.bookmarksLoaded = true;
                    list.historiesLoaded = true;
                    list.speedDialLoaded = true;
                    list.loadingInProgress = false;
                    list.allSelectable = false;
                    list.selectedHistoryCount = 0;
                    list.selectedBookmarkCount = 0;
                    list.selectedSpeedDialCount = 0;
                    list.speedDialSelectMode = false;
                    list.bookmarkSelectMode = false;
                    list.historySelectMode = false;
                    MainActivity.showToast(list, "");
                    list.menuReady = true;

                    try
                    {
                        // A new adapter is built over the current views and stores, so the pager
                        // shows the state as it is after the backup.
                        list.pagerAdapter = list.new TabPagerAdapter(list.bookmarkView, list.historyView, list.bookmarkStore, list.historyStore, list.speedDialView, list.speedDialStore);
                        list.viewPager.setAdapter(list.pagerAdapter);
                        list.updateTabView();
                    }
                    catch (Exception ignored)
                    {
                    }

                    if (list.statusText.getVisibility() == View.GONE)
                    {
                        list.statusText.setVisibility(View.VISIBLE);
                    }

                    try
                    {
                        ProgressBar progressBar = (ProgressBar) list.findViewById(R.id.progressBarLoad);
                        progressBar.setIndeterminate(false);
                        progressBar.setProgress(0);
                    }
                    catch (Exception ignored)
                    {
                    }

                    // The three section buffers are replaced, so the backup text is not kept
                    // between runs.
                    list.temporaryReloadHistories = new StringBuilder();
                    list.temporarySpeedDials = new StringBuilder();
                    list.temporaryBookmarks = new StringBuilder();

                    try
                    {
                        // Swiping, tabs and the menu are turned back on, each in the same guarded
                        // block.
                        list.viewPager.setSwipeLocked(false);
                        list.setTabsEnabled(true);
                        list.setMenuVisible(true);
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        });
    }
}
