package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Handles the row popup menu actions for the row described by the given options listener.
 */
public class MenuItemClickListener implements a.b.g.g.c1.a_2 {
    public final OptionsClickListener options;

    public MenuItemClickListener(OptionsClickListener options) {
        this.options = options;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int IID = item.getItemId();
        try {
            if (IID == R.id.sharehislink) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, options.label);
                options.adapter.context.startActivity(Intent.createChooser(intent, "Share"));
            } else if (IID == R.id.copyhislink) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        options.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("", options.label);
                clipboard.setPrimaryClip(clip);

                MainActivity.showToast(options.adapter.context, "");
            } else if (IID == R.id.addtonotelist) {
                // Casts the context by hostKind: 0 must be a MainActivity and 1 must be a Pages,
                // or the cast throws and is swallowed.
                if (options.adapter.hostKind == 0) {
                    MainActivity x1 = (MainActivity) options.adapter.context;
                    x1.saveContentEntry(options.label);
                } else if (options.adapter.hostKind == 1) {
                    Pages p1 = (Pages) options.adapter.context;
                    p1.saveContentEntry(options.label);
                }
            } else if (IID == R.id.oopeninnew) {
                if (options.adapter.hostKind == 0) {
                    MainActivity x1 = (MainActivity) options.adapter.context;
                    x1.openNewPage(options.label);
                } else if (options.adapter.hostKind == 1) {
                    Pages p1 = (Pages) options.adapter.context;
                    p1.openNewPage(options.label, options.extra);
                }
            } else if (IID == R.id.removelis) {
                // Removal assumes a MainActivity host; the bound check uses the position captured
                // when the row was drawn.
                if (options.position < ItemListAdapter.items.size()) {
                    MainActivity p2 = (MainActivity) options.adapter.context;
                    String link = options.label;
                    // Only start one background removal at a time
                    if (!p2.checkingAll) {
                        Handler handler = new Handler(p2.getMainLooper());
                        // The flag is set before the thread starts, so a second tap cannot start
                        // another task before this one has begun.
                        p2.checkingAll = true;
                        RemoveVisitedTask task = new RemoveVisitedTask(p2, link, handler);
                        new Thread(task).start();
                    }
                    // The row is removed right away even when a background task was already
                    // running and no new one was started.
                    ItemListAdapter.items.remove(options.position);
                    options.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
        }
        // Returns false in every case, including handled items.
        return false;
    }
}
