/*
 * Shows speed dial entries of the LinkList activity in a grid and keeps that activity's selection
 * counts and status line in step with searches and checkbox clicks. filter rebuilds the shared
 * static items list from speedDialStore, then writes either a match count or a three-part
 * selection summary to statusText. getView binds each recycled row, picks a bundled site icon, an
 * image file loaded by Glide or a one-letter caption, and attaches a click handler that toggles an
 * entry's selected flag and recomputes the counts. Both methods cast context to LinkList, so the
 * adapter must be built with that activity.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class LinkAdapter extends ArrayAdapter<DownloadItem2> {
    public final Context context;

    /**
     * Layout inflated for each new row; it must contain the cbgridview, item_text, item_image and
     * icaption views that getView looks up.
     */
    public final int layoutResId;

    /**
     * Static and set by the constructor to the same list passed to ArrayAdapter, so filter's clear
     * and add calls change the adapter's data directly, and every instance reads the list of the
     * most recently built adapter.
     */
    public static ArrayList<DownloadItem2> items;

    /**
     * Caches the four child views looked up once when a row is inflated; stored as the row view's
     * tag and read back on reuse.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView caption;

        public ImageView thumbnail;
        public CheckBox checkBox;
    }

    @SuppressLint("SetTextI18n")
    public void filter(String str) {
        // filter does nothing while backupPending is true; it raises the flag for its own run and
        // lowers it only after notifyDataSetChanged.
        if (!((LinkList) context).backupPending) {
            ((LinkList) context).backupPending = true;
            // Both the query and the compared fields are lowercased with the default locale, so
            // matching ignores case; for example, query TUBE matches a title YouTube.
            str = str.toLowerCase(Locale.getDefault());
            items.clear();
            ((LinkList) context).speedDialPositions.clear();
            // True only when all three selection counts are zero or below; it chooses between a
            // plain count line and the three-part selection summary.
            boolean allDeselected = (((LinkList) context).selectedHistoryCount <= 0 && ((LinkList) context).selectedBookmarkCount <= 0 && ((LinkList) context).selectedSpeedDialCount <= 0);
            if (str.length() != 0) {
                int histsize = ((LinkList) context).selectedHistoryCount;
                int bookmarkkcount = ((LinkList) context).selectedBookmarkCount;
                int speeddialcount = ((LinkList) context).selectedSpeedDialCount;
                int n = 0;
                // Only speed dial entries are searched. speedDialPositions collects their indexes
                // in speedDialStore, not their positions in items.
                for (DownloadItem2 item : ((LinkList) context).speedDialStore) {
                    // An entry matches when the query occurs anywhere in its title or its file
                    // name.
                    if (item.title.toLowerCase().contains(str) || item.fileName.toLowerCase().contains(str)) {
                        items.add(item);
                        ((LinkList) context).speedDialPositions.add(n);
                    }
                    n++;
                }

                // With no match the grid falls back to the whole speed dial store instead of going
                // empty, while the status reports 0 matches or, if anything is selected, the
                // selection summary.
                if (items.size() <= 0) {
                    boolean firstopen = false;
                    items.addAll(((LinkList) context).speedDialStore);
                    if (allDeselected) {
                        firstopen = true;
                    }
                    if (firstopen) {
                        // statusText is written only while currentTab is 0, so on other tabs it
                        // keeps its previous text.
                        if (((LinkList) context).currentTab == 0) { //update statusText
                            ((LinkList) context).statusText.setText("0 " + context.getString(R.string.matches));
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        // The summary joins three groups as label [selected/total]; with 2 of 10
                        // speed dial, 0 of 4 list and 1 of 7 history entries selected it reads the
                        // speeddial label [2/10] + the listt label [0/4] + the histories label
                        // [1/7], ending with a space.
                        sb.append(context.getString(R.string.speeddial)).append(" [").append(speeddialcount).append("/").append(((LinkList) context).speedDialStore.size()).append("] + ");
                        sb.append(context.getString(R.string.listt)).append(" [").append(bookmarkkcount).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                        sb.append(context.getString(R.string.histories)).append(" [").append(histsize).append("/").append(((LinkList) context).historyStore.size()).append("] ");

                        ((LinkList) context).statusText.setText(sb.toString());
                    }

                } else {
                    if (allDeselected) {
                        if (((LinkList) context).currentTab == 0) { //update statusText
                            ((LinkList) context).statusText.setText(items.size() + " " + context.getString(R.string.matches));
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getString(R.string.speeddial)).append(" [").append(speeddialcount).append("/").append(((LinkList) context).speedDialStore.size()).append("] + ");
                        sb.append(context.getString(R.string.listt)).append(" [").append(bookmarkkcount).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                        sb.append(context.getString(R.string.histories)).append(" [").append(histsize).append("/").append(((LinkList) context).historyStore.size()).append("] ");
                        ((LinkList) context).statusText.setText(sb.toString());
                    }
                }
            } else { // empty search input: show all items and refresh statusText
                // An empty query shows every speed dial entry and leaves speedDialPositions empty
                // after the clear above.
                items.addAll(((LinkList) context).speedDialStore);
                if (((LinkList) context).currentTab == 0) {
                    // On tab 0 the status shows the selection summary if anything is selected, or
                    // else the entry count with the backupc label.
                    if (!allDeselected) {
                        int histsize = ((LinkList) context).selectedHistoryCount;
                        int bookmarkkcount = ((LinkList) context).selectedBookmarkCount;
                        int speeddialcount = ((LinkList) context).selectedSpeedDialCount;
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getString(R.string.speeddial)).append(" [").append(speeddialcount).append("/").append(((LinkList) context).speedDialStore.size()).append("] + ");
                        sb.append(context.getString(R.string.listt)).append(" [").append(bookmarkkcount).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                        sb.append(context.getString(R.string.histories)).append(" [").append(histsize).append("/").append(((LinkList) context).historyStore.size()).append("] ");
                        ((LinkList) context).statusText.setText(sb.toString());
                    } else {
                        ((LinkList) context).statusText.setText(items.size() + " " + context.getString(R.string.backupc));
                    }
                }
            }
            // Redraws the grid from the refilled items list before the guard flag is lowered.
            notifyDataSetChanged();
            ((LinkList) context).backupPending = false;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means a new row: inflate it and cache its child views; otherwise
        // reuse the holder stored as its tag.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.cbgridview);
            viewHolder.title = convertView.findViewById(R.id.item_text);
            viewHolder.thumbnail = convertView.findViewById(R.id.item_image);
            viewHolder.caption = convertView.findViewById(R.id.icaption);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position >= 0 && position < LinkAdapter.items.size()) {
            // A recycled row may still show the previous entry, so the caption and checkbox are
            // hidden, any pending Glide load into the thumbnail is cleared and its image removed;
            // the branches below show only what this entry needs.
            viewHolder.caption.setVisibility(View.GONE);
            Glide.with(parent.getContext()).clear(viewHolder.thumbnail);
            viewHolder.thumbnail.setImageDrawable(null);
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
            final String tryGetThumb = items.get(position).fileName;
            final String tryGetTitle = items.get(position).title;
            final String tryGetPath = items.get(position).filePath;
            viewHolder.title.setText(tryGetTitle);

            if (((LinkList) context).speedDialSelectMode) {
                // In speed dial select mode the checkbox appears for positions 6 and above, or any
                // position while searching, and only for entries whose file name and title are
                // both set, or both empty on any row but the last; outside a search position 3
                // never shows one.
                if ((position >= 6 || ((LinkList) context).searchActive) && position < items.size() && ((!tryGetThumb.isEmpty() && !tryGetTitle.isEmpty()) || (tryGetThumb.isEmpty() && tryGetTitle.isEmpty() && position != items.size() - 1))) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    // The check state is reset from the entry's selected flag on each bind, since
                    // a reused row keeps the previous entry's state.
                    if (items.get(position).selected) {
                        viewHolder.checkBox.setChecked(true);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                    }
                }
            }

            // The row view is stored under the btnplusview key and the position as the plain tag;
            // the click handler reads the position back from this tag, which every bind rewrites,
            // so a reused checkbox acts on the entry now shown.
            viewHolder.checkBox.setTag(R.integer.btnplusview, convertView);
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    int tag = (int) viewHolder.checkBox.getTag();
                    final String title = items.get(tag).title;
                    final String filename = items.get(tag).fileName;

                    // Only entries whose title and file name are both set or both empty react, the
                    // same pairing used for showing the checkbox.
                    if ((!title.isEmpty() && !filename.isEmpty()) || (title.isEmpty() && filename.isEmpty())) {
                        try {
                            // Positions 0 and 1 never toggle a selection, except while searching.
                            if (tag > 1 || ((LinkList) context).searchActive) {
                                // histsize holds the bookmark count and bookmarkktcount the
                                // history count; the summary below puts them in the list and
                                // histories groups respectively, so each group shows its own
                                // store's count.
                                int histsize = ((LinkList) context).selectedBookmarkCount;
                                int bookmarkktcount = ((LinkList) context).selectedHistoryCount;
                                int speeddialcount = ((LinkList) context).selectedSpeedDialCount;
                                // The click flips the entry's selected flag and moves the speed
                                // dial count by one in the same direction.
                                if (items.get(tag).selected) {
                                    items.get(tag).selected = false;
                                    speeddialcount = speeddialcount - 1;
                                    // Clamped at 0 so a deselect never drives the count negative.
                                    if (speeddialcount < 0) {
                                        speeddialcount = 0;
                                    }

                                } else {
                                    items.get(tag).selected = true;
                                    speeddialcount = speeddialcount + 1;
                                    // Capped at two fewer than the store size; with 10 speed dial
                                    // entries the count stops at 8 even if more are flagged.
                                    if (speeddialcount > ((LinkList) context).speedDialStore.size() - 2) {
                                        speeddialcount = ((LinkList) context).speedDialStore.size() - 2;
                                    }
                                }
                                ((LinkList) context).selectedSpeedDialCount = speeddialcount;

                                // selectAllBox ends up checked only when the count equals
                                // items.size() minus 2 outside a search, or items.size() while
                                // searching; with 12 listed entries and no search it is checked at
                                // a count of 10.
                                if (((LinkList) context).selectAllBox != null) {
                                    boolean selectAllBoxChecked_2 = false;
                                    boolean selectAllBoxChecked_1 = false;
                                    if (!((LinkList) context).searchActive) {
                                        if (speeddialcount != items.size() - 2) {
                                            selectAllBoxChecked_1 = true;
                                        }

                                    }
                                    if (((LinkList) context).searchActive) {
                                        if (speeddialcount != items.size()) {
                                            selectAllBoxChecked_2 = true;
                                        }
                                    }
                                    if (selectAllBoxChecked_1 || selectAllBoxChecked_2) {
                                        ((LinkList) context).selectAllBox.setChecked(false);
                                    } else {
                                        ((LinkList) context).selectAllBox.setChecked(true);
                                    }
                                    if (((LinkList) context).selectAllBox.getVisibility() == View.GONE) {
                                        ((LinkList) context).selectAllBox.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (((LinkList) context).statusText.getVisibility() == View.GONE) {
                                    ((LinkList) context).statusText.setVisibility(View.VISIBLE);
                                }
                                // With no select mode active the status shows only the entry
                                // count, or the empty label for an empty list; otherwise it shows
                                // the three-part summary with the updated speed dial count.
                                if (!((LinkList) context).speedDialSelectMode && !((LinkList) context).bookmarkSelectMode && !((LinkList) context).historySelectMode) {
                                    if (!items.isEmpty()) {
                                        items.size();
                                        ((LinkList) context).statusText.setText(items.size() + " " + context.getString(R.string.backupc));
                                    } else {
                                        ((LinkList) context).statusText.setText(context.getString(R.string.empty));
                                    }
                                } else {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(context.getString(R.string.speeddial)).append(" [").append(speeddialcount).append("/").append(((LinkList) context).speedDialStore.size()).append("] + ");
                                    sb.append(context.getString(R.string.listt)).append(" [").append(histsize).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                                    sb.append(context.getString(R.string.histories)).append(" [").append(bookmarkktcount).append("/").append(((LinkList) context).historyStore.size()).append("] ");
                                    ((LinkList) context).statusText.setText(sb.toString());
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            // Entries with neither file name nor title are drawn as a tile: the delete icon in
            // speed dial select mode, the add icon otherwise; returning early means such an entry
            // needs no folder.
            if (tryGetThumb.isEmpty() && tryGetTitle.isEmpty()) {
                viewHolder.caption.setVisibility(View.GONE);
                if (((LinkList) context).speedDialSelectMode) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_delete));
                } else {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_add));
                }
                return convertView;
            }

            // A null folder leaves the row with its title and a cleared thumbnail.
            final String view = items.get(position).folder;
            if (view == null) {
                return convertView;
            }
            // The folder string, passed through MainActivity.stripHostPrefix, is tested by
            // substring against a fixed set of sites; a hit selects a bundled icon and skips any
            // file lookup, and the first matching test wins.
            final String stripHostPrefix = MainActivity.stripHostPrefix(view);
            if (stripHostPrefix.contains("google.") || stripHostPrefix.contains("snapchat.com") || stripHostPrefix.contains("twitter.") || stripHostPrefix.contains("youtube.") || stripHostPrefix.contains("facebook.com") || stripHostPrefix.contains("instagram.com") || stripHostPrefix.contains("tiktok.com")) {
                viewHolder.caption.setVisibility(View.GONE);
                if (stripHostPrefix.contains("google.")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.ghome));
                } else if (stripHostPrefix.contains("youtube.") || stripHostPrefix.contains("youtu.be")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.icu));
                } else if (stripHostPrefix.contains("facebook.com")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.fb));
                } else if (stripHostPrefix.contains("snapchat.")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.snap));
                } else if (stripHostPrefix.contains("instagram.com")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.insta));
                } else if (stripHostPrefix.contains("twitter.com")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.ictw));
                } else if (stripHostPrefix.contains("tiktok.com")) {
                    viewHolder.thumbnail.setImageDrawable(parent.getContext().getDrawable(R.drawable.ictt));
                }

            } else {
                // Otherwise an existing file at filePath is loaded by Glide as a bitmap into the
                // thumbnail; a null filePath makes the File constructor throw, and the catch
                // leaves the row blank.
                try {
                    File file = new File(tryGetPath);
                    if (file.exists()) {
                        viewHolder.caption.setVisibility(View.GONE);
                        RequestBuilder<Bitmap> request = Glide.with(parent.getContext()).asBitmap();
                        request.load(Uri.fromFile(file));
                        request.into(viewHolder.thumbnail);
                    } else {
                        //sitegroup: a one-letter caption with a background chosen by its letter
                        final String folderind = items.get(position).source;
                        if (folderind != null && folderind.length() == 1) {
                            if (folderind.startsWith("A") || folderind.startsWith("H") || folderind.startsWith("L")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grb);
                            } else if (folderind.startsWith("B") || folderind.startsWith("E") || folderind.startsWith("N")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.gre);
                            } else if (folderind.startsWith("D") || folderind.startsWith("K") || folderind.startsWith("O")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grh);
                            } else if (folderind.startsWith("F") || folderind.startsWith("M") || folderind.startsWith("W")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.gra);
                            } else if (folderind.startsWith("G") || folderind.startsWith("P") || folderind.startsWith("U")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grd);
                            } else if (folderind.startsWith("C") || folderind.startsWith("V")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grg);
                            } else if (folderind.startsWith("T") || folderind.startsWith("Y")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grk);
                            } else if (folderind.startsWith("Z") || folderind.startsWith("R")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grc);
                            } else if (folderind.startsWith("I") || folderind.startsWith("Q")) {
                                viewHolder.caption.setBackgroundResource(R.drawable.grf);
                            } else {
                                // startsWith is case-sensitive, so lowercase letters, digits and
                                // the unlisted letters J, S and X all take gri.
                                viewHolder.caption.setBackgroundResource(R.drawable.gri);
                            }
                            viewHolder.caption.setText(folderind);
                            viewHolder.thumbnail.setVisibility(View.GONE);
                            viewHolder.caption.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return convertView;
    }

    /**
     * Passes the list to ArrayAdapter and also stores it in the static items, so both refer to the
     * same list that filter edits.
     */
    public LinkAdapter(final Context context, final int layoutResId, final ArrayList<DownloadItem2> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        LinkAdapter.items = items;
    }
}
