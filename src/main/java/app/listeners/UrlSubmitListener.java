/*
 * Confirms a file-name dialog. An empty entry clears and refocuses the field. Otherwise the text
 * is split into a base name and an extension, the base is sanitized, and the joined result is
 * stored in fileName. The keyboard is then hidden, the dialog closed, and showSaveAsDialog opened
 * with sourceName.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlSubmitListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText text;
    public final View view;
    public final AlertDialog dialog;
    public final String sourceName;

    public UrlSubmitListener(MainActivity activity, EditText text, View view, AlertDialog dialog, String sourceName) {
        this.activity = activity;
        this.text = text;
        this.view = view;
        this.dialog = dialog;
        this.sourceName = sourceName;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The entered text is kept in lastPlayedTitle as well as used for the name.
        activity.lastPlayedTitle = StringHelper.textOf(text);
        if (activity.lastPlayedTitle.length() == 0) {
            text.setText("");
            text.requestFocus();
        } else {
            // The activity's fileExtension is used when the text has no dot.
            String extension = activity.fileExtension;
            String displayName = activity.lastPlayedTitle;
            if (displayName.toLowerCase().contains(".")) {
                // The split is at the last dot, and the extension keeps the dot; e.g.
                // "clip.v2.mp4" gives "clip.v2" and ".mp4".
                int day = activity.lastPlayedTitle.toLowerCase()
                        .lastIndexOf(".");
                extension = activity.lastPlayedTitle.substring(day);
                // A text such as ".mp4" leaves an empty base name with extension ".mp4".
                displayName = activity.lastPlayedTitle.substring(0, day);
            }
            // Only the base name is sanitized; the extension is appended unchanged.
            String sanitizedFileName = MainActivity.sanitizeFileName(displayName, true);
            activity.fileName = StringHelper.concat(
                    sanitizedFileName, extension);
            try {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
            activity.showSaveAsDialog(sourceName, activity.fileName, false);
        }
    }
}
