/*
 * Binds the saved bookmark list to rows and filters it. getView fills each row from the static
 * items list: a rank-based or host-based icon, or a coloured letter badge, plus a date, and either
 * a checkbox or an overflow button depending on select mode. The checkbox handler keeps LinkList's
 * selected-bookmark count and status text in step with each item's selected flag. filter()
 * rebuilds items from LinkList.bookmarkStore by a case-insensitive substring match and writes a
 * summary to the status text. The context is cast to LinkList throughout, and MenuItemListener and
 * OverflowClickListener read the same static list by row position.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class VisitedAdapter extends BaseAdapter {

    /**
     * Shared by every instance and read by the listeners by position. Each constructor call
     * replaces it, and filter() clears and refills it in place.
     */
    public static ArrayList<SavedItem> items;
    public final Context context;

    /**
     * The context must be a LinkList, because getView and filter cast it without checking.
     */
    public VisitedAdapter(Context context, ArrayList<SavedItem> items1) {
        this.context = context;
        items = items1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; rows are addressed by position only.
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int p, View view, ViewGroup parent) {
        View itemView = view;
        RectView rectView;
        // A new row is inflated and its holder stored as the tag; otherwise the holder is taken
        // back from the given view's tag.
        if (view == null) {
            itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.visiteditem, null, true);

            rectView = new RectView();
            rectView.checkBox = itemView.findViewById(R.id.lcheckbox);
            rectView.titleView = itemView.findViewById(R.id.ltitle);
            rectView.urlView = itemView.findViewById(R.id.lurl);
            rectView.iconLetterView = itemView.findViewById(R.id.tvlIcon);
            rectView.dateView = itemView.findViewById(R.id.lvisited);
            rectView.optionView = itemView.findViewById(R.id.viewoption);
            rectView.iconView = itemView.findViewById(R.id.lIcon);
            itemView.setTag(rectView);
        }
        else {
            rectView = (RectView) view.getTag();
        }

        // For an out-of-range position the view is returned without binding.
        if (p >= 0 && p < items.size()) {
            try {
                SavedItem item = items.get(p);
                // The default title colour is restored only while firstRunFlag is set; once
                // MenuItemListener clears it, the recoloured title stays.
                if (((LinkList) context).firstRunFlag) {
                    rectView.titleView.setTextColor(0xff36393F);

                }

                String title = item.url;
                String url = item.path;
                // Rows with an empty title or link are left unbound. A null field throws, and the
                // catch below swallows it, with the same result.
                if (!url.isEmpty() && !title.isEmpty()) {
                    rectView.titleView.setText(title);
                    rectView.urlView.setText(url);
                    // Rank 4 draws the block icon and rank 2 the home icon; any other rank picks
                    // an icon from the link's host.
                    if (item.rank == 4) rectView.iconView.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_block));
                    else if (item.rank == 2) rectView.iconView.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_homemenu));
                    else {
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        if (host != null) {
                            // The host is passed through MainActivity.stripHostPrefix before
                            // matching; a link with no host keeps whatever icon the view already
                            // had.
                            host = (MainActivity.stripHostPrefix(host));
                            try {
                                // Substring tests run in order and the first match wins, so a host
                                // containing "google." gets the ghome icon even if a later test
                                // would also match.
                                if (host.contains("google."))
                                    rectView.iconView.setImageResource(R.drawable.ghome);
                                else if (host.contains("youtube.") || host.contains("youtu.be"))
                                    rectView.iconView.setImageResource(R.drawable.icu);
                                else if (host.contains("facebook.com")) rectView.iconView.setImageResource(R.drawable.fb);
                                else if (host.contains("snapchat.com"))
                                    rectView.iconView.setImageResource(R.drawable.snap);
                                else if (host.contains("instagram.com"))
                                    rectView.iconView.setImageResource(R.drawable.insta);
                                else if (host.contains("twitter.com")) rectView.iconView.setImageResource(R.drawable.ictw);
                                else if (host.contains("tiktok.com")) rectView.iconView.setImageResource(R.drawable.ictt);
                                else {
                                    // Other hosts use a cached image at filesDir/host.jpg, the
                                    // same path MenuItemListener builds, loaded through Glide as a
                                    // bitmap.
                                    String filePath = context.getFilesDir() + "/" + host + ".jpg";
                                    File photo = new File(filePath);
                                    if (photo.exists()) {
                                        RequestBuilder<Bitmap> requestBuilder = (Glide.with(parent.getContext())
                                                .asBitmap()).load(Uri.fromFile(photo));
                                        requestBuilder.into(rectView.iconView);
                                    }
                                    else {
                                        // host name as letter in site's color
                                        String url1 = MainActivity.getSiteNameFromUrl(host);
                                        // A badge is drawn only when getSiteNameFromUrl returns
                                        // exactly one character, so startsWith here amounts to an
                                        // equality test. Letters not listed below, such as "J",
                                        // "S" or "X", as well as lowercase letters and digits,
                                        // fall through to the last background.
                                        if (url1 != null && url1.length() == 1) {

                                            if (url1.startsWith("A") || url1.startsWith("H") || url1.startsWith("L"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grb);
                                            else if (url1.startsWith("B") || url1.startsWith("E") || url1.startsWith("N"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.gre);
                                            else if (url1.startsWith("D") || url1.startsWith("K") || url1.startsWith("O"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grh);
                                            else if (url1.startsWith("F") || url1.startsWith("M") || url1.startsWith("W"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.gra);
                                            else if (url1.startsWith("G") || url1.startsWith("P") || url1.startsWith("U"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grd);
                                            else if (url1.startsWith("C") || url1.startsWith("V"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grg);
                                            else if (url1.startsWith("T") || url1.startsWith("Y"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grk);
                                            else if (url1.startsWith("Z") || url1.startsWith("R"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grc);
                                            else if (url1.startsWith("I") || url1.startsWith("Q"))
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.grf);
                                            else
                                                rectView.iconLetterView.setBackgroundResource(R.drawable.gri);
                                            rectView.iconLetterView.setText(url1);
                                            // The image view is hidden and the letter badge shown
                                            // in its place.
                                            rectView.iconView.setVisibility(View.GONE);
                                            rectView.iconLetterView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }

                    }

                    // The checkbox reflects the item's selected flag, which the click handler
                    // below toggles.
                    rectView.checkBox.setChecked(items.get(p).selected);

                    // The keyed tag holds the row view, and the plain tag holds the position that
                    // the click handler reads back.
                    rectView.checkBox.setTag(R.integer.btnplusview, itemView);
                    rectView.checkBox.setTag(p);

                    // Select mode shows the checkbox and hides the overflow button; otherwise the
                    // reverse.
                    if (((LinkList) context).bookmarkSelectMode) {
                        rectView.checkBox.setVisibility(View.VISIBLE);
                        rectView.optionView.setVisibility(View.GONE);
                    } else {
                        rectView.checkBox.setVisibility(View.GONE);
                        rectView.optionView.setVisibility(View.VISIBLE);
                    }

                    // The size field is formatted as a millisecond timestamp; -1 hides the date.
                    // The pattern gives a short month name, a two-digit day, the year and 12-hour
                    // time with AM/PM.
                    long time = item.size;
                    try {
                        if (time != -1) {
                            String str = "";
                            try {
                                str = new SimpleDateFormat("MMM dd, yyyy h:mm a", Locale.getDefault()).format(time);
                            }catch (Exception ignored) {}

                            // If formatting fails, the string stays empty and the date is hidden
                            // rather than left blank.
                            if (!str.isEmpty()) {
                                try {
                                    if (rectView.dateView.getVisibility() != View.VISIBLE)
                                        rectView.dateView.setVisibility(View.VISIBLE);
                                } catch (Exception ignored) {}
                                rectView.dateView.setText(str);
                            }
                            else rectView.dateView.setVisibility(View.GONE);
                        }
                        else rectView.dateView.setVisibility(View.GONE);
                    }catch (Exception ignored) {}
                    RectView finalRectView1 = rectView;
                    // Toggling a checkbox flips the item's selected flag and rewrites the
                    // selection count and status line on LinkList.
                    rectView.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onClick(View view) {
                            // Taps are ignored while the add/rename panel is shown.
                            if (!((LinkList) context).addUrlShown) {
                                if (((LinkList) context).firstRunFlag) {
                                    finalRectView1.titleView.setTextColor(Color.parseColor("#36393F"));
                                }

                                // The position comes from the tag set at bind time; the bound
                                // check below skips a tag that is past the end after the list
                                // shrank.
                                Integer tag = (Integer) finalRectView1.checkBox.getTag();
                                int selectedHistoryCount = ((LinkList) context).selectedHistoryCount;
                                int selectedSpeedDialCount = ((LinkList) context).selectedSpeedDialCount;
                                int selectedBookmarkCount = ((LinkList) context).selectedBookmarkCount;
                                if (tag.intValue() < items.size()) { // check positions of items
                                    if (items.get(tag).selected) {
                                        items.get(tag).selected = false;
                                        // The count is clamped so it never drops below 0 or rises
                                        // above bookmarkStore's size.
                                        if (selectedBookmarkCount - 1 >= 0)
                                            selectedBookmarkCount -= 1;
                                        else
                                            selectedBookmarkCount = 0;
                                    } else {
                                        items.get(tag).selected = true;
                                        if (selectedBookmarkCount + 1 <= ((LinkList) context).bookmarkStore.size())
                                            selectedBookmarkCount += 1;
                                        else
                                            selectedBookmarkCount = ((LinkList) context).bookmarkStore.size();
                                    }

                                    ((LinkList) context).selectedBookmarkCount = selectedBookmarkCount;

                                    if (((LinkList) context).selectAllBox != null) {
                                        // Select-all is checked only when the selected count
                                        // equals the number of rows currently shown.
                                        if (selectedBookmarkCount != items.size()) {
                                            ((LinkList) context).selectAllBox.setChecked(false);
                                        } else {
                                            ((LinkList) context).selectAllBox.setChecked(true);
                                        }
                                        if (((LinkList) context).selectAllBox.getVisibility() == View.GONE)
                                            ((LinkList) context).selectAllBox.setVisibility(View.VISIBLE);
                                    }
                                    if (((LinkList) context).statusText.getVisibility() == View.GONE)
                                        ((LinkList) context).statusText.setVisibility(View.VISIBLE);

                                    String str = "";
                                    // In any select mode the status shows all three selections.
                                    // For example, 1 of 3 speed dials, 2 of 5 bookmarks and 0 of 4
                                    // histories give "speeddial [1/3] + listt [2/5] + histories
                                    // [0/4] " with each label resolved from its string resource.
                                    // Only the bookmark count changes here.
                                    if (((LinkList) context).speedDialSelectMode || ((LinkList)context).bookmarkSelectMode || ((LinkList)context).historySelectMode) {
                                        str = context.getString(R.string.speeddial) + " [" + selectedSpeedDialCount +
                                                "/" + ((LinkList) context).speedDialStore.size();
                                        str += "] + " + context.getString(R.string.listt) + " [" + selectedBookmarkCount +
                                                "/" + ((LinkList) context).bookmarkStore.size();
                                        str += "] + " + context.getString(R.string.histories) + " [" + selectedHistoryCount +
                                                "/" + ((LinkList) context).historyStore.size();
                                        str += "] ";
                                        ((LinkList) context).statusText.setText(str);
                                    } else {
                                        // Outside select modes the status shows the empty-list
                                        // text, or the store size followed by the backupc string.
                                        if (((LinkList) context).bookmarkStore.size() == 0)
                                            ((LinkList) context).statusText.setText(context.getString(R.string.empty));
                                        else if (((LinkList) context).bookmarkStore.size() > 0) {
                                            str = "";
                                            str += ((LinkList) context).bookmarkStore.size() + " ";
                                            str += context.getString(R.string.backupc);
                                            ((LinkList) context).statusText.setText(str);
                                        }
                                    }

                                } // check position bounds
                            }
                        }

                    });

                    // A new overflow listener is created on each bind, so it carries this row's
                    // current position and holder.
                    rectView.optionView.setOnClickListener(new OverflowClickListener(this, p, rectView));
                }
            }catch (Exception ignored) {}

        }
        return itemView;
    }


    // rows are kept out of the recycler, so row views are never reused for another position
    @Override
    public int getItemViewType(int p) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @SuppressLint("SetTextI18n")
    public void filter(String text) {
        // backupPending stops a second call from running while one is in progress; the flag is
        // cleared after notifyDataSetChanged.
        if (((LinkList) context).backupPending) {
            return;
        }
        ((LinkList) context).backupPending = true;

        // Both the query and the item fields are lowercased with the default locale, so matching
        // ignores case.
        text = text.toLowerCase(Locale.getDefault());
        // The shared list is cleared in place, so every holder of the same list object sees the
        // new contents.
        items.clear();
        ((LinkList) context).bookmarkPositions.clear();

        boolean showAll = false;

        int selectedHistoryCount = ((LinkList) context).selectedHistoryCount;
        int selectedSpeedDialCount = ((LinkList) context).selectedSpeedDialCount;
        int selectedBookmarkCount = ((LinkList) context).selectedBookmarkCount;

        // showAll is true only when no speed dial, bookmark or history entry is selected.
        if (selectedHistoryCount <= 0 && selectedBookmarkCount <= 0 && selectedSpeedDialCount <= 0) showAll = true;

        int p = 0;

        if (text.length() != 0) {
            // bookmarkPositions receives the bookmarkStore indices of the matches, e.g. matches
            // at 0 and 3 give [0, 3]. These are store indices, not row positions.
            for (SavedItem item : ((LinkList) context).bookmarkStore) {
                // A bookmark matches if its title (url field) or link (path field) contains the
                // query.
                if (item.url.toLowerCase().contains(text) || item.path.toLowerCase().contains(text)) {
                    items.add(item);
                    ((LinkList) context).bookmarkPositions.add(p);
                }
                p++;
            }
            String str;

            // With no match, the full store is shown again. When nothing is selected, the status
            // reads "0" plus the matches string, and only on tab 1.
            if (items.size() <= 0) {
                items.addAll(((LinkList) context).bookmarkStore);
                if (showAll) {
                    if (((LinkList) context).currentTab == 1) {
                        str = "0 ";
                        str += context.getString(R.string.matches);
                        ((LinkList) context).statusText.setText(str);
                    }
                } else {
                    // When anything is selected, the selection summary is shown instead, on
                    // whichever tab is current.
                    str = context.getString(R.string.speeddial) + " [" + selectedSpeedDialCount +
                            "/";
                    str += ((LinkList) context).speedDialStore.size() + "] + ";
                    str += context.getString(R.string.listt) + " [" + selectedBookmarkCount +
                            "/";
                    str += ((LinkList) context).bookmarkStore.size() + "] + ";
                    str += context.getString(R.string.histories) + " [" + selectedHistoryCount +
                            "/" + ((LinkList) context).historyStore.size();
                    str += "] ";
                    ((LinkList) context).statusText.setText(str);
                }
            } else {
                if (showAll) {
                    if (((LinkList) context).currentTab == 1) {
                        // The status gives the match count, for example "3" plus the matches
                        // string for three hits.
                        str = items.size() + " ";
                        str += context.getString(R.string.matches);
                        ((LinkList) context).statusText.setText(str);
                    }
                } else {
                    str = context.getString(R.string.speeddial) + " [" + selectedSpeedDialCount +
                            "/";
                    str += ((LinkList) context).speedDialStore.size() + "] + ";
                    str += context.getString(R.string.listt) + " [" + selectedBookmarkCount +
                            "/";
                    str += ((LinkList) context).bookmarkStore.size() + "] + ";
                    str += context.getString(R.string.histories) + " [" + selectedHistoryCount +
                            "/" + ((LinkList) context).historyStore.size();
                    str += "] ";
                    ((LinkList) context).statusText.setText(str);
                }
            }

        } else
        {
            // An empty query restores the whole store; the status line is updated only when tab 1
            // is current.
            items.addAll(((LinkList) context).bookmarkStore);
            String str;
            if (((LinkList) context).currentTab == 1) {
                if (showAll) {
                    str = items.size() + " ";
                    str += context.getString(R.string.backupc);
                    ((LinkList) context).statusText.setText(str);
                } else {
                    str = context.getString(R.string.speeddial) + " [" + selectedSpeedDialCount +
                            "/";
                    str += ((LinkList) context).speedDialStore.size() + "] + ";
                    str += context.getString(R.string.listt) + " [" + selectedBookmarkCount +
                            "/";
                    str += ((LinkList) context).bookmarkStore.size() + "] + ";
                    str += context.getString(R.string.histories) + " [" + selectedHistoryCount +
                            "/" + ((LinkList) context).historyStore.size();
                    str += "] ";
                    ((LinkList) context).statusText.setText(str);
                }
            }
        }
        // The list is refreshed before the guard flag is released.
        notifyDataSetChanged();
        ((LinkList) context).backupPending = false;
    }

    /**
     * Holds the views of one row so that a reused row skips its findViewById lookups;
     * OverflowClickListener keeps it to recolour the title.
     */
    public static class RectView {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView urlView;
        public TextView optionView;
        public TextView dateView;
        public TextView iconLetterView;
        public ImageView iconView;
    }
}
