package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.GalleryRefreshTask;
import app.listeners.DownloadItem;
import app.listeners.ShareFilesTask;
import app.listeners.FileListAdapter;
import app.listeners.FileDeleteTask;
import app.listeners.MediaRenameTask;
import app.listeners.RenameFilesTask;
import app.listeners.RenameSetupTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GallaryA  extends AppCompatActivity
        implements AudioManager.OnAudioFocusChangeListener {
    public ImageButton goUpButton;
    public ImageButton actionButton;
    public LinearLayout infoPanel;
    public EditText nameInput;
    public ProgressBar progressBar;
    public RelativeLayout bottomBar;
    public ImageButton menuButton;
    public String lastText;
    public StringBuilder logBuilder;
    public ObjectAnimator rotationAnimator;
    public MediaPlayer mediaPlayer;
    public TextView noRecordsView;
    public TextView statusText2;
    public ImageButton stopButton;
    public TextView pathText;
    public RelativeLayout controlsLayout = null;
    public ImageButton cancelButton = null;
    public int playState = 0;
    public TextView statusText = null;
    public boolean isSeeking = false;
    public ImageButton refreshButton = null;
    public int selectedCount = 0;
    public int checkedCount = 0;
    public ListView fileList = null;
    public ArrayList<DownloadItem> items = null;
    public FileListAdapter adapter = null;
    public RadioButton nameRadio = null;
    public RadioButton dateRadio = null;
    public RadioButton radioAll = null;
    public String currentPath = "";
    public String playingName = "";
    public String parentPath = "";
    public String playingPath = "";
    public boolean hideNewFolder = false;
    public boolean loading = false;
    public boolean isAllSameType = false;
    public boolean hasFolders = false;
    public String filterText = "";
    public String checkedIdsText = "";
    public boolean busy = false;
    public boolean isJoining = false;
    public long totalSize = 0L;
    public int sortMode = 1;
    public int errorCount = 0;
    public int seekPosition = 0;
    public int maxProgress = 100;
    public String dateFormatName = "DateDe";
    public String currentQuery = "";
    public ArrayList<Uri> selectedUris = null;
    public String baseDirectory = "";
    public String clipboardPath = "";
    public int lastIndex = -1;
    public String emulatedRoot = "";
    public int currentPosition = 0;
    public String lastDir = "";
    public StringBuilder selectedPaths = new StringBuilder();
    public final ArrayList<DownloadItem> allItems2 = new ArrayList<>();
    public final ArrayList<String> selectedPaths2 = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    public String currentFolder = "";
    public int depth = 0;
    public boolean showHidden = true;
    public boolean isEmptyFolder = false;
    public String currentFolder2 = "";
    public final ArrayList<String> selectedPaths3 = new ArrayList<>();
    public final ArrayList<String> pendingPaths = new ArrayList<>();
    public String lastOpenedFile = "";
    public String exportPath = "";
    public boolean autoPlay = false;
    public boolean isRenaming = false;
    public boolean copying2 = false;
    public boolean isExporting = false;
    public long elapsedMillis = 0L;
    public int pendingCount = 0;
    public boolean isHidden = false;
    public int operationType = -1;
    public boolean firstLoad = true;
    public int pageIndex = 0;
    public boolean isCancelled = false;
    public DocumentFile documentFile = null;
    public DocumentFile currentDocument = null;

    // Collects the entries of the playing file's folder when that folder is the current one
    public static void refreshSelection(GallaryA gallerry) {
        // errorCount is reused here as the item count, so it is overwritten with the list size on
        // every call.
        gallerry.errorCount = gallerry.allItems2.size();
        boolean rootReached = false;

        if (gallerry.playingPath != null && !gallerry.playingPath.isEmpty() &&
                gallerry.playingName != null && !gallerry.playingName.isEmpty()) {

            // The parent folder is found by deleting every occurrence of the file name from the
            // full path. For example, "/x/a.mp3/a.mp3" with name "a.mp3" gives "/x//", so paths
            // that repeat the name elsewhere will not match currentPath.
            String parent = gallerry.playingPath.replace(gallerry.playingName, "");
            if (parent != null && parent.equals(gallerry.currentPath)) {
                rootReached = true;
                // The three collections are cleared only when the folder matches. Otherwise they
                // keep whatever the previous call gathered.
                gallerry.checkedCount = 0;
                gallerry.selectedPaths2.clear();
                gallerry.folderPaths.clear();
            }
        }

        if (gallerry.errorCount > 0) {
            for (int i = 0; i < gallerry.errorCount; i++) {
                try {
                    DownloadItem item = gallerry.allItems2.get(i);
                    String name = item.label;
                    String note = item.note;
                    int rank = item.rank;

                    // Only entries whose rank is between 1 and 9 are collected, and only when the
                    // playing file's folder is the one on screen. Folders (rank 100) and rank 0
                    // entries are skipped.
                    if (rootReached && rank > 0 && rank < 10) {
                        gallerry.checkedCount++;
                        gallerry.selectedPaths2.add(note);
                        gallerry.folderPaths.add(name);
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    public static void startWorker(GallaryA gallerry, int limit, boolean clearFirst) {
        Handler mainHandler = new Handler(gallerry.getMainLooper());
        new Thread(new GalleryRefreshTask(gallerry, mainHandler, limit, clearFirst)).start();
    }

    @SuppressLint("SetTextI18n")
    public static void updateListView(GallaryA gallerry, int limit, boolean clearFirst) {
        gallerry.radioAll.setVisibility(View.VISIBLE);
        gallerry.currentFolder2 = MainActivity.formatFileSize(gallerry.totalSize);
        gallerry.statusText2.setVisibility(View.VISIBLE);
        gallerry.errorCount = gallerry.allItems2.size();
        if (gallerry.depth <= 0) {
            gallerry.statusText2.setText(gallerry.getString(R.string.toast5) + " " + gallerry.errorCount + " [" + gallerry.currentFolder2 + "]");
        }
        else{
            gallerry.statusText2.setText(gallerry.errorCount + " " + gallerry.getString(R.string.items));
        }
        // Reset operation flags if restarting list
        if (limit == 1 || limit == 2) {
            gallerry.selectedPaths3.clear();
            gallerry.pendingPaths.clear();
            gallerry.hideSelectionBar();
            gallerry.selectedCount = 0;
        }

        // Hide/show controlsLayout depending on media state
        if (gallerry.controlsLayout != null) {
            try {
                if (gallerry.mediaPlayer != null) {
                    if (gallerry.mediaPlayer.isPlaying()) {
                        gallerry.controlsLayout.setVisibility(View.VISIBLE);
                    } else {
                        gallerry.controlsLayout.setVisibility(View.GONE);
                    }
                } else {
                    gallerry.controlsLayout.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {}
        }

        // Load new items if available
        if (gallerry.allItems2.size() > 0) {
            try {
                gallerry.items.clear();
                gallerry.items.addAll(gallerry.allItems2);

                // When clearFirst is set, the adapter is rebuilt. Otherwise the existing adapter
                // is notified, which assumes it was already created.
                if (clearFirst) {
                    gallerry.adapter = new FileListAdapter(gallerry, gallerry.items);
                    gallerry.fileList.setAdapter(gallerry.adapter);
                } else {
                    gallerry.adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {}

            if (gallerry.refreshButton != null) {
                gallerry.refreshButton.setEnabled(true);
            }
            gallerry.loading = false;

            if (gallerry.noRecordsView == null) {
                gallerry.noRecordsView = gallerry.findViewById(R.id.Gnorecords);
            }
            gallerry.noRecordsView.setVisibility(View.GONE);

        } else {
            if (gallerry.noRecordsView == null) {
                gallerry.noRecordsView = gallerry.findViewById(R.id.Gnorecords);
            }
            gallerry.noRecordsView.setVisibility(View.VISIBLE);

            gallerry.statusText2.setText(gallerry.getString(R.string.empty));

            if (gallerry.refreshButton != null) {
                gallerry.refreshButton.setEnabled(true);
            }
            gallerry.loading = false;
        }

        // Reset progress UI
        try {
            gallerry.progressBar.setIndeterminate(false);
            gallerry.progressBar.setProgress(0);
        } catch (Exception ignored) {}

        try {
            // The info panel is hidden only when no paths are pending in selectedPaths. Otherwise
            // the layout is recomputed.
            if (gallerry.infoPanel != null && gallerry.selectedPaths.length() == 0) {
                gallerry.infoPanel.setVisibility(View.GONE);
                gallerry.isHidden = false;
            } else {
                gallerry.updateLayoutVisibility();
            }
        } catch (Exception ignored) {}
    }

    public static void loadFolder(GallaryA gallerry,final String userFolderName) {
        gallerry.filterText="";
        gallerry.lastDir ="";
        gallerry.checkedIdsText ="";
        if(gallerry.isRenaming) {
            if(gallerry.controlsLayout!=null)gallerry.controlsLayout.setVisibility(View.GONE);
            gallerry.releasePlayer();
            gallerry.playState = 3;
            gallerry.playingPath = "";
            gallerry.parentPath = "";
        }

        Handler handler = new Handler(gallerry.getMainLooper());
        new Thread(new FileDeleteTask(gallerry,userFolderName,handler)).start();

    }

    // Recursively copies folders and files into a document tree
    public final boolean copyFileTree(Context context, File sourceFile, DocumentFile destParent, String targetName) {
        String[] children;
        int childCount;
        DocumentFile newFolder;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(sourceFile.toURI().toString());
            // When the URL has no recognisable extension, getFileExtensionFromUrl returns an empty
            // string rather than null. getMimeTypeFromExtension may then return null, and that
            // null is passed to createDocument as the MIME type.
            String mimeType = extension != null ? MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension) : "";

            // An empty targetName means "keep the source's own name". The recursive calls always
            // pass the child's real name.
            if (targetName.isEmpty()) targetName = sourceFile.getName();

            if (!sourceFile.isDirectory()) {
                // The destination gives its tree Uri (getUri()); the context is this activity, the
                // one the documents were made with. A null destParent throws, which becomes a
                // false return.
                DocumentFile tempDoc = destParent;
                Context ctx = GallaryA.this;
                Uri treeUri = tempDoc.getUri();

                Uri docUri = null;
                try {
                    docUri = DocumentsContract.createDocument(ctx.getContentResolver(), treeUri, mimeType, targetName);
                } catch (Exception ignored) {}

                DocumentFile docFile = docUri != null ? DocumentFile.fromSingleUri(GallaryA.this, docUri) : null;

                FileInputStream inputStream = new FileInputStream(sourceFile);
                // When createDocument fails or returns null, docFile stays null and dereferencing
                // docFile.getUri() throws. The outer catch then returns false, so a failed create reads
                // as a failed copy.
                OutputStream outputStream = context.getContentResolver().openOutputStream(docFile.getUri());

                // Every buffer is sized 4 * 1024 * 1024 = 4,194,304 bytes, and a new one is
                // allocated for each file copied, including each file inside a folder tree.
                byte[] buffer = new byte[4 * 1024 * 1024]; // 4MB buffer
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                // The streams are closed only on the success path. If read or write throws,
                // control jumps to the catch that returns false and neither stream is closed here.
                inputStream.close();
                outputStream.close();
                return true;
            }

            // sourceFile.list() returns null for an unreadable directory. children.length then
            // throws and the method returns false before any folder is created.
            children = sourceFile.list();
            childCount = children.length;
            newFolder = destParent.createDirectory(targetName);
        } catch (Exception e) {
            return false;
        }

        try {
            // In operation type 2, after the destination folder is created, currentDocument.findFile is
            // called with the same name, but only when currentDocument is set. Any failure there
            // is ignored.
            if (operationType == 2 && currentDocument != null) {
                currentDocument.findFile(targetName);
            }
        } catch (Exception ignored) {}

        for (int i = 0; i < childCount; i++) {
            try {
                String childName = children[i];
                File childFile = new File(sourceFile, childName);
                Uri.fromFile(childFile);

                // Each child's failure is swallowed, so the loop keeps going and the method still
                // returns true. A true result for a directory only means the folder itself was
                // created.
                copyFileTree(this, childFile, newFolder, childName);
            } catch (Exception ignored) {}
        }
        return true;
    }

    // Handles file/folder item clicks and updates UI/state
    @SuppressLint("ApplySharedPref")
    public void openItem(int position) {
        isEmptyFolder = true;
        try {
            DownloadItem item = items.get(position);
            String path = item.note;
            String name = item.label;

            int type = 0;
            try {
                type = item.rank;
            } catch (Exception ignored) {}

            if (path == null || path.isEmpty() || name == null || name.isEmpty()) return;

            seekPosition = 0;
            currentPosition = 0;

            // rank 100 marks a folder. currentPath always ends with "/", so it can be compared
            // directly with emulatedRoot and baseDirectory.
            if (type == 100) { // Folder
                try {
                    goUpButton.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}

                if (path.endsWith("/")) currentPath = path;
                else currentPath = path + "/";
                pathText.setText(currentPath);

                firstLoad = MainActivity.isDirectoryWritable(currentPath);
                boolean isHome = currentPath.equals(emulatedRoot);
                if (isHome && isHidden) infoPanel.setVisibility(View.GONE);
                if (!isHome && isHidden) infoPanel.setVisibility(View.VISIBLE);

                // The base directory is listed through reloadItems. Any other folder is scanned
                // only if no load is already running, so a tap during loading changes the path
                // without reloading.
                if (currentPath.equals(baseDirectory)) {
                    reloadItems(1, true);
                } else {
                    if (!loading) scanDirectory();
                }

                if (!currentPath.equals(emulatedRoot)) {
                    menuButton.setEnabled(true);
                    menuButton.setImageResource(R.drawable.ic_menu);
                }

            } else { // File
                if (MainActivity.isAudioFile(name)) {
                    playingPath = path;
                    parentPath = name;
                    playingName = name;

                    // The audio state is committed synchronously, so the stored playing path and
                    // positions are already written when this method returns.
                    SharedPreferences.Editor editor = getSharedPreferences("PlayingList", MODE_PRIVATE).edit();
                    editor.putBoolean("isplaying", true);
                    editor.putString("playingpath", playingPath);
                    editor.putInt("progressSeekbar", seekPosition);
                    editor.putInt("progressMedia", currentPosition);
                    editor.commit();

                } else if (MainActivity.isMediaFile(name)) {
                    playOrOpenFile(path, name);

                } else if (MainActivity.isImageName(name)) {
                    openWithViewer(path);

                } else {
                    // isExporting is set before the size check and is cleared only in the posted
                    // callback. If the file is missing, larger than 800 KB (for example 819,200
                    // bytes gives 800 and passes, 820,224 gives 801 and fails), or lastIndex is
                    // not -1, the flag stays set and later .txt files skip this branch.
                    if (name.toLowerCase().endsWith(".txt") && !isExporting) {
                        isExporting = true;
                        File file = new File(path);
                        if (!file.exists() || file.isDirectory()) return;

                        if (file.length() / 1024 <= 800) {
                            SharedPreferences.Editor editor = getSharedPreferences("RECENTLIST", MODE_PRIVATE).edit();

                            if (lastIndex == -1) {
                                Handler handler = new Handler(getMainLooper());
                                new Thread(new Runnable() {
                                    @SuppressLint("ApplySharedPref")
                                    @Override
                                    public void run() {
                                        // The note screen reads its path from the RECENTLIST
                                        // preferences, so commit runs on a worker thread and the
                                        // activity starts only after it finishes.
                                        editor.putInt("Istatus", 3);
                                        editor.putString("Path", path);
                                        editor.commit();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    isExporting = false;
                                                    Intent myNote = new Intent(GallaryA.this, mynote.class);
                                                    startActivity(myNote);
                                                } catch (Exception ignored) {}
                                            }
                                        });
                                    }
                                }).start();
                                return;
                            }
                        }
                    }

                    openWithIntent(path, false);
                }
            }

        } catch (Exception ignored) {}
    }

    public void deleteAll() {
        try {
            Handler handler = new Handler(getMainLooper());
            int total = items.size();
            filterText = "";
            lastDir = "";
            checkedIdsText = "";
            if (total > 0) {
                new Thread(new RenameSetupTask(this, total, handler)).start();
            }
        } catch (Exception ignored) {}
    }

    public void copyAll() {
        int total = items.size();
        if (total > 0) {
            Handler handler = new Handler(getMainLooper());
            selectedUris = new ArrayList<>();
            currentQuery = getPackageName();
            new Thread(new ShareFilesTask(this, total, handler)).start();
        }
    }

    public void deleteSelected() {
        // Selected folders are counted in pendingCount as well as selectedCount, so a folder adds
        // to total twice.
        int total = selectedCount + pendingCount;
        if (total <= 0) {
            statusText2.setText(getString(R.string.toast7c));
        } else {
            firstLoad = MainActivity.isDirectoryWritable(currentPath);
            if (!firstLoad) {
                // This builds a storage tree Uri from the volume id of the current path plus an
                // encoded ":" (the %3A), which points at the root of that volume.
                Uri treeUri1 = Uri.parse("content://com.android.externalstorage.documents/tree/" + getVolumeId(currentPath) + "%3A");
                documentFile = findDocumentFile(currentPath, treeUri1);
                // If the tree cannot be resolved, the access dialog is shown instead of starting a
                // deletion.
                if (documentFile == null || documentFile.getName() == null) {
                    showAccessDialog();
                } else {
                    DocumentFile targetDocument = documentFile;
                    try {
                        Handler handler = new Handler(getMainLooper());
                        int total1 = items.size();
                        new Thread(new MediaRenameTask(this, total1, targetDocument, handler)).start();
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    Handler handler = new Handler(getMainLooper());
                    int total1 = items.size();
                    new Thread(new RenameFilesTask(this, total1, handler)).start();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Toggle selection of an item at a given position
    @SuppressLint({"SetTextI18n"})
    public void toggleItem(View anchor, int position) {
        int total = items.size();
        if (total <= 0 || position >= total) return;

        // While selection mode is off, a tap opens the item instead of toggling it.
        if (hideNewFolder) {
            DownloadItem item = items.get(position);
            CheckBox checkBox = anchor.findViewById(R.id.viewcheckbox);
            int type = item.rank;
            String note = item.note;
            long length = item.length;
            if (item.enabled) {
                item.enabled = false;
                checkBox.setChecked(false);
                selectedCount--;
                elapsedMillis -= length;
                try {
                    // The selection strings are newline-separated lists. Removing "note\n" would
                    // also remove that text from inside a longer entry that ends with it, such as
                    // "/a/b.mp4\n" inside "/x/a/b.mp4\n".
                    checkedIdsText = checkedIdsText.replace(note + "\n", "");
                    if (filterText.contains(type + "\n")) {
                        // replaceAll treats its first argument as a regular expression. type is an
                        // int, so the pattern is plain digits followed by a newline.
                        filterText = filterText.replaceAll(type + "\n", "");
                    }
                } catch (Exception ignored) {}
                // lastDir gets a type appended on every selection (line 552 has no duplicate
                // check), but replace removes every occurrence at once. After one deselect it can
                // therefore hold fewer entries than are still selected.
                lastDir = lastDir.replace(type + "\n", "");

                // Once the last item is deselected, all three tracking strings are reset, which
                // discards any drift between them and the counters.
                if (selectedCount <= 0) {
                    selectedCount = 0;
                    filterText = "";
                    checkedIdsText = "";
                    lastDir = "";
                }

                // The running size is clamped at zero rather than trusted, because the subtraction
                // at line 510 can push it below zero if the counters drift.
                if (elapsedMillis < 0L) elapsedMillis = 0L;

                if (type == 100) {
                    pendingCount--;
                    if (pendingCount < 0) pendingCount = 0;
                }
            } else {
                item.enabled = true;
                checkBox.setChecked(true);
                selectedCount++;
                elapsedMillis += length;

                if (type == 100) {
                    pendingCount++;
                    // Both counters are capped at the list size, so repeated toggles cannot report
                    // more selections than there are rows.
                    if (pendingCount > items.size()) pendingCount = items.size();
                }
                if (selectedCount > items.size()) selectedCount = items.size();

                try {
                    if (!checkedIdsText.contains(note + "\n")) {
                        checkedIdsText = checkedIdsText + note + "\n";
                    }
                    if (!filterText.contains(type + "\n")) {
                        filterText = filterText + type + "\n";
                    }
                } catch (Exception ignored) {}
                lastDir = lastDir + type + "\n";
            }

            if (selectedCount >= 1 ) {
                refreshSelectionState();
            } else {
                hideSelectionBar();
            }

            statusText2.setVisibility(View.VISIBLE);
            // The total size is shown only when no folders are selected. Folder items carry a
            // length that does not cover their contents.
            if (pendingCount <= 0) {
                statusText2.setText(selectedCount + " " + getString(R.string.nselect) + " ["
                        + MainActivity.formatFileSize(elapsedMillis) + "]");
            } else {
                statusText2.setText(selectedCount + " " + getString(R.string.nselect));
            }
            try {
                if (adapter != null) adapter.notifyDataSetChanged();
            } catch (Exception ignored) {}
        } else {
            openItem(position);
        }
    }
}
