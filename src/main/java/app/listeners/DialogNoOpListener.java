/*
 * Dialog button handler with an empty body; the Pages argument is neither stored nor used.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.Pages;

public class DialogNoOpListener implements DialogInterface.OnClickListener{


    public DialogNoOpListener(Pages pages){
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
