package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.LinkList;

/**
 * Dialog button handler that does nothing. The constructor argument is ignored.
 */
public class LinkListDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    public LinkListDialogListener(LinkList linkList) {
    }
}
