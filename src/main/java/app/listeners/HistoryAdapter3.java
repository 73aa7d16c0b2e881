/*
 * Binds the rows of a browsing-history list, filters them by search text, and handles each row's
 * checkbox and options menu. getView fills a row from the static items list with a title, a link,
 * a formatted date, a checkbox and an icon. The icon comes from the item's rank, its host, a
 * cached image file or a coloured letter badge. filter rebuilds items and the host's
 * historyPositions from the host's historyStore and rewrites the status line. Checkbox clicks and
 * menu actions read and write selection counters, modes and stores held on the context cast to
 * LinkList, and the slower menu actions run on new threads with a main-looper Handler.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

/**
 * Each position maps directly to an index of the static items list, and getItem returns that
 * element.
 */
public class HistoryAdapter3 extends BaseAdapter {
    /**
     * getView, filter and the menu listeners all cast this to LinkList to reach shared selection
     * state. In getView a failed cast is swallowed and leaves the row unbound, while in filter and
     * the menu actions it propagates.
     */
    public final Context context;
    /**
     * Static, so every adapter instance and every nested listener reads and writes the same list.
     * Each constructor call replaces it.
     */
    public static ArrayList<SavedItem> items;
    
    /**
     * Keeps the caller's list object itself, not a copy, so filter's clear and refill and the
     * menus' rank changes act on that same list.
     */
    public HistoryAdapter3(Context context, ArrayList<SavedItem> historyItems) {
        this.context = context;
        items = historyItems;
    }
    
