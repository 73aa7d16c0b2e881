/*
 * Adapter that renders each download as a row with a selection check box, a thumbnail or text
 * label, and a play button. It keeps each row's selection in step with the host screen's full list
 * and status line. The item list lives in a static field, so the click handlers read whatever list
 * the latest constructor call stored. The context must be a DownloadPr, since clicks cast it to
 * reach that screen's state.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.StringHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import sites.google.com.hctandr.videodownloader.DownloadPr;
import sites.google.com.hctandr.videodownloader.R;

public class DownloadListAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it and each constructor call replaces it; check box clicks
     * index it by the position kept in the tag.
     */
    public static ArrayList<DownloadItem> items;
    public final Context context;

    public DownloadListAdapter(Context ctx, ArrayList<DownloadItem> data) {
        super();
        context = ctx;
        items = data;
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

    @Override
    public int getItemViewType(int pos) {
        // Each position is its own view type, so a recycled convertView only comes back for the
        // same position. The count below reports one type per item, or the base count when the
        // list is empty, since at least one type is required.
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itemselect, null, true);
            holder.checkBox = convertView.findViewById(R.id.thumpcheck);
            holder.playButton = convertView.findViewById(R.id.playVid);
            holder.thumbnail = convertView.findViewById(R.id.imageThump);
            holder.titleView = convertView.findViewById(R.id.TextThump);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets the recycled views before filling them, so an out-of-range position returns a
        // blank row with no stale image.
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.GONE);
        if (position < 0 || position >= items.size()) return convertView;
        DownloadItem item = items.get(position);
        holder.checkBox.setChecked(item.selected);
        final String url = item.url;
        String thumb = item.title;
        final String path = item.path;
        boolean isAudio = false;
        // The audio test is a substring match, so an audio extension anywhere in the path marks
        // the row as audio.
        if (path != null && !path.isEmpty() &&
                (path.contains(".mp3") || path.contains(".wav") ||
                        path.contains(".m4a") || path.contains(".m4b") ||
                        path.contains(".m4r") || path.contains(".amr") ||
                        path.contains(".ogg") || path.contains(".aac") ||
                        path.contains(".flac"))) {
            isAudio = true;
        }
        // The play button shows only for .m3u8, .mp4 or audio paths; for example, a path ending in
        // .jpg hides it.
        if (!path.contains(".m3u8") && !path.contains(".mp4") && !isAudio) {
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        // The label is the path followed directly by the date text; for .m3u8 paths the extension
        // shows as .list, so a.m3u8 with date D becomes a.listD.
        String sizeStr = StringHelper.newBuilder(path).append(item.date).toString();
        if (path.contains(".m3u8")) {
            sizeStr = path.replace(".m3u8", ".list") + item.date;
        }
        holder.checkBox.setText(sizeStr);
        // An image is loaded only when the thumbnail value is non-empty, is not the audio marker,
        // and the path is not audio. Otherwise the image is hidden and the label reads Audio or No
        // Thumbnail.
        if (!thumb.isEmpty() && !thumb.equals("IFEmpty.mp3") && !isAudio) {
            try {
                holder.titleView.setVisibility(View.VISIBLE);
                String imageUrl = thumb.equals(url) ? url : thumb;
                RequestBuilder<Bitmap> imgReq = Glide.with(convertView.getContext()).asBitmap();
                imgReq = imgReq.load(imageUrl);
                // Both callbacks return false, so Glide still applies its default handling to the
                // bitmap or the failure. An exception while building the request leaves the row
                // without an image.
                imgReq = imgReq.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                imgReq.into(holder.thumbnail);
            } catch (Exception ignored) {
            }
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
            holder.titleView.setText(thumb.equals("IFEmpty.mp3") || isAudio ? "Audio" : "No Thumbnail");
        }
        // Preview clicks are wired only when both url and path are non-empty; the play button,
        // image and label all open the same preview.
        if (url != null && !path.isEmpty() && !url.isEmpty()) {
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((DownloadPr) context).openPreview(url, path);
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((DownloadPr) context).openPreview(url, path);
                }
            });
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((DownloadPr) context).openPreview(url, path);
                }
            });
        }
        holder.checkBox.setTag(R.integer.btnplusview, convertView);
        // The keyed tag holds the row view, and the plain tag holds the position that the click
        // handler reads back.
        holder.checkBox.setTag(position);
        final ViewHolder rowHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer vid = (Integer) rowHolder.checkBox.getTag();
                if (vid < items.size()) {
                    int num = ((DownloadPr) context).selectedCount;
                    // Unchecking clears the flag here and, if the page-offset index fits, in the
                    // host's full list, then lowers the count but not below zero. Checking does
                    // the reverse and caps the count at the full list's size. For example, with
                    // pageStart 20 and row 3, item 23 of the full list is updated.
                    if (items.get(vid).selected) {
                        items.get(vid).selected = false;
                        if (vid + ((DownloadPr) context).pageStart < ((DownloadPr) context).allItems.size()) {
                            ((DownloadPr) context).allItems.get(vid + ((DownloadPr) context).pageStart).selected = false;
                        }
                        --num;
                        num = num < 0 ? 0 : num;
                    } else {
                        items.get(vid).selected = true;
                        ++num;
                        num = num > ((DownloadPr) context).allItems.size() ? ((DownloadPr) context).allItems.size() : num;
                        if (vid + ((DownloadPr) context).pageStart < ((DownloadPr) context).allItems.size()) {
                            ((DownloadPr) context).allItems.get(vid + ((DownloadPr) context).pageStart).selected = true;
                        }
                    }
                    ((DownloadPr) context).selectedCount = num;
                    if (((DownloadPr) context).statusView.getVisibility() == View.GONE) {
                        ((DownloadPr) context).statusView.setVisibility(View.VISIBLE);
                    }
                    // The status line reads [pageStart+1 - pageEnd]/ followed by the size summary
                    // and selected count, or by the total when nothing is selected. For example,
                    // pageStart 0, pageEnd 20, 50 items and none selected gives [1 - 20]/50.
                    StringBuilder builder = StringHelper.newBuilder("[");
                    builder.append(((DownloadPr) context).pageStart + 1).append(" - ").append(((DownloadPr) context).pageEnd).append("]/");
                    if (((DownloadPr) context).selectedCount > 0) {
                        StringHelper.appendSize(((DownloadPr) context).allItems, builder, " :: ");
                        builder.append(((DownloadPr) context).selectedCount).append(" ").append(context.getString(R.string.nselect));
                    } else {
                        builder.append(((DownloadPr) context).allItems.size());
                    }
                    ((DownloadPr) context).statusView.setText(builder.toString());
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public ImageView thumbnail;
        public ImageView playButton;
    }
}
