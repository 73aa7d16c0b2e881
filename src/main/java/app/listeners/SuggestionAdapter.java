package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Rows of the URL bar's suggestions (SuggestionLoader): the first localCount come from the typed
 * history and get the restore icon, the others (bookmarks, speed dial, visited pages, the
 * suggestion server) the search icon. A text "title\nURL" shows the URL as its second line. A tap
 * on a row opens it (HistoryItemClickListener on the list); the row's arrow hands its text, the
 * URL when there is one, to the callback, which puts it in the URL bar for editing.
 */
public class SuggestionAdapter extends BaseAdapter {
    public final MainActivity activity;
    /**
     * The caller's list itself, not a copy. Any change to it must be followed by
     * notifyDataSetChanged.
     */
    public final ArrayList<LabelHolder> items;
    public final ValueCallback<String> callback;

    public SuggestionAdapter(MainActivity activity, ArrayList<LabelHolder> items, ValueCallback<String> callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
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
        // The position serves as the id; rows have no stable ids.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // HistoryAdapter's holder, so both adapters share the row layout and the view lookups.
        final HistoryAdapter.ViewHolder holder;
        if (view == null) {
            view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_history_row, null, true);
            holder = new HistoryAdapter.ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tvUrl);
            holder.subtitle = (TextView) view.findViewById(R.id.tvtmp);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.suggestButton = (ImageView) view.findViewById(R.id.ivgetsuggest);
            holder.deleteLayout = (LinearLayout) view.findViewById(R.id.laycoDel);
            view.setTag(holder);
        } else {
            holder = (HistoryAdapter.ViewHolder) view.getTag();
        }
        String text = items.get(position).text;
        // Only the first line break splits the text. A text with more breaks keeps them in the
        // second line.
        int lineBreak = text.indexOf('\n');
        final String title = lineBreak < 0 ? text : text.substring(0, lineBreak);
        final String url = lineBreak < 0 ? "" : text.substring(lineBreak + 1);
        holder.title.setText(title);
        holder.subtitle.setText(url);
        // A one-line text hides the second line, so the row is no taller than needed.
        holder.subtitle.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        // The first localCount rows must be the typed history. That count has to match how the
        // items were ordered when they were loaded.
        holder.icon.setImageResource(position < activity.localCount ? R.drawable.ic_restore : R.drawable.ic_search);
        // Suggestions cannot be deleted, so the delete area is always hidden, also in a recycled
        // row.
        holder.deleteLayout.setVisibility(View.GONE);
        // A new listener on every bind, because a recycled row must hand on the text of its new
        // position. title and url are final copies taken for it.
        holder.suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // A second line starting with "http" is handed on as it is. Otherwise the
                    // title goes, which for a one-line row is the whole text.
                    callback.onReceiveValue(url.startsWith("http") ? url : title);
                }
            }
        });
        return view;
    }
}
