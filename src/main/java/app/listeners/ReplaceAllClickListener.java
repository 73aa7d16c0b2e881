package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

/**
 * Replaces every match in the note editor on a worker thread, then shows the result on the main
 * thread.
 */
public class ReplaceAllClickListener implements View.OnClickListener {
    public final mynote owner;

    public ReplaceAllClickListener(mynote owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            owner.searchQuery = owner.findEdit.getText().toString();
            owner.placeholderText = owner.replaceEdit.getText().toString();
            // busy stops a second run from starting while one is in progress, and an empty query
            // does nothing.
            if (!owner.busy && !owner.searchQuery.isEmpty()) {
                owner.busy = true;
                final Handler handler = new Handler(owner.getMainLooper());
                if (owner.progressBar != null) {
                    owner.progressBar.setVisibility(View.VISIBLE);
                }
                Runnable worker = new Runnable() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void run() {
                        owner.unusedFlagB = false;
                        owner.replaceIndex = 0;
                        owner.pendingText = owner.editor.getText().toString();
                        try {
                            // The query is used as a regular expression in both split and
                            // replaceAll, so special characters act as regex syntax and a bad
                            // pattern throws.
                            String[] parts = owner.pendingText.split(owner.searchQuery);
                            // Counts pieces plus one rather than matches, and split drops trailing
                            // empty pieces, so the shown number can differ from the real match
                            // count. For example, "a,b,c" split on "," gives 3 pieces, which shows
                            // 4.
                            owner.replaceIndex = parts.length + 1;
                            if (owner.pendingText.contains(owner.searchQuery)) {
                                owner.unusedFlagB = true;
                                // In the replacement text, $ and \ are read as group references
                                // and escapes.
                                owner.pendingText = owner.pendingText.replaceAll(owner.searchQuery,
                                        owner.placeholderText);
                            }
                        } catch (Exception e) {
                            // After an exception the flag stays false, so only the toast is shown.
                            owner.busy = false;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                owner.busy = false;
                                try {
                                    if (owner.unusedFlagB) {
                                        owner.editor.setText(owner.pendingText);
                                        owner.closeReplace(false);
                                        owner.statusView.setText(
                                                owner.replaceIndex + " " + owner.getString(R.string.respl));
                                    }
                                    MainActivity.showToast(owner, "");
                                    ProgressBar bar = owner.progressBar;
                                    if (bar != null) {
                                        bar.setVisibility(View.GONE);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    }
                };
                new Thread(worker).start();
            }
        } catch (Exception ignored) {
        }
    }
}
