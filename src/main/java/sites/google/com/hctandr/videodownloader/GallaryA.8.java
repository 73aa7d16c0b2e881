package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.StringHelper;
import app.listeners.FileListAdapter;
import app.listeners.DownloadItem;
import java.io.File;
import java.util.ArrayList;

public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    public ImageButton goUpButton;
    public ImageButton actionButton;
    public LinearLayout infoPanel;
    public RelativeLayout playerBar;
    public RelativeLayout bottomBar;
    public String externalVolumePath;
    public String volumeName;
    public String userDirName;
    public RelativeLayout bottomBar2;
    public ImageButton menuButton;
    public long fileCount;
    public long dirCount;
    public LinearLayout controlLayout;
    public MediaPlayer mediaPlayer;
    public TextView statusText2;
    public ImageButton stopButton;
    public TextView pathText;
    public ImageView coverImage;
    public int mediaDuration;
    public TextView titleText = null;
    public ImageButton playButton = null;
    public ImageButton cancelButton = null;
    public final Handler uiHandler = new Handler();
    public SeekBar seekBar = null;
    public int playState = 0;
    public int accessMode = 2;
    public TextView statusText = null;
    public int selectedCount = 0;
    public ArrayList<DownloadItem> items = null;
    public boolean folderListLoaded = false;
    public FileListAdapter adapter = null;
    public RadioButton nameRadio = null;
    public RadioButton sizeRadio = null;
    public RadioButton dateRadio = null;
    public RadioButton typeRadio = null;
    public Spinner sortSpinner = null;
    public String currentPath = "";
    public String playingName = "";
    public boolean selectionMode = false;
    public boolean loading = false;
    public boolean hasSelection = false;
    public boolean isMultiPart = false;
    public boolean isAllSameType = false;
    public boolean hasFolders = false;
    public boolean canPaste = false;
    public boolean dirtyFlag = false;
    public boolean canMove = false;
    public String filterText = "";
    public String checkedIdsText = "";
    public boolean busy = false;
    public boolean copying = false;
    public boolean isDeleting = false;
    public long totalSize = 0L;
    public int sortMode = 1;
    public int filterMode = 0;
    public int itemCount = 0;
    public int maxProgress = 100;
    public String sortOrder = "DateDe";
    public String currentQuery = "";
    public String baseDirectory = "";
    public String externalStoragePath = "";
    public String storageRoot = "";
    public String otherVolumePath = "";
    public boolean exitOnBack = false;
    public String lastDir = "";
    public StringBuilder selectedPaths = new StringBuilder();
    public String currentFolder = "";
    public int depth = 0;
    public String currentFolder2 = "";
    public final ArrayList<String> selectedList = new ArrayList<>();
    public final ArrayList<String> pendingPaths = new ArrayList<>();
    public boolean hasSelection2 = false;
    public String lastPlayedPath = "";
    public boolean autoPlay = false;
    public int pendingCount = 0;
    public boolean infoPanelActive = false;
    public boolean canBrowse = false;
    public boolean canMux = true;
    public long totalBytes = 0L;
    public boolean isWritable = true;
    public int pageIndex = 0;
    public boolean accessModeForced = false;
    public DocumentFile currentDocument = null;
    public DocumentFile documentFile = null;

    // Recursively counts folders, files and the total size of the files below the given one.
    public final void countFiles(File file) {
        try {
            if (file.isDirectory()) {
                String[] names = file.list();
                // A folder is counted before its children, so the starting folder itself is
                // included in dirCount.
                this.dirCount++;
                // file.list() returns null for an unreadable folder; the resulting exception is
                // swallowed, so that subtree adds nothing and the totals come out low rather than
                // failing.
                for (int i = 0; i < names.length; i++)
                    countFiles(new File(file, names[i]));
            } else {
                this.fileCount++;
                // Totals accumulate across calls, so fileCount, dirCount and totalBytes must be
                // zeroed by the caller before a fresh count.
                this.totalBytes += file.length();
            }
        }
        catch (Exception exception) {
            //
        }
    }

    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    public final void updateSortRadios() {
        // A switch on a null sortOrder throws, so sortOrder must never be null. An unknown value
        // leaves every radio, colour and sortMode unchanged.
        switch (this.sortOrder) {
            case "NameAs":
            case "NameDe":
                this.sizeRadio.setChecked(false);
                this.dateRadio.setChecked(false);
                this.nameRadio.setChecked(true);
                this.sizeRadio.setTextColor(Color.parseColor("#8BADAA"));
                this.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
                this.nameRadio.setTextColor(Color.parseColor("#486DDF"));
                StringHelper.setButtonTint("#8BADAA", this.sizeRadio);
                StringHelper.setButtonTint("#8BADAA", this.dateRadio);
                StringHelper.setButtonTint("#486DDF", this.nameRadio);
                StringHelper.setButtonTint("#8BADAA", this.typeRadio);
                // The "De" suffix maps to sortMode 0 and "As" to 1, which is also the position
                // selected in sortSpinner. For example, "NameDe" gives 0 and "NameAs" gives 1.
                this.sortMode = this.sortOrder.equals("NameDe") ? 0 : 1;
                break;
            case "SizeAs":
            case "SizeDe":
                this.sizeRadio.setChecked(true);
                this.dateRadio.setChecked(false);
                this.nameRadio.setChecked(false);
                this.sizeRadio.setTextColor(Color.parseColor("#486DDF"));
                this.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
                this.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
                StringHelper.setButtonTint("#486DDF", this.sizeRadio);
                StringHelper.setButtonTint("#8BADAA", this.dateRadio);
                StringHelper.setButtonTint("#8BADAA", this.nameRadio);
                StringHelper.setButtonTint("#8BADAA", this.typeRadio);
                this.sortMode = this.sortOrder.equals("SizeDe") ? 0 : 1;
                break;
            case "TypeAs":
            case "TypeDe":
                this.sizeRadio.setChecked(false);
                this.dateRadio.setChecked(false);
                this.nameRadio.setChecked(false);
                this.sizeRadio.setTextColor(Color.parseColor("#8BADAA"));
                this.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
                this.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
                StringHelper.setButtonTint("#8BADAA", this.sizeRadio);
                StringHelper.setButtonTint("#8BADAA", this.dateRadio);
                StringHelper.setButtonTint("#8BADAA", this.nameRadio);
                StringHelper.setButtonTint("#486DDF", this.typeRadio);
                this.sortMode = this.sortOrder.equals("TypeDe") ? 0 : 1;
                // The type case sets the spinner and checks typeRadio itself and then returns. The
                // shared tail below would uncheck typeRadio again.
                this.sortSpinner.setSelection(this.sortMode);
                this.typeRadio.setChecked(true);
                this.typeRadio.setTextColor(Color.parseColor("#486DDF"));
                return;
            case "DateAs":
            case "DateDe":
                this.sizeRadio.setChecked(false);
                this.dateRadio.setChecked(true);
                this.nameRadio.setChecked(false);
                this.sizeRadio.setTextColor(Color.parseColor("#8BADAA"));
                this.dateRadio.setTextColor(Color.parseColor("#486DDF"));
                this.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
                StringHelper.setButtonTint("#8BADAA", this.sizeRadio);
                StringHelper.setButtonTint("#486DDF", this.dateRadio);
                StringHelper.setButtonTint("#8BADAA", this.nameRadio);
                StringHelper.setButtonTint("#8BADAA", this.typeRadio);
                this.sortMode = this.sortOrder.equals("DateDe") ? 0 : 1;
                break;
            default:
                return;
        }
        // Only the name, size and date cases reach this point, and typeRadio is reset for them.
        this.sortSpinner.setSelection(this.sortMode);
        this.typeRadio.setChecked(false);
        this.typeRadio.setTextColor(Color.parseColor("#8BADAA"));
    }

    public void applyPanelState(boolean skipRefresh) {
        try {
            this.statusText.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.VISIBLE);
            this.bottomBar2.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
            this.playerBar.setVisibility(View.VISIBLE);
            findViewById(R.id.gaps0).setVisibility(View.GONE);
            findViewById(R.id.gaps1).setVisibility(View.GONE);
            // When skipRefresh is true, only visibility changes; the path label, writability and
            // listing stay as they are.
            if (!skipRefresh) {
                this.pathText.setText(this.currentPath);
                this.isWritable = MainActivity.isDirectoryWritable(this.currentPath);
                // The base directory uses refreshMode rather than a folder scan. A scan is skipped
                // while one is already loading, to avoid overlapping loads.
                if (this.currentPath.equals(this.baseDirectory)) {
                    refreshMode(0, true);
                } else if (!this.loading) {
                    scanDirectory();
                }
            }
        }
        catch (Exception exception) {
            //
        }
    }

    // Returns the name of the removable volume the path lies on, or "" when none matches.
    public String extractSubPath(String path) {
        String str = "";
        if (path == null || path.isEmpty())
            return str;
        String volume;
        try {
            volume = "";
            // The volume name is taken by removing storageRoot from the full path. For example,
            // "/storage/ABCD-1234" with root "/storage/" gives "ABCD-1234".
            if (!externalVolumePath.isEmpty()) {
                volume = externalVolumePath.replace(storageRoot, "");
                // A plain substring test is used here, so a path that merely contains the volume
                // text elsewhere also matches.
                if (!path.contains(volume))
                    volume = "";
            }
        }
        catch (Exception exception) {
            return str;
        }
        try {
            // The second volume is tried only when the first gave no match, and a failed match
            // here returns "".
            if (volume.isEmpty() && !otherVolumePath.isEmpty()) {
                volume = otherVolumePath.replace(storageRoot, "");
                if (!path.contains(volume))
                    return str;
            }
        }
        catch (Exception exception) {
            //
        }
        return volume;
    }

    public void resetFlags() {
        hasSelection = false;
        isMultiPart = false;
        isAllSameType = false;
        hasFolders = false;
        canMux = false;
        canPaste = false;
        dirtyFlag = false;
        canBrowse = false;
        canMove = false;
        try {
            // The info panel is hidden only when nothing remains selected.
            if (infoPanel != null && selectedPaths.length() == 0) {
                infoPanel.setVisibility(View.GONE);
                infoPanelActive = false;
            }
        } catch (Exception e) {
            //
        }
    }

    // Returns the parent folder of the path; the emulated user folder maps to the storage root.
    public String parentPath(String path) {
        try {
            String str;
            int i;
            // A trailing slash is dropped first, so "/a/b/" and "/a/b" both give "/a/". The result
            // always keeps its trailing slash.
            if (path.endsWith("/")) {
                str = path.substring(0, path.length() - 1);
                i = str.lastIndexOf("/");
                if (i >= 0)
                    str = str.substring(0, i + 1);
            } else {
                str = path;
                i = str.lastIndexOf("/");
                // A path with no slash at all is returned unchanged.
                if (i >= 0)
                    str = str.substring(0, i + 1);
            }
            // The user folder's parent, for example "/storage/emulated/", jumps straight to
            // storageRoot, so "/storage/emulated/0" navigates up to "/storage/". This applies only
            // when userDirName is "0".
            return (str.equals(this.storageRoot + this.volumeName + "/") && this.userDirName.equals("0")) ? this.storageRoot : str;
        }
        catch (Exception exception) {
            // Any failure, including a null path, yields "". Callers treat an empty result as
            // having no parent.
            return "";
        }
    }

    @SuppressLint("SetTextI18n")
    public final void resetListAndRefresh() {
        if (this.controlLayout != null)
            this.controlLayout.setVisibility(View.GONE);
        // Nothing is reset when no item is selected, although controlLayout is still hidden.
        if (this.selectedCount > 0) {
            final Handler handler = new Handler(getMainLooper());
            Runnable runnable = new Runnable() {
                public void run() {
                    GallaryA.this.selectedCount = 0;
                    GallaryA.this.selectionMode = false;
                    GallaryA.this.selectedCount = 0;
                    GallaryA.this.pendingCount = 0;
                    GallaryA.this.selectedList.clear();
                    GallaryA.this.pendingPaths.clear();
                    GallaryA.this.lastDir = "";
                    GallaryA.this.filterText = "";
                    GallaryA.this.checkedIdsText = "";
                    GallaryA.this.selectedPaths = new StringBuilder();
                    // The item flags are cleared off the UI thread, and a null items list is
                    // ignored.
                    try {
                        for (int i = 0; i < GallaryA.this.items.size(); i++)
                            GallaryA.this.items.get(i).selected = false;
                    }
                    catch (Exception exception) {
                        //
                    }
                    // View updates are posted back to the main looper, because views may only be
                    // touched from the UI thread.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                GallaryA.this.resetFlags();
                                if (GallaryA.this.mediaPlayer != null && GallaryA.this.titleText != null &&
                                        !GallaryA.this.titleText.getText().toString().equals(GallaryA.this.playingName))
                                    GallaryA.this.titleText.setText(GallaryA.this.playingName);
                                if (GallaryA.this.statusText2.getVisibility() == View.GONE)
                                    GallaryA.this.statusText2.setVisibility(View.VISIBLE);
                                // A depth of zero or less shows the folder name alongside the
                                // count. Deeper levels show only the count.
                                if (GallaryA.this.depth <= 0) {
                                    GallaryA.this.statusText2.setText(GallaryA.this.getString(R.string.toast5) + " " + GallaryA.this.itemCount + " [" + GallaryA.this.currentFolder2 + "]");
                                } else {
                                    GallaryA.this.statusText2.setText(GallaryA.this.itemCount + " " + GallaryA.this.getString(R.string.items));
                                }
                                if (GallaryA.this.adapter != null) {
                                    try {
                                        GallaryA.this.adapter.notifyDataSetChanged();
                                    }
                                    catch (Exception exception) {
                                        //
                                    }
                                }
                                if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                    GallaryA.this.infoPanel.setVisibility(View.GONE);
                                    GallaryA.this.infoPanelActive = false;
                                }
                            }
                            catch (Exception exception) {
                                //
                            }
                        }
                    });
                }
            };
            (new Thread(runnable)).start();
        }
    }

    // Splits the external storage path into root, volume and user folder and finds up to two other volumes.
    public final void detectStorageRoots() {
        // These defaults remain if the path cannot be split, which gives a root of "/storage/",
        // volume "emulated" and user "0".
        this.storageRoot = "/storage/";
        this.externalVolumePath = "";
        this.volumeName = "emulated";
        this.userDirName = "0";
        try {
            this.externalStoragePath = "" + Environment.getExternalStorageDirectory();
            String[] parts = this.externalStoragePath.split("/");
            int count = parts.length;
            if (count <= 0)
                return;
            // A leading slash yields an empty first element after split, so parsing starts one
            // element later.
            int start = this.externalStoragePath.startsWith("/") ? 1 : 0;
            if (start >= count)
                return;
            for (int j = start; j < count; j++) {
                try {
                    // The first three path segments become the root, volume and user folder. For
                    // example, "/storage/emulated/0" gives "storage", "emulated" and "0".
                    if (j == start) {
                        this.storageRoot = parts[j];
                    } else if (j == start + 1) {
                        this.volumeName = parts[j];
                    } else if (j == start + 2) {
                        this.userDirName = parts[j];
                    } else {
                        break;
                    }
                }
                catch (Exception exception) {
                    //
                }
            }
            if (this.storageRoot.isEmpty())
                return;
            // The root is rebuilt as "/storage/", with both slashes, because the other methods
            // concatenate and compare against this form.
            this.storageRoot = "/" + this.storageRoot + "/";
            String[] names = (new File(this.storageRoot)).list();
            if (names == null)
                return;
            for (int k = 0; k < names.length; k++) {
                String name = names[k];
                // The volume the app itself uses, "enc_emulated" and "self" are skipped as
                // candidate volumes.
                if (name != null && !name.isEmpty() && !name.equals(this.volumeName) && !name.equals("enc_emulated") && !name.equals("self")) {
                    String volumePath = this.storageRoot + name;
                    File file = new File(volumePath);
                    if (file.exists() && file.isDirectory()) {
                        if (this.externalVolumePath.isEmpty()) {
                            this.externalVolumePath = volumePath;
                        } else {
                            // At most two other volumes are kept; once both are filled, the scan
                            // stops.
                            if (!this.otherVolumePath.isEmpty())
                                return;
                            this.otherVolumePath = volumePath;
                        }
                    }
                }
            }
        }
        catch (Exception exception) {
            //
        }
    }

    public void reloadListing() {
        // A missing current folder leaves every selection and flag state untouched.
        if ((new File(this.currentPath)).exists()) {
            // The selection state is cleared before the background load starts, so the new listing
            // begins with nothing selected.
            this.busy = true;
            this.selectedList.clear();
            this.pendingPaths.clear();
            this.isAllSameType = false;
            this.isMultiPart = false;
            this.hasFolders = false;
            this.hasSelection = false;
            this.canMux = false;
            this.filterText = "";
            this.lastDir = "";
            this.checkedIdsText = "";
            this.selectedCount = 0;
            this.pendingCount = 0;
            (new LoadFilesTask()).execute(new String[0]);
        }
    }

    // Makes sure the current folder can be written, asking for document access if needed, before the action.
    public void deleteWithAccessCheck(String path) {
        // A forced mode overrides the direct check. Mode 2 assumes the folder is writable, mode 1
        // tests it, and any other value treats it as not writable.
        if (this.accessModeForced) {
            if (this.accessMode == 2) {
                this.isWritable = true;
            } else {
                boolean bool;
                if (this.accessMode == 1) {
                    bool = MainActivity.isDirectoryWritable(this.currentPath);
                } else {
                    bool = false;
                }
                this.isWritable = bool;
            }
        } else {
            this.isWritable = MainActivity.isDirectoryWritable(this.currentPath);
        }
        if (!this.isWritable) {
            // The document tree URI is built from the volume name with an encoded ":" appended. An
            // empty volume name gives a tree of just ":".
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/" + extractSubPath(this.currentPath) + "%3A");
            DocumentFile document = findDocumentFile(this.currentPath, uri);
            this.currentDocument = document;
            // Without a usable document the action stops and access is requested instead of
            // showing the confirmation.
            if (document == null || document.getName() == null) {
                showAccessDialog();
                return;
            }
        }
        showDeleteConfirmDialog(path);
    }

    // True when both files have the same track count and one holds audio while the other holds video.
    public final boolean isAudioVideoPair(String firstPath, String secondPath) {
        try {
            if (firstPath != null && secondPath != null && !firstPath.isEmpty() && !secondPath.isEmpty()) {
                MediaExtractor firstExtractor = new MediaExtractor();
                firstExtractor.setDataSource(firstPath);
                MediaExtractor secondExtractor = new MediaExtractor();
                secondExtractor.setDataSource(secondPath);
                // Only track 0 of each file is compared, so a file with no tracks throws and the
                // method answers false.
                firstExtractor.selectTrack(0);
                String firstFormat = firstExtractor.getTrackFormat(0).toString();
                secondExtractor.selectTrack(0);
                String secondFormat = secondExtractor.getTrackFormat(0).toString();
                // Equal track counts are required, and the two first tracks must be one audio and
                // one video, in either order.
                if (firstExtractor.getTrackCount() != secondExtractor.getTrackCount()) {
                    return false;
                }
                if (secondFormat.contains("mime=audio") && firstFormat.contains("mime=video")) {
                    return true;
                }
                if (secondFormat.contains("mime=video") && firstFormat.contains("mime=audio")) {
                    return true;
                }
            }
        }
        catch (Exception exception) {
            //
        }
        return false;
    }

    public final void navigateUp() {
        if (this.selectionMode) {
            clearSelection();
        } else {
            try {
                String parent = parentPath(this.currentPath);
                if (parent != null && parent.equals(this.storageRoot)) {
                    this.goUpButton.setVisibility(View.GONE);
                } else {
                    this.goUpButton.setVisibility(View.VISIBLE);
                }
                // An empty result from parentPath, or "/", means there is nothing above, so the
                // playlist is saved and the screen closes.
                if (parent != null && !parent.isEmpty() && !parent.equals("/")) {
                    File file = new File(parent);
                    if (file.exists() && file.isDirectory()) {
                        this.currentPath = parent;
                        this.pathText.setText(parent);
                        this.isWritable = MainActivity.isDirectoryWritable(this.currentPath);
                        boolean atRoot = this.currentPath.equals(this.storageRoot);
                        if (atRoot && this.infoPanelActive) {
                            this.infoPanel.setVisibility(View.GONE);
                        }
                        if (!atRoot && this.infoPanelActive) {
                            this.infoPanel.setVisibility(View.VISIBLE);
                        }
                        if (parent.equals(this.baseDirectory)) {
                            refreshMode(1, true);
                        } else {
                            scanDirectory();
                        }
                        // At the storage root the menu is disabled and shows its main icon.
                        if (this.currentPath.equals(this.storageRoot)) {
                            this.menuButton.setEnabled(false);
                            this.menuButton.setImageResource(R.drawable.ic_menumain);
                        }
                    } else {
                        // A parent that no longer exists leaves the current path unchanged and
                        // marks the folder as not writable.
                        this.goUpButton.setVisibility(View.GONE);
                        this.isWritable = false;
                    }
                } else {
                    savePlaylistAndFinish();
                }
            }
            catch (Exception exception) {
                //
            }
        }
    }

    // True when the format of the file's first track contains the given text.
    public boolean firstTrackContains(String path, String text) {
        try {
            if (path != null && !path.isEmpty()) {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(path);
                extractor.selectTrack(0);
                if (extractor.getTrackFormat(0).toString().contains(text)) {
                    return true;
                }
            }
        }
        catch (Exception exception) {
            //
        }
        return false;
    }

    public final void handleBack() {
        try {
            // The first back press during a load only clears the loading flag and does not
            // navigate.
            if (this.loading) {
                this.loading = false;
            } else if (!this.exitOnBack) {
                navigateUp();
            } else {
                savePlaylistAndFinish();
            }
        }
        catch (Exception exception) {
            //
        }
    }
}
