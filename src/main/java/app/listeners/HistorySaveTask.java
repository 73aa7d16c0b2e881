/*
 * Prepends text to a note kept in the "ifbroswerpad" preferences, stored under the content key
 * numbered by Size, on a worker thread. unusedLoaded works as a busy guard: it is set before the
 * write and cleared only by the Runnable posted afterwards. A run that starts while the flag is
 * set skips the write. The note is saved only when the text and the existing note together stay
 * within the size limit. A toast is posted in every case.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;


import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class HistorySaveTask implements Runnable {
    public final String text;
    public final LinkList linkList;
    public final Handler handler;

    public HistorySaveTask(LinkList linkList, String text, Handler handler) {
        super();
        this.linkList = linkList;
        this.text = text;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            if (!linkList.unusedLoaded) {
                linkList.unusedLoaded = true;
                SharedPreferences settings = linkList.getSharedPreferences(
                        "ifbroswerpad", 0);
                final SharedPreferences.Editor editor = settings.edit();
                // Size defaults to 1, so when no size is stored the note lives under "content1".
                int size = settings.getInt("Size", 1);
                linkList.mynoteContent = settings.getString("content" + size, "");
                if (linkList.mynoteContent != null) {
                    // The limit counts bytes in the platform default charset, not characters.
                    int totalBytes = (text.getBytes().length
                            + linkList.mynoteContent.getBytes().length);
                    // Only prepend while the stored note stays within 4 MB
                    if (totalBytes <= (4 * 1024 * 1024)) {
                        linkList.mynoteContent = text + "\n"
                                + linkList.mynoteContent
                                + "\n\n";
                        editor.putString("content" + size,
                                linkList.mynoteContent);
                        // CurrentPosition is set to the text's character length, which is the
                        // point just before the newline that follows the prepended text.
                        editor.putInt(
                                "CurrentPosition",
                                text.length());
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
        }
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {

                linkList.unusedLoaded = false;
                MainActivity.showToast(linkList,
                        "");
            }
        });
    }
}
