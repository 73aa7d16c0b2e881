/*
 * Click handler that reads the query text and, when it is non-empty, hides the keyboard and starts
 * a BookmarkSaver on a new thread. The listener itself is passed to the task, giving it access to
 * the Pages instance, the input, the query, the three option boxes and the icon view, along with
 * the typed text and a main-looper Handler.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.Pages;

public class SearchClickListener3 implements View.OnClickListener{
    public final Pages pages;
    public final EditText input;
    public final String query;
    public final CheckBox optionBox1;
    public final CheckBox optionBox2;
    public final CheckBox optionBox3;
    public final ImageView iconView;
    public SearchClickListener3(Pages pagesIn, EditText inputIn, String queryIn, CheckBox optionBox1In, CheckBox optionBox2In, CheckBox optionBox3In, ImageView iconViewIn){
        pages = pagesIn;
        input = inputIn;
        query = queryIn;
        optionBox1 = optionBox1In;
        optionBox2 = optionBox2In;
        optionBox3 = optionBox3In;
        iconView = iconViewIn;

    }
    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View view) {

        String currentQuery = StringHelper.textOf(input);
        // An empty query resets the field and keeps focus on it without starting any work.
        if(currentQuery.length() == 0){

            input.setText("");
            input.requestFocus();
            return;
        }
        try{
            // Focus is requested before the keyboard is hidden, and the clicked view's window
            // token is used for hiding it.
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) pages.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }catch (Exception e){

        }
        // The Handler on the main looper lets the background save post its UI updates back to the
        // UI thread.
        final Handler handler = new Handler(pages.getMainLooper());

        BookmarkSaver c3 = new BookmarkSaver(this, currentQuery,handler);

        Thread thread = new Thread(c3);
        thread.start();

    }
}