    @Override
    public int getCount() {
        // The count follows the shared list, so after filter clears and refills it,
        // notifyDataSetChanged makes the list show the new size.
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Rows are kept out of the recycler, so a row view is never reused for another position.
        // That matters because the icon and letter-badge visibility set below is never reset when
        // a row is rebound.
        return IGNORE_ITEM_VIEW_TYPE;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        
        // The ViewHolder caches the row's child views on the row's tag, so findViewById runs once
        // per inflated row. The else branch reads the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the attach flag has no effect, and the view is returned
            // unattached for the list to add itself.
            convertView = inflater.inflate(R.layout.visiteditem, null, true);
            
            viewHolder.checkBox = convertView.findViewById(R.id.lcheckbox);
            viewHolder.title = convertView.findViewById(R.id.ltitle);
            viewHolder.urlView = convertView.findViewById(R.id.lurl);
            viewHolder.letterIcon = convertView.findViewById(R.id.tvlIcon);
            viewHolder.dateView = convertView.findViewById(R.id.lvisited);
            viewHolder.optionButton = convertView.findViewById(R.id.viewoption);
            viewHolder.iconView = convertView.findViewById(R.id.lIcon);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // An out-of-range position returns the row without binding any data. Inside, an exception
        // ends binding for this row, but the view is still returned.
        if (position >= 0 && position < items.size()) {
            try {
                SavedItem item = items.get(position);
                // The item's url field supplies the displayed title and its path field supplies
                // the displayed link. The menu actions below also treat path as the link.
                String title = item.url;
                String url = item.path;
                
                // A row whose title or link is empty gets no text, icon or listeners from this
                // call.
                if (!url.isEmpty() && !title.isEmpty()) {
                    // When firstRunFlag is set, the title colour is reset to a fixed value on
                    // every bind. The remove action clears the flag before tinting a title, so
                    // that tint survives rebinding until something sets the flag again.
                    if (((LinkList) context).firstRunFlag) {
                        viewHolder.title.setTextColor(Color.parseColor("#36393F"));
                    }
                    
                    viewHolder.title.setText(title);
                    viewHolder.urlView.setText(url);
                    
                    String formattedDate = "NA";
                    // The item's size field is used as epoch milliseconds. SimpleDateFormat.format
                    // accepts the boxed Long as a Number and renders it in the device locale as an
                    // abbreviated month, day, year and 12-hour time with an AM/PM marker. If
                    // formatting throws, the row shows NA.
                    long dateMillis = item.size;
                    try {
                        DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.getDefault());
                        formattedDate = dateFormat.format(dateMillis);
                    } catch (Exception ignored) {}
                    
                    viewHolder.dateView.setText(formattedDate);
                    // The checkbox mirrors the item's selected flag, which the checkbox click
                    // handler below toggles.
                    viewHolder.checkBox.setChecked(item.selected);
                    
                    // rank picks the icon: 4 shows the block icon, 2 and 3 the home-menu icon, 1
                    // the bookmark icon, and any other value falls through to host-based icons.
                    // The menu actions keep this scheme: adding a shortcut turns 1 into 3 and
                    // other values into 2, adding a bookmark turns 2 into 3 and other values into
                    // 1, and blocking sets 4.
                    int type = item.rank;
                    if (type == 4) {
                        viewHolder.iconView.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_block));
                    } else if (type == 2 || type == 3) {
                        viewHolder.iconView.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_homemenu));
                    } else if (type == 1) {
                        viewHolder.iconView.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_bookmarksolid));
                    } else {
                        // Uri.parse gives a null host for a link without an authority, such as a
                        // bare word. Such a row gets no icon from this bind.
                        String host = Uri.parse(url).getHost();
                        if (host != null) {
                            String cleanHost = MainActivity.stripHostPrefix(host);
                            try {
                                // These are substring tests taken in order, so the first match
                                // wins. For example, any host containing "google." gets that icon
                                // before the later checks are tried.
                                if (cleanHost.contains("google.")) {
                                    viewHolder.iconView.setImageResource(R.drawable.ghome);
                                } else if (cleanHost.contains("youtube.") || cleanHost.contains("youtu.be")) {
                                    viewHolder.iconView.setImageResource(R.drawable.icu);
                                } else if (cleanHost.contains("facebook.com")) {
                                    viewHolder.iconView.setImageResource(R.drawable.fb);
                                } else if (cleanHost.contains("snapchat.com")) {
                                    viewHolder.iconView.setImageResource(R.drawable.snap);
                                } else if (cleanHost.contains("instagram.com")) {
                                    viewHolder.iconView.setImageResource(R.drawable.insta);
                                } else if (cleanHost.contains("twitter.com")) {
                                    viewHolder.iconView.setImageResource(R.drawable.ictw);
                                } else if (cleanHost.contains("tiktok.com")) {
                                    viewHolder.iconView.setImageResource(R.drawable.ictt);
                                } else {
                                    // Cached site icon, otherwise a coloured first-letter badge
                                    String path = context.getFilesDir() + "/" + cleanHost + ".jpg";
                                    File file = new File(path);
                                    
                                    if (file.exists()) {
                                        // The cached file is named after the host and lives in the
                                        // app's files directory. Glide decodes it as a bitmap and
                                        // sets it on the icon view asynchronously.
                                        RequestBuilder<Bitmap> requestBuilder = Glide.with(parent.getContext()).asBitmap();
                                        requestBuilder.load(Uri.fromFile(file));
                                        requestBuilder.into(viewHolder.iconView);
                                    } else {
                                        // The badge is drawn only when getSiteNameFromUrl returns
                                        // exactly one character. Otherwise neither the image nor
                                        // the badge is changed by this bind.
                                        String letter = MainActivity.getSiteNameFromUrl(cleanHost);
                                        if (letter != null && letter.length() == 1) {
                                            // Letters are grouped onto ten background drawables,
                                            // and the tests are case-sensitive. For example, "A"
                                            // uses grb, while "a", "J", "S", "X" or a digit falls
                                            // through to gri.
                                            if (letter.startsWith("A") || letter.startsWith("H") || letter.startsWith("L")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grb);
                                            } else if (letter.startsWith("B") || letter.startsWith("E") || letter.startsWith("N")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.gre);
                                            } else if (letter.startsWith("D") || letter.startsWith("K") || letter.startsWith("O")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grh);
                                            } else if (letter.startsWith("F") || letter.startsWith("M") || letter.startsWith("W")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.gra);
                                            } else if (letter.startsWith("G") || letter.startsWith("P") || letter.startsWith("U")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grd);
                                            } else if (letter.startsWith("C") || letter.startsWith("V")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grg);
                                            } else if (letter.startsWith("T") || letter.startsWith("Y")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grk);
                                            } else if (letter.startsWith("Z") || letter.startsWith("R")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grc);
                                            } else if (letter.startsWith("I") || letter.startsWith("Q")) {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.grf);
                                            } else {
                                                viewHolder.letterIcon.setBackgroundResource(R.drawable.gri);
                                            }
                                            viewHolder.letterIcon.setText(letter);
                                            viewHolder.iconView.setVisibility(View.GONE);
                                            viewHolder.letterIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                    
                    // The checkbox carries two tags: the keyed tag stores the row view, and the
                    // plain tag stores the bound position, which the click handler reads back to
                    // find the item.
                    viewHolder.checkBox.setTag(R.integer.btnplusview, convertView);
                    viewHolder.checkBox.setTag(position);
                    
                    // In history select mode the checkbox takes the options button's place, and
                    // outside it the button is shown instead.
                    if (((LinkList) context).historySelectMode) {
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                        viewHolder.optionButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.checkBox.setVisibility(View.GONE);
                        viewHolder.optionButton.setVisibility(View.VISIBLE);
                    }
                    
                    // Listeners are attached only while addUrlShown is false. A row bound while it
                    // is true gets no new click handlers from this call.
                    if (!((LinkList) context).addUrlShown) {
                        try {
                            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void onClick(View v) {
                                    if (((LinkList) context).firstRunFlag) {
                                        viewHolder.title.setTextColor(Color.parseColor("#36393F"));
                                    }
                                    
                                    // The position comes from the tag set at bind time and is
                                    // checked against the current list size before items is
                                    // indexed.
                                    Integer tag = (Integer) viewHolder.checkBox.getTag();
                                    if (tag < items.size()) {
                                        // All three counters are read, but only the history count
                                        // changes here; the other two only feed the status text.
                                        int bookmarkCount = ((LinkList) context).selectedBookmarkCount;
                                        int historyCount = ((LinkList) context).selectedHistoryCount;
                                        int speedDialCount = ((LinkList) context).selectedSpeedDialCount;
                                        
                                        if (!items.get(tag).selected) {
                                            items.get(tag).selected = true;
                                            // Toggling keeps historyCount between 0 and
                                            // historyStore.size(). For example, with 3 stored
                                            // entries and a count already at 3, another check
                                            // leaves it at 3, and unchecking at 0 leaves it at 0.
                                            historyCount++;
                                            if (historyCount > ((LinkList) context).historyStore.size()) {
                                                historyCount = ((LinkList) context).historyStore.size();
                                            }
                                        } else {
                                            items.get(tag).selected = false;
                                            historyCount--;
                                            if (historyCount < 0) {
                                                historyCount = 0;
                                            }
                                        }
                                        
                                        ((LinkList) context).selectedHistoryCount = historyCount;
                                        
                                        // The select-all box is checked only when the count equals
                                        // the number of rows currently listed. With 5 visible
                                        // rows, a count of 5 checks it and a count of 4 clears it.
                                        if (((LinkList) context).selectAllBox != null) {
                                            if (historyCount != items.size()) {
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
                                        
                                        String statusText;
                                        // In any select mode the status shows selected/total for
                                        // speed dial, bookmarks and history. For example, 1 of 4
                                        // speed dials, 0 of 2 bookmarks and 3 of 10 history
                                        // entries give the speeddial label then " [1/4] + ", the
                                        // listt label then " [0/2] + ", and the histories label
                                        // then " [3/10] ". filter builds the same summary.
                                        if (((LinkList) context).speedDialSelectMode || ((LinkList) context).bookmarkSelectMode || ((LinkList) context).historySelectMode) {
                                            statusText = context.getString(R.string.speeddial) + " [" + speedDialCount + "/";
                                            statusText += ((LinkList) context).speedDialStore.size() + "] + " + context.getString(R.string.listt) + " [" + bookmarkCount + "/";
                                            statusText += ((LinkList) context).bookmarkStore.size() + "] + " + context.getString(R.string.histories) + " [" + historyCount + "/";
                                            statusText += ((LinkList) context).historyStore.size() + "] ";
                                            ((LinkList) context).statusText.setText(statusText);
                                        } else {
                                            // Outside select modes, a non-empty history shows
                                            // historyView's size followed by the backupc text, and
                                            // an empty history shows the R.string.empty text.
                                            if (((LinkList) context).historyStore.size() != 0) {
                                                if (((LinkList) context).historyStore.size() > 0) {
                                                    statusText = ((LinkList) context).historyView.size() + " " + context.getString(R.string.backupc);
                                                    ((LinkList) context).statusText.setText(statusText);
                                                }
                                            } else {
                                                ((LinkList) context).statusText.setText(context.getString(R.string.empty));
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (Exception ignored) {}
                        
                        // Each bind installs a new menu listener holding this position and
                        // ViewHolder, replacing the one set by any earlier bind of this button.
                        viewHolder.optionButton.setOnClickListener(new ItemMenuClickListener(this, position, viewHolder));
                    }
                }
            } catch (Exception ignored) {}
        }
        
        return convertView;
    }
    
    // Filters the history by title or URL and refreshes the status line
    @SuppressLint("SetTextI18n")
    public void filter(String query) {
        // backupPending acts as a busy flag: a call made while it is set returns without doing
        // anything. The flag is cleared only after notifyDataSetChanged at the end.
        if (!((LinkList) context).backupPending) {
            ((LinkList) context).backupPending = true;
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            // items and historyPositions are emptied together. Every branch below refills items
            // from historyStore, by reference, so rank changes made through items reach the stored
            // entries.
            items.clear();
            ((LinkList) context).historyPositions.clear();
            
            int selectedHistoryCount = ((LinkList) context).selectedHistoryCount;
            int bookmarkCount = ((LinkList) context).selectedBookmarkCount;
            int speedDialCount = ((LinkList) context).selectedSpeedDialCount;
            // isEmpty is true when no selection is active in any of the three stores. It decides
            // between a plain count and the combined selected/total summary in the status line.
            boolean isEmpty = selectedHistoryCount <= 0 && bookmarkCount <= 0 && speedDialCount <= 0;
            
            StringBuilder builder;
            
            if (lowerQuery.length() != 0) {
                int index = 0;
                // historyPositions is rebuilt in step with items, and it holds each match's index
                // within historyStore. For example, with a store of [a, b, c] and a query matching
                // b and c, items becomes [b, c] and historyPositions becomes [1, 2].
                for (SavedItem item : ((LinkList) context).historyStore) {
                    // A match is a case-insensitive substring test on both the title (url field)
                    // and the link (path field).
                    if (item.url.toLowerCase().contains(lowerQuery) || item.path.toLowerCase().contains(lowerQuery)) {
                        items.add(item);
                        ((LinkList) context).historyPositions.add(index);
                    }
                    index++;
                }
                
                // With matches and no selection, the status reads the match count, a space and the
                // matches text, for example "3 " followed by that text, but only when currentTab
                // is 2. With a selection, the combined summary is written on any tab.
                if (items.size() > 0) {
                    if (isEmpty) {
                        if (((LinkList) context).currentTab == 2) {
                            builder = new StringBuilder();
                            builder.append(items.size()).append(" ");
                            builder.append(context.getString(R.string.matches));
                            ((LinkList) context).statusText.setText(builder.toString());
                        }
                    } else {
                        builder = new StringBuilder();
                        builder.append(context.getString(R.string.speeddial)).append(" [").append(speedDialCount).append("/");
                        builder.append(((LinkList) context).speedDialStore.size()).append("] + ").append(context.getString(R.string.listt));
                        builder.append(" [").append(bookmarkCount).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                        builder.append(context.getString(R.string.histories)).append(" [").append(selectedHistoryCount).append("/");
                        builder.append(((LinkList) context).historyStore.size()).append("] ");
                        ((LinkList) context).statusText.setText(builder.toString());
                    }
                } else {
                    // When nothing matches, the full history is shown rather than an empty list.
                    // On tab 2 with no selection, the status still reports 0 matches.
                    items.addAll(((LinkList) context).historyStore);
                    if (isEmpty) {
                        if (((LinkList) context).currentTab == 2) {
                            builder = new StringBuilder();
                            builder.append("0 ");
                            builder.append(context.getString(R.string.matches));
                            ((LinkList) context).statusText.setText(builder.toString());
                        }
                    } else {
                        builder = new StringBuilder();
                        builder.append(context.getString(R.string.speeddial)).append(" [").append(speedDialCount).append("/");
                        builder.append(((LinkList) context).speedDialStore.size()).append("] + ").append(context.getString(R.string.listt));
                        builder.append(" [").append(bookmarkCount).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                        builder.append(context.getString(R.string.histories)).append(" [").append(selectedHistoryCount).append("/");
                        builder.append(((LinkList) context).historyStore.size()).append("] ");
                        ((LinkList) context).statusText.setText(builder.toString());
                    }
                }
            } else {
                // An empty query restores the whole history. The status is rewritten only on tab
                // 2, either as the entry count followed by the backupc text or as the combined
                // summary.
                items.addAll(((LinkList) context).historyStore);
                if (((LinkList) context).currentTab == 2) {
                    if (isEmpty) {
                        builder = new StringBuilder();
                        builder.append(items.size()).append(" ");
                        builder.append(context.getString(R.string.backupc));
                        ((LinkList) context).statusText.setText(builder.toString());
                    } else {
                        builder = new StringBuilder();
                        builder.append(context.getString(R.string.speeddial)).append(" [").append(speedDialCount).append("/");
                        builder.append(((LinkList) context).speedDialStore.size()).append("] + ").append(context.getString(R.string.listt));
                        builder.append(" [").append(bookmarkCount).append("/").append(((LinkList) context).bookmarkStore.size()).append("] + ");
                        builder.append(context.getString(R.string.histories)).append(" [").append(selectedHistoryCount).append("/");
                        builder.append(((LinkList) context).historyStore.size()).append("] ");
                        ((LinkList) context).statusText.setText(builder.toString());
                    }
                }
            }
            
            // The list redraws from the refilled items before the busy flag is released.
            notifyDataSetChanged();
            ((LinkList) context).backupPending = false;
        }
    }
    
    /**
     * Holds one row's child views, found once at inflation. They are reached later through the
     * row's tag and from that row's click handlers.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView urlView;
        public TextView dateView;
        public TextView letterIcon;
        public TextView optionButton;
        public CheckBox checkBox;
        public ImageView iconView;
    }
    
    /**
     * Opens the options menu for one row. It keeps the position and ViewHolder from the bind that
     * created it, and every action indexes the static items list with that position.
     */
    public class ItemMenuClickListener implements View.OnClickListener {
        private final int position;
        private final ViewHolder holder;
        private final HistoryAdapter3 adapter;
        
        ItemMenuClickListener(HistoryAdapter3 adapter, int pos, ViewHolder viewHolder) {
            this.adapter = adapter;
            this.position = pos;
            this.holder = viewHolder;
        }
        
        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {
            android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(v.getContext(), v);
            popupMenu.inflate(R.menu.popuphis);
            
            // If adjusting the menu throws, the items not yet adjusted keep their inflated
            // defaults, and the menu is still shown.
            try {
                // Visibility follows rank. Rank 4 hides share, copy, block and both add actions
                // and shows unblock. Ranks 1 to 3 hide whichever add action already applies, with
                // 3 hiding both. Any other rank shows both add actions and block.
                if (items.get(position).rank == 4) {
                    popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.addtobookmark).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.removevisitedp).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.sharehislink).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.copyhislink).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.gblockthis).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.unblock).setVisible(true);
                } else if (items.get(position).rank == 3) {
                    popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.addtobookmark).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.gblockthis).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.unblock).setVisible(false);
                } else if (items.get(position).rank == 2) {
                    popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.addtobookmark).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.gblockthis).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.unblock).setVisible(false);
                } else if (items.get(position).rank == 1) {
                    popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.addtobookmark).setVisible(false);
                    popupMenu.getMenu().findItem(R.id.gblockthis).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.unblock).setVisible(false);
                } else {
                    popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.addtobookmark).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.gblockthis).setVisible(true);
                    popupMenu.getMenu().findItem(R.id.unblock).setVisible(false);
                }
                
                // Remove is offered only when items holds as many entries as historyStore, as in
                // an unfiltered list. This overrides the rank-4 setting above.
                if (((LinkList) context).historyStore.size() == items.size()) {
                    popupMenu.getMenu().findItem(R.id.removevisitedp).setVisible(true);
                } else {
                    popupMenu.getMenu().findItem(R.id.removevisitedp).setVisible(false);
                }
                
                // The add-to-notes entry is disabled when mynoteContent already contains the link,
                // tested as a plain substring.
                String selectedUrl = items.get(position).path;
                if (selectedUrl != null && !selectedUrl.isEmpty() &&
                        ((LinkList) context).mynoteContent != null &&
                        ((LinkList) context).mynoteContent.contains(selectedUrl)) {
                    popupMenu.getMenu().findItem(R.id.addtonotelist).setEnabled(false);
                }
            } catch (Exception ignored) {}
            
            popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this));
            
            try {
                // The menu is shown through the support library's MenuPopupHelper instead of
                // popupMenu.show(), so item icons can be forced visible. Using this
                // library-internal class is why RestrictedApi is suppressed, and the cast requires
                // getMenu() to return a MenuBuilder.
                android.support.v7.view.menu.MenuPopupHelper popup = new android.support.v7.view.menu.MenuPopupHelper(v.getContext(), (android.support.v7.view.menu.MenuBuilder) popupMenu.getMenu(), v);
                popup.setForceShowIcon(true);
                popup.show();
            } catch (Exception ignored) {}
        }
        
        /**
         * Runs the chosen menu action against the row captured by the enclosing listener. Every
         * case returns false.
         */
        public class PopupMenuItemListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
            private final ItemMenuClickListener listener;
            
            PopupMenuItemListener(ItemMenuClickListener listener) {
                this.listener = listener;
            }
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String url;
                String title;
                
                switch (item.getItemId()) {
                    case R.id.addtohomeshortcut:
                        // The shortcut image path is a new name in the app's files directory,
                        // built from the current time in milliseconds, so shortcuts made in
                        // different milliseconds get distinct files.
                        url = listener.adapter.context.getFilesDir() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                        title = items.get(listener.position).url;
                        String instLink = items.get(listener.position).path;
                        
                        // The rank changes before addHomeShortcut is called, so the icon and menu
                        // reflect the shortcut from the next bind onward.
                        if (items.get(listener.position).rank == 1) {
                            items.get(listener.position).rank = 3;
                        } else {
                            items.get(listener.position).rank = 2;
                        }
                        
                        ((LinkList) listener.adapter.context).addHomeShortcut(title, instLink, url);
                        return false;
                        
                    case R.id.addtobookmark:
                        title = items.get(listener.position).url;
                        url = items.get(listener.position).path;
                        
                        // A row that already has a shortcut (rank 2) becomes 3; any other rank
                        // becomes 1.
                        if (items.get(listener.position).rank == 2) {
                            items.get(listener.position).rank = 3;
                        } else {
                            items.get(listener.position).rank = 1;
                        }
                        
                        // Before the background load starts, the activity is put into a busy
                        // state: loadingInProgress set, swiping locked, tabs disabled, menu
                        // hidden, menuReady cleared and both progress indicators shown. Each UI
                        // step sits in its own try, so a failure in one does not stop the later
                        // ones.
                        LinkList linkList = (LinkList) listener.adapter.context;
                        linkList.loadingInProgress = true;
                        
                        try {
                            linkList.viewPager.setSwipeLocked(true);
                            linkList.setTabsEnabled(false);
                            linkList.setMenuVisible(false);
                        } catch (Exception ignored) {}
                        
                        // A Handler bound to the main looper gives the background task a way to
                        // post work back onto the UI thread.
                        Handler mainHandler = new Handler(linkList.getMainLooper());
                        linkList.menuReady = false;
                        
                        try {
                            ProgressBar progressBar = linkList.findViewById(R.id.progressBarLoad);
                            progressBar.setIndeterminate(true);
                            progressBar.getIndeterminateDrawable().setColorFilter(
                                    Color.parseColor("#FFC107"), PorterDuff.Mode.OVERLAY);
                            progressBar.setProgress(50);
                        } catch (Exception ignored) {}
                        
                        try {
                            linkList.findViewById(R.id.progressCircular).setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {}
                        
                        // The load runs on a plain new thread with the link and title.
                        LinkListLoadTask loadTask = new LinkListLoadTask(linkList, url, title, mainHandler);
                        new Thread(loadTask).start();
                        return false;
                        
                    case R.id.addtonotelist:
                        // The strings start empty, so a failed read of either field leaves "" and
                        // the title check below skips the save.
                        url = "";
                        title = "";
                        try {
                            title = items.get(listener.position).url;
                        } catch (Exception ignored) {}
                        
                        try {
                            url = items.get(listener.position).path;
                        } catch (Exception ignored) {}
                        
                        if (title != null && url != null && !title.isEmpty()) {
                            String noteContent = title;
                            // For a title T and link L the note is T, a newline, then L. If the
                            // title equals L, or L with a trailing slash, only the title is
                            // written.
                            if (!title.equals(url) && !(url + "/").equals(title)) {
                                noteContent = title + "\n" + url;
                            }
                            
                            LinkList linkListNote = (LinkList) listener.adapter.context;
                            Objects.requireNonNull(linkListNote);
                            Handler noteHandler = new Handler(linkListNote.getMainLooper());
                            
                            // The note is saved on a new thread, with a main-looper Handler for
                            // returning to the UI thread.
                            HistorySaveTask saveTask = new HistorySaveTask(linkListNote, noteContent, noteHandler);
                            new Thread(saveTask).start();
                        }
                        return false;
                        
                    case R.id.mynote:
                        try {
                            Intent intent = new Intent(listener.adapter.context, mynote.class);
                            listener.adapter.context.startActivity(intent);
                        } catch (Exception ignored) {}
                        return false;
                        
                    case R.id.removevisitedp:
                        LinkList linkListRemove = (LinkList) listener.adapter.context;
                        // Removal runs only when at most one history entry is selected; with more
                        // selected, this item does nothing. With none selected, the bookmark and
                        // speed-dial counts are also zeroed.
                        if (linkListRemove.selectedHistoryCount == 1 || linkListRemove.selectedHistoryCount == 0) {
                            linkListRemove.setMenuVisible(false);
                            linkListRemove.firstRunFlag = false;
                            
                            if (linkListRemove.selectedHistoryCount == 0) {
                                linkListRemove.selectedBookmarkCount = 0;
                                linkListRemove.selectedSpeedDialCount = 0;
                            }
                            
                            // The row title is tinted, and firstRunFlag was cleared above, so
                            // getView does not reset this colour on rebind. The delete panel
                            // receives the link and this row's position, with currentTab set to 2.
                            listener.holder.title.setTextColor(Color.parseColor("#FFC46767"));
                            url = items.get(listener.position).path;
                            linkListRemove.currentTab = 2;
                            linkListRemove.showDeletePanel(url, listener.position);
                        }
                        return false;
                        
                    case R.id.sharehislink:
                        try {
                            // Shares the link as plain text through the system chooser, and any
                            // failure to start it is swallowed.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, items.get(listener.position).path);
                            listener.adapter.context.startActivity(Intent.createChooser(shareIntent, "Share"));
                        } catch (Exception ignored) {}
                        return false;
                        
                    case R.id.copyhislink:
                        if (items.get(listener.position).path != null) {
                            // Copies the link to the primary clipboard as plain text, then shows a
                            // toast.
                            ClipboardManager clipboard = (ClipboardManager) listener.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("", items.get(listener.position).path);
                            clipboard.setPrimaryClip(clip);
                            MainActivity.showToast(listener.adapter.context, "");
                        }
                        return false;
                        
                    case R.id.gblockthis:
                        url = items.get(listener.position).path;
                        // isNotBlocked is true only for ranks 1 and 3 and is passed on to
                        // AdHostSaveTask. It is read before the rank is overwritten with 4.
                        boolean isNotBlocked = false;
                        int type = items.get(listener.position).rank;
                        
                        if (type == 1 || type == 3) {
                            isNotBlocked = true;
                        }
                        
                        items.get(listener.position).rank = 4;
                        int size = ((LinkList) listener.adapter.context).historyStore.size();
                        
                        // The visible item is marked directly. The loop then marks the first
                        // historyStore entry with an equal link and stops, so any further
                        // duplicates keep their old rank unless one of them is the visible item.
                        for (int i = 0; i < size; i++) {
                            if (((LinkList) listener.adapter.context).historyStore.get(i).path.equals(url)) {
                                ((LinkList) listener.adapter.context).historyStore.get(i).rank = 4;
                                break;
                            }
                        }
                        
                        LinkList blockList = (LinkList) listener.adapter.context;
                        Objects.requireNonNull(blockList);
                        
                        try {
                            Handler blockHandler = new Handler(blockList.getMainLooper());
                            // The block is saved on a new thread with a main-looper Handler, and a
                            // failure to start it is swallowed.
                            AdHostSaveTask blockTask = new AdHostSaveTask(blockList, url, isNotBlocked, false, blockHandler);
                            new Thread(blockTask).start();
                        } catch (Exception ignored) {}
                        return false;
                        
                    case R.id.unblock:
                        // Only a non-empty link is passed to AdHostUpdateTask; the item's rank is
                        // not changed here.
                        url = items.get(listener.position).path;
                        if (url != null && !url.isEmpty()) {
                            LinkList unblockList = (LinkList) listener.adapter.context;
                            Objects.requireNonNull(unblockList);
                            
                            try {
                                Handler unblockHandler = new Handler(unblockList.getMainLooper());
                                AdHostUpdateTask updateTask = new AdHostUpdateTask(unblockList, url, unblockHandler, false);
                                new Thread(updateTask).start();
                            } catch (Exception ignored) {}
                        }
                        return false;
                        
                    // Menu ids without a case are ignored and, like the handled ones, return
                    // false.
                    default:
                        return false;
                }
            }
        }
    }
}
