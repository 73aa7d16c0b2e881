/*
 * Adapter that fills history rows from a list of LabelHolder entries whose text may hold two lines
 * split at the first newline. Each row shows the first line in its main text view and the rest in
 * a second view, and picks a restore or search icon from the restore state of the Pages context.
 * Tapping a row's suggest icon copies a URL into the bound EditText and hides the suggestion
 * layout. The items list is held by reference, so getCount and getView read its current contents.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class HistoryAdapter2 extends BaseAdapter {
    public final EditText urlInput;
    public final RelativeLayout suggestLayout;
    public final Context context;
    public ArrayList<LabelHolder> items;

    /**
     * Keeps the row's child views in the row's tag, so a reused row view skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView urlText;
        public TextView tmpText;
        public ImageView suggestIcon;
        public ImageView iconView;
        public LinearLayout deleteLayout;
    }

    public HistoryAdapter2(Context context, ArrayList<LabelHolder> items2, EditText editText, RelativeLayout relativeLayout) {
        this.urlInput = editText;
        this.suggestLayout = relativeLayout;
        this.context = context;
        this.items = items2;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are kept out of the recycler, so a row view is never handed to another position.
     */
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means a fresh row: it is inflated and a new holder stored as its tag;
        // otherwise the holder is read back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_history_row, null, true);
            holder.urlText = view.findViewById(R.id.tvUrl);
            holder.iconView = view.findViewById(R.id.ivIcon);
            holder.suggestIcon = view.findViewById(R.id.ivgetsuggest);
            holder.deleteLayout = view.findViewById(R.id.laycoDel);
            holder.tmpText = view.findViewById(R.id.tvtmp);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An out-of-range position or null text leaves the view's texts and icon as they came in.
        if (position >= 0 && position < items.size()) {
            String entryText = items.get(position).text;
            if (entryText != null) {
                try {
                    String secondLineText;
                    if (entryText.contains("\n")) {
                        holder.tmpText.setVisibility(View.VISIBLE);
                        int newIndex = entryText.indexOf("\n");
                        holder.urlText.setText(entryText.substring(0, newIndex));
                        secondLineText = ((newIndex + 1) > entryText.length()) ? "" : entryText.substring(newIndex + 1);
                        holder.tmpText.setText(secondLineText);
                    } else {
                        holder.tmpText.setText("");
                        holder.tmpText.setVisibility(View.GONE);
                        holder.urlText.setText(entryText);
                    }

                    try {
                        holder.deleteLayout.setVisibility(View.GONE);
                        // Example: with restoredFromHistory true and restoredCount 3, rows 0 to 2
                        // get the restore icon and later rows the search icon. If the context is
                        // not a Pages, the cast throws and the catch leaves the icon unchanged.
                        if (((Pages) context).restoredFromHistory && position < ((Pages) context).restoredCount) {
                            holder.iconView.setImageResource(R.drawable.ic_restore);
                        } else {
                            holder.iconView.setImageResource(R.drawable.ic_search);
                        }
                    } catch (Exception ignored) {
                    }
                    // The listener reads the holder's text views at click time, so it uses
                    // whatever the row shows then. A second line starting with "http" wins over
                    // the first, and the cursor is placed after the inserted text.
                    holder.suggestIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (!(holder.urlText == null || holder.tmpText == null || urlInput == null)) {
                                String urlValue = holder.urlText.getText().toString();
                                String tmpValue = holder.tmpText.getText().toString();
                                if (tmpValue.startsWith("http")) {
                                    urlValue = tmpValue;
                                }
                                try {
                                    urlInput.setText(urlValue);
                                    urlInput.setSelection(urlValue.length());
                                    if (suggestLayout != null) {
                                        suggestLayout.setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }
        return view;
    }

}
