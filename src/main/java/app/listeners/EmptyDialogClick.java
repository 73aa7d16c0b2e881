/*
 * Dialog button listener whose click does nothing, so the dialog keeps only its default button
 * behaviour; the constructor argument is ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.LinkList;

public class EmptyDialogClick implements DialogInterface.OnClickListener {
    public EmptyDialogClick(LinkList linkListActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
