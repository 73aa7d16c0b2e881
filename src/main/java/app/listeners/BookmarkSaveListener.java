/*
 * Reacts to the bookmark button for the address in the URL field. A filtered address opens the
 * unblock popup instead. An address not yet in bookmarkText opens a full-screen dialog where the
 * user picks a title and chooses whether to bookmark it and add it to or remove it from speed
 * dial. An address already bookmarked is removed by a BookmarkRemoveTask on a worker thread.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class BookmarkSaveListener implements View.OnClickListener{

    public final MainActivity activity;

    public BookmarkSaveListener(final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View clickedView) {
        String urlInField = activity.urlField.getText().toString();
        if (urlInField.isEmpty()) return;

        if (activity.matchesFilter(urlInField)) {
            try {
                MainActivity.showUnblockPopup(activity, clickedView, urlInField);
            } catch (Exception ignore) {}
            return;
        }

        // Returning here stops a second dialog or removal from starting while one is in progress;
        // both branches below set the flag.
        if (activity.isAddDialogOpen) return;

        char newline = '\n';
        // Membership is checked with a newline separator, and only an address that is not already
        // an entry takes the add path.
        if (!StringHelper.containsEntry(urlInField, String.valueOf(newline), activity.bookmarkText)) {
        activity.isAddDialogOpen = true;
        android.support.v7.app.AlertDialog.Builder addBuilder = new android.support.v7.app.AlertDialog.Builder(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        addBuilder.setCancelable(true);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.bookmarklay, null);
        final EditText titleField = dialogView.findViewById(R.id.edtite);
        final CheckBox toSpeedDial = dialogView.findViewById(R.id.cbtoSpeedDial);
        final CheckBox removeSpeedDial = dialogView.findViewById(R.id.cbremoveSpeedDial);
        final CheckBox toBookmark = dialogView.findViewById(R.id.cbtoBookmark);
        final Button confirmBtn = dialogView.findViewById(R.id.btnok);

        addBuilder.setView(dialogView);
        activity.addHomeDialog = addBuilder.create();
        activity.addHomeDialog.setOnDismissListener(new BookmarkDismissListener(activity));
        activity.addHomeDialog.show();

        // Both speed-dial boxes start hidden and unchecked, then exactly one is shown: the remove
        // box if the address is an entry of blockedUrls, the add box otherwise.
        toSpeedDial.setVisibility(View.GONE);
        removeSpeedDial.setVisibility(View.GONE);
        toSpeedDial.setChecked(false);
        removeSpeedDial.setChecked(false);

        if (StringHelper.containsEntry(urlInField, "\n", activity.blockedUrls)) removeSpeedDial.setVisibility(View.VISIBLE);
        else toSpeedDial.setVisibility(View.VISIBLE);

        // The title defaults to the page title, or to the address when there is no title, with the
        // cursor placed at the end.
        if (activity.pageTitle != null && !activity.pageTitle.isEmpty()) {
            titleField.setText(activity.pageTitle);
            titleField.setSelection(activity.pageTitle.length());
        } else {
            titleField.setText(urlInField);
            titleField.setSelection(urlInField.length());
        }

        toBookmark.setVisibility(View.VISIBLE);
        toBookmark.setChecked(true);

        // All three checkbox listeners get the same three boxes and the confirm button, so each
        // can react to the state of the others.
        toSpeedDial.setOnCheckedChangeListener(new SpeedDialCheckListener(activity, toSpeedDial, toBookmark, removeSpeedDial, confirmBtn));
        toBookmark.setOnCheckedChangeListener(new BookmarkCheckListener(activity, toSpeedDial, toBookmark, removeSpeedDial, confirmBtn));
        removeSpeedDial.setOnCheckedChangeListener(new CheckBoxButtonToggle(activity, toSpeedDial, toBookmark, removeSpeedDial, confirmBtn));
        final View cancelBtn = dialogView.findViewById(R.id.btncancel);
        cancelBtn.setOnClickListener(new BookmarkCancelListener(activity, titleField));
        // The confirm listener receives the title box as its text field and the address as a
        // separate argument.
        confirmBtn.setOnClickListener(new BookmarkConfirmListener(activity, titleField, urlInField, toBookmark, toSpeedDial, removeSpeedDial));
        titleField.setOnTouchListener(new BookmarkTouchListener(activity, titleField));
        dialogView.findViewById(R.id.bkclose).setOnClickListener(new KeyboardDismissClickListener(activity, titleField));

        } else {
            activity.isAddDialogOpen = true;
            activity.pendingFlag = false;
            SharedPreferences prefs = activity.getSharedPreferences("URLLIST", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            // SIZE is the stored entry count. When it is positive, the removal runs off the main
            // thread, with a main-looper handler for UI work.
            int listSize = prefs.getInt("SIZE", 0);
            if (listSize > 0) {
                final Handler handler = new Handler(activity.getMainLooper());
                BookmarkRemoveTask task = new BookmarkRemoveTask(activity, listSize, prefs, urlInField, edit, handler);
                Thread thread = new Thread(task);
                thread.start();
            } else {
                // With nothing stored, the flag is released here, the store is wiped and the icon
                // is reset at once.
                activity.isAddDialogOpen = false;
                edit.clear();
                edit.commit();
                activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
            }
        }
    }
}
