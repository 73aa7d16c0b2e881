/*
 * Binds DownloadItem rows to a list and turns taps into selection bookkeeping kept on the hosting
 * GallaryA activity. getView inflates the row layout for each new view and caches its widgets in a
 * ViewHolder stored as the row tag. It then fills the title, size, date and path, and picks an
 * icon from the item's rank. The icon, play icon and checkbox each toggle the item's enabled flag
 * and keep the activity's selectedCount, selectedSize, selectedFolderCount and three
 * newline-joined strings in step. Outside selection mode, taps on the icon or play icon call
 * openItem. The item list sits in a static field that RemoveFavoriteRunnable edits directly and
 * RefreshFileCountRunnable reads.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class FileListAdapter extends BaseAdapter
{
    /**
     * Shared by every instance and by the runnables in this package; each constructor call
     * replaces it, so the adapter built last decides what all of them see.
     */
    public static ArrayList<DownloadItem> fileItems;

    /**
     * Every GallaryA cast in this class depends on this being that activity; with any other
     * Context the casts throw, and most of them sit inside catch blocks that swallow the failure.
     */
    public final Context context;

    /**
     * Holds the widgets looked up once for an inflated row; getView stores it as the row's tag so
     * a reused row skips the findViewById calls.
     */
    public static class ViewHolder {
        public TextView title, pathText, optionText, sizeText, dateText, extText;
        public CheckBox checkBox;
        public ImageView icon, playIcon;

        public ViewHolder() {
        }
    }

    /**
     * values is kept by reference in the static field, so later changes to that list show up in
     * this adapter.
     */
    public FileListAdapter(Context context, ArrayList<DownloadItem> values) {
        this.context = context;
        fileItems = values;
    }

    /**
     * Each position reports the ignored view type, so rows are not handed back as recycled views.
     */
    @Override
    public int getItemViewType(int i) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getCount() {
        return fileItems.size();
    }

    @Override
    public Object getItem(int i) {
        return fileItems.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns the reused view with its cached holder, or a freshly inflated row, after binding the
     * item at position. If position is past the end of the list, the row comes back unbound. Any
     * exception thrown while binding is swallowed, and the row is returned filled only as far as
     * binding got.
     */
    @Override
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public View getView(int position, View view, ViewGroup parent) {
        View rowview;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // With a null root, LayoutInflater ignores the attach flag and returns the inflated
            // layout itself, unattached.
            rowview = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.itemview, null, true);
            viewHolder.checkBox = rowview.findViewById(R.id.viewcheckbox);
            viewHolder.title = rowview.findViewById(R.id.Motitle);
            viewHolder.extText = rowview.findViewById(R.id.ttexten);
            viewHolder.sizeText = rowview.findViewById(R.id.Mosize);
            viewHolder.dateText = rowview.findViewById(R.id.Modate);
            viewHolder.icon = rowview.findViewById(R.id.iconI);
            viewHolder.optionText = rowview.findViewById(R.id.viewoption);
            viewHolder.pathText = rowview.findViewById(R.id.Modir);
            viewHolder.playIcon = rowview.findViewById(R.id.playVid);
            rowview.setTag(viewHolder);
        } else {
            rowview = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The list is shared and can shrink between layout passes, so binding only runs for a
        // valid index.
        if (position < fileItems.size()) {
            String sizeLabel;
            String dateLabel = "";
            try {
                // The path line is shown when the activity's isCancelled flag is set, or when the
                // current folder equals emulatedRoot.
                if (((GallaryA) context).isCancelled || ((GallaryA) context).currentPath.equals(((GallaryA) context).emulatedRoot)) {
                    viewHolder.pathText.setVisibility(View.VISIBLE);
                }
                // The icon and extension badge are cleared first so a reused row never shows the
                // previous item's picture or badge when the branches below set neither.
                viewHolder.icon.setImageDrawable(null);
                viewHolder.extText.setVisibility(View.GONE);
                DownloadItem mediaItem = fileItems.get(position);
                String label = mediaItem.label;
                int rank = mediaItem.rank;
                String path = mediaItem.note;
                long length = mediaItem.length;
                // Rank 100 rows (the ones counted in selectedFolderCount) show length as a count,
                // e.g. length 12 becomes "12 " plus the items string; every other rank goes
                // through MainActivity.formatFileSize.
                if (rank != 100) {
                    sizeLabel = MainActivity.formatFileSize(length);
                } else {
                    sizeLabel = length + " " + context.getString(R.string.items);
                }
                viewHolder.title.setText(label);
                viewHolder.sizeText.setText(sizeLabel);
                // Default colours are set on every bind because hidden files turn them grey below,
                // and a reused row would otherwise keep that grey.
                viewHolder.dateText.setTextColor(Color.parseColor("#36393F"));
                viewHolder.title.setTextColor(Color.parseColor("#36393F"));
                viewHolder.sizeText.setTextColor(Color.parseColor("#36393F"));
                viewHolder.extText.setTextColor(Color.parseColor("#5C5B5B"));
                viewHolder.pathText.setTextColor(Color.parseColor("#4676D5"));
                viewHolder.optionText.setTextColor(Color.parseColor("#5C5B5B"));
                // An updated value of 0 means there is no date, and the date label stays empty.
                long updated = 0;
                try {
                    updated = mediaItem.updated;
                } catch (Exception ignored) {
                }
                if (updated != 0) {
                    try {
                        // SimpleDateFormat formats a Long as epoch milliseconds, giving year,
                        // short month name, day and 12-hour time with AM/PM marker in the device
                        // locale.
                        dateLabel = new SimpleDateFormat("yyyy MMM dd h:mm a", Locale.getDefault()).format(Long.valueOf(updated));
                    } catch (Exception ignored) {
                    }
                }
                viewHolder.dateText.setText(dateLabel);
                // enabled is the item's selection flag; the checkbox mirrors it on each bind.
                viewHolder.checkBox.setChecked(mediaItem.enabled);
                // The path line and the hidden-file colours are only applied when note names a
                // file that exists.
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        // For a file, every occurrence of the label is cut out of the path to
                        // leave its folder, e.g. path /a/b/clip.mp4 with label clip.mp4 shows
                        // /a/b/; directories show the full path.
                        if (path.contains(label) && !file.isDirectory()) {
                            viewHolder.pathText.setText(path.replace(label, ""));
                        } else {
                            viewHolder.pathText.setText(path);
                        }
                        if (file.isHidden()) {
                            viewHolder.dateText.setTextColor(Color.parseColor("#E4E4E4"));
                            viewHolder.title.setTextColor(Color.parseColor("#E4E4E4"));
                            viewHolder.sizeText.setTextColor(Color.parseColor("#E4E4E4"));
                            viewHolder.extText.setTextColor(Color.parseColor("#E4E4E4"));
                            viewHolder.pathText.setTextColor(Color.parseColor("#E4E4E4"));
                            viewHolder.optionText.setTextColor(Color.parseColor("#E4E4E4"));
                        }
                    }
                }
                // The play icon starts hidden on each bind; only the video-thumbnail branch shows
                // it again.
                viewHolder.playIcon.setVisibility(View.GONE);
                try {
                    // Ranks 1 to 9 use the embedded picture from the file's metadata, falling back
                    // to a fixed icon when there is none or decoding throws. If setDataSource
                    // throws, the outer catch leaves the icon cleared.
                    if (rank > 0 && rank < 10) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(mediaItem.note);
                        byte[] embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
                        mediaMetadataRetriever.release();
                        if (embeddedPicture != null) {
                            try {
                                viewHolder.icon.setImageBitmap(BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length));
                            } catch (Exception ignored) {
                                viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.icms));
                            }
                        } else {
                            viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.icms));
                        }
                    } else if (rank == 50 || (rank >= 10 && rank < 25)) {
                        if (rank != 18) {
                            viewHolder.playIcon.setVisibility(View.VISIBLE);
                        }
                        String videoPath = mediaItem.note;
                        // A null note throws here and lands in the outer catch, leaving the icon
                        // empty and the play badge as already set.
                        Objects.requireNonNull(videoPath);
                        if (new File(videoPath).exists()) {
                            com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(parent.getContext()).asBitmap();
                            request.load(Uri.fromFile(new File(mediaItem.note)));
                            request.into(viewHolder.icon);
                        }
                    } else if (rank == 25) {
                        // Ranks 25 to 31 each map to one fixed drawable.
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_pdf));
                    } else if (rank == 26) {
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.ictxt));
                    } else if (rank == 27) {
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.icmw));
                    } else if (rank == 28) {
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.iczip));
                    } else if (rank == 29) {
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.icrar));
                    } else if (rank == 30) {
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.icpt));
                    } else if (rank == 31) {
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.icex));
                    } else if (rank == 100) {
                        if (label.equals("emulated")) {
                            viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.intern));
                            viewHolder.title.setText(context.getString(R.string.internalstg));
                        } else if (((GallaryA) context).baseDirectory.equals(path)) {
                            viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.mydown));
                        } else if (label.length() != 9 || !label.contains("-")) {
                            viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_library));
                        } else {
                            viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.remov));
                            viewHolder.title.setText(context.getString(R.string.externalstg) + " [" + label + "]");
                        }
                    } else {
                        // Any other rank gets the generic file icon plus an extension badge: the
                        // text after the last dot, upper-cased and cut to 4 characters, e.g.
                        // archive.backup shows BACK. A label like notes. yields an empty
                        // extension, so the badge stays hidden.
                        viewHolder.icon.setImageDrawable(parent.getContext().getDrawable(R.drawable.ic_file));
                        String extension = "";
                        try {
                            if (label.toLowerCase().contains(".")) {
                                String lowerCase = label.toLowerCase();
                                // The dot's index comes from the lower-cased copy but is applied
                                // to the original label, so the badge keeps the label's own
                                // characters before upper-casing.
                                extension = label.substring(lowerCase.lastIndexOf(".") + 1);
                                if (extension != null && !extension.isEmpty()) {
                                    extension = extension.toUpperCase();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        if (!extension.isEmpty()) {
                            if (extension.length() > 4) {
                                extension = extension.substring(0, 4);
                            }
                            viewHolder.extText.setText(extension);
                            viewHolder.extText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ignored) {
                }
                // The keyed tag holds the row view, and the plain tag holds the position as an
                // Integer that the checkbox listener reads back to bounds-check.
                viewHolder.checkBox.setTag(R.integer.btnplusview, rowview);
                viewHolder.checkBox.setTag(Integer.valueOf(position));
                // selecting on the activity marks selection mode. In that mode the checkbox is
                // shown and the options button is hidden.
                if (((GallaryA) context).selecting) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.optionText.setVisibility(View.GONE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.optionText.setVisibility(View.VISIBLE);
                }
                // In selection mode a tap on the icon toggles the item. It keeps these in step:
                // selectedCount, the summed length in selectedSize, selectedFolderCount (folders
                // picked), and three newline-joined text lists. Outside selection mode the tap
                // opens the file.
                viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(View view) {
                        try {
                            // The selecting check is made at tap time, not bind time, so a row
                            // bound before selection mode started still toggles correctly.
                            if (((GallaryA) context).selecting) {
                                // The list may have shrunk since this row was bound, so the
                                // captured position is checked again before use.
                                if (position < fileItems.size()) {
                                    int count = ((GallaryA) context).selectedCount;
                                    int itemRank = fileItems.get(position).rank;
                                    String itemPath = fileItems.get(position).note;
                                    long itemLength = fileItems.get(position).length;
                                    // The item's enabled flag decides whether this tap deselects
                                    // or selects.
                                    if (fileItems.get(position).enabled) {
                                        fileItems.get(position).enabled = false;
                                        viewHolder.checkBox.setChecked(false);
                                        try {
                                            // replaceAll reads its first argument as a regex; a
                                            // number followed by a newline has no special
                                            // characters, so it removes every such line.
                                            // String.replace on the next two strings also removes
                                            // every occurrence.
                                            if (((GallaryA) context).filterText.contains(itemRank + "\n")) {
                                                ((GallaryA) context).filterText = ((GallaryA) context).filterText.replaceAll(itemRank + "\n", "");
                                            }
                                            ((GallaryA) context).checkedIdsText = ((GallaryA) context).checkedIdsText.replace(itemPath + "\n", "");
                                            ((GallaryA) context).lastDir = ((GallaryA) context).lastDir.replace(itemRank + "\n", "");
                                        } catch (Exception ignored) {
                                        }
                                        count--;
                                        // Once the count reaches zero, all three strings are
                                        // emptied and the count is clamped, so no stale entry
                                        // survives into the next selection.
                                        if (count <= 0) {
                                            ((GallaryA) context).filterText = "";
                                            ((GallaryA) context).checkedIdsText = "";
                                            ((GallaryA) context).lastDir = "";
                                            count = 0;
                                        }
                                        ((GallaryA) context).selectedCount = count;
                                        GallaryA gallaryA = (GallaryA) context;
                                        // selectedSize is clamped at zero so uneven add and
                                        // subtract cannot drive it negative.
                                        gallaryA.selectedSize = gallaryA.selectedSize - itemLength;
                                        if (gallaryA.selectedSize < 0) {
                                            gallaryA.selectedSize = 0;
                                        }
                                        if (itemRank == 100) {
                                            ((GallaryA) context).selectedFolderCount--;
                                            if (((GallaryA) context).selectedFolderCount < 0) {
                                                ((GallaryA) context).selectedFolderCount = 0;
                                            }
                                        }
                                    } else {
                                        viewHolder.checkBox.setChecked(true);
                                        fileItems.get(position).enabled = true;
                                        // The count is capped at the list size, e.g. with 5 rows
                                        // and selectedCount already 5, it stays 5.
                                        int newCount = count + 1;
                                        if (newCount > fileItems.size()) {
                                            newCount = fileItems.size();
                                        }
                                        ((GallaryA) context).selectedCount = newCount;
                                        try {
                                            // filterText and checkedIdsText avoid duplicate lines
                                            // through contains checks, while lastDir below is
                                            // appended without a check and so holds one line per
                                            // selection, repeats included.
                                            if (!((GallaryA) context).filterText.contains(itemRank + "\n")) {
                                                ((GallaryA) context).filterText += itemRank + "\n";
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (!((GallaryA) context).checkedIdsText.contains(itemPath + "\n")) {
                                                ((GallaryA) context).checkedIdsText += itemPath + "\n";
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        ((GallaryA) context).lastDir += itemRank + "\n";
                                        GallaryA gallaryA2 = (GallaryA) context;
                                        gallaryA2.selectedSize += itemLength;
                                        if (itemRank == 100) {
                                            gallaryA2.selectedFolderCount++;
                                            if (((GallaryA) context).selectedFolderCount > fileItems.size()) {
                                                ((GallaryA) context).selectedFolderCount = fileItems.size();
                                            }
                                        }
                                        count = newCount;
                                    }
                                    ((GallaryA) context).statusText2.setVisibility(View.VISIBLE);
                                    // With no folders selected, the status shows the count and the
                                    // summed size, e.g. "3 <nselect> [size]". Once a folder is
                                    // selected the size is left out, because folder lengths are
                                    // item counts rather than bytes.
                                    if (((GallaryA) context).selectedFolderCount <= 0) {
                                        ((GallaryA) context).statusText2.setText(count + " " + context.getString(R.string.nselect) + " [" + MainActivity.formatFileSize(((GallaryA) context).selectedSize) + "]");
                                    } else {
                                        ((GallaryA) context).statusText2.setText(count + " " + context.getString(R.string.nselect));
                                    }
                                    // A positive count keeps selection mode through
                                    // refreshSelectionState; zero leaves it through resetFlags and
                                    // clears selecting.
                                    if (count >= 1) {
                                        ((GallaryA) context).refreshSelectionState();
                                        ((GallaryA) context).selecting = true;
                                    } else {
                                        ((GallaryA) context).resetFlags();
                                        ((GallaryA) context).selecting = false;
                                    }
                                }
                            } else {
                                ((GallaryA) context).openItem(position);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // A long press switches on selection mode; the list is redrawn only when nothing
                // is selected yet, so every row shows its checkbox. Returning false leaves the
                // press unconsumed, so the framework can still deliver a click on release, which
                // then toggles this row.
                viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ((GallaryA) context).selecting = true;
                        if (((GallaryA) context).selectedCount <= 0) {
                            try {
                                notifyDataSetChanged();
                                return false;
                            } catch (Exception ignored) {
                            }
                        }
                        return false;
                    }
                });
                // Same toggle as the icon tap, but it works on the mediaItem captured at bind time
                // instead of looking fileItems up by position. When the count drops to zero it
                // empties filterText and lastDir but leaves checkedIdsText as it is.
                viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(View view) {
                        try {
                            if (((GallaryA) context).selecting) {
                                if (position < fileItems.size()) {
                                    int count = ((GallaryA) context).selectedCount;
                                    // These values come from the item bound in this getView call,
                                    // so a later change to the list does not change which item
                                    // this listener toggles.
                                    int itemRank = mediaItem.rank;
                                    long itemLength = mediaItem.length;
                                    String itemPath = mediaItem.note;
                                    if (mediaItem.enabled) {
                                        mediaItem.enabled = false;
                                        viewHolder.checkBox.setChecked(false);
                                        try {
                                            if (((GallaryA) context).filterText.contains(itemRank + "\n")) {
                                                ((GallaryA) context).filterText = ((GallaryA) context).filterText.replaceAll(itemRank + "\n", "");
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        ((GallaryA) context).checkedIdsText = ((GallaryA) context).checkedIdsText.replace(itemPath + "\n", "");
                                        ((GallaryA) context).lastDir = ((GallaryA) context).lastDir.replace(itemRank + "\n", "");
                                        count--;
                                        if (count <= 0) {
                                            ((GallaryA) context).filterText = "";
                                            ((GallaryA) context).lastDir = "";
                                            count = 0;
                                        }
                                        ((GallaryA) context).selectedCount = count;
                                        GallaryA gallaryA = (GallaryA) context;
                                        gallaryA.selectedSize = gallaryA.selectedSize - itemLength;
                                        if (gallaryA.selectedSize < 0) {
                                            gallaryA.selectedSize = 0;
                                        }
                                        if (itemRank == 100) {
                                            ((GallaryA) context).selectedFolderCount--;
                                            if (((GallaryA) context).selectedFolderCount < 0) {
                                                ((GallaryA) context).selectedFolderCount = 0;
                                            }
                                        }
                                    } else {
                                        viewHolder.checkBox.setChecked(true);
                                        mediaItem.enabled = true;
                                        int newCount = count + 1;
                                        if (newCount > fileItems.size()) {
                                            newCount = fileItems.size();
                                        }
                                        ((GallaryA) context).selectedCount = newCount;
                                        ((GallaryA) context).lastDir += itemRank + "\n";
                                        try {
                                            if (!((GallaryA) context).filterText.contains(itemRank + "\n")) {
                                                ((GallaryA) context).filterText += itemRank + "\n";
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (!((GallaryA) context).checkedIdsText.contains(itemPath + "\n")) {
                                                ((GallaryA) context).checkedIdsText += itemPath + "\n";
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        GallaryA gallaryA2 = (GallaryA) context;
                                        gallaryA2.selectedSize += itemLength;
                                        if (itemRank == 100) {
                                            gallaryA2.selectedFolderCount++;
                                            if (((GallaryA) context).selectedFolderCount > fileItems.size()) {
                                                ((GallaryA) context).selectedFolderCount = fileItems.size();
                                            }
                                        }
                                        count = newCount;
                                    }
                                    ((GallaryA) context).statusText2.setVisibility(View.VISIBLE);
                                    if (((GallaryA) context).selectedFolderCount <= 0) {
                                        ((GallaryA) context).statusText2.setText(count + " " + context.getString(R.string.nselect) + " [" + MainActivity.formatFileSize(((GallaryA) context).selectedSize) + "]");
                                    } else {
                                        ((GallaryA) context).statusText2.setText(count + " " + context.getString(R.string.nselect));
                                    }
                                    if (count >= 1) {
                                        ((GallaryA) context).refreshSelectionState();
                                        ((GallaryA) context).selecting = true;
                                    } else {
                                        ((GallaryA) context).resetFlags();
                                        ((GallaryA) context).selecting = false;
                                    }
                                }
                            } else {
                                ((GallaryA) context).openItem(position);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Same long-press handling as the icon: it enters selection mode and redraws all
                // rows when nothing is selected yet.
                viewHolder.playIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ((GallaryA) context).selecting = true;
                        if (((GallaryA) context).selectedCount <= 0) {
                            try {
                                notifyDataSetChanged();
                                return false;
                            } catch (Exception ignored) {
                            }
                        }
                        return false;
                    }
                });


                // The checkbox changes its own checked state before this runs, so unlike the other
                // two toggles it never calls setChecked; it only updates the item and the
                // activity's totals.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onClick(View view) {
                        // The plain tag set during binding is an Integer; the cast unboxes it to
                        // bounds-check the list.
                        if ((int) viewHolder.checkBox.getTag() < fileItems.size()) {
                            int count = ((GallaryA) context).selectedCount;
                            int itemRank = mediaItem.rank;
                            long itemLength = mediaItem.length;
                            String itemPath = mediaItem.note;
                            if (mediaItem.enabled) {
                                mediaItem.enabled = false;
                                try {
                                    ((GallaryA) context).filterText = ((GallaryA) context).filterText.replaceAll(itemRank + "\n", "");
                                } catch (Exception ignored) {
                                }
                                try {
                                    ((GallaryA) context).checkedIdsText = ((GallaryA) context).checkedIdsText.replace(itemPath + "\n", "");
                                } catch (Exception ignored) {
                                }
                                ((GallaryA) context).lastDir = ((GallaryA) context).lastDir.replace(itemRank + "\n", "");
                                count--;
                                if (count <= 0) {
                                    ((GallaryA) context).filterText = "";
                                    ((GallaryA) context).checkedIdsText = "";
                                    ((GallaryA) context).lastDir = "";
                                    count = 0;
                                }
                                ((GallaryA) context).selectedCount = count;
                                GallaryA gallaryA = (GallaryA) context;
                                gallaryA.selectedSize = gallaryA.selectedSize - itemLength;
                                if (gallaryA.selectedSize < 0) {
                                    gallaryA.selectedSize = 0;
                                }
                                if (itemRank == 100) {
                                    ((GallaryA) context).selectedFolderCount--;
                                    if (((GallaryA) context).selectedFolderCount < 0) {
                                        ((GallaryA) context).selectedFolderCount = 0;
                                    }
                                }
                            } else {
                                mediaItem.enabled = true;
                                int newCount = count + 1;
                                if (newCount > fileItems.size()) {
                                    newCount = fileItems.size();
                                }
                                ((GallaryA) context).selectedCount = newCount;
                                ((GallaryA) context).lastDir += itemRank + "\n";
                                try {
                                    if (!((GallaryA) context).filterText.contains(itemRank + "\n")) {
                                        ((GallaryA) context).filterText += itemRank + "\n";
                                    }
                                } catch (Exception ignored) {
                                }
                                try {
                                    if (!((GallaryA) context).checkedIdsText.contains(itemPath + "\n")) {
                                        ((GallaryA) context).checkedIdsText += itemPath + "\n";
                                    }
                                } catch (Exception ignored) {
                                }
                                GallaryA gallaryA2 = (GallaryA) context;
                                gallaryA2.selectedSize += itemLength;
                                if (itemRank == 100) {
                                    gallaryA2.selectedFolderCount++;
                                    if (((GallaryA) context).selectedFolderCount > fileItems.size()) {
                                        ((GallaryA) context).selectedFolderCount = fileItems.size();
                                    }
                                }
                                count = newCount;
                            }
                            ((GallaryA) context).statusText2.setVisibility(View.VISIBLE);
                            if (((GallaryA) context).selectedFolderCount <= 0) {
                                ((GallaryA) context).statusText2.setText(count + " " + context.getString(R.string.nselect) + " [" + MainActivity.formatFileSize(((GallaryA) context).selectedSize) + "]");
                            } else {
                                ((GallaryA) context).statusText2.setText(count + " " + context.getString(R.string.nselect));
                            }
                            if (count >= 1) {
                                ((GallaryA) context).refreshSelectionState();
                                ((GallaryA) context).selecting = true;
                            } else {
                                ((GallaryA) context).resetFlags();
                                ((GallaryA) context).selecting = false;
                            }
                        }
                    }
                });

                // Each bind installs a fresh options listener that captures this row's item,
                // length, rank and position.
                viewHolder.optionText.setOnClickListener(new MoreButtonClickListener(this, mediaItem, length, rank, position));
            } catch (Exception ignored) {
            }
            return rowview;
        }
        return rowview;
    }
}
