/*
 * Click handler that closes the Pages popup. When useSearch is set, it runs pages.search(true,
 * false, text) with the input's text; otherwise it calls resetSearch.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

public class SubmitClick implements View.OnClickListener {
    public final Pages pages;
    public final EditText input;

    public SubmitClick(Pages pages, EditText input) {
        this.pages = pages;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // The dismiss runs outside the try, so a failure there escapes onClick. A null input makes
        // the search text an empty string.
        pages.popupWindow.dismiss();
        try {
            String text = input != null ? input.getText().toString() : "";
            if (pages.useSearch) {
                pages.search(true, false, text);
            } else {
                pages.resetSearch();
            }
        } catch (Exception ignored) {
        }
    }
}
