/*
 * Saves the ad-host settings typed in a dialog. It first stores the exact-match checkbox in the
 * "Settings" preferences. It then wipes the "AD_HOST1" store and rewrites it from the text box,
 * one host per line. The activity's adHosts list and pageKey text are rebuilt to match, and the
 * text box is rewritten with the resulting list.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class AdHostSaveListener implements View.OnClickListener{

    public final MainActivity activity;
    public final CheckBox box;
    public final EditText text;

    public AdHostSaveListener(final MainActivity activity, final CheckBox box, final EditText text){
        this.activity = activity;
        this.box = box;
        this.text = text;
    }

    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    @Override
    public void onClick(View view) {
        // busy is raised for the whole save and lowered only at the end, after both stores and the
        // in-memory list have been updated.
        activity.busy = true;
        MainActivity.showToast(activity, "");
        SharedPreferences settings = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEdit = settings.edit();

        activity.exactMatch = box.isChecked();
        settingsEdit.putBoolean("Exactmatch", activity.exactMatch);
        settingsEdit.commit();

        // The old host list is wiped and committed first, so an empty input, or one made only of
        // blank lines, leaves the store empty.
        SharedPreferences prefs = activity.getSharedPreferences("AD_HOST1", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();

        String newHost = text.getText().toString();
        if (!newHost.isEmpty()) {

            // For multi-line input each line is trimmed and blank lines are dropped, and the keys
            // run Ads0, Ads1 and on with no gaps. For example, "a.com\n b.com\n\na.com" stores
            // Ads0=a.com and Ads1=b.com with a count of 2, and sets pageKey to
            // "a.com\n\nb.com\n\n".
            if (newHost.contains("\n")){
                String[] arr = newHost.split("\n");
                int size = 0;
                activity.pageKey = "";
                activity.adHosts.clear();
                for (String host : arr) {//here we filter for host name
                    host = host.trim();
                    if (!host.isEmpty()){
                        // Duplicates of a host saved before are skipped.
                        if (!activity.adHosts.contains(host)) {
                            String initStr = "Ads" + size;
                            edit.putString(initStr, host);
                            activity.pageKey += host + "\n\n";
                            activity.adHosts.add(host);
                            size++;
                        }
                    }
                }
            } else {
                // A single line is stored as it is, without trimming.
                edit.putString("Ads0", newHost);
                activity.adHosts.clear();
                activity.adHosts.add(newHost);
                activity.pageKey = newHost;
            }

            // Adhost1, the count of Ads keys, is written and committed only when at least one host
            // was kept.
            if(activity.adHosts.size() > 0) {
                edit.putInt("Adhost1", activity.adHosts.size());
                edit.commit();
            }

            text.setText(activity.pageKey);
        } else {
            text.requestFocus();
            activity.adHosts.clear();
        }

        activity.busy = false;
    }
}
