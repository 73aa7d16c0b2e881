/*
 * Handles a home-menu click by closing the `Pages` popup, looking up the package name and version
 * name once, and passing them to `Pages.applyAppInfo`.
 */
package app.listeners;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class PopupClickListener implements View.OnClickListener {
    public final HomeMenuHolder popupHolder;

    public PopupClickListener(HomeMenuHolder popupHolder) {
        this.popupHolder = popupHolder;
    }

    @Override
    public void onClick(View view) {
        PopupWindow popupWindow = popupHolder.owner.pages.popupWindow;
        if (popupWindow != null && popupWindow.isShowing())
            popupHolder.owner.pages.popupWindow.dismiss();
        // The lookup only runs while `packageName` is null or empty. If `getPackageName` succeeds
        // but the package info lookup throws, `packageName` is kept and `versionName` is left as
        // it was. Later clicks then skip the lookup.
        if (popupHolder.owner.pages.packageName == null || popupHolder.owner.pages.packageName.isEmpty()){
            try {
                popupHolder.owner.pages.packageName = popupHolder.owner.pages.getPackageName();
                PackageInfo pInfo = popupHolder.owner.pages.getPackageManager().getPackageInfo(popupHolder.owner.pages.packageName, 0);
                popupHolder.owner.pages.versionName = pInfo.versionName;
            } catch (Exception ignored) {

            }
        }
        // Runs even when the lookup failed, using whatever package name is stored.
        Pages.applyAppInfo(popupHolder.owner.pages, popupHolder.owner.pages, popupHolder.owner.pages.packageName);
    }
}
