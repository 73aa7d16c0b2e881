/*
 * Shows shortcut entries as grid tiles, each with a title, then a site icon, a thumbnail or a
 * one-letter caption, and a check box used in selection mode. The items list is the one given to
 * ArrayAdapter, so filter and the menu listeners change what is drawn by editing it and calling
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder and resets every widget.
 * It then picks the tile image from the entry's host, a saved thumbnail file or its caption
 * letter. It also wires touch, click and long-click handlers that call back into the activity.
 * Entries before index 6 and the empty '+' entry get special handling.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

@SuppressWarnings("NullableProblems")
public class ResultGridAdapter extends ArrayAdapter<DownloadItem2> {
    /**
     * The same list handed to the superclass, so the adapter counts and returns exactly these
     * entries; the menu listeners also read and edit it by position.
     */
    public final ArrayList<DownloadItem2> items;
    /**
     * The code casts this to MainActivity wherever it reads activity state.
     */
    public final Context context;
    public final int layoutId;

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
     * tag.
     */
    public static class ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public TextView caption;
        public CheckBox checkBox;
    }

    public ResultGridAdapter(Context context, int resourceId, ArrayList<DownloadItem2> items) {
        super(context, resourceId, items);
        this.layoutId = resourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * Rebuilds the shown list from the activity's full item list, keeping entries whose title or
     * fileName contains the query, ignoring case. Example: the query "Tube" becomes "tube" and
     * keeps an entry titled "YouTube".
     */
    public void filter(String charText) {
        if (!((MainActivity) context).autoDownload) {
            return;
        }
        // Also skips when the full list has fewer than two entries or is shorter than the list now
        // shown.
        if (((MainActivity) context).items.size() < 2 ||
                (((MainActivity) context).items.size() < items.size())) {
            return;
        }
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first means each call rebuilds from the full list rather than narrowing the
        // previous result.
        items.clear();
        if (charText.length() == 0) {
            items.addAll(((MainActivity) context).items);
        } else {
            for (DownloadItem2 item : ((MainActivity) context).items) {
                if (item.title.toLowerCase().contains(charText) || item.fileName.toLowerCase().contains(charText)) {
                    items.add(item);
                }
            }
            // A query with no match restores the full list instead of leaving the grid empty.
            if (items.size() <= 0) {
                items.addAll(((MainActivity) context).items);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Binds one tile. Every widget is reset before binding because a recycled row may still carry
     * the previous entry's image, caption or check box.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row;
        ViewHolder holder;
        DownloadItem2 rowItem;
        // A null view means there is no row to recycle, so a new one is inflated with its holder
        // attached as the tag; otherwise the holder comes back from the tag.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.checkBox = row.findViewById(R.id.cbgridview);
            holder.title = row.findViewById(R.id.item_text);
            holder.caption = row.findViewById(R.id.icaption);
            holder.thumbnail = row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            row = view;
            holder = (ViewHolder) view.getTag();
        }
        // A position outside the list returns the row without rebinding it.
        if (position >= 0 && position < items.size()) {
            try {
                holder.caption.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                // Cancels any Glide load still pending for this ImageView so a late image for the
                // row's previous entry does not land on it.
                com.bumptech.glide.Glide.with(parent.getContext()).clear(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
                holder.checkBox.setVisibility(View.GONE);
                rowItem = items.get(position);
                final String fileName = rowItem.fileName;
                final String title = rowItem.title;
                final String filePath = rowItem.filePath;
                holder.title.setText(title);
                // The check box shows only in selection mode, from index 6 on, for entries whose
                // fileName and title are both filled, or both empty but not the last entry.
                // Example with 10 entries: an empty entry at 7 gets a box, one at 9 does not.
                if (((MainActivity) context).hasTiktok) {
                    // Entries below index 6 cannot be selected
                    if (position >= 6 &&
                            position < items.size()) {
                        if (!fileName.isEmpty() && !title.isEmpty() ||
                                (fileName.isEmpty() && title.isEmpty() &&
                                        position != items.size() - 1))
                        {
                            holder.checkBox.setVisibility(View.VISIBLE);
                            if (items.get(position).selected) {
                                holder.checkBox.setChecked(true);
                            } else {
                                holder.checkBox.setChecked(false);
                            }
                        }
                    }
                }
                // The position tag is refreshed on every bind, so the click handler reads the
                // position this row shows now.
                holder.checkBox.setTag(R.integer.btnplusview, row);
                holder.checkBox.setTag(position);
                // Toggles the entry's selected flag when its title and fileName are both filled or
                // both empty and its position is above 1; the adapter is not notified, as the
                // CheckBox flips its own checked state on click.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("UnnecessaryUnboxing")
                    @Override
                    public void onClick(View view) {
                        Integer pos = (Integer) holder.checkBox.getTag();
                        if ((!title.isEmpty() && !fileName.isEmpty()) ||
                                (title.isEmpty() && fileName.isEmpty())) {
                            if (pos > 1) {
                                if (items.get(pos).selected) {
                                    // Unselect item
                                    items.get(pos).selected = false;
                                } else {
                                    // Select item
                                    items.get(pos).selected = true;
                                }
                            }
                        }
                    }
                });
                // An entry with empty fileName and title is drawn as the add tile.
                if (fileName.isEmpty() && title.isEmpty()) {
                    // Empty entry: the '+' tile
                    if (((MainActivity) context).hasTiktok) {
                        // In selection mode the empty tile shows a delete icon
                        holder.thumbnail.setImageResource(R.drawable.icdel);
                    } else {
                        try {
                            // Visibility for Caption and GONE for ImageView
                            holder.caption.setBackgroundResource(R.drawable.grg);
                            holder.caption.setText("+");
                            holder.thumbnail.setVisibility(View.GONE);
                            holder.caption.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    /* Image View */
                    String folder = items.get(position).folder;
                    /* Caption */
                    String source = items.get(position).source;
                    // Hosts are matched by substring on the stripped host, and the first fragment
                    // tested wins, so a host containing "google." gets the Google icon before any
                    // other check. An entry with a null folder keeps the cleared, empty thumbnail.
                    if (folder != null) {
                        folder = MainActivity.stripHostPrefix(folder);
                        if (folder.contains("google.") ||
                                folder.contains("snapchat.com") ||
                                folder.contains("twitter.") ||
                                folder.contains("youtube.") ||
                                folder.contains("facebook.com") ||
                                folder.contains("instagram.com") ||
                                folder.contains("tiktok.com"))
                        {
                            // Known site: show its icon
                            if (folder.contains("google.")) {
                                holder.thumbnail.setImageResource(R.drawable.ghome);
                            } else if (folder.contains("youtube.") || folder.contains("youtu.be")) {
                                holder.thumbnail.setImageResource(R.drawable.icu);
                            } else if (folder.contains("snapchat.com")) {
                                holder.thumbnail.setImageResource(R.drawable.snap);
                            } else if (folder.contains("facebook.com")) {
                                holder.thumbnail.setImageResource(R.drawable.fb);
                            } else if (folder.contains("instagram.com")) {
                                holder.thumbnail.setImageResource(R.drawable.insta);
                            } else if (folder.contains("twitter.com")) {
                                holder.thumbnail.setImageResource(R.drawable.ictw);
                            } else if (folder.contains("tiktok.com")) {
                                holder.thumbnail.setImageResource(R.drawable.ictt);
                            }
                        } else {
                            // For other hosts, an existing file at filePath is loaded through
                            // Glide from a file Uri; exceptions such as a null path are swallowed.
                            try {
                                final File f = new File(filePath);
                                if (f.exists()) {
                                    com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(parent.getContext()).asBitmap();
                                    request.load(Uri.fromFile(f));
                                    request.into(holder.thumbnail);
                                } else {
                                    // Otherwise show a one-letter caption on a coloured background
                                    if (source != null && source.length() == 1) {
                                        if (source.startsWith("A") ||
                                                source.startsWith("H") ||
                                                source.startsWith("L")) {
                                            holder.caption.setBackgroundResource(R.drawable.grb);
                                        } else if (source.startsWith("B") ||
                                                source.startsWith("E") ||
                                                source.startsWith("N")) {
                                            holder.caption.setBackgroundResource(R.drawable.gre);
                                        } else if (source.startsWith("D") ||
                                                source.startsWith("K") ||
                                                source.startsWith("O")) {
                                            holder.caption.setBackgroundResource(R.drawable.grh);
                                        } else if (source.startsWith("F") ||
                                                source.startsWith("M") ||
                                                source.startsWith("W")) {
                                            holder.caption.setBackgroundResource(R.drawable.gra);
                                        } else if (source.startsWith("G") ||
                                                source.startsWith("P") ||
                                                source.startsWith("U")) {
                                            holder.caption.setBackgroundResource(R.drawable.grd);
                                        } else if (source.startsWith("C") ||
                                                source.startsWith("V")) {
                                            holder.caption.setBackgroundResource(R.drawable.grg);
                                        } else if (source.startsWith("T") ||
                                                source.startsWith("Y")) {
                                            holder.caption.setBackgroundResource(R.drawable.grk);
                                        } else if (source.startsWith("Z") ||
                                                source.startsWith("R")) {
                                            holder.caption.setBackgroundResource(R.drawable.grc);
                                        } else if (source.startsWith("I") ||
                                                source.startsWith("Q")) {
                                            holder.caption.setBackgroundResource(R.drawable.grf);
                                        } else {
                                            holder.caption.setBackgroundResource(R.drawable.gri);
                                        }
                                        holder.caption.setText(source);
                                        holder.thumbnail.setVisibility(View.GONE);
                                        holder.caption.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // On finger down, and only once the activity's fadeDone flag is set, flashes the
                // activity's bar; returning false lets the click and long-click handlers still
                // receive the touch.
                holder.caption.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (((MainActivity) context).fadeDone) {
                                ((MainActivity) context).flashBar();
                            }
                        }
                        return false;
                    }
                });
                // A tap opens the entry at this row's bound position through the activity.
                holder.caption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).onPageSelected(position);
                    }
                });
                // The entry's fileName is passed as the menu's URL, so copy, share and open act on
                // it.
                holder.caption.setOnLongClickListener(new ItemLongClickListener(this, position, fileName, title));
                // The thumbnail gets the caption's touch and tap handling, with a long-click
                // listener of its own menu class.
                holder.thumbnail.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (((MainActivity) context).fadeDone) {
                                ((MainActivity) context).flashBar();
                            }
                        }
                        return false;
                    }
                });
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).onPageSelected(position);
                    }
                });
                holder.thumbnail.setOnLongClickListener(new ThumbLongClickListener(this, position, fileName, title));
            } catch (Exception ignored) {
            }
        }
        // The row is returned even when binding threw, because every exception inside is
        // swallowed.
        return row;
    }
}
