/*
 * Handles the confirm button of the add-bookmark dialog. Once the title field has text, it hides
 * the keyboard and hands the work to an AddBookmarkRunnable on a new thread. The listener itself
 * is passed to that task, so its public fields carry the activity, the page URL and the three
 * dialog checkboxes.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class BookmarkConfirmListener implements View.OnClickListener{

    public final MainActivity activity;
    public final EditText urlField;
    public final String url;
    public final CheckBox bookmarkBox;
    public final CheckBox speedDialBox;
    public final CheckBox removeBox;

    public BookmarkConfirmListener(final MainActivity activity, final EditText urlField, final String url,
            final CheckBox bookmarkBox, final CheckBox speedDialBox, final CheckBox removeBox){
        this.activity = activity;
        this.urlField = urlField;
        this.url = url;
        this.bookmarkBox = bookmarkBox;
        this.speedDialBox = speedDialBox;
        this.removeBox = removeBox;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View clickedView) {
        // In the dialog built by BookmarkSaveListener, urlField is the title box and url is the
        // page address.
        String input = StringHelper.textOf(urlField);
        if (input.isEmpty()) {
            // If the title is empty, the field is reset and refocused, and nothing is saved.
            urlField.setText("");
            urlField.requestFocus();
        } else {
            try {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(clickedView.getWindowToken(), 0);
            } catch (Exception ignore) {}

            try {
                // The handler on the main looper lets the worker thread post UI updates back.
                final Handler mainHandler = new Handler(activity.getMainLooper());
                AddBookmarkRunnable task = new AddBookmarkRunnable(this, input, mainHandler);
                new Thread(task).start();
            } catch (Exception ignore) {}
        }
    }
}
