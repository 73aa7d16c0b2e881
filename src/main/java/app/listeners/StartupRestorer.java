/*
 * Restores Pages state in two phases. The first runs directly: it resets page flags, reads and
 * then wipes the given preferences, may reload ad hosts, records the last link in history, and
 * rebuilds the download queue from the "QtmUrls" preferences. The second is posted to the handler:
 * it restores media playback from "PlayingList", shows the pending link in the pager and opens the
 * newest saved query. Values are passed between the phases through fields of Pages, mainly
 * restoring, totalUrls, currentQuery, historyChanged and lastLink. "QtmUrls" is cleared when the
 * posted part ends.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class StartupRestorer implements Runnable {
    public final Pages pages;
    public final SharedPreferences prefs;
    public final android.os.Handler handler;

    public StartupRestorer(Pages p, SharedPreferences pr, android.os.Handler h) {
        this.pages = p;
        this.prefs = pr;
        this.handler = h;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        int itemsC = 0;
        // Only when not firstRun: each page gets a true flag, so pageFlags matches pageUrls in
        // size (e.g. 4 URLs give 4 flags), and persistState then saves the state.
        if (!pages.firstRun) {
            SharedPreferences.Editor temp1 = prefs.edit();
            temp1.remove("gridLoaded");
            temp1.commit();
            pages.pageFlags.clear();
            itemsC = pages.pageUrls.size();
            for (int j = 0; j < itemsC; j++) {
                pages.pageFlags.add(true);
            }
            Pages.persistState(pages);
        }
        // lastLink and the update flag below must be read before the clear, which removes them
        // from prefs.
        pages.lastLink = prefs.getString("LLINK", "");

        boolean isChanged = prefs.getBoolean("needUpdateURLblock", false);
        SharedPreferences.Editor temp1 = prefs.edit();
        // Every key in prefs is gone after this commit, "LLINK" included.
        temp1.clear();
        temp1.commit();

            if (isChanged) {
                try {
                    SharedPreferences page1 = pages.getSharedPreferences("AD_HOST1", 0);
                    // The count stored as "Adhost1" drives the loop over keys "Ads0" up to count
                    // minus one; empty strings are skipped.
                    int length = page1.getInt("Adhost1", 0);

                    if (length > 0) {
                        // The list is cleared only when the count is positive, so a count of 0
                        // keeps the current hosts.
                        pages.adHosts.clear();
                        for (int i = 0; i < length; i++) {
                            String str = page1.getString("Ads" + i, "");
                            if (str != null && !str.isEmpty() && !"".contains(str + "\n"))
                                pages.adHosts.add(str);
                        }
                    }
                } catch (Exception ignored) {}
            }

            try {
                // History is written only for a non-empty link that differs from previousLink,
                // while pendingIndex is a valid index into pageUrls; e.g. a pendingIndex of -1
                // skips it.
                if (!pages.lastLink.isEmpty() && !pages.lastLink.equals(pages.previousLink))
                    if (pages.pendingIndex >= 0 && pages.pendingIndex < pages.pageUrls.size()) {
                        long now = Calendar.getInstance().getTimeInMillis();
                        // A link not yet in historyData is prepended as a new line, with the link
                        // as both URL and title plus the current time in milliseconds. Otherwise
                        // buildHistoryEntry builds the new text from the existing history.
                        pages.historyData = (!pages.historyData.contains(pages.lastLink)) ? "IFBUrl" + pages.lastLink + "IFB_Title" + pages.lastLink + "IFB_DATE" + now + "\n" + pages.historyData : Pages.buildHistoryEntry(pages, pages.historyData, pages.lastLink, pages.lastLink, now, false);
                        // historyChanged tells the posted part to put lastLink into the pager at
                        // pendingIndex.
                        pages.historyChanged = true;
                    }
            } catch (Exception ignored) {}

            SharedPreferences preferences = pages.getSharedPreferences("QtmUrls", 0);
            SharedPreferences.Editor urlEditor = preferences.edit();
            // totalUrls counts the queued entries, stored as "QueryUrlN"/"QueryNameN" for N from 1
            // to totalUrls; an empty file gives 0.
            pages.totalUrls = preferences.getInt("totalUrl", 0);

            if (pages.totalUrls >= 1) {
                try {
                    // When no download directory is set, a folder under external storage is used
                    // and created if missing; mkdir creates only the last level.
                    if (pages.downloadDir.isEmpty()) {
                        pages.downloadDir = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
                        File file = new File(pages.downloadDir);
                        if (!file.exists()) file.mkdir();
                    }
                } catch (Exception ignored) {}

                // false here lets the posted part open the newest entry; the download branch sets
                // it to true, which prevents that.
                pages.restoring = false;

                if (!pages.isDownloading) {
                    pages.urlList.clear();
                    pages.nameList.clear();
                    pages.dirList.clear();

                    try {
                        // The entry at index totalUrls is the newest. It is not queued; instead it
                        // becomes the current query, name and directory that the posted part
                        // opens.
                        String query = preferences.getString("QueryUrl" + pages.totalUrls, "");
                        if (query != null && !query.isEmpty()) {
                            pages.currentQuery = pages.cleanQuery(query);
                            pages.currentName = preferences.getString("QueryName" + (pages.totalUrls), "");
                            pages.currentDir = pages.downloadDir;

                            if (pages.currentName != null) {
                                // isM3u8 follows whether the name ends in m3u8; a null name leaves
                                // the flag unchanged.
                                if (pages.currentName.endsWith("m3u8")) {
                                    pages.isM3u8 = true;
                                } else pages.isM3u8 = false;
                            }

                            pages.selectedIndex = 0;
                            // seenUrls holds one URL per line; the current query's line is removed
                            // so it is no longer counted as seen.
                            if (pages.seenUrls.contains(pages.currentQuery + "\n"))
                                pages.seenUrls = pages.seenUrls.replace(pages.currentQuery + "\n", "");
                        }
                    } catch (Exception ignored) {}

                    // The remaining entries are read from totalUrls-1 down to 1, so newer ones
                    // come first; e.g. totalUrls 4 reads indices 3, 2, 1.
                    int i = pages.totalUrls - 1;
                    if (i >= 1) {
                        for (; i >= 1; i--) {
                            try {
                                String query = preferences.getString("QueryUrl" + i, "");
                                if (query != null && !query.isEmpty()) {
                                    query = pages.cleanQuery(query);
                                    // A URL already in seenUrls is skipped. Each added URL is
                                    // appended with a newline so later entries with the same URL
                                    // are dropped.
                                    if (!pages.seenUrls.contains(query + "\n")) {
                                        pages.urlList.add(query);
                                        String name = preferences.getString("QueryName" + i, "");
                                        pages.nameList.add(name);
                                        pages.dirList.add(pages.downloadDir);
                                        pages.seenUrls = pages.seenUrls + query + "\n";
                                    }
                                }
                            } catch (Exception ignored) {}

                        }
                    }

                } else {
                    // While a download runs, the existing lists are kept and the newest index is
                    // queued too; e.g. with 3 entries the lists begin 3, 2, 1 before the old
                    // items.
                    pages.restoring = true;
                    int i = 1;
                    // This path also reads the saved queue from "QtmUrls"; each found entry is
                    // inserted at the front, so the highest index ends first.
                    for (; i <= pages.totalUrls; i++) {
                        try {
                            String query = preferences.getString("QueryUrl" + i, "");
                            if (query != null && !query.isEmpty()) {
                                query = pages.cleanQuery(query);
                                if (!pages.seenUrls.contains(query + "\n")) {
                                    pages.urlList.add(0, query);
                                    String name = preferences.getString("QueryName" + i, "");
                                    pages.nameList.add(0, name);
                                    pages.dirList.add(0, pages.downloadDir);
                                    pages.seenUrls = pages.seenUrls + query + "\n";
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }

            } else {
                // With no queued entries, the "QtmUrls" file is cleared at once.
                urlEditor.clear();
                urlEditor.commit();
            }

            // This part runs on the handler's thread and relies on the fields set above.
            handler.post(new Runnable() {
                @SuppressLint("ApplySharedPref")
                @Override
                public void run() {
                    // The pager's swipe lock is released only when not firstRun.
                    if (!pages.firstRun && pages.pager != null) pages.pager.setSwipeLocked(false);

                    SharedPreferences playingPrefs = pages.getSharedPreferences("PlayingList", 0);
                    pages.isPlaying = playingPrefs.getBoolean("isplaying", false);
                    pages.musicLive = playingPrefs.getBoolean("ismusicislive", false);

                    // beingviewpager is read and then reset to -1, so a saved value of 3 forces a
                    // restore only once.
                    int viewPager = playingPrefs.getInt("beingviewpager", -1);

                    try {
                        SharedPreferences.Editor p1 = playingPrefs.edit();
                        p1.putInt("beingviewpager", -1);
                        p1.commit();

                        // Playback state is restored only when something was playing and it was
                        // not live music.
                        if (pages.isPlaying && !pages.musicLive) {
                            try {
                                if (pages.playButton == null) {
                                    pages.playButton = (ImageButton) pages.findViewById(R.id.btnitemplaypause);
                                }
                            } catch (Exception ignored) {}

                            String path = playingPrefs.getString("playingpath", "");
                            // A restore happens when a track is loaded (playingIndex >= 0) and the
                            // saved path is non-empty and differs from playingPath, or when
                            // beingviewpager was 3.
                            if ((pages.playingIndex >= 0 && (path != null && !path.isEmpty() && !path.equals(pages.playingPath))) || viewPager == 3) {
                                pages.playingIndex = -1;
                                // The current player is released before the saved progress, seek
                                // position, loop mode and file number are loaded.
                                if (pages.mediaPlayer != null) pages.releasePlayer();

                                pages.mediaProgress = playingPrefs.getInt("progressMedia", 0);
                                pages.seekProgress = playingPrefs.getInt("progressSeekbar", 0);
                                pages.loopMode = playingPrefs.getInt("islooping", 1);
                                pages.fileNumber = playingPrefs.getInt("Nfile", 0);

                                // mispause defaults to true, so with no saved value the media
                                // stays paused.
                                pages.mediaPaused = playingPrefs.getBoolean("mispause", true);

                                // With playState set to 3, the resumeMedia test below (state 1)
                                // fails, so an unpaused restore calls playMedia.
                                pages.playState = 3;
                                pages.playingPath = path;

                                if (pages.playButton != null) try {
                                    pages.playButton.setVisibility(View.VISIBLE);
                                    Random random = new Random();
                                    // nextInt(4) gives 0 to 3, choosing one of four icons for the
                                    // button.
                                    int randomIndex = random.nextInt(4);

                                    if (randomIndex == 0) {
                                        pages.playButton.setImageResource(R.drawable.ic_ms);
                                    } else if (randomIndex == 1) {
                                        pages.playButton.setImageResource(R.drawable.ic_mt);
                                    } else if (randomIndex == 2) {
                                        pages.playButton.setImageResource(R.drawable.ic_mv);
                                    } else if (randomIndex == 3) {
                                        pages.playButton.setImageResource(R.drawable.ic_mg);
                                    }

                                } catch (Exception ignored) {}


                                if (!pages.mediaPaused) {
                                    if (pages.mediaPlayer != null && pages.playState == 1)
                                        pages.resumeMedia();
                                    else pages.playMedia();
                                }
                            }

                        } else if (!pages.musicLive) {
                            // Not playing and not live: when there is no playingPath, the button
                            // is hidden, the player is released and the whole "PlayingList" file
                            // is cleared.
                            if (pages.playingPath == null || pages.playingPath.isEmpty()) {
                                if (pages.playButton != null) pages.playButton.setVisibility(View.GONE);
                                if (pages.mediaPlayer != null) pages.releasePlayer();

                                p1.clear();
                                p1.commit();
                            }
                        }
                    } catch (Exception ignored) {}

                    try {
                        if (pages.historyChanged) {
                            // pendingIndex was range-checked in the first part before
                            // historyChanged was set.
                            int index = pages.pendingIndex;
                            pages.displayIndex = index;
                            String linkUrl = pages.lastLink;

                            try {
                                // The link replaces both the URL and the name at that index, and
                                // the adapter is then notified so the pager shows the change.
                                pages.pageUrls.set(index, linkUrl);
                                pages.pageNames.set(index, linkUrl);
                                try {
                                    pages.pagerAdapter.notifyDataSetChanged();
                                } catch (Exception ignored) {}

                                pages.pager.setCurrentItem(index);
                                // The page may be the one shown already: it loads the link now.
                                pages.pageRecords.get(index).onShown(index);

                            } catch (Exception ignored) {}

                        }

                        // These three fields are reset on every run, whether or not the link was
                        // applied.
                        pages.pendingIndex = -1;
                        pages.lastLink = "";
                        pages.historyChanged = false;
                    } catch (Exception ignored) {}

                    // Opens the saved query only from the "QtmUrls" path, when neither restoring
                    // nor a download runs (isDownloading).
                    if (!pages.restoring && !pages.isDownloading && (pages.totalUrls >= 1) && (pages.currentQuery != null) && (pages.currentName != null)) {
                        try {
                            pages.openSaved(pages.currentQuery, pages.currentName, pages.currentDir);
                        } catch (Exception ignored) {}
                    }

                    // Clearing "QtmUrls" last consumes the queue read above; a later run reads
                    // totalUrls as 0.
                    urlEditor.clear();
                    urlEditor.commit();
                }
            });

    }
}
