/*
 * Turns on file access for the activity's web settings, closes the popup and opens the system
 * document picker for any file type; the choice comes back to the activity's onActivityResult with
 * request code 2020.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class FileAccessListener implements View.OnClickListener{

    public final MainActivity activity;
    public final PopupWindow window;

    public FileAccessListener(final MainActivity activity, final PopupWindow window){
        this.activity = activity;
        this.window = window;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        window.dismiss();
        activity.allowFileAccess = true;
        activity.webSettings.setAllowFileAccess(true);

        try {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.setType("*/*");
            // The setting is stored only after the picker launches. If launching throws, file
            // access stays on in memory but the saved preference is not written.
            activity.startActivityForResult(Intent.createChooser(intent, "Open Page"), 2020);
            SharedPreferences preferences = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AllowFileAccess", activity.allowFileAccess);
            editor.commit();
        } catch (Exception ignore) {}
    }
}
