/*
 * Click handler for a file-name dialog that prints the activity's web view under a PDF name. An
 * empty name only refocuses the input. Otherwise it normalizes the name, hands a print adapter
 * from the web view to the system print service, hides the keyboard and closes the dialog.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class PrintDialogListener implements View.OnClickListener{
    public final MainActivity activity;
    public final EditText input;
    public final View view;
    public final AlertDialog dialog;

    public PrintDialogListener(MainActivity act, EditText in, View v, AlertDialog d){
        activity = act;
        input = in;
        view = v;
        dialog = d;
    }
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onClick(View view) {

        // The raw text is written into activity.fileName before the empty check, so an empty name
        // is stored even though nothing prints.
        activity.fileName = input.getText().toString();
        if(activity.fileName.isEmpty()){
            input.requestFocus();
            return;
        }

        // Every ".pdf" is removed, including mid-name ones (e.g. "a.pdf.b" becomes "a.b"), and one
        // ".pdf" is appended after sanitizing, so the name ends in exactly one.
        activity.fileName = activity.fileName.replace(".pdf","");
        activity.fileName = MainActivity.sanitizeFileName(activity.fileName, true);
        activity.fileName = StringHelper.appendAndBuild(new StringBuilder(), activity.fileName, ".pdf");
        // Generate PDF using the print manager
        PrintManager printManager = (PrintManager) activity.webView.getContext()
                .getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = activity.webView.createPrintDocumentAdapter(activity.fileName);

        // Without a print service the job is skipped, but the keyboard is still hidden and the
        // dialog still closes.
        if (printManager != null) {
            printManager.print(activity.fileName, printAdapter, new android.print.PrintAttributes.Builder().build());
        }
        try{
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // this.view, the view given at construction, supplies the token, not the clicked
            // button passed to onClick.
            imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);

        }catch (Exception e){

        }
        dialog.dismiss();
    }
}
