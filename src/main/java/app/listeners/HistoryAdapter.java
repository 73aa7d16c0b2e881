/*
 * Backs a list of history entries with rows showing a title, an optional second line, an icon and
 * two buttons. `getView` splits each entry's text into title and subtitle and picks icon and
 * delete-row visibility from the activity's restore settings. It then wires the buttons: one
 * copies text into `urlInput`, the other passes the entry's URL to the activity's `startBatch`.
 * The context is cast to `MainActivity` throughout; casts happen inside try blocks that swallow
 * failures.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class HistoryAdapter extends BaseAdapter {

    public final EditText urlInput;
    public final Context context;
    /**
     * The list the rows are drawn from; `getCount` and `getView` read it directly.
     */
    public ArrayList<HistoryEntry> items;
    /**
     * A separate list filled once with the entries `items` held at construction; later changes to
     * `items` are not mirrored here.
     */
    public ArrayList<HistoryEntry> allItems;

    public HistoryAdapter(Context context, ArrayList<HistoryEntry> items, EditText editText) {
        this.urlInput = editText;
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for an out-of-range position.
     */
    @Override
    public Object getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Each position is its own view type, so a recycled row is only handed back to the same
     * position. `getViewTypeCount` matches this by returning the item count.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * With no items this falls back to the base count, because zero view types is not allowed.
     */
    @Override
    public int getViewTypeCount() {
        if (getCount() > 0)
            return getCount();
        return super.getViewTypeCount();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Views are inflated once and their children cached in a `ViewHolder` tag; recycled views
        // reuse the cached holder.
        final ViewHolder clickHolder;
        if (view == null) {
            clickHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_history_row, null, true);

            clickHolder.title = (TextView) view.findViewById(R.id.tvUrl);
            clickHolder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            clickHolder.suggestButton = (ImageView) view.findViewById(R.id.ivgetsuggest);
            clickHolder.deleteButton = (ImageView) view.findViewById(R.id.btndeletehis);
            clickHolder.deleteLayout = (LinearLayout) view.findViewById(R.id.laycoDel);
            clickHolder.subtitle = (TextView) view.findViewById(R.id.tvtmp);
            view.setTag(clickHolder);
        } else {
            clickHolder = (ViewHolder) view.getTag();
        }
        // Out-of-range positions and null URLs return the row unchanged, keeping whatever it last
        // showed.
        if (position >= 0 && position < items.size()) {
            String url = items.get(position).url;
            if (url != null) {
                try {
                    String title;
                    // An entry may hold a title and a URL separated by a line break
                    if (url.contains("\n")) {
                        clickHolder.subtitle.setVisibility(View.VISIBLE);
                        int lineBreakIndex = url.indexOf("\n");
                        title = url.substring(0, lineBreakIndex);
                        clickHolder.title.setText(title);
                        String subTitle = lineBreakIndex + 1 <= url.length() ? url.substring(lineBreakIndex + 1) : "";
                        clickHolder.subtitle.setText(subTitle);
                    } else {
                        // Without a break the subtitle is emptied and removed from layout, so a
                        // recycled row doesn't keep a stale second line.
                        clickHolder.subtitle.setText("");
                        clickHolder.subtitle.setVisibility(View.GONE);
                        title = url;
                        clickHolder.title.setText(title);
                    }
                    try {
                        // With restore enabled, positions below `restoreLimit` get the restore
                        // icon, and those also below `restoreVisibleLimit` show the delete row.
                        // For example, limits 5 and 3 give rows 0–2 icon plus delete, 3–4 icon
                        // only, and 5 onward the search icon. With restore disabled, every row
                        // gets the search icon and no delete row.
                        if (((MainActivity) context).restoreEnabled) {
                            if (position < ((MainActivity) context).restoreLimit) {
                                if (position < ((MainActivity) context).restoreVisibleLimit)
                                    clickHolder.deleteLayout.setVisibility(View.VISIBLE);
                                else
                                    clickHolder.deleteLayout.setVisibility(View.GONE);
                                clickHolder.icon.setImageResource(R.drawable.ic_restore);
                            } else {
                                clickHolder.deleteLayout.setVisibility(View.GONE);
                                clickHolder.icon.setImageResource(R.drawable.ic_search);
                            }
                        } else {
                            clickHolder.deleteLayout.setVisibility(View.GONE);
                            clickHolder.icon.setImageResource(R.drawable.ic_search);
                        }
                    } catch (Exception ignored) {
                    }
                    // Listeners are replaced on every bind so they act on the holder and position
                    // of the current binding.
                    clickHolder.suggestButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickHolder.title == null || clickHolder.subtitle == null || urlInput == null)
                                return;
                            // Prefers the subtitle when it starts with "http", so an entry with a
                            // title and a URL puts the URL into the input. The cursor is placed at
                            // the end of the copied text.
                            String titleText = clickHolder.title.getText().toString();
                            String subtitleText = clickHolder.subtitle.getText().toString();
                            if (subtitleText.startsWith("http"))
                                titleText = subtitleText;
                            try {
                                urlInput.setText(titleText);
                                urlInput.setSelection(titleText.length());
                                if (((MainActivity) context).bottomBar != null)
                                    ((MainActivity) context).bottomBar.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // Reads the URL from `items` at click time using the position captured at bind
                    // time, not the text shown in the row.
                    clickHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tmp = items.get(position).url;
                            urlInput.getText().toString();
                            if (tmp != null)
                                ((MainActivity) context).startBatch(tmp);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }
        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView suggestButton;
        public ImageView deleteButton;
        public ImageView icon;
        public LinearLayout deleteLayout;
    }
}
