package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import app.listeners.DownloadItem;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Gallery screen that tracks the current folder, the selection and several mutually exclusive file
 * operations through public flags that the click handlers below check before starting work.
 */
public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    public ImageButton actionButton;
    public LinearLayout actionLayout;
    public LinearLayout actionPanel;
    public LinearLayout browsePanel;
    public LinearLayout extraLayout;
    public LinearLayout headerLayout;
    public int loopMode;
    public EditText nameInput;
    public ImageButton stopButton;
    public TextView statusText2;
    public TextView pathText;
    public SeekBar seekBar = null;
    public int viewMode = 2;
    public TextView titleText = null;
    public int selectedCount = 0;
    public ArrayList<DownloadItem> items = null;
    public RadioButton firstOption = null;
    public RadioButton secondOption = null;
    public RadioButton thirdOption = null;
    public String currentPath = "";
    public boolean loading = false;
    public String selectedName = "";
    public String selectedTitle = "";
    public boolean busy = false;
    public boolean isJoining = false;
    public boolean copying = false;
    public boolean copyActive = false;
    public boolean isDeleting = false;
    public long totalSize = 0L;
    public int sortMode = 1;
    public String baseDirectory = "";
    public String emulatedRoot = "";
    public String firstUrl = "";
    public String audioPath = "";
    public String outputPath = "";
    public StringBuilder selectedPaths = new StringBuilder();
    public String currentFolder2 = "";
    public boolean autoPlay = false;
    public int pendingCount = 0;
    public LinearLayout convertLayout = null;
    public LinearLayout detailLayout = null;
    public LinearLayout downloadPanel = null;
    public LinearLayout deleteMenuLayout = null;
    public LinearLayout joinLayout = null;
    public LinearLayout joinPanel = null;
    public EditText pathEdit = null;
    public LinearLayout infoPanel = null;
    public boolean isHidden = false;
    public LinearLayout createFolderLayout = null;
    public int operationType = -1;
    public LinearLayout infoLayout = null;
    public boolean inputActive = false;
    public boolean canMux = true;
    public boolean firstLoad = true;
    public DocumentFile documentFile = null;
    public DocumentFile currentDocument = null;

    /**
     * Builds and wires the action panel on the first call only, keyed on infoPanel being null.
     * Later calls only refresh visibility. With showPathInput true the panel opens straight into
     * the path input with its text preselected. Every failure is swallowed, so a missing view
     * leaves the panel partly wired.
     */
    public void updateActionPanel(final boolean showPathInput) {
        try {
            if (this.infoPanel == null) {
                this.infoPanel = (LinearLayout) findViewById(R.id.LayDel);
                this.deleteMenuLayout = (LinearLayout) findViewById(R.id.LayDelm);
                this.joinLayout = (LinearLayout) findViewById(R.id.Ljoind);
                this.convertLayout = (LinearLayout) findViewById(R.id.Lconverd);
                this.downloadPanel = (LinearLayout) findViewById(R.id.Lshared);
                this.headerLayout = (LinearLayout) findViewById(R.id.Lrenamed);
                this.detailLayout = (LinearLayout) findViewById(R.id.Ldetail);
                this.actionPanel = (LinearLayout) findViewById(R.id.LdeleteD);
                this.actionLayout = (LinearLayout) findViewById(R.id.Lmuxer);
                this.createFolderLayout = (LinearLayout) findViewById(R.id.Lcreatef);
                this.extraLayout = (LinearLayout) findViewById(R.id.Lpastef);
                this.browsePanel = (LinearLayout) findViewById(R.id.Lcopyf);
                this.joinPanel = (LinearLayout) findViewById(R.id.Lmovef);
                this.infoLayout = (LinearLayout) findViewById(R.id.Lpath);
                this.pathEdit = (EditText) findViewById(R.id.Epath);
                // A non-empty selectedPaths hides the detail action. Other handlers treat an empty
                // selectedPaths as the point to close the panel.
                if (this.selectedPaths.length() > 0) {
                    this.detailLayout.setVisibility(8);
                }
                if (showPathInput) {
                    try {
                        this.infoPanel.setVisibility(0);
                        this.isHidden = true;
                        this.statusText2.setVisibility(8);
                        this.deleteMenuLayout.setVisibility(8);
                        this.infoLayout.setVisibility(0);
                        // Selecting the whole text lets the first keystroke replace the current
                        // path.
                        int length = this.pathEdit.getText().toString().length();
                        this.pathEdit.setSelection(0, length);
                        this.pathEdit.requestFocus();
                    } catch (Exception ignored) {
                    }
                } else {
                    updateLayoutVisibility();
                }
                this.joinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Joining runs only when no join, busy state, delete or copy is in
                            // progress. Otherwise a toast explains why. The same five-flag check
                            // guards convert and mux.
                            if (!GallaryA.this.isJoining && !GallaryA.this.busy && !GallaryA.this.isDeleting && !GallaryA.this.copying && !GallaryA.this.copyActive) {
                                GallaryA.this.joinSelected();
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.downtoast));
                            }
                            // The panel closes after the action only once selectedPaths has been
                            // emptied. Any entry still left keeps it open.
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(8);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.convertLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!GallaryA.this.isJoining && !GallaryA.this.busy && !GallaryA.this.isDeleting && !GallaryA.this.copying && !GallaryA.this.copyActive) {
                            try {
                                // A selectedCount above the list size is treated like no
                                // selection, which guards against a count left over from an
                                // earlier listing.
                                if (GallaryA.this.selectedCount <= 0 || GallaryA.this.selectedCount > GallaryA.this.items.size()) {
                                    MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                                } else {
                                    GallaryA.this.startConversion();
                                }
                                if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                    GallaryA.this.infoPanel.setVisibility(8);
                                    GallaryA.this.isHidden = false;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                this.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileName = "";
                        String folder = "";
                        if (!GallaryA.this.isJoining && !GallaryA.this.busy && !GallaryA.this.isDeleting && !GallaryA.this.copying && !GallaryA.this.copyActive) {
                            try {
                                // Muxing needs exactly two selected files and canMux. Both
                                // firstUrl and audioPath must also be set, or nothing happens and
                                // no toast appears.
                                if (GallaryA.this.selectedCount == 2 && GallaryA.this.canMux) {
                                    if (GallaryA.this.firstUrl != null && !GallaryA.this.firstUrl.isEmpty()) {
                                        if (GallaryA.this.audioPath != null && !GallaryA.this.audioPath.isEmpty()) {
                                            // When the folder is not directly writable, the output
                                            // goes under baseDirectory instead of the source
                                            // folder.
                                            if (!GallaryA.this.firstLoad) {
                                                GallaryA.this.currentPath = GallaryA.this.baseDirectory;
                                            }
                                            GallaryA.this.outputPath = "";
                                            // The output takes its name from the mp4 file if there is one, else from the other file
                                            if (GallaryA.this.audioPath.contains(".mp4")) {
                                                int nameStart = GallaryA.this.audioPath.lastIndexOf("/") + 1;
                                                // nameStart is at least 1 only when the path has a
                                                // slash. A path without one leaves fileName and
                                                // folder empty.
                                                if (nameStart >= 1 && nameStart <= GallaryA.this.audioPath.length()) {
                                                    fileName = GallaryA.this.audioPath.substring(nameStart);
                                                    folder = GallaryA.this.audioPath.substring(0, nameStart);
                                                }
                                            } else {
                                                int nameStart = GallaryA.this.firstUrl.lastIndexOf("/") + 1;
                                                if (nameStart >= 1 && nameStart <= GallaryA.this.firstUrl.length()) {
                                                    fileName = GallaryA.this.firstUrl.substring(nameStart);
                                                    folder = GallaryA.this.firstUrl.substring(0, nameStart);
                                                }
                                            }
                                            // With no usable name, a timestamp name is used.
                                            // Example: 2:05:09 PM gives
                                            // "Muxed_20240102020509.mp4". The "hh" pattern is a
                                            // 12-hour clock, so morning and afternoon times can
                                            // repeat.
                                            if (fileName.isEmpty()) {
                                                String dateName = new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault()).format(Long.valueOf(Calendar.getInstance().getTimeInMillis())) + ".mp4";
                                                GallaryA galleryA = GallaryA.this;
                                                // When firstLoad is true and no name was found,
                                                // folder is still empty here, so the path is
                                                // relative: "Muxed_<date>.mp4".
                                                galleryA.outputPath = GallaryA.this.firstLoad ? folder + "Muxed_" + dateName : GallaryA.this.baseDirectory + "Muxed_" + dateName;
                                            } else {
                                                GallaryA galleryA2 = GallaryA.this;
                                                StringBuilder sb = new StringBuilder();
                                                // Example: a writable source "/x/y/a.mp4" gives
                                                // "/x/y/Muxed_a.mp4".
                                                sb.append(GallaryA.this.firstLoad ? folder : GallaryA.this.baseDirectory);
                                                sb.append("Muxed_");
                                                sb.append(fileName);
                                                galleryA2.outputPath = sb.toString();
                                            }
                                            GallaryA.resetAndStartScan(GallaryA.this);
                                        }
                                    }
                                } else {
                                    MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                                }
                                if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                    GallaryA.this.infoPanel.setVisibility(8);
                                    GallaryA.this.isHidden = false;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                this.downloadPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Copy has no busy-flag guard, unlike join, convert and mux.
                            if (GallaryA.this.selectedCount >= 1 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) {
                                GallaryA.this.copyAll();
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(8);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Details also run when nothing is selected but pendingCount is above
                            // zero.
                            if ((GallaryA.this.selectedCount > 0 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) || GallaryA.this.pendingCount > 0) {
                                GallaryA.this.new CountFilesTask(null).execute(new String[0]);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if ((GallaryA.this.selectedCount > 0 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) || GallaryA.this.pendingCount > 0) {
                                GallaryA.this.deleteAll();
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(8);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.actionPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if ((GallaryA.this.selectedCount > 0 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) || GallaryA.this.pendingCount > 0) {
                                GallaryA.this.startOperation("");
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(8);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.pathEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Action 1 is ACTION_UP. Returning false lets the EditText still handle
                        // the touch as usual.
                        if (motionEvent.getAction() == 1) {
                            GallaryA.this.pathEdit.requestFocus();
                            try {
                                // A tap on the right-hand drawable clears the text
                                if (motionEvent.getRawX() >= GallaryA.this.pathEdit.getRight() - GallaryA.this.pathEdit.getCompoundDrawables()[2].getBounds().width()) {
                                    GallaryA.this.pathEdit.setText("");
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        return false;
                    }
                });
                this.createFolderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            GallaryA.this.statusText2.setVisibility(8);
                            GallaryA.this.deleteMenuLayout.setVisibility(8);
                            GallaryA.this.infoLayout.setVisibility(0);
                            // Fills the input with the default folder name, selected, so typing
                            // replaces it.
                            String string = GallaryA.this.getString(R.string.newfolder);
                            GallaryA.this.pathEdit.requestFocus();
                            GallaryA.this.pathEdit.setText(string);
                            GallaryA.this.pathEdit.setSelection(0, string.length());
                        } catch (Exception ignored) {
                        }
                    }
                });
                findViewById(R.id.caaac).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((InputMethodManager) GallaryA.this.getSystemService("input_method")).hideSoftInputFromWindow(GallaryA.this.pathEdit.getWindowToken(), 0);
                            GallaryA.this.infoLayout.setVisibility(8);
                            GallaryA.this.deleteMenuLayout.setVisibility(0);
                            // When the panel was opened straight into path input, or input is
                            // active, cancelling closes the whole panel. Otherwise the status text
                            // comes back.
                            if (!showPathInput && !GallaryA.this.inputActive) {
                                GallaryA.this.statusText2.setVisibility(0);
                            } else {
                                GallaryA.this.infoPanel.setVisibility(8);
                                GallaryA.this.isHidden = false;
                            }
                            GallaryA.this.inputActive = false;
                        } catch (Exception ignored) {
                        }
                    }
                });
                findViewById(R.id.btncreate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String name = GallaryA.this.pathEdit.getText().toString();
                            if (!name.isEmpty()) {
                                // The name is sanitized before use. A name that sanitizes to empty
                                // clears the field and keeps focus, and the input stays open.
                                name = MainActivity.sanitizeFileName(name, true);
                            }
                            if (name.isEmpty()) {
                                GallaryA.this.pathEdit.setText("");
                                GallaryA.this.pathEdit.requestFocus();
                                return;
                            }
                            // currentPath is expected to end in "/", so "/a/" plus "new" gives
                            // "/a/new/".
                            String folderPath = GallaryA.this.currentPath + name + "/";
                            File file = new File(folderPath);
                            // If the folder already exists, nothing is created and the view does
                            // not move into it. The input still closes.
                            if (!file.exists()) {
                                if (file.mkdir()) {
                                    GallaryA.this.currentPath = folderPath;
                                    GallaryA.this.pathText.setText(folderPath);
                                    // Entering baseDirectory reloads the top listing. Any other
                                    // folder starts a scan unless one is already loading.
                                    if (!GallaryA.this.currentPath.equals(GallaryA.this.baseDirectory)) {
                                        if (!GallaryA.this.loading) {
                                            GallaryA.this.scanDirectory();
                                        }
                                    } else {
                                        GallaryA.this.reloadListing(1, true);
                                    }
                                } else {
                                    // No direct write access: create the folder through the storage tree
                                    GallaryA.this.documentFile = GallaryA.this.findDocumentFile(GallaryA.this.currentPath, Uri.parse("content://com.android.externalstorage.documents/tree/" + GallaryA.this.toTreeId(GallaryA.this.currentPath) + "%3A"));
                                    // A null document, or a null from d(), means no granted
                                    // access, so the user is asked to grant it.
                                    if (GallaryA.this.documentFile != null && GallaryA.this.documentFile.getName() != null) {
                                        GallaryA.this.documentFile.createDirectory(name);
                                        GallaryA.this.currentPath = folderPath;
                                        GallaryA.this.pathText.setText(folderPath);
                                        if (!GallaryA.this.currentPath.equals(GallaryA.this.baseDirectory)) {
                                            if (!GallaryA.this.loading) {
                                                GallaryA.this.scanDirectory();
                                            }
                                        } else {
                                            GallaryA.this.reloadListing(1, true);
                                        }
                                    } else {
                                        GallaryA.this.showAccessDialog();
                                    }
                                }
                            }
                            if (!showPathInput && !GallaryA.this.inputActive) {
                                GallaryA.this.statusText2.setVisibility(0);
                            } else {
                                GallaryA.this.infoPanel.setVisibility(8);
                                GallaryA.this.isHidden = false;
                            }
                            ((InputMethodManager) GallaryA.this.getSystemService("input_method")).hideSoftInputFromWindow(GallaryA.this.pathEdit.getWindowToken(), 0);
                            GallaryA.this.infoLayout.setVisibility(8);
                            GallaryA.this.deleteMenuLayout.setVisibility(0);
                            GallaryA.this.inputActive = false;
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GallaryA galleryA = GallaryA.this;
                        // Paste first checks whether the folder is writable. firstLoad records the
                        // result, and the mux handler above later reads it.
                        galleryA.firstLoad = MainActivity.isDirectoryWritable(galleryA.currentPath);
                        if (!GallaryA.this.firstLoad) {
                            // A folder that is not writable needs a granted storage tree before
                            // the transfer task can run.
                            GallaryA.this.documentFile = GallaryA.this.findDocumentFile(GallaryA.this.currentPath, Uri.parse("content://com.android.externalstorage.documents/tree/" + GallaryA.this.toTreeId(GallaryA.this.currentPath) + "%3A"));
                            if (GallaryA.this.documentFile == null || GallaryA.this.documentFile.getName() == null) {
                                GallaryA.this.showAccessDialog();
                            } else {
                                new TransferFilesTask(null).execute(new String[0]);
                            }
                        } else {
                            new TransferFilesTask(null).execute(new String[0]);
                        }
                    }
                });
                this.browsePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Operation type 1 is set before startTransfer, which reads it. This path
                        // skips the writability check that the type 2 path does.
                        GallaryA.this.operationType = 1;
                        GallaryA.startTransfer(GallaryA.this);
                    }
                });
                this.joinPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GallaryA galleryA = GallaryA.this;
                        galleryA.firstLoad = MainActivity.isDirectoryWritable(galleryA.currentPath);
                        if (!GallaryA.this.firstLoad) {
                            GallaryA.this.currentDocument = GallaryA.this.findDocumentFile(GallaryA.this.currentPath, Uri.parse("content://com.android.externalstorage.documents/tree/" + GallaryA.this.toTreeId(GallaryA.this.currentPath) + "%3A"));
                            // The second half of this test is redundant but harmless: a missing
                            // document or missing access both lead to the access dialog, and no
                            // transfer starts.
                            if (GallaryA.this.currentDocument == null || (GallaryA.this.currentDocument != null && GallaryA.this.currentDocument.getName() == null)) {
                                GallaryA.this.showAccessDialog();
                                return;
                            }
                        }
                        // Operation type 2 is set only after access is confirmed for a folder that
                        // is not writable.
                        GallaryA.this.operationType = 2;
                        GallaryA.startTransfer(GallaryA.this);
                    }
                });
                // Everything from here on runs only on the first call. When the current folder is
                // not the emulated root, or that root is unknown, the panel keeps the state set
                // above and the download panel stays as it was, because the return skips the hide
                // at the end.
                if (!this.currentPath.equals(this.emulatedRoot) || this.emulatedRoot.isEmpty()) {
                    return;
                }
                // At the emulated root with nothing selected or pending, the panel is hidden
                // entirely.
                if (this.selectedCount <= 0 && this.pendingCount <= 0) {
                    this.infoPanel.setVisibility(8);
                    this.isHidden = false;
                    return;
                }
                // At the emulated root only the detail action stays visible. Every action that
                // writes to the folder is hidden.
                this.detailLayout.setVisibility(0);
                this.infoPanel.setVisibility(0);
                this.isHidden = true;
                this.actionPanel.setVisibility(8);
                this.extraLayout.setVisibility(8);
                this.headerLayout.setVisibility(8);
                this.browsePanel.setVisibility(8);
                this.convertLayout.setVisibility(8);
                this.joinLayout.setVisibility(8);
                this.joinPanel.setVisibility(8);
            } else {
                // Later calls rebuild no views and attach no listeners. They re-apply the same
                // visibility rules as the first call.
                if (!this.currentPath.equals(this.emulatedRoot) || this.emulatedRoot.isEmpty()) {
                    updateLayoutVisibility();
                    return;
                }
                if (this.selectedCount <= 0 && this.pendingCount <= 0) {
                    this.infoPanel.setVisibility(8);
                    this.isHidden = false;
                    return;
                }
                this.detailLayout.setVisibility(0);
                this.infoPanel.setVisibility(0);
                this.isHidden = true;
                this.actionPanel.setVisibility(8);
                this.extraLayout.setVisibility(8);
                this.headerLayout.setVisibility(8);
                this.browsePanel.setVisibility(8);
                this.convertLayout.setVisibility(8);
                this.joinLayout.setVisibility(8);
                this.joinPanel.setVisibility(8);
            }
            // Reached only on the emulated-root path with a selection, so the download panel is
            // hidden there too.
            this.downloadPanel.setVisibility(8);
        } catch (Exception ignored) {
        }
    }
}
