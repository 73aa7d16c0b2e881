/*
 * On click, closes the Pages menu popup if it is showing. The first time they are needed, it fills
 * in the app's package name and version name. It then opens the app page for that package through
 * Pages.openAppPage.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class PagesDismissClick implements View.OnClickListener {
    public final HomeMenuHolder outer;

    public PagesDismissClick(HomeMenuHolder holder) {
        this.outer = holder;
    }

    @Override
    public void onClick(View v) {
        PopupWindow pw = outer.owner.pages.menuPopup;
        if (pw != null && pw.isShowing()) {
            outer.owner.pages.menuPopup.dismiss();
        }
        // The lookup is skipped once appPackageName holds a value. If the lookup throws,
        // openAppPage still runs with whatever name is stored, which may be null.
        if (outer.owner.pages.appPackageName == null || outer.owner.pages.appPackageName.isEmpty()) {
            try {
                outer.owner.pages.appPackageName = outer.owner.pages.getPackageName();
                outer.owner.pages.appVersionName = outer.owner.pages.getPackageManager()
                        .getPackageInfo(outer.owner.pages.appPackageName, 0).versionName;
            } catch (Exception ignored) {
            }
        }
        Pages.openAppPage(outer.owner.pages, outer.owner.pages,
                outer.owner.pages.appPackageName);

    }
}
