/*
 * Saves the text of titleEdit for a LinkList row. Empty text only clears and refocuses the box.
 * Otherwise a worker thread writes the text into the url field of the entry in bookmarkView and in
 * bookmarkStore, and under "Name" plus an index in URLLIST preferences. It then posts to the main
 * thread to hide the add-URL panel and keyboard and to re-enable swiping, tabs and the menu.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.LinkList;

public class LinkRenameListener implements View.OnClickListener {
    public final LinkList linkList;
    /**
     * The row in bookmarkView that the rename applies to.
     */
    public final int position;

    public LinkRenameListener(LinkList linkList, int position) {
        this.linkList = linkList;
        this.position = position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        String textOf = ((StringHelper) null).textOf(linkList.titleEdit);
        if (textOf.length() == 0) {
            linkList.titleEdit.setText("");
            linkList.titleEdit.requestFocus();
        } else if (position < linkList.bookmarkView.size() && linkList.bookmarkView.size() > 0) {
            final String text = textOf;
            Handler mainHandler = new Handler(linkList.getMainLooper());
            Runnable renameTask = new Runnable() {
                public void run() {
                    String str = text;
                    int index = position;
                    // Map the shown position to the stored bookmark index when a filtered selection exists
                    int intValue = -1;
                    // If the mapped lookup throws, intValue stays -1 and nothing is written, but
                    // the mapping is still cleared below.
                    if (linkList.bookmarkPositions.size() > 0) {
                        try {
                            intValue = linkList.bookmarkPositions.get(index).intValue();
                        } catch (Exception e) { }
                    } else {
                        intValue = index;
                    }
                    if (intValue >= 0) {
                        linkList.bookmarkView.get(index).url = str;
                        linkList.bookmarkStore.get(intValue).url = str;
                        // Preference keys count from the end of bookmarkStore: with 5 entries,
                        // index 1 is saved as Name3. A negative result is clamped to 0.
                        int i = linkList.bookmarkStore.size() - 1 - intValue;
                        if (i < 0) {
                            i = 0;
                        }
                        SharedPreferences sharedPreferences = linkList.getSharedPreferences("URLLIST", 0);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("Name" + i, str);
                        edit.commit();
                    }
                    // The mapping is emptied after every attempt, so the next rename uses plain
                    // row indexes unless it is filled again.
                    linkList.bookmarkPositions.clear();
                    // The UI changes go through mainHandler because this runnable runs on the
                    // worker thread started below.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            linkList.updateState = 1;
                            linkList.firstRunFlag = true;
                            linkList.addUrlShown = false;
                            linkList.selectedBookmarkCount = 0;
                            if (linkList.addUrlLayout != null) {
                                linkList.addUrlLayout.setVisibility(View.GONE);
                            }
                            if (linkList.addUrlTable != null) {
                                linkList.addUrlTable.setVisibility(View.GONE);
                            }
                            LinkList.hideKeyboard(linkList, linkList.titleEdit);
                            try {
                                linkList.viewPager.setSwipeLocked(false);
                                linkList.setTabsEnabled(true);
                                linkList.setMenuVisible(true);
                            } catch (Exception e) { }
                            linkList.addUrlBusy = false;
                        }
                    });
                }
            };
            new Thread(renameTask).start();
        }
    }
}
