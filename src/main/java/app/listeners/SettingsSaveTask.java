/*
 * Applies the settings dialog's checkboxes to MainActivity in two steps. In the calling thread it
 * optionally wipes the saved ad hosts, copies each box into its matching activity flag, and calls
 * loadAdHosts once every flag is set. The step posted to the handler then applies file access to
 * webSettings and writes every flag into the "Settings" preferences. It also clears cookies and
 * reloads the page when that box is checked. The stored values come from the activity fields, not
 * the boxes, so they reflect whatever the first step managed to assign.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class SettingsSaveTask implements Runnable{
    final public CheckBox animatedBlockerBox;
    final public CheckBox xyzBlockerBox;
    final public CheckBox bizBlockerBox;
    final public CheckBox liveBlockerBox;
    final public CheckBox topBlockerBox;
    final public CheckBox clubBlockerBox;
    final public CheckBox winBlockerBox;
    final public CheckBox abcBlockerBox;
    final public CheckBox meBlockerBox;
    final public CheckBox funBlockerBox;
    final public CheckBox lifeBlockerBox;
    final public CheckBox tvBlockerBox;
    final public CheckBox vipBlockerBox;
    final public CheckBox bitLyBlockerBox;
    final public CheckBox blockFbInsBox;
    final public CheckBox allowFileAccessBox;
    final public CheckBox clearAdHostsBox;
    final public CheckBox clearCookiesBox;
    final public CheckBox bingEngineBox;
    final public Handler handler;
    final public MainActivity activity;

    /**
     * Parameters come in a different order from the fields and include two of the same type in a
     * row, so callers must match each box to its position exactly.
     */
    public SettingsSaveTask(MainActivity reference, CheckBox clearAdHostsBox, CheckBox blockFbInsBox, CheckBox allowFileAccessBox,
                            CheckBox animatedBlockerBox, CheckBox xyzBlockerBox, CheckBox bitLyBlockerBox,
                            CheckBox abcBlockerBox, CheckBox winBlockerBox, CheckBox liveBlockerBox,
                            CheckBox bizBlockerBox, CheckBox tvBlockerBox, CheckBox meBlockerBox,
                            CheckBox funBlockerBox, CheckBox clubBlockerBox, CheckBox lifeBlockerBox,
                            CheckBox topBlockerBox, CheckBox vipBlockerBox, CheckBox bingEngineBox,
                            Handler uiHandler, CheckBox clearCookiesBox) {
        activity = reference;
        this.clearAdHostsBox=clearAdHostsBox;
        this.blockFbInsBox=blockFbInsBox;
        this.allowFileAccessBox=allowFileAccessBox;
        this.animatedBlockerBox=animatedBlockerBox;
        this.xyzBlockerBox=xyzBlockerBox;
        this.bitLyBlockerBox=bitLyBlockerBox;
        this.abcBlockerBox=abcBlockerBox;
        this.winBlockerBox=winBlockerBox;
        this.liveBlockerBox=liveBlockerBox;
        this.bizBlockerBox=bizBlockerBox;
        this.tvBlockerBox=tvBlockerBox;
        this.meBlockerBox=meBlockerBox;
        this.funBlockerBox=funBlockerBox;
        this.clubBlockerBox=clubBlockerBox;
        this.lifeBlockerBox=lifeBlockerBox;
        this.topBlockerBox=topBlockerBox;
        this.vipBlockerBox=vipBlockerBox;
        this.bingEngineBox=bingEngineBox;
        this.handler = uiHandler;
        this.clearCookiesBox=clearCookiesBox;
    }
    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // Empties the "AD_HOST1" file that AdHostSaveTask appends to, together with the
            // in-memory adHosts list.
            if (clearAdHostsBox.isChecked()) {
                SharedPreferences.Editor host;
                SharedPreferences adSettings = activity.getSharedPreferences("AD_HOST1",0);
                host = adSettings.edit();
                host.clear();
                host.commit();
                activity.adHosts.clear();
            }
            // Every flag is assigned before loadAdHosts is called, so that call sees the new
            // values.
            activity.blockFacebook=blockFbInsBox.isChecked();
            activity.allowFileAccess = allowFileAccessBox.isChecked();
            activity.animatedBlocker = animatedBlockerBox.isChecked();
            activity.xyzBlocker = xyzBlockerBox.isChecked();
            activity.bitLyBlocker = bitLyBlockerBox.isChecked();
            activity.abcBlocker  = abcBlockerBox.isChecked();
            activity.winBlocker = winBlockerBox.isChecked();
            activity.liveBlocker = liveBlockerBox.isChecked();
            activity.bizBlocker = bizBlockerBox.isChecked();
            activity.tvBlocker = tvBlockerBox.isChecked();
            activity.meBlocker = meBlockerBox.isChecked();
            activity.funBlocker = funBlockerBox.isChecked();
            activity.clubBlocker = clubBlockerBox.isChecked();
            activity.lifeBlocker = lifeBlockerBox.isChecked();
            activity.topBlocker = topBlockerBox.isChecked();
            activity.vipBlocker = vipBlockerBox.isChecked();
            activity.bingEngine = bingEngineBox.isChecked();
            activity.loadAdHosts();
        }
        catch (Exception ignored) {}
        // webSettings and webView are used only inside this posted Runnable, on the handler's
        // thread.
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                SharedPreferences.Editor settings;
                // Applied from the field set above, so it matches the value persisted just below.
                activity.webSettings.setAllowFileAccess(activity.allowFileAccess);
                activity.backwardBuffer2 = new StringBuilder();
                // Each flag goes under its own key in "Settings", and commit writes them
                // synchronously before the cookie step runs.
                settings = activity.getSharedPreferences("Settings", 0).edit();
                settings.putBoolean("Animatedblocker", activity.animatedBlocker);
                settings.putBoolean("Xyzblocker", activity.xyzBlocker);
                settings.putBoolean("BitLyblocker", activity.bitLyBlocker);
                settings.putBoolean("BlockFBIns", activity.blockFacebook);
                settings.putBoolean("Abcblocker", activity.abcBlocker);
                settings.putBoolean("Winblocker", activity.winBlocker);
                settings.putBoolean("Liveblocker", activity.liveBlocker);
                settings.putBoolean("Bizblocker", activity.bizBlocker);
                settings.putBoolean("Funblocker", activity.funBlocker);
                settings.putBoolean("Tvblocker", activity.tvBlocker);
                settings.putBoolean("Meblocker", activity.meBlocker);
                settings.putBoolean("Clubblocker", activity.clubBlocker);
                settings.putBoolean("Lifeblocker", activity.lifeBlocker);
                settings.putBoolean("Topblocker", activity.topBlocker);
                settings.putBoolean("Vipblocker", activity.vipBlocker);
                settings.putBoolean("Bingengine", activity.bingEngine);
                settings.putBoolean("AllowFileAccess", activity.allowFileAccess);
                settings.commit();
                // removeAllCookies is given no callback, and the reload makes the current page
                // load without the old cookies.
                if (clearCookiesBox.isChecked()) {
                    try {
                        CookieManager.getInstance().removeAllCookies(null);
                        activity.webView.reload();
                    } catch (Exception ignored) {}
                }
            }
        });
    }
}
