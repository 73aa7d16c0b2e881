/*
 * Drives the overflow popup menu of one bookmark row, acting on the entry the user picks. The
 * OverflowClickListener it is built with supplies the row position, the row holder and the
 * adapter, and the adapter's context is cast to LinkList for all screen state. The row's data is
 * read from the static VisitedAdapter.items list by that position. Each menu id has its own
 * branch: open notes, add a home shortcut, delete, rename, add to notes, share, copy or unblock.
 * Some branches start a worker thread with a main-looper Handler so results can come back to the
 * UI thread.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

/**
 * Created fresh by OverflowClickListener.onClick for each popup, so it always refers to the row
 * that opened the menu.
 */
public class MenuItemListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    /**
     * Source of the row position, the row holder (for recolouring the title) and the adapter (for
     * the LinkList context).
     */
    public final OverflowClickListener overflow;

    public MenuItemListener (OverflowClickListener overflow) {
        this.overflow = overflow;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // An id matching no branch does nothing; every path ends at the same return.
        int id = item.getItemId();
        if (id == R.id.mynote) {
            try {
                // Any failure to start the notes activity is swallowed, so the menu just closes.
                Intent i = new Intent(overflow.adapter.context, mynote.class);
                overflow.adapter.context.startActivity(i);
            } catch (Exception ignored) {}
        }
        else if (id == R.id.addtohomeshortcut) {
            // The item's url field is the text shown as the row title, and its path field is the
            // link, so they become the shortcut's title and target.
            String title = VisitedAdapter.items.get(overflow.position).url;
            String url = VisitedAdapter.items.get(overflow.position).path;
            String filePath = "";
            try {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                if (host != null && !host.isEmpty()) {
                    // The icon path uses the same naming that VisitedAdapter.getView reads: for
                    // host example.com it is filesDir/example.com.jpg. A link with no host, or one
                    // that fails to parse, leaves the path as an empty string.
                    filePath = overflow.adapter.context.getFilesDir() + "/" + host + ".jpg";
                }
            }catch (Exception ignored) {}
            // Rank 2 makes getView draw the home icon and makes the next popup hide the
            // add-to-home-shortcut entry.
            VisitedAdapter.items.get(overflow.position).rank = 2;
            ((LinkList)overflow.adapter.context).addHomeShortcut(title, url, filePath);
        }
        else if (id == R.id.removefromlist) {
            // Acts only when at most one bookmark is selected; with two or more selected this
            // entry does nothing.
            if (((LinkList) overflow.adapter.context).selectedBookmarkCount == 1 || ((LinkList) overflow.adapter.context).selectedBookmarkCount == 0) {
                ((LinkList) overflow.adapter.context).setMenuVisible(false);
                ((LinkList) overflow.adapter.context).firstRunFlag = false;
                // When nothing is selected, the history and speed dial selection counts are zeroed
                // too, so the delete panel works on this row alone.
                if (((LinkList) overflow.adapter.context).selectedBookmarkCount == 0) {
                    ((LinkList) overflow.adapter.context).selectedHistoryCount = 0;
                    ((LinkList) overflow.adapter.context).selectedSpeedDialCount = 0;
                }
                // Marks the row being acted on. firstRunFlag was just cleared, so getView no
                // longer restores the default colour and the mark stays.
                overflow.holder.titleView.setTextColor(Color.parseColor("#FFC46767"));
                ((LinkList) overflow.adapter.context).currentTab = 1;
                ((LinkList) overflow.adapter.context).showDeletePanel(VisitedAdapter.items.get(overflow.position).path, overflow.position);
            }
        }
        else if (id == R.id.edittitle) {
            if (((LinkList) overflow.adapter.context).selectedBookmarkCount == 1 || ((LinkList) overflow.adapter.context).selectedBookmarkCount == 0) {
                ((LinkList) overflow.adapter.context).firstRunFlag = false;
                overflow.holder.titleView.setTextColor(Color.parseColor("#FFC46767"));
                // Rename starts from the current title (the url field), and the cursor is placed
                // after its last character.
                String url = VisitedAdapter.items.get(overflow.position).url;
                LinkList linkList = (LinkList) overflow.adapter.context;
                int position = overflow.position;
                try {
                    // Swipe, tabs and menu are locked while the panel is open; a failure here is
                    // ignored so the panel still appears.
                    linkList.viewPager.setSwipeLocked(true);
                    linkList.setTabsEnabled(false);
                    linkList.setMenuVisible(false);
                } catch (Exception ignored) {}
                // With addUrlShown set, OverflowClickListener and the row checkboxes in
                // VisitedAdapter ignore taps until the panel is closed.
                linkList.addUrlBusy = true;
                linkList.addUrlShown = true;
                LinearLayout layout = linkList.addUrlLayout;
                // The panel views are looked up once and cached on LinkList for later calls.
                if (layout == null) {
                    layout = linkList.findViewById(R.id.layaddUrl2);
                    linkList.addUrlLayout = layout;
                }
                layout.setVisibility(View.VISIBLE);
                TableLayout table = linkList.addUrlTable;
                if (table == null) {
                    table = linkList.findViewById(R.id.layaddUrl3);
                    linkList.addUrlTable = table;
                }
                table.setVisibility(View.VISIBLE);
                ((TextView) linkList.findViewById(R.id.capL)).setText(linkList.getString(R.string.Bbutton4));
                linkList.titleEdit.setVisibility(View.VISIBLE);
                linkList.titleEdit.setText(url);
                linkList.titleEdit.setSelection(url.length());
                // Cancel goes to LinkListResetListener; OK renames the entry at the position
                // captured above.
                linkList.findViewById(R.id.btncancelL).setOnClickListener(new LinkListResetListener(linkList));
                linkList.findViewById(R.id.btnokL).setOnClickListener(new LinkRenameListener(linkList, position));
                linkList.titleEdit.setOnTouchListener(new LinkListTouchListener(linkList));
                linkList.titleEdit.requestFocus();
                View view = linkList.titleEdit;
                // The soft keyboard is requested only if the edit field actually got focus.
                if (view.requestFocus()) {
                    ((InputMethodManager) linkList.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }

        }
        else if (id == R.id.addtonotelist) {
            // Each read is guarded, so a bad position leaves an empty string and the check below
            // stops the action.
            String title = "";
            try {
                title = VisitedAdapter.items.get(overflow.position).url;
            }catch (Exception ignored) {}
            String url = "";

            try {
                url = VisitedAdapter.items.get(overflow.position).path;
            }catch (Exception ignored) {}
            // A null field or an empty title aborts without saving.
            if (title == null || url == null) return false;
            if (title.isEmpty()) return false;
            if (!title.equals(url))
                if (!(url + "/").equals(title))
                    url = title + "\n" + url;
                else url = title;
            else url = title;

            LinkList linkList = (LinkList) overflow.adapter.context;
            // The Handler is bound to the main looper so HistorySaveTask, running on its own
            // thread, can post UI updates back.
            Handler handler = new Handler(linkList.getMainLooper());
            new Thread(new HistorySaveTask(linkList, url, handler)).start();
        }
        else if (id == R.id.editshare) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the title and the link separated by a newline; any failure,
                // including a bad position, is swallowed.
                String shareBody = VisitedAdapter.items.get(overflow.position).url + "\n" + VisitedAdapter.items.get(overflow.position).path;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                overflow.adapter.context.startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (Exception ignored) {}
        }
        else if (id == R.id.editcopy) {
            // Only the link (path) is copied; a null link copies nothing and shows no toast.
            String text = VisitedAdapter.items.get(overflow.position).path;
            if (text != null) {
                ((ClipboardManager) overflow.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
                MainActivity.showToast(overflow.adapter.context, "");
            }
        }
        else if (id == R.id.unblock) {
            // A null or empty link skips the update task entirely.
            String url = VisitedAdapter.items.get(overflow.position).path;
            if (url != null && !url.isEmpty()) {
                LinkList linkList = (LinkList) overflow.adapter.context;
                try {
                    Handler handler = new Handler(linkList.getMainLooper());
                    // true: AdHostUpdateTask shows the bookmarks tab afterwards; this entry is
                    // shown only on rank 4 rows.
                    new Thread(new AdHostUpdateTask(linkList, url, handler, true)).start();
                } catch (Exception ignored) {}
            }
        }

        // Returns false whichever entry was handled.
        return false;
    }
}
