/*
 * Replace-all for the editor of mynote. A click reads the lowercased find text and the
 * replacement, then, unless a run is busy or the query is empty, shows the progress bar and starts
 * a thread that builds the replaced text. The result comes back through a handler on the main
 * looper, which writes it into the editor, calls closeReplace(false) and shows the match count.
 * Fields on owner carry state between the threads: busy blocks overlapping runs, replaceIndex
 * counts matches, unusedFlagB records whether anything matched, and pendingText holds the text.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

public class ReplaceAllClickListener implements View.OnClickListener {
    public final mynote owner;

    public ReplaceAllClickListener(mynote owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            owner.searchQuery = owner.findEdit.getText().toString().toLowerCase();
            owner.placeholderText = owner.replaceEdit.getText().toString();
            if (!owner.busy && !owner.searchQuery.isEmpty()) {
                owner.busy = true;
                // Made on the main looper so the worker can post its UI updates back to the main
                // thread.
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
                            // The lowercased query is found in the lowercased text, as Find does;
                            // each match is replaced by the typed text as it stands, and counted.
                            String lowerText = owner.pendingText.toLowerCase();
                            StringBuilder replaced = new StringBuilder();
                            int from = 0;
                            // Worked case: text "Cat cat", query "cat", replacement "dog": matches
                            // at 0 and 4 give "dog dog" and replaceIndex 2.
                            for (int at = lowerText.indexOf(owner.searchQuery); at >= 0;
                                 at = lowerText.indexOf(owner.searchQuery, from)) {
                                replaced.append(owner.pendingText, from, at).append(owner.placeholderText);
                                // Scanning resumes after the match, so matches never overlap:
                                // "aaaa" with query "aa" gives two matches, not three.
                                from = at + owner.searchQuery.length();
                                owner.replaceIndex++;
                            }
                            // With no match, pendingText and the editor are left as they were and
                            // unusedFlagB stays false.
                            if (owner.replaceIndex > 0) {
                                owner.unusedFlagB = true;
                                owner.pendingText = replaced.append(owner.pendingText.substring(from)).toString();
                            }
                        } catch (Exception e) {
                            // A failure clears busy here; the posted step clears it again.
                            owner.busy = false;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared on the main thread whatever the worker found, so the
                                // next click can start a run.
                                owner.busy = false;
                                try {
                                    if (owner.unusedFlagB) {
                                        owner.editor.setText(owner.pendingText);
                                        owner.closeReplace(false);
                                        // Shows the match count followed by the respl string.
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
