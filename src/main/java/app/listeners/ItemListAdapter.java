/*
 * Binds LinkItem rows to a layout with a label, caption, icon, letter badge and options button.
 * Items live in one static list, so the latest constructor call decides what every adapter and
 * MenuItemClickListener see. For each row, getView picks an icon from the link. Known sites get a
 * fixed drawable; otherwise a saved .jpg from the files directory or its icons folder is loaded
 * with Glide; otherwise the site's initial is shown on a coloured badge. Rows with an empty label
 * or extra are hidden instead of filled.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ItemListAdapter extends BaseAdapter {

    /**
     * Which screen hosts the list: 0 for MainActivity and 1 for Pages, as MenuItemClickListener
     * casts the context. With other values, the host-specific menu actions do nothing.
     */
    public final int hostKind;
    /**
     * Static and replaced by each constructor; MenuItemClickListener reads it and removes entries
     * from it directly.
     */
    public static ArrayList<LinkItem> items;
    public final Context context;

    public ItemListAdapter(Context context, ArrayList<LinkItem> items, int page) {
        this.context = context;
        ItemListAdapter.items = items;
        this.hostKind = page;
    }

    @Override
    public int getCount() {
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

    /**
     * Rows are kept out of the recycler, so a row view is never handed to another position: the
     * hidden rows and letter badges set below are never reset when a row is bound again.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        // Inflates a fresh row and caches its child views in a ViewHolder tag. A passed-in row
        // reuses that holder instead of searching its views again.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.itemmain, null, true);

            holder.url = rowView.findViewById(R.id.murl);
            holder.title = rowView.findViewById(R.id.mtitle);
            holder.option = rowView.findViewById(R.id.mvoption);
            holder.caption = rowView.findViewById(R.id.mcaption);
            holder.icon = rowView.findViewById(R.id.micon);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // Positions outside the shared list, which may have shrunk since the count was taken,
        // return the row unbound.
        if (position >= 0 && position < items.size()) {
            try {
                LinkItem item = items.get(position);

                String link = item.label;
                String caption = item.extra;
                String url = item.link;

                // INVISIBLE keeps the row's height but shows nothing, and the row's views are left
                // unbound.
                if (link.isEmpty() || caption.isEmpty()) {
                    rowView.findViewById(R.id.mainItemList).setVisibility(View.INVISIBLE);
                } else {
                    holder.url.setText(link);
                    holder.title.setText(caption);
                    if (url != null) {
                        try {
                            // Substrings are tested in this order and the first match wins, so a
                            // link containing both google. and youtube. gets the first drawable.
                            // youtu.be links share the youtube. icon.
                            if (url.contains("google."))
                                holder.icon.setImageResource(R.drawable.ghome);
                            else if (url.contains("youtube.") || url.contains("youtu.be"))
                                holder.icon.setImageResource(R.drawable.icu);
                            else if (url.contains("facebook.com"))
                                holder.icon.setImageResource(R.drawable.fb);
                            else if (url.contains("snapchat.com"))
                                holder.icon.setImageResource(R.drawable.snap);
                            else if (url.contains("instagram.com"))
                                holder.icon.setImageResource(R.drawable.insta);
                            else if (url.contains("twitter.com"))
                                holder.icon.setImageResource(R.drawable.ictw);
                            else if (url.contains("tiktok.com"))
                                holder.icon.setImageResource(R.drawable.ictt);
                            else {
                                // The icon file is named after the whole link: for link abc the
                                // lookups are <filesDir>/abc.jpg, then <filesDir>/icons/abc.jpg.
                                String s = context.getFilesDir() + "/" + url + ".jpg";

                                File iconFile = new File(s);

                                if (iconFile.exists()) {
                                    // Glide loads the file as a bitmap into the icon view, tied to
                                    // the parent's context.
                                    com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(parent.getContext()).asBitmap();
                                    request.load(Uri.fromFile(iconFile));
                                    request.into(holder.icon);
                                } else {
                                    String si = context.getFilesDir() + "/icons/" + url + ".jpg";

                                    iconFile = new File(si);
                                    if (iconFile.exists()) {
                                        com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(parent.getContext()).asBitmap();
                                        request.load(Uri.fromFile(iconFile));
                                        request.into(holder.icon);
                                    } else {
                                        // No icon file: show the site's initial on a colored badge
                                        String site2 = MainActivity.getSiteNameFromUrl(url);
                                        // Only a one-character result becomes a badge; null or a
                                        // longer result leaves the icon as it was.
                                        if (site2 != null && site2.length() == 1) {
                                            // startsWith on a one-character string acts as an
                                            // equality test. Letters are grouped by colour, so H
                                            // uses grb and T uses grk. Unlisted letters such as J,
                                            // S and X, and any other character, fall through to
                                            // gri.
                                            if (site2.startsWith("A") || site2.startsWith("H") || site2.startsWith("L"))
                                                holder.caption.setBackgroundResource(R.drawable.grb);
                                            else if (site2.startsWith("B") || site2.startsWith("E") || site2.startsWith("N"))
                                                holder.caption.setBackgroundResource(R.drawable.gre);
                                            else if (site2.startsWith("D") || site2.startsWith("K") || site2.startsWith("O"))
                                                holder.caption.setBackgroundResource(R.drawable.grh);
                                            else if (site2.startsWith("F") || site2.startsWith("M") || site2.startsWith("W"))
                                                holder.caption.setBackgroundResource(R.drawable.gra);
                                            else if (site2.startsWith("G") || site2.startsWith("P") || site2.startsWith("U"))
                                                holder.caption.setBackgroundResource(R.drawable.grd);
                                            else if (site2.startsWith("C") || site2.startsWith("V"))
                                                holder.caption.setBackgroundResource(R.drawable.grg);
                                            else if (site2.startsWith("T") || site2.startsWith("Y"))
                                                holder.caption.setBackgroundResource(R.drawable.grk);
                                            else if (site2.startsWith("Z") || site2.startsWith("R"))
                                                holder.caption.setBackgroundResource(R.drawable.grc);
                                            else if (site2.startsWith("I") || site2.startsWith("Q"))
                                                holder.caption.setBackgroundResource(R.drawable.grf);
                                            else holder.caption.setBackgroundResource(R.drawable.gri);

                                            holder.caption.setText(site2);

                                            // The icon leaves the layout so the lettered caption
                                            // takes its place.
                                            holder.icon.setVisibility(View.GONE);
                                            holder.caption.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // A new listener is set on every bind, carrying this row's label, extra and
                    // position into the popup menu.
                    holder.option.setOnClickListener(new OptionsClickListener(this, link, caption, position));
                }
            } catch (Exception ignore) {
            }
        }
        return rowView;
    }

    /**
     * Child views looked up once per inflated row and kept as its tag.
     */
    public static class ViewHolder {
        public TextView url;
        public TextView title;
        public TextView option;
        public TextView caption;
        public ImageView icon;
    }
}
