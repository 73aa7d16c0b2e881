/*
 * Text watcher for a name field in GallaryA. Each edit rebuilds importPath as exportPath plus the
 * typed text. It shows the Rewarn view and sets isSelectMode when that path already exists on disk
 * and differs, ignoring case, from shareText. It styles actionButton2 with the grey borcancel look
 * while the path equals shareText exactly, and with the gradient look otherwise.
 */
package app.listeners;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class SearchTextWatcher2 implements TextWatcher {
    public final GallaryA gallery;

    public SearchTextWatcher2(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        gallery.importPath = gallery.exportPath + s;
        // Example: exportPath "/dl/" and typed text "a.mp4" give "/dl/a.mp4". If that file exists
        // and shareText is another path, the warning appears. Empty text always hides it, because
        // importPath is then just exportPath.
        if (s.length() > 0 && !gallery.importPath.toLowerCase().equals(gallery.shareText.toLowerCase()) && new File(gallery.importPath).exists()) {
            gallery.findViewById(R.id.Rewarn).setVisibility(View.VISIBLE);
            gallery.isSelectMode = true;
        } else {
            gallery.findViewById(R.id.Rewarn).setVisibility(View.GONE);
            gallery.isSelectMode = false;
        }
        // This comparison is case-sensitive, unlike the one above. A name that differs from
        // shareText only in case therefore hides the warning but still gets the gradient style.
        if (gallery.importPath.equals(gallery.shareText)) {
            gallery.actionButton2.setTextColor(Color.parseColor("#DDDBDB"));
            gallery.actionButton2.setBackground(gallery.getDrawable(R.drawable.borcancel));
        } else {
            gallery.actionButton2.setTextColor(Color.parseColor("#FFFFFF"));
            gallery.actionButton2.setBackground(gallery.getDrawable(R.drawable.gradient));
        }
    }
}
