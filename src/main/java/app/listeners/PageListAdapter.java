/*
 * ArrayAdapter over DownloadItem2 entries that fills one grid tile per item for the Pages
 * activity; the context must be that activity, since it is cast to both Pages and Activity.
 * filterItems narrows the shared items list against Pages.allShortcuts by a case-insensitive match
 * on title or file name. getView reuses views through ItemViewHolder and picks a tile look in this
 * order: the blank add or delete tile, a built-in icon for a set of known hosts, an image file
 * loaded with Glide, a colored single-letter caption, or an empty image. In selectionMode 2 it
 * also shows checkboxes whose clicks flip the item's selected flag.
 */
package app.listeners;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class PageListAdapter extends ArrayAdapter<DownloadItem2> {

    public final int layoutRes;
    /**
     * This is the same list passed to super, so clearing and refilling it in filterItems changes
     * what the adapter shows.
     */
    public final ArrayList<DownloadItem2> items;
    public final Context context;

    public PageListAdapter(Context context, int layoutRes, ArrayList<DownloadItem2> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    public void filterItems(String query) {
        // Filtering runs only when Pages has it enabled, holds at least two shortcuts, and holds
        // at least as many shortcuts as the current list. The list is then rebuilt from the full
        // allShortcuts set.
        if (((Pages) context).filterEnabled && ((Pages) context).allShortcuts.size() >= 2) {
            if (((Pages) context).allShortcuts.size() >= items.size()) {
                // Example: the query "Tube" becomes "tube" and keeps an item titled "YouTube" or
                // one whose file name contains "youtube".
                query = query.toLowerCase(Locale.getDefault());
                items.clear();
                if (query.length() == 0) {
                    items.addAll(((Pages) context).allShortcuts);
                } else {
                    for (DownloadItem2 item : ((Pages) context).allShortcuts) {
                        if (item.title.toLowerCase().contains(query) || item.fileName.toLowerCase().contains(query)) {
                            items.add(item);
                        }
                    }
                    // When nothing matches, the full shortcut list is shown, the same as for an
                    // empty query, rather than an empty grid.
                    if (items.size() <= 0) {
                        items.addAll(((Pages) context).allShortcuts);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder;

        // The four child views are inflated and cached only for a new row. A recycled row reuses
        // the holder stored in its tag.
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
            holder = new ItemViewHolder();

            holder.checkBox = view.findViewById(R.id.cbgridview);
            holder.titleView = view.findViewById(R.id.item_text);
            holder.imageView = view.findViewById(R.id.item_image);
            holder.captionView = view.findViewById(R.id.icaption);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // Positions outside items return the view without rebinding it.
        if (position < 0 || position >= items.size()) {
            return view;
        }

        try {
            // Caption, image and checkbox are reset first because a recycled row still holds the
            // state of its previous item.
            holder.captionView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);

            DownloadItem2 currentItem = items.get(position);
            final String fileName = currentItem.fileName;
            final String title = currentItem.title;
            final String filePath = currentItem.filePath;

            holder.titleView.setText(title);

            if (((Pages) context).selectionMode == 2) {
                // In selectionMode 2 the first six entries never get a checkbox; neither does the
                // trailing blank entry.
                if (position >= 6 && position < items.size()) {
                    // A checkbox appears for rows with both a title and a file name, or for blank
                    // rows other than the last one. Rows with only one of the two get none.
                    // Example: in a 10-item list, a blank row at position 7 gets a checkbox, while
                    // a blank row at position 9 does not.
                    if ((!fileName.isEmpty() && !title.isEmpty()) || (fileName.isEmpty() && title.isEmpty() && position != items.size() - 1)) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                        if (currentItem.selected) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            }

            // The position tag is what the click handler reads, so it is refreshed on every bind
            // of a recycled row.
            holder.checkBox.setTag(R.integer.btnplusview, view);
            holder.checkBox.setTag(position);

            final ItemViewHolder finalHolder = holder;
            holder.checkBox.setOnClickListener(view1 -> {
                Integer p = (Integer) finalHolder.checkBox.getTag();
                // The click is ignored for rows with exactly one of title and file name, and for
                // positions 0 and 1. Otherwise it flips selected, which the next bind shows
                // through setChecked.
                if ((title.isEmpty() || fileName.isEmpty()) && (!title.isEmpty() || !fileName.isEmpty()) || p <= 1) {
                    return;
                }
                if (items.get(p).selected) {
                    items.get(p).selected = false;
                } else {
                    items.get(p).selected = true;
                }
            });

            // A row with neither title nor file name is the add tile, or the delete icon in
            // selectionMode 2.
            if (fileName.isEmpty() && title.isEmpty()) {
                holder.captionView.setVisibility(View.GONE);
                if (((Pages) context).selectionMode != 2) {
                    holder.captionView.setBackgroundResource(R.drawable.grg);
                    holder.captionView.setText("+");
                    holder.imageView.setVisibility(View.GONE);
                    holder.captionView.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setImageResource(R.drawable.icdel);
                }
                // Blank rows stop here, before the folder, image file or caption is looked at.
                return view;
            }

            String folder = items.get(position).folder;
            // Items without a folder keep only the reset state and their title.
            if (folder == null) {
                return view;
            }
            folder = MainActivity.stripHostPrefix(folder);

            // Matching is by substring on the stripped host. The inner chain tests google first,
            // so a host containing both "google." and "youtube." gets the google icon.
            if (folder.contains("google.") ||
                    folder.contains("snapchat.com") ||
                    folder.contains("twitter.") ||
                    folder.contains("youtube.") ||
                    folder.contains("facebook.com") ||
                    folder.contains("instagram.com") ||
                    folder.contains("tiktok.com")) {
                holder.captionView.setVisibility(View.GONE);

                if (folder.contains("google.")) {
                    holder.imageView.setImageResource(R.drawable.ghome);
                } else if (folder.contains("youtube.") || folder.contains("youtu.be")) {
                    holder.imageView.setImageResource(R.drawable.icu);
                } else if (folder.contains("snapchat.c")) {
                    holder.imageView.setImageResource(R.drawable.snap);
                } else if (folder.contains("facebook.com")) {
                    holder.imageView.setImageResource(R.drawable.fb);
                } else if (folder.contains("instagram.com")) {
                    holder.imageView.setImageResource(R.drawable.insta);
                } else if (folder.contains("twitter.com")) {
                    holder.imageView.setImageResource(R.drawable.ictw);
                } else if (folder.contains("tiktok.com")) {
                    holder.imageView.setImageResource(R.drawable.ictt);
                }

                return view;
            }

            // filePath is read as a local image file. When it exists, Glide decodes it as a bitmap
            // into the image view and the caption stays hidden.
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                holder.captionView.setVisibility(View.GONE);
                com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder =
                        com.bumptech.glide.Glide.with(parent.getContext()).asBitmap();
                requestBuilder.load(Uri.fromFile(imgFile));
                requestBuilder.into(holder.imageView);
                return view;
            }

            // Single-letter caption gets a background chosen by its letter
            String source = items.get(position).source;
            // startsWith is case-sensitive, so lowercase letters and digits fall through to gri.
            // Example: "H" gets grb, "T" gets grk and "x" gets gri.
            if (source != null && source.length() == 1) {
                if (source.startsWith("A") || source.startsWith("H") || source.startsWith("L")) {
                    holder.captionView.setBackgroundResource(R.drawable.grb);
                } else if (source.startsWith("B") || source.startsWith("E") || source.startsWith("N")) {
                    holder.captionView.setBackgroundResource(R.drawable.gre);
                } else if (source.startsWith("D") || source.startsWith("K") || source.startsWith("O")) {
                    holder.captionView.setBackgroundResource(R.drawable.grh);
                } else if (source.startsWith("F") || source.startsWith("M") || source.startsWith("W")) {
                    holder.captionView.setBackgroundResource(R.drawable.gra);
                } else if (source.startsWith("G") || source.startsWith("P") || source.startsWith("U")) {
                    holder.captionView.setBackgroundResource(R.drawable.grd);
                } else if (source.startsWith("C") || source.startsWith("V")) {
                    holder.captionView.setBackgroundResource(R.drawable.grg);
                } else if (source.startsWith("T") || source.startsWith("Y")) {
                    holder.captionView.setBackgroundResource(R.drawable.grk);
                } else if (source.startsWith("Z") || source.startsWith("R")) {
                    holder.captionView.setBackgroundResource(R.drawable.grc);
                } else if (source.startsWith("I") || source.startsWith("Q")) {
                    holder.captionView.setBackgroundResource(R.drawable.grf);
                } else {
                    holder.captionView.setBackgroundResource(R.drawable.gri);
                }

                holder.captionView.setText(source);
                holder.imageView.setVisibility(View.GONE);
                holder.captionView.setVisibility(View.VISIBLE);
            } else {
                // With no one-letter source, any pending Glide load on the image view is cancelled
                // and the view is emptied, so a recycled row does not show the earlier item's
                // picture.
                com.bumptech.glide.Glide.with(parent.getContext()).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

        } catch (Exception ignored) {
        }

        return view;
    }


    /**
     * Holds a row's four child views in the row tag so getView does not repeat findViewById for
     * recycled rows.
     */
    public static class ItemViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public CheckBox checkBox;
        public TextView captionView;
    }
}
