package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.FileListAdapter;
import app.listeners.GalleryRefresher;
import app.listeners.GallerySortTask;
import app.listeners.GallerySortTask2;
import app.listeners.GallerySortTask22;
import app.listeners.GallerySortTask3;
import app.listeners.DownloadItem;
import app.listeners.GalleryPositionUpdater;
import app.listeners.ResultsUpdater;
import app.listeners.SortAndRefreshTask;
import app.listeners.SortAndRefreshTask2;
import app.listeners.SortGallerySortTask;
import app.listeners.SortGalleryTask;
import java.util.ArrayList;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import app.listeners.GalleryRefreshTask;
import app.listeners.ShareFilesTask;
import app.listeners.FileDeleteTask;
import app.listeners.MediaRenameTask;
import app.listeners.RenameFilesTask;
import app.listeners.RenameSetupTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import app.listeners.GalleryClickListener;
import app.listeners.GalleryClickListener2;
import app.listeners.GallerySeekBarListener;
import app.listeners.PlayerControlsClickListener;
import app.listeners.GallaryToggleListener;
import app.listeners.SearchBarClickListener;
import app.listeners.ReloadClickListener;
import app.listeners.GallaryOpenListener;
import app.listeners.ContextMenuClick;
import app.listeners.NameModeClickListener;
import app.listeners.PlayPauseClickListener;
import app.listeners.GalleryViewModeClickListener;
import app.listeners.LoopToggleListener;
import app.listeners.DateSortClickListener;
import app.listeners.TypeFilterClickListener;
import app.listeners.SortOrderSelectedListener;
import app.listeners.GalleryLongClickListener;
import app.listeners.GalleryItemClick;
import app.listeners.GallaryClickListener;
import app.listeners.GalleryShareListener;
import app.listeners.ClearPlayingListClickListener;
import java.util.Objects;
import android.support.v7.widget.PopupMenu;
import android.os.Build;
import android.view.MenuItem;
import app.listeners.GalleryMenuListener;
import android.view.MotionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.content.res.Configuration;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import android.media.MediaExtractor;
import android.os.Environment;
import app.util.StringHelper;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.view.animation.LinearInterpolator;
import java.nio.ByteBuffer;
import android.media.MediaMetadataRetriever;
import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** @noinspection HardCodedStringLiteral*/
public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener{
    /**
     * A blank final: its only value, 0, is assigned in the static initializer further down rather
     * than here.
     */
    public static final int DEFAULT_MODE;
    public ImageButton backButton;
    public ImageButton menuButton;
    public LinearLayout menuLayout;
    public ProgressBar progressBar;
    public LinearLayout sortLayout;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public String outputPath = "";           // path of mux output file
    public LinearLayout filterLayout;
    public LinearLayout renameLayout;
    public String inputPath;
    public ImageButton shareButton;
    public String outputName;
    public LinearLayout moveLayout;
    public LinearLayout copyLayout;
    public RelativeLayout playerLayout;
    public LinearLayout deleteLayout;
    public ImageButton closePlayerButton;
    public LinearLayout mergeLayout;
    public LinearLayout infoLayout;
    public LinearLayout actionLayout;
    public LinearLayout extraLayout;
    public LinearLayout navigationLayout;
    public EditText renameInput;
    public boolean renaming;
    public long startTime;
    public long elapsedTime;                 // folders counted
    public String currentFolder = "";
    public ArrayAdapter sortAdapter;
    /**
     * One animator shared by every background task to spin deleteButton. The first task's
     * onPreExecute creates it as an endless 2000 ms linear rotation, each onPostExecute pauses it
     * and the next task resumes it. onDestroy cancels, ends and strips it.
     */
    public ObjectAnimator rotationAnimator;
    public LinearLayout createFolderLayout;
    /**
     * The single player for in-screen audio, null while nothing is loaded. playCurrentMedia
     * creates it; releasePlayer, resetPlayerUi and onDestroy release it; the noisy-audio receiver
     * and onAudioFocusChange pause it.
     */
    public MediaPlayer mediaPlayer;
    public EditText folderNameInput;
    public Button createFolderButton;
    /**
     * Shows position and duration as two formatDuration values joined by a slash; progressUpdater
     * rewrites it every 50 ms while playing.
     */
    public TextView timeLabel;
    public TextView titleLabel;
    /**
     * Bound to R.id.preCheckAll. updateSelectionLabel writes the selected count (and size) into
     * it, and updateTopBar and clearSelection hide it again.
     */
    public TextView statusText;
    public ImageButton loopButton;
    public TextView pathLabel;
    public boolean playerVisible;
    public RelativeLayout mediaLayout = null;
    public TextView noItemsText = null;
    public ImageButton prevButton = null;
    public SeekBar seekBar = null;
    //playstate
    public int playState = 0;
    public int viewMode = 2;
    public ImageButton nextButton = null;
    public TextView headerText = null;
    public ImageButton selectAllButton = null;
    /**
     * Number of checked rows. toggleItem keeps it between 0 and items.size(), updateSelectionLabel
     * sets it to all or none, and the share, details, rename and convert handlers only act when it
     * lies in 1..items.size().
     */
    public int selectedCount = 0;
    public int scrollPosition = 0;
    public ListView listView = null;
    /**
     * The rows the adapter draws. updateListView clears and refills this same list rather than
     * replacing it, so an adapter built on it keeps seeing the current rows. For each row, note is
     * the full path, label the display name, rank the type code (100 for a folder) and enabled
     * whether it is checked.
     */
    public ArrayList<DownloadItem> items = null;
    /**
     * Cached downloads-folder and bookmark rows; loadFolderList reads storage into it once and on
     * later calls only copies it into allItems2.
     */
    public ArrayList<DownloadItem> allItems = new ArrayList<>();
    public boolean loaded = false;
    /**
     * Rebuilt by updateListView when clearFirst is true; otherwise only notified of changes to
     * items.
     */
    public FileListAdapter adapter = null;
    public RadioButton sizeRadio = null;
    public RadioButton dateRadio = null;
    public RadioButton typeRadio = null;
    public Spinner sortSpinner = null;
    /**
     * Kept with a trailing slash by openItem, navigateUp (through parentPath) and onCreate,
     * because child paths are built by appending a name to it.
     */
    public String currentPath = "";          // folder being viewed
    public String parentPath = "";
    /**
     * Set in onCreate to the Ifbrowser folder under the external storage directory. Listings of it
     * go through refreshList and ScanFilesRunnable, any other folder through scanDirectory.
     */
    public String baseDirectory = "";       // root folder
    public String baseFolder = "";
    /**
     * hasSelection, hasFolders, isAllSameType, isMultiPart and canMux come from the checked rows;
     * each one shows a single action-panel row in updateLayoutVisibility. Those rows are the
     * RenameSetupTask row, the ShareFilesTask row, the MergeFilesTask (join) row, the
     * ExtractAudioTask (convert) row and the mux row.
     */
    public boolean hasSelection = false;
    public boolean hasSingleType = false;
    public boolean isMultiPart = false;
    public boolean isAllSameType = false;
    public boolean allSelected = false;
    /**
     * Newline list of the distinct rank codes among rows checked by updateSelectionLabel; a single
     * line means the selection has one type.
     */
    public String selectedTypes = "";
    public String pairName = "";
    public boolean isCopying = false;
    public boolean copyRunning = false;      // copy job running
    public boolean isExporting = false;
    /**
     * While true, loadFolder first stops and releases the player and forgets the playing track,
     * and updateLayoutVisibility keeps the action panel shut.
     */
    public boolean isRenaming = false;
    public long lastClickTime = 0L;
    public int page = 1;
    public int firstVisible = 0;
    public int lastVisible = 0;
    public int volume = 100;
    public String sortedBy = "DateDe";
    public String searchQuery = "";
    public ArrayList<Uri> sharedUris = null;
    public String lastPlayedPath = "";
    public String shareText = "";
    /**
     * Index of the first path segment below the volume, used by findDocumentFile. It is worked out
     * on the first call, while still -1, and then reused unchanged for every later path.
     */
    public int currentIndex = -1;
    public String exportPath = "";
    public String importPath = "";
    public boolean operationDone = false;        // result of the last transfer or rename
    /**
     * Registered in onCreate for ACTION_AUDIO_BECOMING_NOISY, sent for example when headphones are
     * unplugged. It pauses and shows the play icon; playState 2 means the next play resumes this
     * player instead of rebuilding it.
     */
    public final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mediaPlayer!=null) {
                    if(playButton!=null){
                        playButton.setImageResource(R.drawable.ic_play_main);
                    }
                    mediaPlayer.pause();
                    playState=2;
                }
            } catch (Exception e) {

            }
        }
    };
    @SuppressLint("SetTextI18n")
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && !isSeeking) {
                try {
                    durationMs= mediaPlayer.getDuration();
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // Percent of the track played: at 30,000 ms of a 120,000 ms track, 30,000 ×
                    // 100 = 3,000,000 and 3,000,000 / 120,000 = 25.
                    seekPosition=(int)((currentPosition*100)/durationMs);
                    String et = MainActivity.formatDuration(currentPosition) +"/"+ MainActivity.formatDuration(durationMs);
                    timeLabel.setText(et);
                    if (seekBar!=null) seekBar.setProgress(seekPosition);
                    uiHandler.postDelayed(this, 50L);
                } catch (Exception ignored) { }
            }
        }
    };
    public boolean isPausedByUser = false;
    /**
     * When true, playNextTrack moves to the next track even in loop modes 0 and 1.
     */
    public boolean isPlaybackRequested = false;
    public boolean showThumbnails = true;
    public boolean playing = false;
    /**
     * The rank of every checked row on its own line, duplicates kept, as built by
     * updateSelectionLabel; it is compared with the first row's rank to decide whether all checked
     * rows share one type.
     */
    public String selectedTypeList = "";
    public String title = "";
    /**
     * Full path of the current track, restored from PlayingList in onCreate; playingName holds its
     * last path segment.
     */
    public String playingPath = "";
    public StringBuilder selectedPaths = new StringBuilder(); // newline-separated paths to copy or move
    /**
     * Display names of the playlist entries, index-aligned with the paths in selectedPaths2;
     * refreshSelection fills both together.
     */
    public final ArrayList<String> folderPaths = new ArrayList<>();
    /**
     * Folder rows found by scanDirectory, kept apart from the file rows in allItems2, which is the
     * only list sorted there.
     */
    public final ArrayList<DownloadItem> folderItems = new ArrayList<>();
    public String folderName = "";
    /**
     * Folder-like rows in the listing: scanDirectory counts folders and the extra volume row, and
     * loadFolderList adds one per downloads or bookmark row, file bookmarks included. Only a
     * listing where this is 0 shows the file-count-and-size summary.
     */
    public int depth = 0;
    public boolean useFileApi = true;         // true: File API, false: SAF tree in documentFile
    public boolean filterOpen = false;
    /**
     * Holds the external storage directory as set by detectStorageRoots; baseDirectory and the
     * extra root row are built from it.
     */
    public String clipboardPath = "";
    public final ArrayList<String> selectedPathList = new ArrayList<>();
    public final ArrayList<String> pendingPathList = new ArrayList<>();
    public boolean dirty = false;
    public String fileName = "";
    public String audioPath = "";            // mux source of the second track
    public String decPath = "";
    public String tempPath = "";
    public String outputFile = "";
    public boolean isPcm = false;
    public boolean playPcm = false;
    public boolean mux = false;
    public boolean merge = false;
    public boolean muxRunning = false;         // mux job running
    public boolean selected = false;
    /**
     * Number of playlist entries refreshSelection collected for the playing folder.
     */
    public int checkedCount = 0;
    public int folderCount = 0;
    public boolean filterLoaded = false;
    /**
     * The RECENTLIST Istatus value read in every onResume. -1 lets a small .txt open in the note
     * screen, and onDestroy clears or rewrites RECENTLIST according to it.
     */
    public int lastIndex = -1;
    public boolean cancelled = false;
    public long totalSize = 0L;
    public boolean autoScroll = true;
    public Spinner typeSpinner = null;
    public int selectedPosition = -1;
    public DocumentFile documentFile = null;        // SAF destination tree
    public DocumentFile currentDocument = null;     // SAF source tree; moved entries are deleted from it
    /**
     * Search bookkeeping: exact paths of matches and lower-cased paths of folders already
     * searched, one per line. It lets searchDirectory add each match and walk each folder only
     * once; startSearch replaces it for every new search.
     */
    public StringBuilder logBuilder = new StringBuilder();
    public ImageButton goUpButton;
    public ImageButton actionButton;
    public LinearLayout infoPanel;
    public EditText nameInput;
    public String lastText;
    public TextView noRecordsView;
    public TextView statusText2;             // shows file, folder and size totals
    public ImageButton stopButton;
    public TextView pathText;                // shows the current folder
    public RelativeLayout controlsLayout = null;
    public ImageButton cancelButton = null;
    /**
     * While true, progressUpdater skips its update and does not repost; onPause sets it and
     * onResume clears it.
     */
    public boolean isSeeking = false;
    public ImageButton refreshButton = null;
    public ListView fileList = null;
    public RadioButton nameRadio = null;
    public String playingName = "";
    public boolean selecting = false;
    public boolean loading = false;         // scan in progress
    public boolean hasFolders = false;
    /**
     * Newline list of the distinct rank codes of checked rows, kept by toggleItem;
     * refreshSelectionState reads how many lines it has.
     */
    public String filterText = "";
    /**
     * Newline list of checked row paths in the order they were checked; when it has exactly two
     * lines, refreshSelectionState tests them as a mux pair.
     */
    public String checkedIdsText = "";
    public boolean busy = false;
    public boolean isJoining = false;
    public int sortMode = 1;
    public int listedCount = 0;
    public int seekPosition = 0;
    public int maxProgress = 100;
    /**
     * One of NameAs, NameDe, SizeAs, SizeDe, TypeAs, TypeDe, DateAs or DateDe, reread from
     * SORTLIST "sortedby" before each listing. The suffix picks the ascending or descending
     * comparator and the spinner position.
     */
    public String sortOrder = "DateDe";
    public String currentQuery = "";
    public ArrayList<Uri> selectedUris = null;
    /**
     * The storage root with slashes on both ends, such as "/storage/", set by detectStorageRoots.
     * navigateUp hides the up button and disables the menu there, and scanDirectory adds root-only
     * rows there.
     */
    public String emulatedRoot = "";
    public int currentPosition = 0;
    /**
     * The rank of each checked row, one line per row so duplicates stay; refreshSelectionState
     * removes the first type from it to test whether every checked row shares that type.
     */
    public String lastDir = "";
    // جداول داخلی
    public final ArrayList<DownloadItem> allItems2 = new ArrayList<>();
    /**
     * Playlist paths in list order, used to pick the next track and saved by
     * savePlaylistAndFinish.
     */
    public final ArrayList<String> selectedPaths2 = new ArrayList<>();
    public boolean showHidden = true;
    public boolean isEmptyFolder = false;
    public String totalSizeText = "";
    /**
     * Join sources for MergeFilesTask, or convert sources for ExtractAudioTask, in which case
     * pendingPaths holds the matching output path at the same index.
     */
    public final ArrayList<String> selectedPaths3 = new ArrayList<>();
    public final ArrayList<String> pendingPaths = new ArrayList<>();
    public String lastOpenedFile = "";
    public boolean itemsRemoved = false;
    public long selectedSize = 0L;
    public int selectedFolderCount = 0;
    public boolean isHidden = false;
    public int operationType = -1;           // queued op: 1=copy, 2=move, -1=none
    /**
     * Entries examined by the current search, matching or not; shown in brackets on the status
     * line.
     */
    public int pageIndex = 0;
    public boolean isCancelled = false;
    /**
     * The mispause preference read in onCreate. savePlaylistAndFinish stores false when the screen
     * was left while playing, and onResume then reloads and starts the remembered track.
     */
    public boolean isAutoPlay = true;
    public RelativeLayout bottomBar2;
    /**
     * Set in onCreate when a remembered track exists. playCurrentMedia clears it on its first run
     * or failure, so onResume restores that track at most once.
     */
    public boolean isPrepared = false;
    public TextView totalTimeLabel;
    public ImageView coverImage;
    public ImageButton deleteButton;         // spins while a task runs
    /**
     * Stored as islooping in UpdateLoadList. In playNextTrack, 0 stops at the end, 1 repeats the
     * track, and any other value such as 2 or 3 moves on to the next entry.
     */
    public int loopMode;
    public TextView durationLabel = null;
    public ImageButton playButton = null;
    public ImageButton overlayButton = null;
    public boolean folderListLoaded = false;
    public boolean hasSelection2 = false;
    /**
     * True while a search runs. searchDirectory returns once it is cleared, which the back key,
     * refreshList and scanDirectory do.
     */
    public boolean isBusy = false;
    /**
     * Number of matches found by the current search; it is shown before the found label on the
     * status line.
     */
    public int failedCount = 0;
    public StringBuilder logBuffer = new StringBuilder();
    public StringBuilder textBuilder;
    public ObjectAnimator animator;
    public Button actionButton2;
    public int displayMode = 2;
    public RadioButton radioButton = null;
    /**
     * Offers the move row; refreshSelectionState sets it for one or more checked rows.
     */
    public boolean dirtyFlag = false;
    public boolean moveRunning = false;      // move job running
    public long durationMs = 0L;
    /**
     * Offers the mux row; it is set only when exactly two rows are checked and they pass the pair
     * test.
     */
    public boolean canMux = true;
    public LinearLayout actionPanel;
    public LinearLayout browsePanel;
    public LinearLayout headerLayout;
    public TextView titleText = null;
    public RadioButton firstOption = null;
    public RadioButton secondOption = null;
    public RadioButton thirdOption = null;
    public String selectedName = "";
    public String selectedTitle = "";
    public String firstUrl = "";             // mux source of the first track
    public LinearLayout convertLayout = null;
    public LinearLayout detailLayout = null;
    public LinearLayout downloadPanel = null;
    public LinearLayout deleteMenuLayout = null;
    public LinearLayout joinLayout = null;
    public LinearLayout joinPanel = null;
    /**
     * The folder-name box in the action panel, used by the new-folder and create handlers.
     */
    public EditText pathEdit = null;
    /**
     * When set, the cancel and create handlers close the whole info panel instead of restoring the
     * status line.
     */
    public boolean inputActive = false;
    public static final int DEFAULT_SORT_MODE = 0;
    public boolean canBrowse = false;
    public boolean canMove = false;
    public boolean canPaste = false;
    public boolean handleCopy = false;
    public boolean hasExtraLayout = false;
    public String pendingText = "";
    public String statusMessage = "";
    public RelativeLayout playerBar;
    /**
     * Main-thread Handler created with the activity; it carries the progress loop and the
     * showProgress polling.
     */
    public final Handler uiHandler = new Handler();
    public boolean pendingRefresh = false;
    public DocumentFile documentHandle = null;
    public int selectedCountBuffer = 0;
    public boolean enabledFlag = true;
    public String externalVolumePath;
    public String volumeName;
    public String userDirName;
    /**
     * Files counted by countFiles for CountFilesTask.
     */
    public long fileCount;
    public LinearLayout controlLayout;
    public int mediaDuration;
    /**
     * Read by deleteItem only when accessModeForced is set: 2 forces java.io, 1 tests whether the
     * folder is writable, and any other value forces the document tree.
     */
    public int accessMode = 2;
    public int filterMode = 0;
    /**
     * A second extra volume found by detectStorageRoots; toTreeId tries it when the path is not on
     * externalVolumePath.
     */
    public String otherVolumePath = "";
    /**
     * When set, handleBackOrExit leaves the screen instead of going up a folder.
     */
    public boolean exitOnBack = false;
    public boolean accessModeForced = false;
    public long scanStartTime = 0L;          // total bytes counted
    public boolean auxiliaryFlag = false;
    public ImageButton imageButton;
    /**
     * Target of CountFilesTask outside selection mode; the task also overwrites it with each
     * checked path it counts.
     */
    public String currentFilePath;
    /**
     * Sample buffer size ExtractAudioTask falls back to when no kept audio track states
     * KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_SAMPLE_BUFFER_SIZE = 737280;
    /**
     * Join output names: year, month, day, hour on the 12-hour clock (hh), minute and second,
     * fourteen digits in all.
     */
    private static final String MERGE_TIMESTAMP_FORMAT =
            "yyyyMMddhhmmss";
    /**
     * 256 KB read buffer reused for every join input.
     */
    private static final int MAX_JOIN_BUFFER_SIZE =
            256 * 1024;
    /**
     * Mode handed to refreshList after a join finishes in the downloads folder.
     */
    public final static int REQ_JOIN = 2;
    /**
     * Mode handed to refreshList after a convert finishes in the downloads folder.
     */
    private static final int REQ_AUDIO_EXTRACT = 1;
    public RadioButton txtRadio = null;
    public boolean mGridView = false;
    public boolean dbLoaded = false;
    public String mDateDisplayFormat = "DateDe";
    public String longTapPath = "";
    public boolean searchMode = false;
    public boolean mPendingResume = false;
    // Fields the handlers read and write that no piece declared.
    // The name box of the rename panel (R.id.ReEdit), bound by RenameSetupTask.
    public EditText filterInput;
    // Entries of the search-type spinner (R.array.searchopti), built by SearchBarClickListener.
    public ArrayAdapter<CharSequence> folderAdapter;
    // True while the entry being renamed is a folder; FileRenameTask then leaves the playlist alone.
    public boolean isFiltering = false;
    // True when the typed new name is taken by another file (SearchTextWatcher2 shows R.id.Rewarn).
    public boolean isSelectMode = false;
    // Set by the hide/unhide tasks when a name gained a leading dot: the list is then reloaded
    // (handleBack) instead of only redrawn, since the entry may have to disappear.
    public boolean sortAscending = false;
    // Set by the back arrow (ReloadClickListener) just before refreshView.
    public boolean isMuted = false;

    static {
        // DEFAULT_MODE gets its one and only value here.
        DEFAULT_MODE = 0;
    }

    /**
     * Starts a mux of firstUrl and audioPath into outputPath. The checked-row bookkeeping is
     * emptied so the action panel stops offering actions on the old selection, and the task is
     * started last.
     */
    public static void startReload(GallaryA activity) {
        // Raised before the task starts: MuxTracksTask stops copying samples as soon as it reads
        // false, and its onPostExecute refreshes the list only while it is still true.
        activity.muxRunning = true;
        activity.selectedPathList.clear();
        activity.pendingPathList.clear();
        activity.isAllSameType = false;
        activity.isMultiPart = false;
        activity.hasFolders = false;
        activity.hasSingleType = false;
        activity.canMux = false;
        activity.selectedTypes = "";
        activity.selectedTypeList = "";
        activity.pairName = "";
        activity.selectedCount = 0;
        activity.folderCount = 0;
        // Creates the inner task on this activity; execute runs doInBackground on the AsyncTask
        // executor and the pre and post hooks on the main thread.
        activity.new MuxTracksTask().execute();
    }

    // Moves the paths of all checked items into selectedPaths and resets the selection state.
    public static void collectSelectedPaths(GallaryA activity) {
        // skipRefresh true only restores the bar and keeps the listing. Clearing isBusy also ends
        // a running search at its next entry.
        activity.updateTopBar(true);
        activity.isCancelled = false;
        activity.isBusy = false;
        try {
            activity.selectedPaths = new StringBuilder();
            int totalCount = activity.items.size();
            for (int i = 0; i < totalCount; i++) {
                DownloadItem item = activity.items.get(i);
                // Checked rows are unchecked as they are collected, so the redraw below shows them
                // clear.
                if (item.enabled) {
                    // Each path ends with a newline because TransferFilesTask splits the clipboard
                    // on it.
                    activity.selectedPaths.append(item.note).append("\n");
                    item.enabled = false;
                }
            }
            // With nothing checked, the clipboard stays empty and paste is not offered.
            if (activity.selectedPaths.length() > 0) {
                activity.selectedPathList.clear();
                activity.pendingPathList.clear();
                activity.selectedTypes = "";
                activity.selectedTypeList = "";
                activity.pairName = "";
                activity.selectedCount = 0;
                activity.folderCount = 0;
                activity.isMultiPart = false;
                activity.isAllSameType = false;
                activity.canMux = false;
                activity.canBrowse = false;
                activity.dirtyFlag = false;
                activity.hasFolders = false;
                activity.hasSingleType = false;
                // Offers paste and new folder for the collected paths once the selection UI has
                // been cleared; selection mode ends, so a tap opens a folder to paste into.
                activity.canPaste = true;
                activity.canMove = true;
                activity.selecting = false;
                // updateActionPanel(false) runs while canPaste and canMove are set, so the paste
                // and new-folder rows are offered for the collected paths.
                activity.updateActionPanel(false);
                activity.hasSelection = false;
                activity.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    // Returns true when the two paths end with different extensions.
    public static boolean hasOtherExtension(GallaryA activity, String first, String second) {
        boolean differs = false;
        try {
            // An extension keeps its dot and its case, and a path with no dot gives "". So "a.mp4"
            // and "b.MP4" differ, while "a" and "b" do not.
            int firstDot = first.lastIndexOf(".");
            String firstExt = firstDot > -1 ? first.substring(firstDot) : "";
            int secondDot = second.lastIndexOf(".");
            if (!firstExt.equals(secondDot > -1 ? second.substring(secondDot) : "")) {
                differs = true;
            }
        } catch (Exception e) {
        }
        // A null argument throws inside the try and leaves the result false.
        return differs;
    }

    // Called when playback ends: repeats the track, stops, or moves on to the next one.
    public static void playNextTrack(GallaryA activity, int index) {
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            int mode = activity.loopMode;
            // Modes 0 and 1 are handled in the branches below unless isPlaybackRequested forces an
            // advance; any other mode moves on. The position fields are zeroed so the next track
            // starts at its beginning.
            if (mode != 1 && mode != 0 || activity.isPlaybackRequested) {
                activity.currentPosition = 0;
                activity.seekPosition = 0;
                // loading keeps a second completion from starting another advance while one is
                // under way.
                if (!activity.loading) {
                    activity.loading = true;
                    try {
                        int size = activity.selectedPaths2.size();
                        // With a playlist built by refreshSelection, GalleryPositionUpdater runs
                        // on its own thread with the playlist size and the index passed in; the
                        // completion listener passes 1.
                        if (size > 0) {
                            Handler handler = new Handler(activity.getMainLooper());
                            GalleryPositionUpdater task = new GalleryPositionUpdater(activity, size, index, handler);
                            new Thread(task).start();
                        } else {
                            // With no playlist but rows on screen, startLoading rebuilds the
                            // playlist. loading is cleared just before, so startLoading's own
                            // guard lets the call through.
                            int itemCount = activity.items.size();
                            activity.loading = false;
                            if (itemCount > 0) {
                                activity.startLoading(true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (mode == 1) {
                // Mode 1 turns on looping in the player, so later ends of this track no longer
                // reach the completion listener.
                player.setLooping(true);
            } else {
                // Mode 0 stops at the end: resetPlayback shows the play icon, zeroes the bar and
                // rewinds.
                activity.resetPlayback();
            }
        }
    }

    /**
     * Starts a recursive name search below root on a worker thread; nothing starts while a search
     * (isBusy) or a listing (loading) runs, or when the query is empty.
     */
    public static void startSearch(GallaryA activity, String root) {
        String query = activity.nameInput.getText().toString();
        if (!query.isEmpty()) {
            // Asterisks are stripped, so a query made only of "*" becomes empty and no search
            // starts. searchDirectory compares with lower-cased names.
            query = query.replace("*", "").toLowerCase();
        }
        if (!query.isEmpty() && !activity.isBusy && !activity.loading) {
            try {
                // The cover shows a stop icon while isBusy holds; the back key clears isBusy, and
                // searchDirectory checks it after each entry.
                activity.coverImage.setImageResource(R.drawable.stop);
                activity.isBusy = true;
                activity.failedCount = 0;
                activity.pageIndex = 0;
                // Results and counters are cleared before the worker starts, since searchDirectory
                // only appends to allItems2 and logBuilder.
                activity.allItems2.clear();
                activity.logBuilder = new StringBuilder();
                try {
                    activity.progressBar.setIndeterminate(true);
                    activity.progressBar.getIndeterminateDrawable()
                            .setColorFilter(Color.parseColor("#FFEB3B"), PorterDuff.Mode.MULTIPLY);
                    ((InputMethodManager) activity.getSystemService("input_method"))
                            .hideSoftInputFromWindow(activity.nameInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
                Handler handler = new Handler(activity.getMainLooper());
                // ResultsUpdater receives the lower-cased query with asterisks removed, and a
                // main-looper Handler for posting back.
                ResultsUpdater task = new ResultsUpdater(activity, query, root, handler);
                new Thread(task).start();
            } catch (Exception e) {
            }
        }
    }

    // Selects all items, or clears the selection when everything is already selected.
    public static void updateSelectionLabel(GallaryA activity) {
        int totalCount = activity.items.size();
        activity.isAllSameType = false;
        activity.isMultiPart = false;
        activity.hasFolders = false;
        activity.hasSingleType = false;
        activity.canMux = false;
        activity.canPaste = false;
        activity.canBrowse = true;
        activity.dirtyFlag = true;
        activity.canMove = false;
        // Any clipboard waiting for a paste is dropped, so paste is no longer offered.
        activity.selectedPaths = new StringBuilder();
        activity.folderCount = 0;
        activity.selectedSize = 0L;
        // With an empty list only the flags above change; statusText and the adapter are left
        // alone.
        if (totalCount > 0) {
            int previousCount = activity.selectedCount;
            activity.selectedTypes = "";
            activity.selectedTypeList = "";
            // Toggle rule: when every row is already counted as selected, all are unchecked;
            // otherwise all are checked, including rows that already were.
            if (previousCount == totalCount) {
                activity.pairName = "";
                activity.selectedCount = 0;
                activity.canBrowse = false;
                activity.dirtyFlag = false;
                activity.hasSelection = false;
                for (int i = 0; i < totalCount; i++) {
                    activity.items.get(i).enabled = false;
                }
                activity.statusText.setText(totalCount + " " + activity.getString(R.string.items));
            } else {
                // pairName is kept only for a two-row list.
                if (totalCount != 2) {
                    activity.pairName = "";
                }
                // hasFolders and hasSelection start true, so a select-all offers the
                // ShareFilesTask and RenameSetupTask rows.
                activity.hasFolders = true;
                activity.hasSelection = true;
                try {
                    // The first row's rank seeds selectedTypes and is the reference for the
                    // all-same test. Rank 100 marks a folder; only the first row is tested for it,
                    // so folderCount ends at 0 or 1.
                    int fileRank = activity.items.get(0).rank;
                    if (fileRank == 100) {
                        activity.folderCount++;
                    }
                    activity.selectedTypes = fileRank + "\n";
                    for (int i = 0; i < totalCount; i++) {
                        try {
                            DownloadItem item = activity.items.get(i);
                            item.enabled = true;
                            activity.selectedSize += item.length;
                            int rank2 = item.rank;
                            // selectedTypes gains each rank once; selectedTypeList gains one line
                            // per row.
                            if (!activity.selectedTypes.contains(rank2 + "\n")) {
                                activity.selectedTypes = activity.selectedTypes + rank2 + "\n";
                            }
                            activity.selectedTypeList = activity.selectedTypeList + rank2 + "\n";
                            // With exactly two items, the first item's note goes to firstUrl and the
                            // second's to audioPath; these are the only two used for the mux check.
                            if (totalCount == 2) {
                                if (i == 0) {
                                    activity.firstUrl = item.note;
                                }
                                if (i == 1) {
                                    activity.audioPath = item.note;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // All-same test: more than one line, and removing every copy of the first
                        // rank leaves only whitespace. For ranks 3, 3, 3 the list "3\n3\n3\n"
                        // becomes "" and join is offered; for 3, 5 the "5\n" remains.
                        if (activity.selectedTypeList.split("\n").length > 1
                                && activity.selectedTypeList.replaceAll(fileRank + "\n", "").trim().isEmpty()) {
                            activity.isAllSameType = true;
                        }
                    } catch (Exception e) {
                    }
                    // A single distinct rank marks a single-type selection; if the first row's
                    // rank is 11, the convert row is offered too.
                    if (activity.selectedTypes.split("\n").length == 1) {
                        if (fileRank == 11) {
                            activity.isMultiPart = true;
                        }
                        activity.hasSingleType = true;
                    }
                    activity.selectedCount = totalCount;
                    // With exactly two rows, mux is offered when their extensions differ;
                    // refreshSelectionState uses the track-based isAudioVideoPair for hand-checked
                    // rows instead.
                    if (totalCount == 2) {
                        activity.canMux = hasOtherExtension(activity, activity.audioPath, activity.firstUrl);
                    }
                } catch (Exception e) {
                }
                // The size is shown only when no folder is selected, because a folder row's length
                // holds its child count rather than bytes.
                if (activity.folderCount <= 0) {
                    activity.statusText.setText(activity.selectedCount + " "
                            + activity.getString(R.string.nselect) + " ["
                            + MainActivity.formatFileSize(activity.selectedSize) + "]");
                } else {
                    activity.statusText.setText(activity.selectedCount + " "
                            + activity.getString(R.string.nselect));
                }
            }
            activity.adapter.notifyDataSetChanged();
            activity.updateActionPanel(false);
        }
    }

    /**
     * Stores the sort key under sortedby in SORTLIST, the value refreshList and scanDirectory read
     * back into sortOrder. commit writes synchronously, so a listing started right after sees the
     * new key.
     */
    public static void saveSortOrder(GallaryA activity, String type) {
        SharedPreferences pref = activity.getSharedPreferences("SORTLIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("sortedby", type);
        edit.commit();
    }

	/**
	 * Each of the eight sort starters disables the four sort radios and the order spinner so no
	 * second sort starts on the list while one runs. It then runs its own sort Runnable on a new
	 * thread with a main-looper Handler for posting back; this one uses GallerySortTask.
	 */
	public static void startSortByTypeDescTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask task = new GallerySortTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern as above with SortGallerySortTask.
	 */
	public static void startSortByTypeAscTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortGallerySortTask task = new SortGallerySortTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern with GallerySortTask2.
	 */
	public static void startSortByDateDescTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask2 task = new GallerySortTask2(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern with GallerySortTask3.
	 */
	public static void startSortByDateAscTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask3 task = new GallerySortTask3(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern with SortAndRefreshTask2.
	 */
	public static void startSortBySizeDescTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortAndRefreshTask2 task = new SortAndRefreshTask2(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern with SortAndRefreshTask.
	 */
	public static void startSortBySizeAscTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortAndRefreshTask task = new SortAndRefreshTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern with SortGalleryTask.
	 */
	public static void startSortByNameDescTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortGalleryTask task = new SortGalleryTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Same pattern with GallerySortTask22.
	 */
	public static void startSortByNameAscTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.sizeRadio.setEnabled(false);
		activity.dateRadio.setEnabled(false);
		activity.nameRadio.setEnabled(false);
		activity.typeRadio.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask22 task = new GallerySortTask22(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Runs GalleryRefresher on a new thread with a main-looper Handler; a failure to start the
	 * thread is swallowed.
	 */
	public static void startRefreshTask(GallaryA activity) {
		try {
			Handler handler = new Handler(activity.getMainLooper());
			GalleryRefresher task = new GalleryRefresher(activity, handler);
			Thread thread = new Thread(task);
			thread.start();
		}catch (Exception e){

		}
	}

    // Collects the entries of the playing file's folder when that folder is the current one
    public static void refreshSelection(GallaryA gallery) {
        // listedCount is the item count, so it is overwritten with the list size on
        // every call.
        gallery.listedCount = gallery.allItems2.size();
        boolean rootReached = false;

        if (gallery.playingPath != null && !gallery.playingPath.isEmpty() &&
                gallery.playingName != null && !gallery.playingName.isEmpty()) {

            // The playing track's folder is its path with the name removed: "/x/Music/a.mp3" with
            // name "a.mp3" gives "/x/Music/". This must equal currentPath exactly, trailing slash
            // included.
            String parent = gallery.playingPath.replace(gallery.playingName, "");
            if (parent != null && parent.equals(gallery.currentPath)) {
                rootReached = true;
                // The old playlist is dropped only when this folder is the playing one; otherwise
                // the lists keep what they held and nothing is added below.
                gallery.checkedCount = 0;
                gallery.selectedPaths2.clear();
                gallery.folderPaths.clear();
            }
        }

        if (gallery.listedCount > 0) {
            for (int i = 0; i < gallery.listedCount; i++) {
                try {
                    DownloadItem item = gallery.allItems2.get(i);
                    String name = item.label;
                    String note = item.note;
                    int rank = item.rank;

                    // Only ranks 1 to 9 enter the playlist, so folders (100) and higher type codes
                    // are skipped.
                    if (rootReached && rank > 0 && rank < 10) {
                        gallery.checkedCount++;
                        gallery.selectedPaths2.add(note);
                        gallery.folderPaths.add(name);
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Runs GalleryRefreshTask on a new thread with a main-looper Handler, passing limit and
     * clearFirst through; scanDirectory calls it with 1 and true when folders were found.
     */
    public static void startWorker(GallaryA gallery, int limit, boolean clearFirst) {
        Handler mainHandler = new Handler(gallery.getMainLooper());
        new Thread(new GalleryRefreshTask(gallery, mainHandler, limit, clearFirst)).start();
    }

    /**
     * Main-thread end of a listing: it copies allItems2 into items, writes the status line, shows
     * or hides the no-records view, re-enables refresh and clears loading. It touches views, so
     * callers post it to the main looper, as scanDirectory does.
     */
    @SuppressLint("SetTextI18n")
    public static void updateListView(GallaryA gallery, int limit, boolean clearFirst) {
        gallery.typeRadio.setVisibility(View.VISIBLE);
        // totalSize is the byte sum scanDirectory adds up over files only.
        gallery.totalSizeText = MainActivity.formatFileSize(gallery.totalSize);
        gallery.statusText2.setVisibility(View.VISIBLE);
        gallery.listedCount = gallery.allItems2.size();
        // Only a listing with no folder-like rows shows the file count with total size; otherwise
        // a plain item count is shown.
        if (gallery.depth <= 0) {
            gallery.statusText2.setText(gallery.getString(R.string.toast5) + " " + gallery.listedCount + " [" + gallery.totalSizeText + "]");
        }
        else{
            gallery.statusText2.setText(gallery.listedCount + " " + gallery.getString(R.string.items));
        }
        // Reset operation flags if restarting list
        if (limit == 1 || limit == 2) {
            // The pending join and convert paths are dropped as well, since the rows they came
            // from are being replaced.
            gallery.selectedPaths3.clear();
            gallery.pendingPaths.clear();
            gallery.resetFlags();
            gallery.selectedCount = 0;
        }

        // Hide/show controlsLayout depending on media state
        if (gallery.controlsLayout != null) {
            try {
                if (gallery.mediaPlayer != null) {
                    if (gallery.mediaPlayer.isPlaying()) {
                        gallery.controlsLayout.setVisibility(View.VISIBLE);
                    } else {
                        gallery.controlsLayout.setVisibility(View.GONE);
                    }
                } else {
                    gallery.controlsLayout.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {}
        }

        // Load new items if available
        if (gallery.allItems2.size() > 0) {
            try {
                // items is refilled in place rather than replaced, because the adapter holds this
                // same list object.
                gallery.items.clear();
                gallery.items.addAll(gallery.allItems2);

                // clearFirst builds a fresh adapter on items; otherwise only a redraw is
                // requested.
                if (clearFirst) {
                    gallery.adapter = new FileListAdapter(gallery, gallery.items);
                    gallery.fileList.setAdapter(gallery.adapter);
                } else {
                    gallery.adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {}

            if (gallery.refreshButton != null) {
                gallery.refreshButton.setEnabled(true);
            }
            // loading is cleared on both branches, which lets the next scanDirectory or
            // startLoading begin.
            gallery.loading = false;

            if (gallery.noRecordsView == null) {
                gallery.noRecordsView = gallery.findViewById(R.id.Gnorecords);
            }
            gallery.noRecordsView.setVisibility(View.GONE);

        } else {
            if (gallery.noRecordsView == null) {
                gallery.noRecordsView = gallery.findViewById(R.id.Gnorecords);
            }
            gallery.noRecordsView.setVisibility(View.VISIBLE);

            // An empty result replaces the count line with the empty text.
            gallery.statusText2.setText(gallery.getString(R.string.empty));

            if (gallery.refreshButton != null) {
                gallery.refreshButton.setEnabled(true);
            }
            gallery.loading = false;
        }

        // Reset progress UI
        try {
            gallery.progressBar.setIndeterminate(false);
            gallery.progressBar.setProgress(0);
        } catch (Exception ignored) {}

        try {
            // With no pending paste the info panel closes; with one, the panel is redrawn so paste
            // stays offered.
            if (gallery.infoPanel != null && gallery.selectedPaths.length() == 0) {
                gallery.infoPanel.setVisibility(View.GONE);
                gallery.isHidden = false;
            } else {
                gallery.updateLayoutVisibility();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Clears the checked-row lists, then runs FileDeleteTask on a new thread for the given folder
     * name. When isRenaming is set, the player is first released and the playing track forgotten.
     */
    public static void loadFolder(GallaryA gallery,final String userFolderName) {
        gallery.filterText="";
        gallery.lastDir ="";
        gallery.checkedIdsText ="";
        if(gallery.isRenaming) {
            if(gallery.controlsLayout!=null)gallery.controlsLayout.setVisibility(View.GONE);
            // releasePlayer sets playState 3 and it is set again here, so the next play builds a
            // new player.
            gallery.releasePlayer();
            gallery.playState = 3;
            gallery.playingPath = "";
            gallery.parentPath = "";
        }

        Handler handler = new Handler(gallery.getMainLooper());
        new Thread(new FileDeleteTask(gallery,userFolderName,handler)).start();

    }

    // Recursively copies folders and files into a document tree
    public final boolean copyFileTree(Context context, File sourceFile, DocumentFile destParent, String targetName) {
        String[] children;
        int childCount;
        DocumentFile newFolder;
        try {
            // The new document's MIME type comes from the extension in the file's URI; MimeTypeMap
            // gives null for an unknown extension.
            String extension = MimeTypeMap.getFileExtensionFromUrl(sourceFile.toURI().toString());
            String mimeType = extension != null ? MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension) : "";

            // Callers pass "" to keep the source's own name.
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

                // Copied in 4 MB chunks until read returns -1.
                byte[] buffer = new byte[4 * 1024 * 1024]; // 4MB buffer
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                inputStream.close();
                outputStream.close();
                return true;
            }

            // Directory case: the children are listed, a same-named folder is created under
            // destParent, and each child is copied into it by recursion. A null listing (an
            // unreadable folder) throws at children.length and the method returns false.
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

        boolean allCopied = true;
        for (int i = 0; i < childCount; i++) {
            try {
                String childName = children[i];
                File childFile = new File(sourceFile, childName);
                Uri.fromFile(childFile);

                // A child's failure does not stop the loop, but it makes the method return false,
                // so a true result for a directory means every child was copied.
                if (!copyFileTree(this, childFile, newFolder, childName)) allCopied = false;
            } catch (Exception ignored) { allCopied = false; }
        }
        return allCopied;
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

            // Rows without a path or a name are ignored.
            if (path == null || path.isEmpty() || name == null || name.isEmpty()) return;

            // Zeroed before any branch so a newly opened track starts from the beginning; the
            // audio branch stores these zeros in PlayingList.
            seekPosition = 0;
            currentPosition = 0;

            if (type == 100) { // Folder
                try {
                    goUpButton.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}

                // The trailing slash is kept because child paths are built by appending names.
                if (path.endsWith("/")) currentPath = path;
                else currentPath = path + "/";
                pathText.setText(currentPath);

                // Decides whether later writes in this folder use java.io or the document tree.
                useFileApi = MainActivity.isDirectoryWritable(currentPath);
                boolean isHome = currentPath.equals(emulatedRoot);
                // isHidden is true while the info panel is meant to be open; it is hidden at the
                // storage root and shown again anywhere else.
                if (isHome && isHidden) infoPanel.setVisibility(View.GONE);
                if (!isHome && isHidden) infoPanel.setVisibility(View.VISIBLE);

                // The downloads folder relists through refreshList, any other folder through
                // scanDirectory. While a scan runs, the tap only changes the path and the path
                // text.
                if (currentPath.equals(baseDirectory)) {
                    refreshList(1, true);
                } else {
                    if (!loading) scanDirectory();
                }

                // Away from the storage root the menu is enabled; navigateUp disables it again on
                // reaching the root.
                if (!currentPath.equals(emulatedRoot)) {
                    menuButton.setEnabled(true);
                    menuButton.setImageResource(R.drawable.ic_menu);
                }

            } else { // File
                // An audio file becomes the playing track in PlayingList with a zero position, and
                // startLoading then rebuilds the playlist on a thread.
                if (MainActivity.isAudioFile(name)) {
                    playingPath = path;
                    parentPath = name;
                    playingName = name;

                    SharedPreferences.Editor editor = getSharedPreferences("PlayingList", MODE_PRIVATE).edit();
                    editor.putBoolean("isplaying", true);
                    editor.putString("playingpath", playingPath);
                    editor.putInt("progressSeekbar", seekPosition);
                    editor.putInt("progressMedia", currentPosition);
                    editor.commit();
                    // isEmptyFolder (set above) makes the playlist reload start this track
                    startLoading(true);

                } else if (MainActivity.isMediaFile(name)) {
                    // Other media goes to playOrOpenFile, which hands videos to another app and
                    // plays audio here.
                    playOrOpenFile(path, name);

                } else if (MainActivity.isImageName(name)) {
                    openWithViewer(path);

                } else {
                    // isExporting is set before the size check and is cleared in the posted
                    // callback, or below when the file goes to another app instead: larger than
                    // 800 KB (for example 819,200 bytes gives 800 and passes, 820,224 gives 801 and
                    // fails) or lastIndex not -1. A missing file returns with the flag still set.
                    if (name.toLowerCase().endsWith(".txt") && !isExporting) {
                        isExporting = true;
                        File file = new File(path);
                        if (!file.exists() || file.isDirectory()) return;

                        if (file.length() / 1024 <= 800) {
                            // The editor is filled and committed on a background thread, and the
                            // note screen opens from a callback posted back to the main thread.
                            SharedPreferences.Editor editor = getSharedPreferences("RECENTLIST", MODE_PRIVATE).edit();

                            if (lastIndex == -1) {
                                Handler handler = new Handler(getMainLooper());
                                new Thread(new Runnable() {
                                    @SuppressLint("ApplySharedPref")
                                    @Override
                                    public void run() {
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
                        isExporting = false;
                    }

                    // Everything else, including .txt files not opened in the note screen, goes to
                    // an external app.
                    openWithIntent(path, false);
                }
            }

        } catch (Exception ignored) {}
    }

    /**
     * Clears the checked-row lists and runs RenameSetupTask on a new thread with the row count; an
     * empty list does nothing. The RenameSetupTask row's handler calls it.
     */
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

    /**
     * Runs ShareFilesTask over the rows with a fresh selectedUris list. currentQuery is set to the
     * package name, the FileProvider authority prefix that openWithIntent also uses.
     */
    public void copyAll() {
        int total = items.size();
        if (total > 0) {
            Handler handler = new Handler(getMainLooper());
            selectedUris = new ArrayList<>();
            currentQuery = getPackageName();
            new Thread(new ShareFilesTask(this, total, handler)).start();
        }
    }

    /**
     * Chooses the writer for the checked rows by folder writability: MediaRenameTask through the
     * document tree when java.io cannot write, RenameFilesTask otherwise. With nothing checked
     * only a message is shown.
     */
    public void deleteSelected() {
        // Selected folders are counted in selectedFolderCount as well as selectedCount, so a folder adds
        // to total twice.
        int total = selectedCount + selectedFolderCount;
        if (total <= 0) {
            statusText2.setText(getString(R.string.toast7c));
        } else {
            useFileApi = MainActivity.isDirectoryWritable(currentPath);
            if (!useFileApi) {
                // Tree URI of the volume holding the folder: the external-storage documents tree
                // whose id is the volume name followed by an encoded colon, for example
                // ".../tree/SD01%3A". onActivityResult persists grants in this same root form.
                Uri treeUri1 = Uri.parse("content://com.android.externalstorage.documents/tree/" + toTreeId(currentPath) + "%3A");
                documentFile = findDocumentFile(currentPath, treeUri1);
                // A missing tree, or one whose root gives no name, means no grant, so the user is
                // asked to pick the folder.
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
        // Tap handler. In selection mode it checks or unchecks the row and keeps the counters and
        // newline lists in step; otherwise it opens the row. anchor must be the row view holding
        // R.id.viewcheckbox.
        int total = items.size();
        // Out-of-range positions, such as a tap on a list that has since shrunk, are ignored.
        if (total <= 0 || position >= total) return;

        if (selecting) {
            DownloadItem item = items.get(position);
            CheckBox checkBox = anchor.findViewById(R.id.viewcheckbox);
            int type = item.rank;
            String note = item.note;
            long length = item.length;
            // Unchecking removes the path from checkedIdsText and every line of this rank from
            // filterText and lastDir, even when other checked rows share that rank.
            if (item.enabled) {
                item.enabled = false;
                checkBox.setChecked(false);
                selectedCount--;
                selectedSize -= length;
                try {
                    checkedIdsText = checkedIdsText.replace(note + "\n", "");
                    if (filterText.contains(type + "\n")) {
                        filterText = filterText.replaceAll(type + "\n", "");
                    }
                } catch (Exception ignored) {}
                lastDir = lastDir.replace(type + "\n", "");

                // When the count reaches zero, all three lists are reset, which also clears
                // anything the removals above left behind.
                if (selectedCount <= 0) {
                    selectedCount = 0;
                    filterText = "";
                    checkedIdsText = "";
                    lastDir = "";
                }

                // Clamped so the shown size never goes negative.
                if (selectedSize < 0L) selectedSize = 0L;

                if (type == 100) {
                    selectedFolderCount--;
                    if (selectedFolderCount < 0) selectedFolderCount = 0;
                }
            } else {
                // Checking adds the path and the rank to filterText only once each, but adds the
                // rank to lastDir once per row, so lastDir has one line per checked row.
                item.enabled = true;
                checkBox.setChecked(true);
                selectedCount++;
                selectedSize += length;

                if (type == 100) {
                    selectedFolderCount++;
                    // Both counts are capped at the row count.
                    if (selectedFolderCount > items.size()) selectedFolderCount = items.size();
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

            // With at least one check the action flags are recomputed; with none they are reset,
            // which also closes the panel unless a paste is pending.
            if (selectedCount >= 1 ) {
                refreshSelectionState();
            } else {
                resetFlags();
            }

            statusText2.setVisibility(View.VISIBLE);
            // The size is left out once a folder is checked, because folder rows carry a child
            // count rather than bytes.
            if (selectedFolderCount <= 0) {
                statusText2.setText(selectedCount + " " + getString(R.string.nselect) + " ["
                        + MainActivity.formatFileSize(selectedSize) + "]");
            } else {
                statusText2.setText(selectedCount + " " + getString(R.string.nselect));
            }
            try {
                if (adapter != null) adapter.notifyDataSetChanged();
            } catch (Exception ignored) {}
        } else {
            // Outside selection mode a tap opens the row.
            openItem(position);
        }
    }

    /**
     * Builds the downloads-folder row and the bookmark rows. Only the first call, with
     * folderListLoaded false and allItems empty, reads storage; later calls copy the cached
     * allItems into allItems2 and add their count to depth.
     */
    public void loadFolderList() {
        int size = allItems.size();
        if (folderListLoaded || size != 0) {
            if (size > 0) {
                allItems2.addAll(allItems);
                depth = depth + size;
            }
            return;
        }
        // logBuffer holds the paths already added, so a bookmark equal to the downloads folder or
        // to another bookmark appears once.
        logBuffer= new StringBuilder();

        String[] listFolder;
        try {

            if (!baseDirectory.isEmpty()) {

                File filePath = new File(baseDirectory);
                long dateUpdate = filePath.lastModified();
                listFolder = filePath.list();
                // An unlistable downloads folder throws here and its row is skipped.
                Objects.requireNonNull(listFolder);
                long sizeofChild = listFolder.length;

                DownloadItem item = new DownloadItem();
                item.enabled = false;
                // The downloads row is labelled with a resource string instead of its directory
                // name; its length is the child count, as for every folder row.
                item.label = getString(R.string.mydownload);
                item.updated = dateUpdate;
                item.length = sizeofChild;
                item.note = baseDirectory;
                item.rank = 100;
                allItems.add(item);

                allItems2.add(item);

                depth++;
                logBuffer.append(baseDirectory + "\n");

            }
        } catch (Exception e) {
        }

        // Bookmarks live in FavFolder as Size and Path0 to Path(Size-1) and are read from the
        // highest index down; when two are equal, the higher index is the one kept.
        SharedPreferences preferences = getSharedPreferences("FavFolder",0);
        int sizeofBookmark=preferences.getInt("Size",0);

        if(sizeofBookmark>0){
            for (int i=sizeofBookmark-1;i>=0;i--){
                String label ="";
                String filePathZ = preferences.getString("Path" + i, "");
                if (filePathZ!=null && !(filePathZ.isEmpty())){
                    File filePath = new File(filePathZ);
                    // Missing paths and repeated paths are skipped.
                    if (filePath.exists() && !logBuffer.toString().contains(filePathZ + "\n")){
                        logBuffer.append(filePathZ + "\n");
                        long dateUpdate = filePath.lastModified();
                        long sizeofChild = 0;
                        int ranking=0;

                        if (filePath.isDirectory()) {
                            // A folder bookmark whose listing fails throws out of the whole
                            // method, so later bookmarks are not read and folderListLoaded stays
                            // false.
                            listFolder = filePath.list();
                            Objects.requireNonNull(listFolder);
                            sizeofChild = listFolder.length;
                            ranking=100;
                        }else{
                            sizeofChild = filePath.length();
                            // A file bookmark gets its type code from the lower-cased path and its
                            // byte length; folders use rank 100 and their child count.
                            ranking=MainActivity.getFileTypeCode(filePathZ.toLowerCase());
                        }
                        // The label is the last path segment; a path ending in "/" gives an empty
                        // label and that bookmark is skipped.
                        int start=filePathZ.lastIndexOf("/")+1;
                        if (start>0 && start<=filePathZ.length()) {
                            label = filePathZ.substring(start);
                        }
                        int labelLBi=label.length();
                        if(labelLBi>0) {
                            DownloadItem item = new DownloadItem();
                            item.enabled = false;
                            item.label = label;
                            item.updated = dateUpdate;
                            item.length = sizeofChild;
                            item.note = filePathZ;
                            item.rank = ranking;
                            try {
                                allItems.add(item);
                                allItems2.add(item);
                            } catch (Exception e) {

                            }
                            depth++;
                        }
                    }
                }
            }
        }
        folderListLoaded = true;
    }

    /**
     * Depth-first name search run on the ResultsUpdater thread. Entries of textUrl are visited
     * last to first, each whose lower-cased name contains query is added to allItems2, and each
     * folder is searched once. Status updates are posted to the main thread with a 100 ms delay.
     */
    public final void searchDirectory(String query, String textUrl) {
        File dir = new File(textUrl);
        if (!dir.exists() || !dir.isDirectory()) return;

        String[] items = dir.list();
        if (items == null) return;
        int itemCount2 = items.length;
        if (itemCount2 <= 0) return;

        final String foundLabel=getString(R.string.found);

        for (int i = itemCount2 - 1; i >= 0; i--) {
            try {
                final String localName = items[i];
                final String itemName = textUrl + "/" + localName;

                File child = new File(itemName);

                if (child.exists()) {
                    // pageIndex counts every existing entry examined, whether it matches or not.
                    pageIndex++;

                    String lowerName = localName.toLowerCase();

                    if (!lowerName.contains(query)) {

                        // Every 150 scanned entries, refresh the status line
                        if ((pageIndex % 150) == 0) {
                            try {
                                Handler handler = new Handler(getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (itemName!=null){
                                            statusText2.setText(failedCount+" "+foundLabel+" [" + pageIndex + "]\n" + itemName);
                                        }else{
                                            statusText2.setText(failedCount+" "+foundLabel);
                                        }

                                    }
                                }, 100);
                            } catch (Exception e) {
                            }
                        }
                    }else {
                        // A match is keyed by its exact path plus a newline in logBuilder, so a
                        // path is never added twice. Paths containing "/." (hidden entries or
                        // anything below them) are left out unless showHidden is set.
                        String idLB = itemName + "\n";
                        if (!logBuilder.toString().contains(idLB) && (showHidden || !itemName.contains("/."))) {
                            logBuilder.append(idLB);
                            long dateUpdate = child.lastModified();
                            // Files carry their byte length, folders their child count.
                            long sizeofChild = child.length();
                            int ranking = 0;

                            if (!child.isDirectory()) {
                                ranking = MainActivity.getFileTypeCode(lowerName);
                            } else {
                                String[] listFolder = child.list();
                                Objects.requireNonNull(listFolder);
                                sizeofChild = listFolder.length;
                                ranking = 100;
                            }


                            DownloadItem item = new DownloadItem();
                            item.label = localName;
                            item.updated = dateUpdate;
                            item.length = sizeofChild;
                            item.note = itemName;
                            item.rank = ranking;


                            allItems2.add(item);

                            failedCount++;
                            // Refresh the status line on the first match, every third match and every 150 scanned entries
                            if (failedCount == 1 || ((failedCount % 3) == 0) || ((pageIndex % 150) == 0)) {
                                try {
                                    Handler handler = new Handler(getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (itemName!=null){
                                                statusText2.setText(failedCount+" "+foundLabel+" [" + pageIndex + "]\n" + itemName);
                                            }else{
                                                statusText2.setText(failedCount+" "+foundLabel);
                                            }
                                        }
                                    }, 100);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Folder found: search it too, once per path
                    if (child.isDirectory()) {
                        // Folders are keyed lower-cased, so folders whose paths differ only in
                        // case are walked once.
                        String pathKey=itemName.toLowerCase()+"\n";
                        int pathIndex= logBuilder.indexOf(pathKey);
                        if(pathIndex == -1) {
                            logBuilder.append(pathKey);
                            searchDirectory(query, itemName);   // Search inside this path
                        }
                    }
                }

                // Clearing isBusy from the main thread ends this level after the current entry,
                // and each enclosing level returns at its own next check.
                if(!isBusy) {
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Leaves selection mode: every row is unchecked, all selection lists and the clipboard in
     * selectedPaths are emptied, and the top bar and count line are restored.
     */
    public final void clearSelection() {
        selecting = false;
        selectedCount = 0;
        selectedFolderCount = 0;
        selectedPaths3.clear();
        pendingPaths.clear();
        lastDir = "";
        filterText = "";
        checkedIdsText = "";
        // The clipboard is emptied too, so the check further down always closes the info panel.
        selectedPaths = new StringBuilder();
        int index = 0;
        try {
            for (; index < items.size(); index++) {
                items.get(index).enabled = false;
            }
        } catch (Exception e) {
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        try {
            statusText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            if(infoPanel !=null && selectedPaths.length()==0) {
                infoPanel.setVisibility(View.GONE);
                isHidden=false;
            }
        } catch (Exception e) {
        }
        // If depth is 0 or below, the status line shows the toast5 text with listedCount and
        // totalSizeText. Otherwise it shows an item count.
        if (depth <= 0) {
            statusText2.setText(getString(R.string.toast5) + " " + listedCount + " [" + totalSizeText + "]");
        } else {
            statusText2.setText(listedCount+" "+getString(R.string.items));
        }
    }

    /**
     * Result of the folder picker that showAccessDialog starts with request 63; request 45 is
     * accepted as well. The grant is persisted, then the picked tree URI is cut back to its volume
     * root to check that the root can be reached.
     */
    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        String folderPath="";
        // Anything other than an OK result carrying data for request 45 or 63 is ignored.
        if (resultData == null || ((requestCode != 45) && (requestCode != 63)) || resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = resultData.getData();
        try {
            // Persisting the read and write grant lets later sessions use the tree without asking
            // again; if the grant cannot be persisted, the failure is ignored.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }

        try {
            String treeUri = uri.toString();
            // The URI is cut just after the first %3A, the encoded colon after the volume id,
            // keeping the volume root: ".../tree/SD01%3AMusic" becomes ".../tree/SD01%3A".
            int start=treeUri.indexOf("%3A")+3;
            folderPath= treeUri.substring(0, start);
        } catch (Exception ignored) {
        }

        try {

            if(!folderPath.isEmpty()) {
                Uri treeUri = Uri.parse(folderPath);
                // The root document is resolved through the tree; if it gives a name, the grant
                // covers the volume root and the method returns without the denied message.
                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                String name = DocumentFile.fromSingleUri(this, docUri).getName();
                if (name != null) {
                    MainActivity.showToast(this, "");
                    return;
                }
            }

            // Otherwise, including any exception, the status line reports the denial.
            statusText2.setText(getString(R.string.denied));
        } catch (Exception ignored) {
            statusText2.setText(getString(R.string.denied));
        }
    }

    /**
     * Builds the screen: binds views and listeners, restores the remembered track from
     * PlayingList, and makes the Ifbrowser folder under external storage the base directory. It
     * then registers for noisy-audio and focus events and starts the first listing with
     * refreshList(0, true).
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallary);
        progressBar=findViewById(R.id.progressBar2);

        SharedPreferences setting = getSharedPreferences("VideoLIST", Context.MODE_PRIVATE);
        // Showhidden in VideoLIST decides whether scans and searches include hidden entries.
        showHidden = setting.getBoolean("Showhidden", true);

        SharedPreferences mainPref = getSharedPreferences("PlayingList", Context.MODE_PRIVATE);

        // The remembered track and position; isAutoPlay takes mispause, which
        // savePlaylistAndFinish writes false when the screen was left while playing.
        playingPath=mainPref.getString("playingpath", "");
        currentPosition=mainPref.getInt("progressMedia", 0);
        seekPosition=mainPref.getInt("progressSeekbar", 0);
        isAutoPlay=mainPref.getBoolean("mispause", true);
        loopMode=getSharedPreferences("UpdateLoadList", MODE_PRIVATE).getInt("islooping", 1);

        if(playingPath!=null && !playingPath.isEmpty()){
            playingName=playingPath;
            try {
                // playingName becomes the last path segment: "/x/Music/a.mp3" gives "a.mp3".
                int start = playingName.lastIndexOf("/") + 1;
                if (start <= playingPath.length()) {
                    playingName = playingName.substring(start);
                }
            }catch (Exception ignored){}
            // isPrepared and playState 3 mark the track for rebuilding, which onResume does when
            // isAutoPlay is false.
            isPrepared=true;
            playState=3;
        }

        // The stored playing flag and positions are reset right after being read;
        // savePlaylistAndFinish writes them again when the screen is left with a playlist.
        SharedPreferences.Editor edit = mainPref.edit();
        edit.putBoolean("isplaying",false);
        edit.putInt("progressSeekbar",0);
        edit.putInt("progressMedia",0);
        edit.commit();

        // BottomPix in the BottomPixA bundle sets maxProgress, the vertical offset of the
        // bottom-anchored popups. It is 150 when the bundle lacks the key and stays 100 when there
        // is no bundle.
        Intent intentPix = getIntent();
        if(intentPix!=null) {
            Bundle localBundlePix = intentPix.getBundleExtra("BottomPixA");
            if (localBundlePix != null) {
                maxProgress = localBundlePix.getInt("BottomPix", 150);
            }
        }


        bottomBar2=findViewById(R.id.currfolderL);
        pathText=findViewById(R.id.currfolder);
        stopButton=findViewById(R.id.homefolder);
        ImageButton button = findViewById(R.id.btnback);
        button.setOnClickListener(new ReloadClickListener(this));
        controlsLayout = findViewById(R.id.webMediaLay);
        playButton = findViewById(R.id.Playbtn);
        menuButton=findViewById(R.id.menuedit);
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        cancelButton = findViewById(R.id.media_repeat);
        SharedPreferences setting2 = getSharedPreferences("UpdateLoadList", MODE_PRIVATE);
        loopMode = setting2.getInt("islooping", 1);
        cancelButton.setOnClickListener(new LoopToggleListener(this));
        durationLabel = findViewById(R.id.songName);


        timeLabel = findViewById(R.id.currtime);

        findViewById(R.id.iconbm).setOnClickListener(new GalleryShareListener(this));
        findViewById(R.id.media_stop).setOnClickListener(new ClearPlayingListClickListener(this));
        findViewById(R.id.media_playnext).setOnClickListener(new GalleryClickListener(this));
        findViewById(R.id.media_playback).setOnClickListener(new GalleryClickListener2(this));


        this.seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new GallerySeekBarListener(this));

        overlayButton = findViewById(R.id.preplayIcon);
        goUpButton=findViewById(R.id.goup);
        overlayButton.setOnClickListener(new PlayerControlsClickListener(this));
        goUpButton.setOnClickListener(new GallaryToggleListener(this));
        deleteButton=findViewById(R.id.loadingpro);

        statusText = findViewById(R.id.preCheckAll);

        actionButton = findViewById(R.id.msearch);
        actionButton.setOnClickListener(new SearchBarClickListener(this));
        statusText.setOnClickListener(new GallaryOpenListener(this));
        menuButton.setOnClickListener(new ContextMenuClick(this));

        nameRadio = findViewById(R.id.SbyName);
        nameRadio.setOnClickListener(new NameModeClickListener(this));
        sizeRadio = findViewById(R.id.SbySize);
        sizeRadio.setOnClickListener(new GalleryViewModeClickListener(this));
        dateRadio = findViewById(R.id.SbyDate);
        dateRadio.setOnClickListener(new DateSortClickListener(this));
        typeRadio = findViewById(R.id.SbyType);
        typeRadio.setOnClickListener(new TypeFilterClickListener(this));
        sortSpinner=findViewById(R.id.Sorder);

        // The order spinner lists the SortOrder array; applySortControls selects position 0 for a
        // descending key and 1 for an ascending one.
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.SortOrder,
                R.layout.ordersort);
        adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sortSpinner.setAdapter(adapter3);
        sortSpinner.setOnItemSelectedListener(new SortOrderSelectedListener(this));


        // items exists before any listing, so updateListView and the adapter always have a list to
        // fill.
        items = new ArrayList<>();
        fileList = findViewById(R.id.listView);
        fileList.setOnItemLongClickListener(new GalleryLongClickListener(this));
        fileList.setOnItemClickListener(new GalleryItemClick(this));
        refreshButton = findViewById(R.id.btnrefresh);
        refreshButton.setOnClickListener(new GallaryClickListener(this));
        statusText2=findViewById(R.id.statusView);

        // Get the application's root directory
        try {
            // Must run first, since it sets clipboardPath and emulatedRoot, which the base path
            // and later navigation use.
            detectStorageRoots();
            currentPath = clipboardPath + "/Ifbrowser/";
            File localFile = new File(currentPath);
            if(!localFile.exists()) {
                localFile.mkdir();
            }
            baseDirectory = currentPath;
            pathText.setText(currentPath);
        } catch (Exception ignored) {
        }

        try {
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            // Unregistered in onDestroy.
            registerReceiver(pauseReceiver, intentFilter);
        } catch (Exception ignored){}

        try {
            AudioManager mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus changes arrive in onAudioFocusChange, which pauses on any loss.
            mAudioMgr.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }catch (Exception ignored){}
        // First listing of the downloads folder: refreshList reads the sort order and starts
        // ScanFilesRunnable.
        refreshList(0, true);
        stopButton.setOnClickListener(new ToolbarClickListener(this));
    }

    /**
     * Shows the edit menu with icons forced on through the support MenuPopupHelper. The
     * show-hidden entry mirrors showHidden, and in selection mode new folder is hidden and preHide
     * shown; GalleryMenuListener handles the picks.
     */
    public void openContextMenuEdit(View view) {
        try {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.menuedit);
            // The cast to the support MenuBuilder is what lets MenuPopupHelper be built with
            // forced icons; if the cast fails, the catch swallows it and no menu appears.
            android.support.v7.view.menu.MenuBuilder menuBuilder = (android.support.v7.view.menu.MenuBuilder) popup.getMenu();
            MenuItem i;
            if (showHidden) {
                i = menuBuilder.findItem(R.id.showhiddenfile);
                i.setVisible(true);
                i.setChecked(true);
            } else {
                i = menuBuilder.findItem(R.id.showhiddenfile);
                i.setVisible(true);
                i.setChecked(false);
            }

            // Hiding "new folder" and showing preHide only happens when selecting is set.
            // Otherwise the menu's own defaults apply.
            if (selecting) {
                menuBuilder.findItem(R.id.cnewfolder).setVisible(false);
                menuBuilder.findItem(R.id.preHide).setVisible(true);
            }

            popup.setOnMenuItemClickListener(new GalleryMenuListener(this, menuBuilder));
            android.support.v7.view.menu.MenuPopupHelper menuPopup = new android.support.v7.view.menu.MenuPopupHelper(view.getContext(), (android.support.v7.view.menu.MenuBuilder) popup.getMenu(), view);

            try {
                menuPopup.setForceShowIcon(true);
            } catch (Exception unused) {
            }

            menuPopup.show();
        } catch (Exception unused) {
        }
    }

    /**
     * Walks a document tree from its root down the path's segments below the volume and returns
     * the DocumentFile for that folder. It returns null when a middle segment is missing (the next
     * findFile throws) or when the last one is missing.
     */
    public DocumentFile findDocumentFile(String path, Uri uri) {
        try {
            // fromTreeUri gives the tree root; each findFile then lists one level, so every
            // segment costs one listing.
            DocumentFile handle = DocumentFile.fromTreeUri(GallaryA.this, uri);
            String[] split = path.split("/");
            int length = split.length;
            // Remember, once, the index of the first path segment below the tree root
            if (length > 0 && currentIndex == -1) {
                String baseFolder = toTreeId(path);
                // For "/storage/SD01/Music/a/" the split gives "", "storage", "SD01", "Music" and
                // "a"; split drops the trailing empty part. SD01 matches at index 2, so the walk
                // starts at index 3 and looks up Music, then a.
                for (int i = 0; i < length; i++) {
                    if (split[i].equals(baseFolder)) {
                        currentIndex = i + 1;
                        break;
                    }
                }
            }
            int index = currentIndex;
            // If the volume name was never found, currentIndex stays -1 and the tree root itself
            // is returned.
            if (length > index && index > -1) {
                for (int i2 = index; i2 < length; i2++) {
                    handle = handle.findFile(split[i2]);
                }
            }
            return handle;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Shows the player bar, throws away any current player, sets the loop icon from UpdateLoadList
     * and plays playingPath again through playCurrentMedia.
     */
    public final void resetPlayerUi() {
        try {
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.VISIBLE);
            }
            if (overlayButton != null) {
                overlayButton.setVisibility(View.VISIBLE);
            }
            if (mediaPlayer != null) {
                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_play_main);
                }
                // The old player is fully released so playCurrentMedia creates a fresh one; that
                // happens only when playState is 3, which callers set first.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Reread from UpdateLoadList so the icon matches the stored mode; values outside 0 to
            // 3 leave the icon unchanged.
            loopMode = getSharedPreferences("UpdateLoadList", MODE_PRIVATE).getInt("islooping", 1);
            if (cancelButton != null) {
                if (loopMode == 0) {
                    cancelButton.setImageResource(R.drawable.ic_loopnone);
                } else if (loopMode == 1) {
                    cancelButton.setImageResource(R.drawable.ic_loop);
                } else if (loopMode == 2) {
                    cancelButton.setImageResource(R.drawable.ic_loopmultiple);
                } else if (loopMode == 3) {
                    cancelButton.setImageResource(R.drawable.ic_oneway);
                }
            }

            playCurrentMedia();
        } catch (Exception unused) {
        }
    }

    /**
     * Starts a join: it makes sure a current folder exists, clears the checked-row lists and
     * flags, raises isJoining and runs MergeFilesTask. The task gathers the checked rows itself,
     * so their enabled flags are left untouched here.
     */
    public void loadFiles() {
        if (currentPath.isEmpty()) {
            currentPath = clipboardPath + "/Ifbrowser/";
            File file = new File(currentPath);
            if (!file.exists()) {
                file.mkdir();
            }
        }

        selectedPaths3.clear();
        // MergeFilesTask stops gathering and copying as soon as isJoining is false, so it is set
        // before execute.
        isJoining = true;
        isAllSameType = false;
        isMultiPart = false;
        hasFolders = false;
        hasSelection = false;
        canMux = false;
        filterText = "";
        lastDir = "";
        checkedIdsText = "";
        selectedCount = 0;
        selectedFolderCount = 0;
        new MergeFilesTask(null).execute(new String[0]);
    }

    /**
     * Plays playingPath. With playState 3 a new player is created for it and positioned from
     * seekPosition; otherwise the existing player just resumes. In both cases it ends by starting
     * the progress loop and setting playState to 1.
     */
    public final void playCurrentMedia() {
        try {
            File file = new File(playingPath);
            // A missing path or a folder ends the call without playing and clears isPrepared.
            if (!file.exists() || file.isDirectory()) {
                isPrepared = false;
                return;
            }

            if (playState == 3) {
                // Whatever player was here is stopped and reset; MediaPlayer.create below returns
                // a new, already prepared player that replaces it.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.seekTo(0);
                    mediaPlayer.reset();
                } else {
                    mediaPlayer = new MediaPlayer();
                }

                Uri uri = Uri.parse(playingPath);
                if (durationLabel != null) {
                    durationLabel.setText(playingName);
                }

                // create returns null when the file cannot be opened; the next call then throws,
                // and the outer catch ends the method with isPrepared false.
                mediaPlayer = MediaPlayer.create(this, uri);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each end of track goes to playNextTrack with index 1.
                        GallaryA.playNextTrack(GallaryA.this, 1);
                    }
                });

                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_pause_main);
                }

                try {
                    durationMs = mediaPlayer.getDuration();
                    // seekPosition is a percent from PlayingList turned back into milliseconds: 40
                    // percent of 180,000 ms is 72,000 ms. The single & evaluates both tests, with
                    // the same result as &&.
                    if (seekPosition > 0 & seekPosition <= 100) {
                        currentPosition = (int) ((seekPosition * durationMs) / 100L);
                    }

                    String timeText = MainActivity.formatDuration(currentPosition) + "/" + MainActivity.formatDuration(durationMs);
                    timeLabel.setText(timeText);
                    seekBar.setProgress(seekPosition);
                    // SEEK_CLOSEST exists only from API 26; older devices use the plain seekTo.
                    if (Build.VERSION.SDK_INT >= 26) {
                        mediaPlayer.seekTo(currentPosition, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(currentPosition);
                    }
                } catch (Exception unused) {
                }
            }

            try {
                // When nothing is being restored and the player is not paused, the bar starts at
                // zero.
                if (!isPrepared && seekBar != null && playState != 2) {
                    seekBar.setProgress(0);
                }
            } catch (Exception unused) {
            }

            if (isPrepared) {
                isPrepared = false;
            }

            try {
                // On a paused player start resumes; on a new one it begins at the position sought
                // above.
                mediaPlayer.start();
            } catch (Exception unused) {
            }

            try {
                // Mode 1 repeats the track inside the player itself.
                if (loopMode == 1 && mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                }
            } catch (Exception unused) {
            }

            scheduleProgressUpdate();
            playState = 1;
        } catch (Exception unused) {
            isPrepared = false;
        }
    }

    /**
     * The first call binds the action-panel rows and attaches their click handlers; every call
     * then sets visibility. showPathInput opens the panel straight into the folder-name box. At
     * the storage root a selection is offered only the details row.
     */
    public void updateActionPanel(final boolean showPathInput) {
        try {
            // A null infoPanel marks the first call, so the lookups and listeners below run once.
            // The listeners keep the showPathInput value from that first call, which the cancel
            // and create handlers read later.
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
                if (this.selectedPaths.length() > 0) {
                    this.detailLayout.setVisibility(View.GONE);
                }
                // Opens the panel into the name box with all its text selected and focused.
                if (showPathInput) {
                    try {
                        this.infoPanel.setVisibility(View.VISIBLE);
                        this.isHidden = true;
                        this.statusText2.setVisibility(View.GONE);
                        this.deleteMenuLayout.setVisibility(View.GONE);
                        this.infoLayout.setVisibility(View.VISIBLE);
                        int length = this.pathEdit.getText().toString().length();
                        this.pathEdit.setSelection(0, length);
                        this.pathEdit.requestFocus();
                    } catch (Exception ignored) {
                    }
                } else {
                    updateLayoutVisibility();
                }
                // Join row: it starts a join only when no job runs; while any job runs it shows
                // the busy message instead.
                this.joinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!GallaryA.this.isJoining && !GallaryA.this.busy && !GallaryA.this.copyRunning && !GallaryA.this.muxRunning && !GallaryA.this.moveRunning) {
                                GallaryA.this.loadFiles();
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.downtoast));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(View.GONE);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Convert row: it needs between one and items.size() checked rows and no running
                // job.
                this.convertLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!GallaryA.this.isJoining && !GallaryA.this.busy && !GallaryA.this.copyRunning && !GallaryA.this.muxRunning && !GallaryA.this.moveRunning) {
                            try {
                                if (GallaryA.this.selectedCount <= 0 || GallaryA.this.selectedCount > GallaryA.this.items.size()) {
                                    MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                                } else {
                                    GallaryA.this.convertSelected();
                                }
                                if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                    GallaryA.this.infoPanel.setVisibility(View.GONE);
                                    GallaryA.this.isHidden = false;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                // Mux row: it builds outputPath with a Muxed_ prefix beside one of the two sources
                // and calls startReload. Without java.io write access, the output goes to
                // baseDirectory and the view moves there.
                this.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fileName = "";
                        String folder = "";
                        if (!GallaryA.this.isJoining && !GallaryA.this.busy && !GallaryA.this.copyRunning && !GallaryA.this.muxRunning && !GallaryA.this.moveRunning) {
                            try {
                                if (GallaryA.this.selectedCount == 2 && GallaryA.this.canMux) {
                                    if (GallaryA.this.firstUrl != null && !GallaryA.this.firstUrl.isEmpty()) {
                                        if (GallaryA.this.audioPath != null && !GallaryA.this.audioPath.isEmpty()) {
                                            if (!GallaryA.this.useFileApi) {
                                                GallaryA.this.currentPath = GallaryA.this.baseDirectory;
                                            }
                                            GallaryA.this.outputPath = "";
                                            // The output takes its name from the mp4 file if there is one, else from the other file
                                            if (GallaryA.this.audioPath.contains(".mp4")) {
                                                // For audioPath "/x/clip.mp4" the name is "clip.mp4"
                                                // and the folder "/x/", so the output is
                                                // "/x/Muxed_clip.mp4".
                                                int nameStart = GallaryA.this.audioPath.lastIndexOf("/") + 1;
                                                // A path without a slash gives nameStart 0, which
                                                // leaves fileName empty, so the dated name below is
                                                // used.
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
                                            if (fileName.isEmpty()) {
                                                String dateName = new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault()).format(Long.valueOf(Calendar.getInstance().getTimeInMillis())) + ".mp4";
                                                GallaryA galleryA = GallaryA.this;
                                                // When useFileApi is true and no name was found,
                                                // folder is still empty here, so the path is
                                                // relative: "Muxed_<date>.mp4".
                                                galleryA.outputPath = GallaryA.this.useFileApi ? folder + "Muxed_" + dateName : GallaryA.this.baseDirectory + "Muxed_" + dateName;
                                            } else {
                                                GallaryA galleryA2 = GallaryA.this;
                                                StringBuilder sb = new StringBuilder();
                                                sb.append(GallaryA.this.useFileApi ? folder : GallaryA.this.baseDirectory);
                                                sb.append("Muxed_");
                                                sb.append(fileName);
                                                galleryA2.outputPath = sb.toString();
                                            }
                                            GallaryA.startReload(GallaryA.this);
                                        }
                                    }
                                } else {
                                    MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                                }
                                if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                    GallaryA.this.infoPanel.setVisibility(View.GONE);
                                    GallaryA.this.isHidden = false;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
                // ShareFilesTask row: it needs between one and items.size() checked rows.
                this.downloadPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (GallaryA.this.selectedCount >= 1 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) {
                                GallaryA.this.copyAll();
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(View.GONE);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Details row: CountFilesTask counts the files, folders and bytes of the checked
                // rows.
                this.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Details also run when nothing is selected but selectedFolderCount is above
                            // zero.
                            if ((GallaryA.this.selectedCount > 0 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) || GallaryA.this.selectedFolderCount > 0) {
                                GallaryA.this.new CountFilesTask().execute(new String[0]);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // RenameSetupTask row, started through deleteAll.
                this.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if ((GallaryA.this.selectedCount > 0 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) || GallaryA.this.selectedFolderCount > 0) {
                                GallaryA.this.deleteAll();
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(View.GONE);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Delete row: deleteItem("") checks access, then shows the confirm popup with the
                // selected-count message.
                this.actionPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if ((GallaryA.this.selectedCount > 0 && GallaryA.this.selectedCount <= GallaryA.this.items.size()) || GallaryA.this.selectedFolderCount > 0) {
                                GallaryA.this.deleteItem("");
                            } else {
                                MainActivity.showToast(GallaryA.this, GallaryA.this.getString(R.string.toast7c));
                            }
                            if (GallaryA.this.infoPanel != null && GallaryA.this.selectedPaths.length() == 0) {
                                GallaryA.this.infoPanel.setVisibility(View.GONE);
                                GallaryA.this.isHidden = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Returning false lets the EditText handle the touch too, so the caret still
                // moves.
                this.pathEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Action 1 is ACTION_UP, so the test runs once per tap, when the finger
                        // lifts.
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
                // New-folder row: it swaps the status and menu rows for the name box, filled with
                // the default new-folder name fully selected.
                this.createFolderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            GallaryA.this.statusText2.setVisibility(View.GONE);
                            GallaryA.this.deleteMenuLayout.setVisibility(View.GONE);
                            GallaryA.this.infoLayout.setVisibility(View.VISIBLE);
                            String string = GallaryA.this.getString(R.string.newfolder);
                            GallaryA.this.pathEdit.requestFocus();
                            GallaryA.this.pathEdit.setText(string);
                            GallaryA.this.pathEdit.setSelection(0, string.length());
                        } catch (Exception ignored) {
                        }
                    }
                });
                // Cancel of the name box; showPathInput here is the value captured from the first
                // updateActionPanel call.
                findViewById(R.id.caaac).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((InputMethodManager) GallaryA.this.getSystemService("input_method")).hideSoftInputFromWindow(GallaryA.this.pathEdit.getWindowToken(), 0);
                            GallaryA.this.infoLayout.setVisibility(View.GONE);
                            GallaryA.this.deleteMenuLayout.setVisibility(View.VISIBLE);
                            if (!showPathInput && !GallaryA.this.inputActive) {
                                GallaryA.this.statusText2.setVisibility(View.VISIBLE);
                            } else {
                                GallaryA.this.infoPanel.setVisibility(View.GONE);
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
                                // sanitizeFileName may leave nothing; then the box is cleared and
                                // stays open for another try.
                                name = MainActivity.sanitizeFileName(name, true);
                            }
                            if (name.isEmpty()) {
                                GallaryA.this.pathEdit.setText("");
                                GallaryA.this.pathEdit.requestFocus();
                                return;
                            }
                            String folderPath = GallaryA.this.currentPath + name + "/";
                            File file = new File(folderPath);
                            // If a folder of that name already exists, nothing is created or
                            // opened, but the box still closes below.
                            if (!file.exists()) {
                                // A created folder becomes the current one and is listed at once.
                                if (file.mkdir()) {
                                    GallaryA.this.currentPath = folderPath;
                                    GallaryA.this.pathText.setText(folderPath);
                                    if (!GallaryA.this.currentPath.equals(GallaryA.this.baseDirectory)) {
                                        if (!GallaryA.this.loading) {
                                            GallaryA.this.scanDirectory();
                                        }
                                    } else {
                                        GallaryA.this.refreshList(1, true);
                                    }
                                } else {
                                    // No direct write access: create the folder through the storage tree
                                    GallaryA.this.documentFile = GallaryA.this.findDocumentFile(GallaryA.this.currentPath, Uri.parse("content://com.android.externalstorage.documents/tree/" + GallaryA.this.toTreeId(GallaryA.this.currentPath) + "%3A"));
                                    if (GallaryA.this.documentFile != null && GallaryA.this.documentFile.getName() != null) {
                                        GallaryA.this.documentFile.createDirectory(name);
                                        GallaryA.this.currentPath = folderPath;
                                        GallaryA.this.pathText.setText(folderPath);
                                        if (!GallaryA.this.currentPath.equals(GallaryA.this.baseDirectory)) {
                                            if (!GallaryA.this.loading) {
                                                GallaryA.this.scanDirectory();
                                            }
                                        } else {
                                            GallaryA.this.refreshList(1, true);
                                        }
                                    } else {
                                        GallaryA.this.showAccessDialog();
                                    }
                                }
                            }
                            if (!showPathInput && !GallaryA.this.inputActive) {
                                GallaryA.this.statusText2.setVisibility(View.VISIBLE);
                            } else {
                                GallaryA.this.infoPanel.setVisibility(View.GONE);
                                GallaryA.this.isHidden = false;
                            }
                            ((InputMethodManager) GallaryA.this.getSystemService("input_method")).hideSoftInputFromWindow(GallaryA.this.pathEdit.getWindowToken(), 0);
                            GallaryA.this.infoLayout.setVisibility(View.GONE);
                            GallaryA.this.deleteMenuLayout.setVisibility(View.VISIBLE);
                            GallaryA.this.inputActive = false;
                        } catch (Exception ignored) {
                        }
                    }
                });
                this.extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GallaryA galleryA = GallaryA.this;
                        // Paste first checks whether the folder is writable. useFileApi records the
                        // result, and the mux handler above later reads it.
                        galleryA.useFileApi = MainActivity.isDirectoryWritable(galleryA.currentPath);
                        if (!GallaryA.this.useFileApi) {
                            GallaryA.this.documentFile = GallaryA.this.findDocumentFile(GallaryA.this.currentPath, Uri.parse("content://com.android.externalstorage.documents/tree/" + GallaryA.this.toTreeId(GallaryA.this.currentPath) + "%3A"));
                            if (GallaryA.this.documentFile == null || GallaryA.this.documentFile.getName() == null) {
                                GallaryA.this.showAccessDialog();
                            } else {
                                // With a tree that answers, TransferFilesTask copies or moves into
                                // it; without one, the access prompt opens and nothing is pasted.
                                new TransferFilesTask().execute(new String[0]);
                            }
                        } else {
                            new TransferFilesTask().execute(new String[0]);
                        }
                    }
                });
                // Copy row: it marks a copy and moves the checked paths to the clipboard; the
                // paste row then performs it.
                this.browsePanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GallaryA.this.operationType = 1;
                        GallaryA.collectSelectedPaths(GallaryA.this);
                    }
                });
                // Move row: the source folder is checked first, and without java.io access or a
                // readable tree the access prompt opens and nothing is marked.
                this.joinPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GallaryA galleryA = GallaryA.this;
                        galleryA.useFileApi = MainActivity.isDirectoryWritable(galleryA.currentPath);
                        if (!GallaryA.this.useFileApi) {
                            GallaryA.this.currentDocument = GallaryA.this.findDocumentFile(GallaryA.this.currentPath, Uri.parse("content://com.android.externalstorage.documents/tree/" + GallaryA.this.toTreeId(GallaryA.this.currentPath) + "%3A"));
                            if (GallaryA.this.currentDocument == null || (GallaryA.this.currentDocument != null && GallaryA.this.currentDocument.getName() == null)) {
                                GallaryA.this.showAccessDialog();
                                return;
                            }
                        }
                        GallaryA.this.operationType = 2;
                        GallaryA.collectSelectedPaths(GallaryA.this);
                    }
                });
                // Away from the storage root, or when the root is unknown, the first call stops
                // here and leaves visibility to the branches above.
                if (!this.currentPath.equals(this.emulatedRoot) || this.emulatedRoot.isEmpty()) {
                    return;
                }
                if (this.selectedCount <= 0 && this.selectedFolderCount <= 0) {
                    this.infoPanel.setVisibility(View.GONE);
                    this.isHidden = false;
                    return;
                }
                // At the storage root a selection gets only the details row; every action row is
                // hidden.
                this.detailLayout.setVisibility(View.VISIBLE);
                this.infoPanel.setVisibility(View.VISIBLE);
                this.isHidden = true;
                this.actionPanel.setVisibility(View.GONE);
                this.extraLayout.setVisibility(View.GONE);
                this.headerLayout.setVisibility(View.GONE);
                this.browsePanel.setVisibility(View.GONE);
                this.convertLayout.setVisibility(View.GONE);
                this.joinLayout.setVisibility(View.GONE);
                this.joinPanel.setVisibility(View.GONE);
            } else {
                // Later calls: away from the root, visibility follows the flags.
                if (!this.currentPath.equals(this.emulatedRoot) || this.emulatedRoot.isEmpty()) {
                    updateLayoutVisibility();
                    return;
                }
                if (this.selectedCount <= 0 && this.selectedFolderCount <= 0) {
                    this.infoPanel.setVisibility(View.GONE);
                    this.isHidden = false;
                    return;
                }
                this.detailLayout.setVisibility(View.VISIBLE);
                this.infoPanel.setVisibility(View.VISIBLE);
                this.isHidden = true;
                this.actionPanel.setVisibility(View.GONE);
                this.extraLayout.setVisibility(View.GONE);
                this.headerLayout.setVisibility(View.GONE);
                this.browsePanel.setVisibility(View.GONE);
                this.convertLayout.setVisibility(View.GONE);
                this.joinLayout.setVisibility(View.GONE);
                this.joinPanel.setVisibility(View.GONE);
            }
            // Reached only at the storage root with a selection; the ShareFilesTask row is hidden
            // as well.
            this.downloadPanel.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops and frees the player and zeroes the position; playState 3 makes the next play build a
     * new one. With no player the call throws after the position reset and the rest is skipped.
     */
    public final void releasePlayer() {
        try {
            seekPosition = 0;
            currentPosition = 0;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 3;
        } catch (Exception le) {
        }
    }

    /**
     * Starts the 50 ms progress chain on the main thread.
     */
    public final void scheduleProgressUpdate() {
        try {
            uiHandler.postDelayed(progressUpdater, 50L);
        } catch (Exception le) {
        }
    }

    /**
     * Stop at the end of a track (loop mode 0): play icon, positions and bar to zero, time label
     * to 0/duration, player stopped and rewound. playState 3 makes the next play build a new
     * player, since a stopped MediaPlayer must be prepared again before it can start.
     */
    public final void resetPlayback() {
        try {
            if (playButton != null) {
                playButton.setImageResource(sites.google.com.hctandr.videodownloader.R.drawable.ic_play_main);
            }
            currentPosition = 0;
            seekPosition = 0;
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
        } catch (Exception le) {
        }
        try {
            playState = 3;
            try {
                if (timeLabel != null) {
                    timeLabel.setText(MainActivity.formatDuration(0L) + "/" + MainActivity.formatDuration(durationMs));
                }
            } catch (Exception le) {
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.seekTo(0);
            }
        } catch (Exception le) {
        }
    }

    /**
     * Videos go to another app after any audio playing here is paused; audio files start in the
     * in-screen player; other files and missing files are ignored.
     */
    public final void playOrOpenFile(String filePath, String fileName) {
        File file = new File(filePath);
        if (file.exists()) {
            String nameLower = fileName.toLowerCase();
            // Extensions are matched anywhere in the lower-cased name, so a name such as "a.tsv"
            // or "clip.mp4.part" also counts as video.
            boolean isVideo = nameLower.contains(".mp4") || nameLower.contains(".ts") || nameLower.contains(".mov") ||
                nameLower.contains(".3pg") || nameLower.contains(".avi") || nameLower.contains(".flv") ||
                nameLower.contains(".mpeg") || nameLower.contains(".gif");
            if (MainActivity.isAudioFile(nameLower) || isVideo) {
                if (isVideo) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (playButton != null) {
                            playButton.setImageResource(sites.google.com.hctandr.videodownloader.R.drawable.ic_play_main);
                        }
                        playState = 2;
                    }
                    try {
                        openWithIntent(filePath, false);
                        return;
                    } catch (Exception le) {
                        return;
                    }
                }
                playState = 3;
                resetPlayerUi();
            }
        }
    }

    /**
     * Shows one action row per flag while no job runs. With no flag set, or while a join, convert,
     * rename or copy runs, the panel closes unless a paste is pending. The details row hides
     * whenever a paste is pending.
     */
    public final void updateLayoutVisibility() {
        try {
            // The panel closes only when both groups are empty: the selection flags, and the copy,
            // move, paste and new-folder flags.
            boolean hideAllExtra = !hasSelection && !hasFolders && !isAllSameType && !isMultiPart && !canMux;
            boolean hideAllBottom = !canBrowse && !dirtyFlag && !canPaste && !canMove;
            if (hideAllExtra && hideAllBottom) {
                if (infoPanel != null && selectedPaths.length() == 0) {
                    infoPanel.setVisibility(View.GONE);
                    isHidden = false;
                }
            } else if (!isJoining && !busy && !isRenaming && !copyRunning && !isCopying) {
                infoPanel.setVisibility(View.VISIBLE);
                isHidden = true;
                if (hasSelection) {
                    headerLayout.setVisibility(View.VISIBLE);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
                if (hasFolders) {
                    downloadPanel.setVisibility(View.VISIBLE);
                } else {
                    downloadPanel.setVisibility(View.GONE);
                }
                if (canMux) {
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
                // The delete row shows for any selection, but a pending paste replaces it with the
                // paste row.
                actionPanel.setVisibility(View.VISIBLE);
                if (isAllSameType) {
                    joinLayout.setVisibility(View.VISIBLE);
                } else {
                    joinLayout.setVisibility(View.GONE);
                }
                if (isMultiPart) {
                    convertLayout.setVisibility(View.VISIBLE);
                } else {
                    convertLayout.setVisibility(View.GONE);
                }
                if (dirtyFlag) {
                    joinPanel.setVisibility(View.VISIBLE);
                } else {
                    joinPanel.setVisibility(View.GONE);
                }
                if (canBrowse) {
                    browsePanel.setVisibility(View.VISIBLE);
                } else {
                    browsePanel.setVisibility(View.GONE);
                }
                if (canMove) {
                    createFolderLayout.setVisibility(View.VISIBLE);
                } else {
                    createFolderLayout.setVisibility(View.GONE);
                }
                if (canPaste) {
                    TextView pasteText = (TextView) findViewById(sites.google.com.hctandr.videodownloader.R.id.textpaste);
                    // The paste row reads as the move-here text for a move (operationType 2) and
                    // as paste otherwise.
                    pasteText.setText(operationType == 2 ? getString(sites.google.com.hctandr.videodownloader.R.string.movehere) : getString(sites.google.com.hctandr.videodownloader.R.string.paste));
                    extraLayout.setVisibility(View.VISIBLE);
                    actionPanel.setVisibility(View.GONE);
                } else {
                    extraLayout.setVisibility(View.GONE);
                }
            } else if (infoPanel != null && selectedPaths.length() == 0) {
                infoPanel.setVisibility(View.GONE);
                isHidden = false;
            }
            if (selectedPaths.length() > 0) {
                detailLayout.setVisibility(View.GONE);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception le) {
        }
    }

    public void openWithIntent(String filePath, boolean isAudio) {
        try {
            if (currentQuery == null || currentQuery.isEmpty()) {
                currentQuery = getPackageName();
            }
            Intent chooserIntent = new Intent(Intent.ACTION_VIEW);
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            File targetFile = new File(filePath);
            // The authority is the package name plus ".provider"; getUriForFile throws for a path
            // outside the provider's configured roots, and the catch swallows it.
            Uri fileUri = FileProvider.getUriForFile(this, currentQuery + ".provider", targetFile);
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (MainActivity.isImageName(filePath)) {
                chooserIntent.setDataAndType(fileUri, "image/*");
            } else {
                chooserIntent.setData(fileUri);
            }
            if (isAudio) {
                startActivityForResult(Intent.createChooser(chooserIntent, "Open With"), 9000);
            } else {
                startActivity(chooserIntent);
            }
        } catch (Exception le) {
        }
    }

    /**
     * Recomputes the action flags from the newline lists toggleItem keeps, then redraws the panel.
     * It starts with share and rename on and join, convert and mux off.
     */
    public void refreshSelectionState() {
        try {
            hasFolders = true;
            hasSelection = true;
            isMultiPart = false;
            isAllSameType = false;
            canMux = false;
            // With selecting set, the pending paste/move paths are dropped, which turns paste
            // and move off just below.
            if (selecting) {
                selectedPaths = new StringBuilder();
            }
            int filterSize;
            String filterType;
            // A pending clipboard turns on paste and new folder and hides copy; otherwise copy is
            // offered.
            if (selectedPaths.length() > 0) {
                canPaste = true;
                canMove = true;
                canBrowse = false;
            } else {
                canMove = false;
                canPaste = false;
                canBrowse = true;
            }
            String[] cmd = checkedIdsText.split("\n");
            // Two checked paths form a mux pair when their first tracks are one audio and one
            // video and both files have the same track count.
            if (cmd.length == 2) {
                firstUrl = cmd[0];
                audioPath = cmd[1];
                canMux = isAudioVideoPair(firstUrl, audioPath);
            } else {
                canMux = false;
            }
            // split drops trailing empty parts: "3\n5\n" gives two parts and "" gives one empty
            // part.
            String[] filterParts = filterText.split("\n");
            filterSize = filterParts.length;
            if (filterSize > 0) {
                try {
                    filterType = filterParts[0] + "\n";

                    try {
                        // The all-same test from updateSelectionLabel, with the extra rule that
                        // some checked path contains .mp3 or .mp4. For lastDir "3\n3\n" and first
                        // type "3\n" nothing is left, so join is offered.
                        if (lastDir.split("\n").length > 1 && lastDir.replaceAll(filterType, "").trim().isEmpty()) {
                            if (checkedIdsText.contains(".mp3") || checkedIdsText.contains(".mp4")) {
                                isAllSameType = true;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // With one distinct type, type 11 turns on convert; with several, rename goes
                    // off and convert is offered when any checked row has type 11.
                    if (filterSize == 1) {
                        try {
                            int filterValue = filterType.trim().isEmpty() ? -1 : Integer.parseInt(filterType.trim());
                            if (filterValue == 11) {
                                isMultiPart = true;
                            }
                        } catch (Exception ignored) {
                        }
                    } else if (filterSize > 1) {
                        hasSelection = false;
                        if (filterText.contains("11\n")) {
                            isMultiPart = true;
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                hasFolders = false;
                hasSelection = false;
            }

            // Move is offered for one or more checked rows, rename for exactly one.
            int selectionCount = selectedCount;
            if (selectionCount < 1) {
                dirtyFlag = false;
            } else {
                if (selectionCount > 1) {
                    hasSelection = false;
                }
                dirtyFlag = true;
            }
            updateActionPanel(false);
        } catch (Exception le) {
        }
    }

    /**
     * First stops a running scan (scanDirectory's loop breaks once loading is false). Otherwise
     * the downloads folder relists, and any other folder goes up one level.
     */
    public void handleBack() {
        try {
            if (loading) {
                loading = false;
            } else if (currentPath.equals(baseDirectory)) {
                refreshList(0, true);
            } else if (!loading) {
                navigateUp();
            }
        } catch (Exception le) {
        }
    }

    /**
     * Popup explaining that folder access is needed; Continue opens the system tree picker with
     * request 63, whose result onActivityResult persists. Both buttons close the popup and call
     * onAccessPromptClosed first.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public void showAccessDialog() {
        View content = ((LayoutInflater) getSystemService("layout_inflater")).inflate(sites.google.com.hctandr.videodownloader.R.layout.deletewarning, null);
        TextView title = (TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.titledia);
        getString(sites.google.com.hctandr.videodownloader.R.string.toast7);
        title.setText("Access Confirmation");
        TextView message = (TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.deletemess);
        message.setText(getString(sites.google.com.hctandr.videodownloader.R.string.grant));
        Button cancelButton = (Button) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.btntogCancel);
        Button okButton = (Button) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.btntogOk);
        okButton.setText(getString(sites.google.com.hctandr.videodownloader.R.string.Continue));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup spans the width and wraps its
        // height.
        final PopupWindow popup = new PopupWindow(content, -1, -2);
        popup.setAnimationStyle(sites.google.com.hctandr.videodownloader.R.style.popup_window_animation);
        popup.setOutsideTouchable(true);
        popup.update(0, 0, -1, -2);
        try {
            // Gravity 48 is TOP; the popup sits 150 px below the top edge.
            popup.showAtLocation(content, 48, 0, 150);
        } catch (Exception ignored) {
        }
        try {
            View contentView = popup.getContentView();
            View container = (View) contentView.getParent();
            WindowManager wm = (WindowManager) getSystemService("window");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            // The content's parent is the popup's window view. Flag 2 is FLAG_DIM_BEHIND, so with
            // dimAmount 0.3 the screen behind it is darkened.
            params.flags = 2;
            params.dimAmount = 0.3f;
            if (wm != null) {
                wm.updateViewLayout(container, params);
            }
        } catch (Exception ignored) {
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                onAccessPromptClosed();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                onAccessPromptClosed();
                try {
                    // OPEN_DOCUMENT_TREE lets the user pick a folder; 63 is one of the two request
                    // codes onActivityResult accepts.
                    startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 63);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Confirm popup for the delete row. The message is overrideMessage when given, else the
     * selected count, followed by the confirm text. OK goes to SortConfirmClickListener with the
     * same overrideMessage.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public final void showDeleteConfirmDialog(String overrideMessage) {
        View content = ((LayoutInflater) getSystemService("layout_inflater")).inflate(sites.google.com.hctandr.videodownloader.R.layout.deletewarning, null);
        ((TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.titledia)).setText(getString(sites.google.com.hctandr.videodownloader.R.string.toast7));
        TextView message = (TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.deletemess);
        String text;
        if (overrideMessage != null && !overrideMessage.isEmpty()) {
            text = overrideMessage;
        } else {
            text = selectedCount + " " + getString(sites.google.com.hctandr.videodownloader.R.string.nselect);
        }
        message.setText(text + " " + getString(sites.google.com.hctandr.videodownloader.R.string.toast7b));
        Button cancelButton = (Button) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.btntogCancel);
        Button okButton = (Button) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.btntogOk);
        final PopupWindow popup = new PopupWindow(content, -1, -2);
        popup.setAnimationStyle(sites.google.com.hctandr.videodownloader.R.style.popup_window_animation);
        popup.setOutsideTouchable(true);
        popup.update(0, 0, -1, -2);
        try {
            // Gravity 80 is BOTTOM; the popup is raised maxProgress pixels, a value from the
            // launching intent that defaults to 100.
            popup.showAtLocation(content, 80, 0, maxProgress);
        } catch (Exception ignored) {
        }
        try {
            View contentView = popup.getContentView();
            View container = (View) contentView.getParent();
            WindowManager wm = (WindowManager) getSystemService("window");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            params.flags = 2;
            params.dimAmount = 0.3f;
            if (wm != null) {
                wm.updateViewLayout(container, params);
            }
        } catch (Exception ignored) {
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Cancelling clears selecting and itemsRemoved and refreshes the list. The info
                // panel is hidden only if no paths are pending.
                selecting = false;
                try {
                    adapter.notifyDataSetChanged();
                    itemsRemoved = false;
                } catch (Exception ignored) {
                }
                try {
                    if (infoPanel != null && selectedPaths.length() == 0) {
                        infoPanel.setVisibility(View.GONE);
                        isHidden = false;
                    }
                } catch (Exception ignored) {
                }
            }
        });
        okButton.setOnClickListener(new SortConfirmClickListener(this, popup, overrideMessage));
    }

    /**
     * Warning shown on back while a job runs; the message names the join, the convert, or the
     * other jobs according to which flag is set. OK stops every job through stopBusyTask and the
     * screen stays open.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public final void showBusyWarningDialog() {
        View content = ((LayoutInflater) getSystemService("layout_inflater")).inflate(sites.google.com.hctandr.videodownloader.R.layout.deletewarning, null);
        ((TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.titledia)).setText(getString(sites.google.com.hctandr.videodownloader.R.string.toast7));
        TextView message = (TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.deletemess);
        String text;
        if (isJoining) {
            text = getString(sites.google.com.hctandr.videodownloader.R.string.warningjoin);
        } else if (busy) {
            text = getString(sites.google.com.hctandr.videodownloader.R.string.warningconvert);
        } else {
            text = getString(sites.google.com.hctandr.videodownloader.R.string.warningbusy);
        }
        message.setText(text + " " + getString(sites.google.com.hctandr.videodownloader.R.string.warningdownload1));
        Button cancelButton = (Button) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.btntogCancel);
        Button okButton = (Button) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.btntogOk);
        final PopupWindow popup = new PopupWindow(content, -1, -2);
        popup.setAnimationStyle(sites.google.com.hctandr.videodownloader.R.style.popup_window_animation);
        popup.setOutsideTouchable(true);
        popup.update(0, 0, -1, -2);
        try {
            popup.showAtLocation(content, 80, 0, maxProgress);
        } catch (Exception ignored) {
        }
        try {
            View contentView = popup.getContentView();
            View container = (View) contentView.getParent();
            WindowManager wm = (WindowManager) getSystemService("window");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            params.flags = 2;
            params.dimAmount = 0.3f;
            if (wm != null) {
                wm.updateViewLayout(container, params);
            }
        } catch (Exception ignored) {
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                stopBusyTask();
            }
        });
    }

    /** @noinspection SameParameterValue*/
    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    public final void refreshList(int mode, boolean reload) {
        // Relists the current folder through ScanFilesRunnable on a new thread, passing mode and
        // reload on. Before that it restores the bar, stops any search (isBusy false) and empties
        // the playlist and result lists.
        updateTopBar(true);
        isCancelled = false;
        isBusy = false;
        if (refreshButton != null) refreshButton.setEnabled(false);
        statusText2.setText("");
        checkedCount = 0;
        selectedPaths2.clear();
        allItems2.clear();
        folderItems.clear();
        folderPaths.clear();
        // loading is raised before the thread starts, so openItem and the create handler do not
        // start a scan over this listing.
        loading = true;
        Handler handler = new Handler(getMainLooper());
		try {
            // sortOrder is reread from SORTLIST so a key saved by saveSortOrder takes effect; the
            // radios and spinner are updated to match once all are bound.
            sortOrder = getSharedPreferences("SORTLIST", MODE_PRIVATE).getString("sortedby","DateDe");
            if (sizeRadio!=null&&dateRadio!=null&&nameRadio!=null&&sortSpinner!=null){applySortControls();}
            new Thread(new ScanFilesRunnable(this, handler, mode, reload)).start();
        }
        catch (Exception ignored) {}
    }

    public final void openWithViewer(String displayPath) {

        try {
            if (currentQuery==null||currentQuery.isEmpty()){ currentQuery=getPackageName();}
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Uri contentUri;
            String mimeType = "image/*";

            File data = new File(displayPath);
            contentUri = FileProvider.getUriForFile(this, currentQuery + ".provider", data);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.setDataAndType(contentUri, mimeType);

            startActivity(viewIntent);

        } catch (Exception ignored) {
            // تجاهل أي خطأ تفاديًا للانهيار
        }

    }

    /**
     * Forces a font scale of 1.0 so layouts ignore the system text-size setting. An override
     * configuration must be applied before resources are first used, which is why it happens here.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (base == null) return;
        try {
            Configuration overrideConfig;
            overrideConfig = new Configuration(base.getResources().getConfiguration());
            overrideConfig.fontScale = 1.0f;
            applyOverrideConfiguration(overrideConfig);

        }catch (Exception ignored){}
    }

    /**
     * Copies a file or a whole tree. The copy goes on only while copyRunning or moveRunning stays
     * true; once both are false the loops stop after the first child or chunk, so these flags also
     * act as the keep-going flags. The result is false when a child fails, on an exception or an
     * unreadable folder; a copy stopped by clearing the flags still returns true.
     */
    public final boolean copyRecursive(File source, File target) {
        try {
            if (source.isDirectory()) {
                String dir = target.getAbsolutePath();
                String src = source.getAbsolutePath();

                String[] children = source.list();
                if (!target.exists()) target.mkdir();
                if (children == null) return false;
                boolean copied = true;
                for (String name : children) {
                    if (!copyRecursive(new File(source, name), new File(target, name))) copied = false;
                    if (!copyRunning && !moveRunning)break;
                }
                return copied;

            }
            else{
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target);
                // Copied in 512 KB chunks.
                byte[] buffer = new byte[512 * 1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    if (!copyRunning && !moveRunning)break;
                }
                in.close();
                out.close();

            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Every loss of focus (permanent, transient or duck, all negative codes) pauses playback.
     * Gains are ignored, so playback never resumes by itself.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playState = 2;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Back closes one layer at a time: the rename panel, a running search, the search bar, then
     * the info panel with its selection. Only after that does it warn about running jobs, or save
     * the playlist and leave.
     */
    @Override
    public void onBackPressed() {
        try {
            // True when the rename panel is bound and not GONE.
            boolean flag1 = controlLayout != null &&
                    ((controlLayout == null) || controlLayout.getVisibility() != View.GONE);
            // Each branch handles one layer and returns control to the user.
            if (flag1) { hideControlLayout(); }

            else if (isBusy) { isBusy = false; }
            else if (isCancelled) { updateTopBar(false); isCancelled = false; }
            else if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE){
                clearSelection();
            }
            else {
                // A running job shows the warning with a stop option instead of leaving.
                if (busy || isJoining||muxRunning||moveRunning||copyRunning) {
                    showBusyWarningDialog();
                } else { savePlaylistAndFinish(); }
            }
        }
        catch (Exception ignored) {}
    }

    /** @noinspection ApplySharedPref*/
    @SuppressLint("ApplySharedPref")
    @Override
    public void onDestroy() {
        // Teardown: focus is abandoned, the noisy receiver unregistered, the spinner stopped and
        // the player released. RECENTLIST is then cleared when Istatus was -1 or 1, set to 1 when
        // it was 2, and left untouched otherwise.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
            BroadcastReceiver receiver = pauseReceiver;
            if (receiver != null) {
                // unregisterReceiver throws for a receiver that was never registered; the catch
                // lets the rest of the teardown run.
                this.unregisterReceiver(receiver);
                audioManager.abandonAudioFocus(this);
            }

        }
        catch (Exception ignored) {

        }
        super.onDestroy();
        try {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
                rotationAnimator.end();
                rotationAnimator.removeAllListeners();
            }
        }catch (Exception ignored){}

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {}

        SharedPreferences.Editor preferences = getSharedPreferences("RECENTLIST", MODE_PRIVATE).edit();
        // lastIndex is the Istatus read in the last onResume.
        if (lastIndex == -1 || lastIndex == 1) { preferences.clear(); }
        else if (lastIndex == 2) { preferences.putInt("Istatus", 1); }
        else { return; }
        preferences.commit();

    }

    @Override
    public void onPause() {
        // isSeeking stops the progress loop, which checks it before each update, while the screen
        // is hidden.
        isSeeking = true;
        super.onPause();
    }

    @Override
    public void onResume() {

        // The progress loop restarts when a player exists and the bar is showing. Otherwise a
        // track left playing (isAutoPlay false) that has not been restored yet (isPrepared) is
        // reloaded and started.
        isSeeking = false;
        if (mediaPlayer != null && (controlsLayout.getVisibility() == View.VISIBLE)){
            if (controlsLayout != null) { scheduleProgressUpdate(); }
        }else if (!isAutoPlay && isPrepared){
            if (playingPath != null && !playingPath.isEmpty()){
                playState = 3;
                resetPlayerUi();
            }
        }
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("RECENTLIST", MODE_PRIVATE);
        // Istatus is reread on every resume; opening the note screen from openItem writes 3 there.
        lastIndex = preferences.getInt("Istatus", -1);
    }

    /**
     * Saves playback state and the playlist to PlayingList on a thread. Then, on the main thread,
     * it records in mispause whether it was playing, releases a playing player and finishes.
     */
    public final void savePlaylistAndFinish() {
        try {
        // The live position is read on the main thread before the thread starts.
        if (playState == 1 || playState == 2) {
            if (null != mediaPlayer) {
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        }
        Handler main = new Handler(getMainLooper());
        Runnable backgroundTask;
        backgroundTask = new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                Activity activity;
                activity = GallaryA.this;
                SharedPreferences.Editor preferences = activity.getSharedPreferences("PlayingList", MODE_PRIVATE).edit();
                int size = selectedPaths2.size();
                // The playlist is saved only while a player exists and it has more than one entry,
                // as ppath0 to ppath(Nfile-1); null entries are skipped without leaving gaps.
                if (mediaPlayer != null && selectedPaths2.size()>1) {
                    preferences.putBoolean("isplaying",true);
                    preferences.putInt("islooping", loopMode);
                    preferences.putInt("progressMedia", currentPosition);
                    preferences.putInt("progressSeekbar", seekPosition);
                    preferences.putString("playingpath", playingPath);
                    preferences.putBoolean("ismusicislive", false);
                    int f = 0;
                    for (int i = 0; i < size; i++) {
                        try {
                            String path = selectedPaths2.get(i);
                            if (path != null) {
                                preferences.putString("ppath" + f, path);
                                f++;
                            }
                        }
                        catch (Exception ignored) {}
                    }
                    preferences.putInt("Nfile", f);
                    preferences.commit();
                }
                main.post(new Runnable() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        try {
                            SharedPreferences.Editor Flags = getSharedPreferences("PlayingList", MODE_PRIVATE).edit();
                            Flags.putInt("beingviewpager", 3);
                            // mispause false records that playback was running; onCreate reads it
                            // into isAutoPlay, so onResume restarts the track on the next visit.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                Flags.putBoolean("mispause",false);
                                Flags.commit();
                                releasePlayer();
                            }
                            else{
                                Flags.putBoolean("mispause",true);
                                Flags.commit();
                            }
                        }
                        catch (Exception ignored) {}
                        // finish runs even when saving failed.
                        finish();
                    }
                });
            }
        };
        Thread backgroundThread;
        backgroundThread = new Thread(backgroundTask);
        backgroundThread.start();
        }catch (Exception ignored){
        }
    }

    /**
     * Rebuilds the playlist through RefreshListRunnable on a thread, passing keepScroll through;
     * while loading is set, a second call does nothing. A null playing field resets all three to
     * "", so the runnable sees consistent strings.
     */
    public final void startLoading(boolean keepScroll) {
        if (loading) return;
        loading = true;
        Handler handler = new Handler(getMainLooper());
        if (playingPath==null||playingName==null||parentPath==null){
            playingName = "";
            parentPath = "";
            playingPath = "";
        }
        new Thread(new RefreshListRunnable(this, handler, keepScroll)).start();
    }

    /**
     * Lists currentPath on a worker thread: files go to allItems2 and folders to folderItems,
     * hidden entries are skipped unless showHidden is set, and allItems2 is sorted by sortOrder.
     * The result is posted back, to startWorker when folders were found and to updateListView
     * otherwise.
     */
    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    public final void scanDirectory() {
        updateTopBar(true);
        isCancelled = false;
        isBusy = false;
        final File dir = new File(this.currentPath);
        // A missing folder or a failed listing returns without touching the rows.
        if (!dir.exists() || !dir.isDirectory()) return;
        final String[] names = dir.list();
        if (names == null){return;}
        selectedCountBuffer = names.length;
        // An empty folder clears the rows at once, without a thread.
        if (selectedCountBuffer <= 0){
            this.items.clear();
            this.adapter.notifyDataSetChanged();
            if (noRecordsView == null)
                noRecordsView = findViewById(R.id.Gnorecords);
            noRecordsView.setVisibility(View.VISIBLE);
            this.statusText2.setText(getString(R.string.empty));
            return;
        }
        // Only listings of more than 50 names show the indeterminate yellow bar.
        if (selectedCountBuffer >50){
            try{
                progressBar.setIndeterminate(true);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFEB3B"), PorterDuff.Mode.MULTIPLY);

            }
            catch (Exception ignored) {}

        };
        if (refreshButton != null) refreshButton.setEnabled(false);
        statusText2.setText("");
        allItems2.clear();
        folderItems.clear();
        Handler handler = new Handler(getMainLooper());

        try {

            sortOrder = getSharedPreferences("SORTLIST", MODE_PRIVATE).getString("sortedby","DateDe");
            filterText = "";
            checkedIdsText = "";
            lastDir = "";
            // Totals and the folder count restart with every scan; inside the loop a local also
            // named depth holds a file's type code, shadowing this field.
            totalSize = 0;
            loading = true;
            depth = 0;
            if (sizeRadio!=null&&dateRadio!=null&&nameRadio!=null&&sortSpinner!=null){applySortControls();}

            Runnable backgroundTask = new Runnable() {
				@SuppressLint("ApplySharedPref")
				@Override
				public void run() {
					String separator = "";
                    try {

    					// Names are walked from last to first; clearing loading (back key) stops
    					// the walk, and what was gathered so far is still sorted and posted.
    					for (int i= selectedCountBuffer-1; i>=0; --i) {
    					    if (!loading) break;
                            try {
                                final String name = names[i];
                                if (name == null) continue;
                                String ext = name.toLowerCase();
                                String fullPath = currentPath + names[i];
                                File f = new File(fullPath);
                                if (!f.exists()) continue;

                                boolean entryIsHidden = f.isHidden();
                                if (showHidden || (!showHidden && !entryIsHidden)) {

                                    String filePath = fullPath.toLowerCase();
                                    // separator holds the lower-cased paths already added, so
                                    // entries whose paths differ only in case are listed once.
                                    if (separator.contains(filePath + "\n")) continue;
                                    long timestamp = f.lastModified();
                                    if (!f.isDirectory()) {
                                        long size = f.length();
                                        // This local depth is the file's type code, not the folder
                                        // count.
                                        int depth  = MainActivity.getFileTypeCode(ext);

                                        DownloadItem fileItem = new DownloadItem();
                                        fileItem.enabled = false;
                                        fileItem.label  = name;
                                        fileItem.updated= timestamp;
                                        fileItem.length = size;
                                        fileItem.note = fullPath;
                                        fileItem.rank = depth;

                                        try{
                                            allItems2.add(fileItem);
                                            totalSize =totalSize+size;
                                        }
                                        catch (Exception ignored){}
                                        separator = separator + filePath + "\n";
                                    }
                                    else {
                                        // Folders whose path begins with baseDirectory followed by
                                        // .tmp, such as "<base>.tmp1", are left out, as is every
                                        // folder while baseDirectory is unknown.
                                        if (baseDirectory.isEmpty() || filePath.contains(baseDirectory.toLowerCase() + ".tmp"))
                                            continue;
                                        // فولدر خاص: لا يُضاف للقائمة
                                        boolean isSpecial = name.equals("enc_emulated") && currentPath.equals(emulatedRoot);
                                        if (!isSpecial) {
                                            String[] ff = f.list();
                                            // A folder that cannot be listed throws here and the
                                            // per-entry catch skips it.
                                            Objects.requireNonNull(ff);
                                            int count = ff.length;
                                            // At the storage root one is subtracted from each
                                            // folder's child count, floored at 0.
                                            if (currentPath.equals(emulatedRoot)) { count--; }
                                            if (count < 0) count = 0;

                                            DownloadItem folderItem = new DownloadItem();
                                            folderItem.enabled = false;
                                            folderItem.label  = name;
                                            folderItem.updated= timestamp;
                                            folderItem.length = count;
                                            folderItem.note = fullPath;
                                            folderItem.rank  = 100;

                                            try{
                                                folderItems.add(folderItem);
                                            }
                                            catch (Exception ignored){}
                                            separator = separator + filePath + "\n";
                                            depth++;
                                        }
                                    }
                                }
                            }
                            catch (Exception ignored){}

						}

                        // listedCount ends up as the number of entries actually listed, files plus
                        // folders. The check below compares it with the raw name count so it can
                        // tell when the root listing fell short.
                        listedCount = allItems2.size()+folderItems.size();

                        if((currentPath.equals(emulatedRoot))){
                            // entries missing at the emulated root: add the extra folder
                            if (selectedCountBuffer > listedCount && currentPath.equals(emulatedRoot)){
                                String clipboardFolder = clipboardPath;
                                File folder = new File(clipboardFolder);
                                if (folder.exists() && folder.isDirectory()) {

                                    boolean isHidden = folder.isHidden();
                                    if (showHidden || (!showHidden && !isHidden)) {

                                        String[] files = folder.list();
                                        Objects.requireNonNull(files);
                                        final int childrenCount = files.length;

                                        DownloadItem folderItem = new DownloadItem();
                                        folderItem.enabled = false;
                                        folderItem.label = volumeName;
                                        folderItem.updated = folder.lastModified();
                                        folderItem.length = childrenCount;
                                        folderItem.note = clipboardFolder;
                                        folderItem.rank  = 100;
                                        try{
                                            folderItems.add(folderItem);
                                        }
                                        catch (Exception ignored){}
                                        depth++;
                                        listedCount = listedCount +1;

                                    }
                                }
                            }
                            // At the root the downloads and bookmark rows are added too, inside
                            // the same try as the scan.
                            loadFolderList();
                        }

                    }
                    catch (Exception ignored){}

					// Only allItems2 is sorted; folderItems keep their scan order. An unknown key
					// leaves allItems2 unsorted.
					String str4 = sortOrder;
					switch (str4) {
					case "NameAs":
                            Collections.sort(allItems2
                                    ,new MainActivity.ByNameComparator());
							break;
					case "NameDe":
                            Collections.sort(allItems2
                                    ,new MainActivity.ByNameDescComparator());
							break;
					case "TypeAs":
                            Collections.sort(allItems2
                                    ,new MainActivity.ByTypeComparator());
							break;
					case "TypeDe":
                            Collections.sort(allItems2
                                    ,new MainActivity.ByTypeDescComparator());
							break;
					case "SizeAs":
                            Collections.sort(allItems2
                                    ,new MainActivity.BySizeComparator());
							break;
					case "SizeDe":
                            Collections.sort(allItems2
                                    ,new MainActivity.BySizeDescComparator());
							break;
					case "DateAs":
                            Collections.sort(allItems2
                                    ,new MainActivity.ByDateComparator());
							break;
					case "DateDe":
                            Collections.sort(allItems2
                                    ,new MainActivity.ByDateDescComparator());
							break;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
                            try {
                                // With folders, the rest goes through GalleryRefreshTask;
                                // otherwise updateListView finishes here and the up button is
                                // shown.
                                if (folderItems.size()>0){
                                    GallaryA.startWorker(GallaryA.this, 1, true);
                                }
                                else {
                                    goUpButton.setVisibility(View.VISIBLE);
                                    GallaryA.updateListView(GallaryA.this, 1, true);
                                }

                            } catch (Exception ignored) {
                            }

                        }

                    });

				}

            };

            final Thread backgroundThread = new Thread(backgroundTask);
			backgroundThread.start();

        }
        catch (Exception ignored) {}
    }

    // Recursively counts folders, files and the total size of the files below the given one.
    public final void countFiles(File file) {
        try {
            if (file.isDirectory()) {
                String[] names = file.list();
                // elapsedTime counts folders, the starting one included: a folder with two files
                // and one empty subfolder gives 2 folders and 2 files. An unlistable folder throws
                // at names.length and is counted without its contents.
                this.elapsedTime++;
                for (int i = 0; i < names.length; i++)
                    countFiles(new File(file, names[i]));
            } else {
                this.fileCount++;
                // scanStartTime collects the byte total of the files only.
                this.scanStartTime += file.length();
            }
        }
        catch (Exception exception) {
            //
        }
    }

    /**
     * Colours the radio for sortOrder's field blue and the others grey, and sets sortSpinner to 0
     * for a descending key or 1 for an ascending one. The type branch returns early because it
     * checks typeRadio instead of unchecking it; an unknown key changes nothing.
     */
    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    public final void applySortControls() {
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
        this.sortSpinner.setSelection(this.sortMode);
        this.typeRadio.setChecked(false);
        this.typeRadio.setTextColor(Color.parseColor("#8BADAA"));
    }

    /**
     * Restores the normal bar (search button, path bar, player bar) and hides the selection label.
     * With skipRefresh false it also relists currentPath after recomputing useFileApi.
     */
    public void updateTopBar(boolean skipRefresh) {
        try {
            this.statusText.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.VISIBLE);
            this.bottomBar2.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
            this.playerBar.setVisibility(View.VISIBLE);
            findViewById(R.id.gaps0).setVisibility(View.GONE);
            findViewById(R.id.gaps1).setVisibility(View.GONE);
            if (!skipRefresh) {
                this.pathText.setText(this.currentPath);
                this.useFileApi = MainActivity.isDirectoryWritable(this.currentPath);
                if (this.currentPath.equals(this.baseDirectory)) {
                    refreshList(0, true);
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
    public String toTreeId(String path) {
        String str = "";
        if (path == null || path.isEmpty())
            return str;
        String volume;
        try {
            volume = "";
            // The volume name is the volume path without the storage root: "/storage/SD01" minus
            // "/storage/" is "SD01". It is used when the path contains it anywhere; otherwise the
            // second volume is tried.
            if (!externalVolumePath.isEmpty()) {
                volume = externalVolumePath.replace(emulatedRoot, "");
                if (!path.contains(volume))
                    volume = "";
            }
        }
        catch (Exception exception) {
            return str;
        }
        try {
            if (volume.isEmpty() && !otherVolumePath.isEmpty()) {
                volume = otherVolumePath.replace(emulatedRoot, "");
                if (!path.contains(volume))
                    return str;
            }
        }
        catch (Exception exception) {
            //
        }
        return volume;
    }

    /**
     * Turns off every action flag; the panel closes only when no paste is pending, since paste
     * stays offered while selectedPaths holds paths.
     */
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
            if (infoPanel != null && selectedPaths.length() == 0) {
                infoPanel.setVisibility(View.GONE);
                isHidden = false;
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
            // A trailing slash is dropped before cutting, so "/a/b/c/" and "/a/b/c" both give
            // "/a/b/".
            if (path.endsWith("/")) {
                str = path.substring(0, path.length() - 1);
                i = str.lastIndexOf("/");
                if (i >= 0)
                    str = str.substring(0, i + 1);
            } else {
                str = path;
                i = str.lastIndexOf("/");
                if (i >= 0)
                    str = str.substring(0, i + 1);
            }
            // With root "/storage/", volume "emulated" and user folder "0", the parent of
            // "/storage/emulated/0/" would be "/storage/emulated/", so the storage root
            // "/storage/" is returned instead.
            return (str.equals(this.emulatedRoot + this.volumeName + "/") && this.userDirName.equals("0")) ? this.emulatedRoot : str;
        }
        catch (Exception exception) {
            // Any exception, a null path included, gives "", which navigateUp treats as leaving
            // the screen.
            return "";
        }
    }

    /**
     * When rows are selected, it clears the selection on a worker thread and then, on the main
     * thread, resets the flags, shows the playing title and the count line, and redraws. With no
     * selection only the rename panel is hidden.
     */
    @SuppressLint("SetTextI18n")
    public final void resetListAndRefresh() {
        if (this.controlLayout != null)
            this.controlLayout.setVisibility(View.GONE);
        if (this.selectedCount > 0) {
            final Handler handler = new Handler(getMainLooper());
            Runnable runnable = new Runnable() {
                public void run() {
                    GallaryA.this.selectedCount = 0;
                    GallaryA.this.selecting = false;
                    GallaryA.this.selectedCount = 0;
                    GallaryA.this.selectedFolderCount = 0;
                    GallaryA.this.selectedPaths3.clear();
                    GallaryA.this.pendingPaths.clear();
                    GallaryA.this.lastDir = "";
                    GallaryA.this.filterText = "";
                    GallaryA.this.checkedIdsText = "";
                    GallaryA.this.selectedPaths = new StringBuilder();
                    try {
                        for (int i = 0; i < GallaryA.this.items.size(); i++)
                            GallaryA.this.items.get(i).enabled = false;
                    }
                    catch (Exception exception) {
                        //
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                GallaryA.this.resetFlags();
                                if (GallaryA.this.mediaPlayer != null && GallaryA.this.titleText != null &&
                                        !GallaryA.this.titleText.getText().toString().equals(GallaryA.this.playingName))
                                    GallaryA.this.titleText.setText(GallaryA.this.playingName);
                                if (GallaryA.this.statusText2.getVisibility() == View.GONE)
                                    GallaryA.this.statusText2.setVisibility(View.VISIBLE);
                                if (GallaryA.this.depth <= 0) {
                                    GallaryA.this.statusText2.setText(GallaryA.this.getString(R.string.toast5) + " " + GallaryA.this.listedCount + " [" + GallaryA.this.totalSizeText + "]");
                                } else {
                                    GallaryA.this.statusText2.setText(GallaryA.this.listedCount + " " + GallaryA.this.getString(R.string.items));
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
                                    GallaryA.this.isHidden = false;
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
        // Defaults matching the usual layout, kept when the storage path cannot be split.
        this.emulatedRoot = "/storage/";
        this.externalVolumePath = "";
        this.volumeName = "emulated";
        this.userDirName = "0";
        try {
            this.clipboardPath = "" + Environment.getExternalStorageDirectory();
            String[] parts = this.clipboardPath.split("/");
            int count = parts.length;
            if (count <= 0)
                return;
            int start = this.clipboardPath.startsWith("/") ? 1 : 0;
            if (start >= count)
                return;
            // For "/storage/emulated/0" the parts after the leading slash give emulatedRoot
            // "storage", volumeName "emulated" and userDirName "0"; deeper parts are ignored.
            for (int j = start; j < count; j++) {
                try {
                    if (j == start) {
                        this.emulatedRoot = parts[j];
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
            if (this.emulatedRoot.isEmpty())
                return;
            // Wrapped in slashes, for example "/storage/", so paths can be compared with it
            // directly.
            this.emulatedRoot = "/" + this.emulatedRoot + "/";
            String[] names = (new File(this.emulatedRoot)).list();
            if (names == null)
                return;
            for (int k = 0; k < names.length; k++) {
                String name = names[k];
                // Other directories under the root become extra volumes, skipping the primary one
                // and the enc_emulated and self entries. In listing order, the first becomes
                // externalVolumePath and the second otherVolumePath; a third ends the search.
                if (name != null && !name.isEmpty() && !name.equals(this.volumeName) && !name.equals("enc_emulated") && !name.equals("self")) {
                    String volumePath = this.emulatedRoot + name;
                    File file = new File(volumePath);
                    if (file.exists() && file.isDirectory()) {
                        if (this.externalVolumePath.isEmpty()) {
                            this.externalVolumePath = volumePath;
                        } else {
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

    /**
     * Starts ExtractAudioTask on the checked rows if the current folder exists. busy is raised
     * first because the task stops wherever it reads false, and the lists the task fills are
     * emptied.
     */
    public void convertSelected() {
        if ((new File(this.currentPath)).exists()) {
            this.busy = true;
            this.selectedPaths3.clear();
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
            this.selectedFolderCount = 0;
            (new ExtractAudioTask(null)).execute(new String[0]);
        }
    }

    // Makes sure the current folder can be written, asking for document access if needed, before the action.
    public void deleteItem(String path) {
        // accessModeForced lets accessMode override the writability test: 2 uses java.io, 1 tests
        // the folder, and any other value uses the tree.
        if (this.accessModeForced) {
            if (this.accessMode == 2) {
                this.useFileApi = true;
            } else {
                boolean bool;
                if (this.accessMode == 1) {
                    bool = MainActivity.isDirectoryWritable(this.currentPath);
                } else {
                    bool = false;
                }
                this.useFileApi = bool;
            }
        } else {
            this.useFileApi = MainActivity.isDirectoryWritable(this.currentPath);
        }
        if (!this.useFileApi) {
            Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/" + toTreeId(this.currentPath) + "%3A");
            DocumentFile document = findDocumentFile(this.currentPath, uri);
            this.documentFile = document;
            if (document == null || document.getName() == null) {
                showAccessDialog();
                return;
            }
        }
        // path becomes the popup's message override; "" gives the selected-count message.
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
                // Only track 0 of each file is inspected.
                firstExtractor.selectTrack(0);
                String firstFormat = firstExtractor.getTrackFormat(0).toString();
                secondExtractor.selectTrack(0);
                String secondFormat = secondExtractor.getTrackFormat(0).toString();
                // Equal track counts are required, so a video with sound (two tracks) does not
                // pair with a single-track audio file.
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

    /**
     * In selection mode the first press only clears the selection. Otherwise it moves to the
     * parent folder and relists it, hiding the up button and disabling the menu at the storage
     * root; without a usable parent it leaves the screen.
     */
    public final void navigateUp() {
        if (this.selecting) {
            clearSelection();
        } else {
            try {
                String parent = parentPath(this.currentPath);
                if (parent != null && parent.equals(this.emulatedRoot)) {
                    this.goUpButton.setVisibility(View.GONE);
                } else {
                    this.goUpButton.setVisibility(View.VISIBLE);
                }
                // An empty parent or "/" ends the screen through savePlaylistAndFinish.
                if (parent != null && !parent.isEmpty() && !parent.equals("/")) {
                    File file = new File(parent);
                    if (file.exists() && file.isDirectory()) {
                        this.currentPath = parent;
                        this.pathText.setText(parent);
                        this.useFileApi = MainActivity.isDirectoryWritable(this.currentPath);
                        boolean atRoot = this.currentPath.equals(this.emulatedRoot);
                        if (atRoot && this.isHidden) {
                            this.infoPanel.setVisibility(View.GONE);
                        }
                        if (!atRoot && this.isHidden) {
                            this.infoPanel.setVisibility(View.VISIBLE);
                        }
                        if (parent.equals(this.baseDirectory)) {
                            refreshList(1, true);
                        } else {
                            scanDirectory();
                        }
                        if (this.currentPath.equals(this.emulatedRoot)) {
                            this.menuButton.setEnabled(false);
                            this.menuButton.setImageResource(R.drawable.ic_menumain);
                        }
                    } else {
                        // A parent that is not an existing directory hides the up button and marks
                        // the folder as not writable through java.io.
                        this.goUpButton.setVisibility(View.GONE);
                        this.useFileApi = false;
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
                // A format string holds an entry such as "mime=audio/...", so "mime=audio" matches
                // any audio first track.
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

    /**
     * Like handleBack but without the downloads-folder case: it stops a scan, otherwise goes up,
     * or leaves when exitOnBack is set.
     */
    public final void handleBackOrExit() {
        try {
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

    /**
     * After a deletion (ScanRefreshTask) or a share the items the selection held are unchecked, so
     * what was built from them goes too: the folder count, the newline lists of checked types,
     * per-item types and ids, and the action flags (resetFlags, which also hides the info panel
     * unless paths wait for a paste).
     */
    public void updateViews() {
        selectedFolderCount = 0;
        filterText = "";
        lastDir = "";
        checkedIdsText = "";
        resetFlags();
    }

    /**
     * Puts the bar back after a batch action on the selection (ShareFilesTask): the selection state
     * is emptied (updateViews) and the "N selected" label gives way to the search button again.
     * The back arrow (ReloadClickListener) sets isMuted first; then nothing is reset here and the
     * tap is handled as a back press, which closes the open panel, the search bar or the selection
     * before it leaves the screen.
     */
    public void refreshView() {
        if (isMuted) {
            isMuted = false;
            onBackPressed();
            return;
        }
        updateViews();
        try {
            statusText.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes the rename panel (controlLayout, R.id.layRename) that RenameSetupTask opened, from
     * its cancel button (after the keyboard is hidden) or from the back key. RenameSetupTask has
     * already unchecked the item it picked, so, as after a finished rename, the selection count is
     * cleared, the list redrawn and the info panel hidden unless paths wait for a paste.
     */
    public void hideControlLayout() {
        try {
            if (controlLayout != null) {
                controlLayout.setVisibility(View.GONE);
            }
            isSelectMode = false;
            selectedCount = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (infoPanel != null && selectedPaths.length() == 0) {
                infoPanel.setVisibility(View.GONE);
                isHidden = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows that a rename through the document tree has started (GallerySearchListener): the
     * progress bar turns indeterminate, in the yellow the other tasks use. RenameDownloadTask does
     * not report to the bar; it clears selectedCount when it is done, so the bar is put back to
     * rest once the count has dropped to zero.
     */
    public void showProgress() {
        try {
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFEB3B"), PorterDuff.Mode.MULTIPLY);
        } catch (Exception ignored) {
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedCount > 0) {
                    uiHandler.postDelayed(this, 100L);
                    return;
                }
                try {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);
                } catch (Exception ignored) {
                }
            }
        }, 100L);
    }

    /**
     * Copy entry of a row's menu (MenuItemClickListener; operationType is set to 1 before): this
     * one path goes on the clipboard (selectedPaths, one path a line, as collectSelectedPaths does
     * for the checked items), and the action panel opens with the paste row, as
     * refreshSelectionState opens it while paths wait for a paste.
     */
    public void menuextractFiles(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        try {
            // Replaces any earlier clipboard contents rather than adding to them.
            selectedPaths = new StringBuilder();
            selectedPaths.append(path).append("\n");
            canPaste = true;
            canMove = true;
            canBrowse = false;
            updateActionPanel(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs when the access prompt closes, whichever button closed it: the action that needed the
     * grant did not run, so, as when the delete prompt is cancelled, selection mode ends, the list
     * is redrawn and the info panel is hidden unless paths wait for a paste (those stay, so the
     * paste can be tried again once access is granted).
     */
    public void onAccessPromptClosed() {
        selecting = false;
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        try {
            if (infoPanel != null && selectedPaths.length() == 0) {
                infoPanel.setVisibility(View.GONE);
                isHidden = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * OK on the busy warning: every running job is told to stop. Each task checks its own flag
     * between files or samples (join: isJoining, convert: busy, mux: muxRunning, move: moveRunning,
     * copy: copyRunning, which copyRecursive checks too), so clearing them ends the work at the
     * next check; convert, mux and the transfers then also skip their refresh and toast. The next
     * back press leaves the screen.
     */
    public void stopBusyTask() {
        isJoining = false;
        busy = false;
        muxRunning = false;
        moveRunning = false;
        copyRunning = false;
    }

    // ---------- background tasks ----------
    /** Copies or moves a batch of files or folders in the background. */
    @SuppressLint("StaticFieldLeak")
    public class TransferFilesTask extends AsyncTask<String, Integer, String> {
        /**
         * Raises the flag of the queued operation (1 copy, 2 move) so doInBackground and
         * copyRecursive keep going, clears the selection and closes the panel, then starts the
         * spinner.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (operationType == 1) copyRunning = true;
            else if (operationType == 2) moveRunning = true;
            try { progressBar.setProgress(100);
            } catch (Exception e) { }
            try {
                selectedPaths3.clear();
                pendingPaths.clear();
                filterText = "";
                lastDir = "";
                checkedIdsText = "";
                selectedCount = 0;
                selectedFolderCount = 0;
                isMultiPart = false;
                isAllSameType = false;
                canMux = false;
                dirtyFlag = false;
                canBrowse = false;
                hasFolders = false;
                hasSelection = false;
                canPaste = false;
                canMove = false;
                selecting = false;
                adapter.notifyDataSetChanged();
                if (infoPanel != null) {
                    infoPanel.setVisibility(View.GONE);
                    isHidden = false;
                }
            } catch (Exception e) {
            }
            try {
                // The button spins for as long as a task runs.
                deleteButton.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = rotationAnimator;
                // A paused animator is resumed and a missing one created; one that is already
                // running is left alone.
                if (objectAnimator != null && objectAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else {
                    ObjectAnimator objectAnimator4 = rotationAnimator;
                    if (objectAnimator4 == null) {
                        rotationAnimator = ObjectAnimator.ofFloat(deleteButton, View.ROTATION, 0.0f, 360.0f);
                        rotationAnimator.setDuration(2000L);
                        rotationAnimator.setRepeatCount(-1);
                        rotationAnimator.setInterpolator(new LinearInterpolator());
                        rotationAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                                deleteButton.animate().alpha(0.0f).setDuration(1000L);
                            }
                        });
                        rotationAnimator.start();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(Integer... objects) {
            super.onProgressUpdate(objects);
        }

        /** Walks selectedPaths and copies or moves each entry into currentPath. */
        @Override
        public String doInBackground(String... strings) {
            String[] split;
            int length;
            int i;
            try {
                split = selectedPaths.toString().split("\n");
                length = split.length;
                // The clipboard is emptied at once, so a second paste finds nothing to do.
                selectedPaths = new StringBuilder();
                operationDone = false;
                // SAF transfers need a usable destination tree
                if (!useFileApi) {
                    if (documentFile == null) {
                        return null;
                    }
                    if (documentFile.getName() == null) {
                        return null;
                    }
                }
                i = 0;
            } catch (Exception e7) {
                return null;
            }
            for (; i < length; i++) {
                try {
                    // Clearing copyRunning or moveRunning from elsewhere stops the batch before the
                    // next entry; entries already handled stay copied or moved.
                    if ((operationType == 1 && !copyRunning) || (operationType == 2 && !moveRunning)) {
                        break;
                    }
                    String str5 = split[i];
                    File file = new File(str5);
                    if (file.exists()) {
                        int start = str5.lastIndexOf("/") + 1;
                        if (start <= str5.length()) {
                            String str3 = str5.substring(start);
                            String str6 = currentPath + str3;
                            File file2 = new File(str6);
                            // A name clash gets the Copied_ prefix once; if that name exists too,
                            // it is written to anyway.
                            if (file2.exists()) {
                                str3 = "Copied_" + str3;
                                str6 = currentPath + str3;
                                file2 = new File(str6);
                            }
                            Uri uri = Uri.fromFile(file);
                            Uri uri2 = Uri.fromFile(file2);
                            // Only images and videos are announced to the media scanner.
                            boolean isMedia = MainActivity.isImageName(str5) || MainActivity.isVideoFile(str5);
                            Intent intent;
                            if (useFileApi) {
                                if (operationType == 1) {
                                    operationDone = copyRecursive(file, file2);
                                    // After a successful copy, a single media file is scanned;
                                    // folders and other files are not.
                                    if (!operationDone || !file2.exists() || file2.isDirectory() || !isMedia) {
                                        continue;
                                    }
                                    intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                } else {
                                    if (operationType != 2) {
                                        continue;
                                    }
                                    // A move tries a rename first; if that fails it falls back to
                                    // copy, and on a copy that worked the source is deleted, as is
                                    // the same-named entry in currentDocument through b().
                                    operationDone = file.renameTo(file2);
                                    if (!operationDone) {
                                        operationDone = copyRecursive(file, file2);
                                        if (operationDone) {
                                            // The source is deleted only when the move has not
                                            // been stopped in the meantime.
                                            if (moveRunning) {
                                                MainActivity.deleteRecursive(file, true);
                                            }
                                            if (file2.exists() && !file2.isDirectory() && isMedia) {
                                                try {
                                                    Intent intent4 = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    intent4.setData(uri2);
                                                    sendBroadcast(intent4);
                                                } catch (Exception e3) { }
                                            }
                                            if (currentDocument != null) {
                                                DocumentFile entry = currentDocument.findFile(str3);
                                                if (entry != null) {
                                                    entry.delete();
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                    // After a successful rename of a media file, both the old and
                                    // the new path are sent to the scanner.
                                    if (!isMedia) {
                                        continue;
                                    }
                                    if (uri != null) {
                                        try {
                                            Intent intent2 = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent2.setData(uri);
                                            sendBroadcast(intent2);
                                        } catch (Exception e2) { }
                                    }
                                    if (uri2 == null) {
                                        continue;
                                    }
                                    intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                }
                            } else {
                                // In the tree branch, non-media files send no scan broadcast
                                // because both URIs are nulled.
                                if (!isMedia) {
                                    uri2 = null;
                                    uri = null;
                                }
                                // Writes into documentFile, the tree the paste handler resolved
                                // for currentPath.
                                operationDone = copyFileTree(GallaryA.this, file, documentFile, str3);
                                if (!operationDone) {
                                    continue;
                                }
                                try {
                                    if (operationType == 2) {
                                        try {
                                            // For a move the source goes through File.delete,
                                            // which removes files and empty folders only; the
                                            // same-named entry in currentDocument is then deleted
                                            // through the tree.
                                            file.delete();
                                        } catch (Exception e4) { }
                                        try {
                                            if (currentDocument != null) {
                                                DocumentFile entry = currentDocument.findFile(str3);
                                                if (entry != null) {
                                                    entry.delete();
                                                }
                                            }
                                        } catch (Exception e6) { }
                                        if (uri != null) {
                                            Intent intent6 = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            intent6.setData(uri);
                                            sendBroadcast(intent6);
                                        }
                                    }
                                } catch (Exception e5) { }
                                if (uri2 == null) {
                                    continue;
                                }
                                intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            }
                            intent.setData(uri2);
                            sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /** Resets the UI and refreshes the listing of currentPath. */
        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            // operationType is reset, so the next paste must be queued again from the copy or move
            // row.
            operationType = -1;
            try {
                progressBar.setProgress(0);
                ObjectAnimator objectAnimator = rotationAnimator;
                if (objectAnimator != null) objectAnimator.pause();
                deleteButton.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // The list is refreshed and the message shown only for a job that was not stopped; the
            // flags are cleared here.
            if (copyRunning || moveRunning) {
                copyRunning = false;
                moveRunning = false;
                if (!useFileApi) pathText.setText(currentPath);
                if (currentPath.equals(baseDirectory)) {
                    refreshList(1, true);
                } else {
                    if (!loading) {
                        scanDirectory();
                    }
                }
                MainActivity.showToast(GallaryA.this,"");
            }
        }
    }

    /** Muxes the first track of firstUrl and the first track of audioPath into outputPath. */
    @SuppressLint("StaticFieldLeak")
    public class MuxTracksTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onProgressUpdate(Integer... objects) {
            super.onProgressUpdate(objects);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setIndeterminate(true);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFEB3B"), android.graphics.PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
            }
            try {
                deleteButton.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = rotationAnimator;
                if (objectAnimator != null && objectAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else {
                    if (rotationAnimator == null) {
                        rotationAnimator = ObjectAnimator.ofFloat(deleteButton, View.ROTATION, 0.0f, 360.0f);
                        rotationAnimator.setDuration(2000L);
                        rotationAnimator.setRepeatCount(-1);
                        rotationAnimator.setInterpolator(new LinearInterpolator());
                        rotationAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                                deleteButton.animate().alpha(0.0f).setDuration(1000L);
                            }
                        });
                        rotationAnimator.start();
                    }
                }
            } catch (Exception e) {
            }
        }

        /** Copies the first source's samples, then the second source's samples, through MediaMuxer. */
        @Override
        public String doInBackground(String... strings) {
            // Output is an MPEG-4 file at outputPath holding track 0 of each source.
            try {
                File file = new File(outputPath);
                file.createNewFile();
                MediaExtractor mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(firstUrl);
                MediaExtractor mediaExtractor2 = new MediaExtractor();
                mediaExtractor2.setDataSource(audioPath);
                mediaExtractor.selectTrack(0);
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(0);
                mediaExtractor2.selectTrack(0);
                MediaFormat trackFormat2 = mediaExtractor2.getTrackFormat(0);
                // Both tracks are added before start(), as MediaMuxer requires.
                MediaMuxer mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int addTrack = mediaMuxer.addTrack(trackFormat);
                int addTrack2 = mediaMuxer.addTrack(trackFormat2);
                // 256 KB per sample buffer; a larger sample makes readSampleData throw, and the
                // task ends in the catch.
                ByteBuffer allocate = ByteBuffer.allocate(262144);
                ByteBuffer allocate2 = ByteBuffer.allocate(262144);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
                // Each source is rewound to its start.
                mediaExtractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                mediaExtractor2.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                mediaMuxer.start();
                boolean z = false;
                // The first source's samples are written until its extractor runs out or
                // muxRunning is cleared; only then are the second source's samples written.
                while (!z) {
                    bufferInfo.offset = 100;
                    int readSampleData = mediaExtractor.readSampleData(allocate, 100);
                    bufferInfo.size = readSampleData;
                    // stop early when the job was cancelled
                    if (!muxRunning) {
                        break;
                    }
                    if (readSampleData < 0 || bufferInfo2.size < 0) {
                        bufferInfo.size = 0;
                        z = true;
                    } else {
                        bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                        bufferInfo.flags = mediaExtractor.getSampleFlags();
                        mediaMuxer.writeSampleData(addTrack, allocate, bufferInfo);
                        mediaExtractor.advance();
                    }
                }
                boolean z2 = false;
                while (!z2) {
                    bufferInfo2.offset = 100;
                    int readSampleData2 = mediaExtractor2.readSampleData(allocate2, 100);
                    bufferInfo2.size = readSampleData2;
                    if (bufferInfo.size < 0 || readSampleData2 < 0) {
                        bufferInfo2.size = 0;
                        z2 = true;
                    } else {
                        bufferInfo2.presentationTimeUs = mediaExtractor2.getSampleTime();
                        bufferInfo2.flags = mediaExtractor2.getSampleFlags();
                        mediaMuxer.writeSampleData(addTrack2, allocate2, bufferInfo2);
                        mediaExtractor2.advance();
                    }
                }
                // stop finishes the file and release frees the muxer.
                mediaMuxer.stop();
                mediaMuxer.release();
                return null;
            } catch (Exception e) {
            }
            return null;
        }

        /** Cleans up views and shows toast. */
        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            ObjectAnimator objectAnimator = rotationAnimator;
            if (objectAnimator != null) objectAnimator.pause();
            deleteButton.setVisibility(View.GONE);
            try {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
            } catch (Exception e) { }
            // As with transfers, the refresh and toast happen only while muxRunning is still set.
            if (muxRunning) {
                muxRunning = false;
                if (!useFileApi) pathText.setText(currentPath);
                selecting = false;
                if (currentPath.equals(baseDirectory)) {
                    refreshList(1, true);
                } else {
                    if (!loading) {
                        scanDirectory();
                    }
                }
                MainActivity.showToast(GallaryA.this,"");
            }
        }
    }

    /** Counts files, folders and bytes of currentFilePath or of the checked items. */
    @SuppressLint("StaticFieldLeak")
    public class CountFilesTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onProgressUpdate(Integer... objects) {
            super.onProgressUpdate(objects);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The three fields countFiles adds to: scanStartTime bytes, fileCount files and
            // elapsedTime folders.
            scanStartTime = 0;
            fileCount = elapsedTime = 0;
            try {
                progressBar.setIndeterminate(true);
                progressBar.setProgress(100);
            } catch (Exception e) { }
            try {
                deleteButton.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = rotationAnimator;
                if (objectAnimator != null && objectAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else {
                    if (rotationAnimator == null) {
                        rotationAnimator = ObjectAnimator.ofFloat(deleteButton, View.ROTATION, 0.0f, 360.0f);
                        rotationAnimator.setDuration(2000L);
                        rotationAnimator.setRepeatCount(-1);
                        rotationAnimator.setInterpolator(new LinearInterpolator());
                        rotationAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animator) {
                                deleteButton.animate().alpha(0.0f).setDuration(1000L);
                            }
                        });
                        rotationAnimator.start();
                    }
                }
            } catch (Exception e) { }
            // loading is held during the count so scans and playlist loads wait; onPostExecute
            // clears it.
            loading = true;
        }

        /** Counts each target in the background. */
        @Override
        public String doInBackground(String... strings) {
            // Without selecting set and some checked or pending items, only currentFilePath is
            // counted; otherwise every checked item is.
            if (!selecting || (selectedCount <= 0 && selectedFolderCount <= 0)) {
                File file2 = new File(currentFilePath);
                if (file2.exists()) countFiles(file2);
            } else {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    try {
                        DownloadItem item = (DownloadItem) items.get(i);
                        if (item.enabled) {
                            // currentFilePath ends as the last checked path counted.
                            currentFilePath = item.note;
                            File file = new File(currentFilePath);
                            if (file.exists()) countFiles(file);
                        }
                    } catch (Exception e) { }
                }
            }
            return null;
        }

        /** Hides the spinner and shows the totals. */
        @Override
        public void onPostExecute(String str) {
            super.onPostExecute(str);
            try {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                ObjectAnimator objectAnimator = rotationAnimator;
                if (objectAnimator != null) objectAnimator.pause();
                deleteButton.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            str = MainActivity.formatFileSize(scanStartTime);
            // The totals go to the status line, the size formatted by formatFileSize.
            statusText2.setText(getString(R.string.contain) + " " + fileCount + " " + getString(R.string.files) + ", " + elapsedTime + " " + getString(R.string.folders) + "; " + getString(R.string.Mmode20) + ": " + str);
            loading = false;
        }
    }

    /**
     * Join job that loadFiles starts: it concatenates the checked files byte for byte into new
     * files in currentPath and refreshes when done, reporting an out-of-memory skip in its
     * message.
     */
    @SuppressLint("StaticFieldLeak")
    public class MergeFilesTask extends AsyncTask<String, Integer, String> {
        /**
         * loadFiles passes null; the argument is not stored.
         */
        public MergeFilesTask(ToolbarClickListener toolbarClickListener) {
        }

        /**
         * Gathers and sorts the checked paths, then appends each file's bytes in order to a
         * timestamped output. When the extension changes along the sorted list, a new output file
         * starts, so each type is joined into its own file.
         */
        @Override
        public String doInBackground(String... params) {
            String fileType = "";
            int totalFiles = 0;
            int j = 0;
            RandomAccessFile raf = null;

            // Collect the selected files that exist
            try {
                // Rows are gathered from last to first and unchecked as they go; clearing
                // isJoining stops the gathering.
                for (int i = items.size() - 1; i >= 0; i--) {
                    DownloadItem item = items.get(i);
                    if (item.enabled) {
                        String fileName = item.note;
                        if (new File(fileName).exists()) {
                            selectedPaths3.add(fileName);
                        }
                        item.enabled = false;
                    }
                    if (!isJoining) break;
                }

                totalFiles = selectedPaths3.size();
                // When useFileApi is false, output always goes to baseDirectory, regardless of the
                // folder being shown.
                if (!useFileApi) currentPath = baseDirectory;

                if (totalFiles <= 0) {
                    return null;
                }
                // Two stable sorts: by name ignoring case, then by MediaTypeComparator; entries
                // the second ranks equal keep their name order.
                Collections.sort(selectedPaths3, new MainActivity.CaseInsensitiveComparator());
                Collections.sort(selectedPaths3, new MainActivity.MediaTypeComparator());

                // Find output filename
                String outputFileName = selectedPaths3.get(totalFiles - 1);
                int index = outputFileName.lastIndexOf(".");
                if (index > -1) {
                    fileType = outputFileName.substring(index);
                    outputFileName = new SimpleDateFormat(MERGE_TIMESTAMP_FORMAT, Locale.getDefault())
                            .format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                    outputFileName = currentPath + outputFileName + fileType;
                }
                raf = new RandomAccessFile(outputFileName, "rw");
                byte[] buf = new byte[MAX_JOIN_BUFFER_SIZE];
                for (int i = 0; i < totalFiles; i++) {
                    String inFileName = selectedPaths3.get(i);

                    //Check if file extension changes
                    int ix = inFileName.lastIndexOf(".");
                    // A name without a dot makes substring(-1) throw, and the outer catch ends the
                    // join.
                    String currFileType = inFileName.substring(ix);

                    // A new extension closes the current output and opens another, named by the
                    // current time.
                    if (!currFileType.equals(fileType)) {
                        try {
                            raf.close();
                        } catch (Exception e) {
                        }
                        // Find output filename
                        if (selectedPaths3.size() > 0) {
                            String outFileName = new SimpleDateFormat(MERGE_TIMESTAMP_FORMAT, Locale.getDefault())
                                    .format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                            outFileName = currentPath + outFileName + currFileType;
                            raf = new RandomAccessFile(outFileName, "rw");
                            fileType = currFileType;
                        }
                    }

                    // Copy remaining files
                    File inFile = new File(inFileName);
                    if (!inFile.exists()) {
                        break;
                    }

                    try {
                        // Each input is read whole into memory and written in one go; running out
                        // of memory drops that file, sets hasSelection2, and the final message
                        // reports it.
                        ByteArrayOutputStream aboin = new ByteArrayOutputStream();
                        int availableLength = -1;
                        FileInputStream in = new FileInputStream(inFile);
                        while ((availableLength = in.read(buf)) != -1) {
                            byte[] copy = Arrays.copyOf(buf, availableLength);
                            try {
                                aboin.write(copy, 0, copy.length);
                            } catch (OutOfMemoryError e) {
                                aboin = null;
                                hasSelection2 = true;
                                break;
                            }
                        }
                        if (aboin != null) {
                            raf.write(aboin.toByteArray());
                            aboin.close();
                            aboin = null;
                        }
                        in.close();
                    } catch (Exception e) {
                    }
                    Arrays.fill(buf, (byte) 0);  // Clear out the array.
                    j++;
                    try {
                        // Progress is the share of files done: the third of four gives 75.
                        publishProgress(j * 100 / totalFiles);
                    } catch (Exception e) {
                    }
                    if (!isJoining) {
                        break;
                    }
                }

            } catch (Exception e) {
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            hasSelection2 = false;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress[0]);
            } catch (Exception e) {
            }
        }

        @Override
        public void onPostExecute(String bugFile) {
            super.onPostExecute(bugFile);

            try {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
            } catch (Exception e) {
            }

            isJoining = false;
            if (!useFileApi) pathText.setText(currentPath);
            selecting = false;

            if (currentPath.equals(baseDirectory)) {
                refreshList(REQ_JOIN, true);
            } else {
                if (!loading) scanDirectory();
            }

            String shortcutItem =  hasSelection2 ? getString(R.string.outofmemory) : "";
            MainActivity.showToast(GallaryA.this, shortcutItem);
        }
    }

    /**
     * Convert job started by convertSelected: for each checked media file it writes a copy holding
     * only the audio tracks, then refreshes the list unless it was stopped.
     */
    @SuppressLint("StaticFieldLeak")
    public class ExtractAudioTask extends AsyncTask<String, Integer, String> {

        /**
         * convertSelected passes null; the argument is not stored.
         */
        public ExtractAudioTask(ToolbarClickListener toolbarClickListener) {
        }

        /**
         * Output names: "x.mp4" becomes "x.mp3", "x.mp3" becomes "converted_x.mp3" and anything
         * else gets ".mp3" appended; the file is written by MediaMuxer in an MPEG-4 container.
         * Files whose output already exists are skipped, and clearing busy stops at the next row,
         * track or sample.
         */
        @Override
        public String doInBackground(String... params) {
            try {
                // Without java.io write access the outputs go to the downloads folder.
                if (!useFileApi) currentPath = baseDirectory;

                for (int i = items.size() - 1; i >= 0; i--) {
                    try {
                        DownloadItem item = items.get(i);
                        String name = item.label;
                        if (item.enabled) {
                            String note = item.note;
                            // Only files whose first track is video or audio are taken.
                            if (firstTrackContains(note, "mime=video") || firstTrackContains(note, "mime=audio")) {
                                String extractName = null;
                                if (name.endsWith(".mp4")) {
                                    // replace changes every ".mp4" in the name, so "a.mp4.mp4"
                                    // becomes "a.mp3.mp3".
                                    extractName = name.replace(".mp4", ".mp3");
                                } else if (name.endsWith(".mp3")) {
                                    extractName = "converted_" + name;
                                } else {
                                    extractName = name + ".mp3";
                                }
                                String dstName = currentPath + extractName;
                                if (!new File(dstName).exists()) {
                                    selectedPaths3.add(note);
                                    pendingPaths.add(dstName);
                                }
                            }
                            item.enabled = false;
                        }
                        if (!busy) break;
                    } catch (Exception e) {
                    }
                }

                // Sources and outputs are index-aligned and processed from the last added.
                for (int i = selectedPaths3.size() - 1; i >= 0; i--) {
                    String srcPath = selectedPaths3.get(i);
                    String dstPath = pendingPaths.get(i);

                    try {

                        MediaExtractor videoExtractor = new MediaExtractor();
                        videoExtractor.setDataSource(srcPath);
                        int trackCount = videoExtractor.getTrackCount();
                        MediaMuxer videoMuxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>(trackCount);
                        int maxBufferSize = -1;
                        for (int i1 = 0; i1 < trackCount; i1++) {
                            MediaFormat format = videoExtractor.getTrackFormat(i1);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            boolean selectCurrentFrame = false;
                            if (mime != null) {
                                // Only audio tracks are selected and added; indexMap maps each
                                // source track to its muxer track.
                                if (mime.startsWith("audio/")) {
                                    selectCurrentFrame = true;
                                } else if (mime.startsWith("video/")) {
                                    // video tracks are left out
                                }
                            }
                            if (selectCurrentFrame) {
                                videoExtractor.selectTrack(i1);
                                int dstIndex = videoMuxer.addTrack(format);
                                indexMap.put(i1, dstIndex);
                                // The buffer must hold the largest sample of any kept track, so
                                // the largest stated input size is used.
                                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                    maxBufferSize = Math.max(newSize, maxBufferSize);
                                }
                            }
                            if (!busy) break;
                        }

                        if (maxBufferSize < 0) {
                            maxBufferSize = DEFAULT_SAMPLE_BUFFER_SIZE;
                        }

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(srcPath);
                        // The video rotation is copied as the orientation hint; files without
                        // video metadata return null and get none.
                        String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        if (orientation != null) {
                            int orientationValue = Integer.parseInt(orientation);
                            if (orientationValue >= 0) {
                                videoMuxer.setOrientationHint(orientationValue);
                            }
                        }

                        ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        videoMuxer.start();
                        do {
                            bufferInfo.offset = 0;
                            // The extractor returns samples of selected tracks only, so video
                            // samples never reach the muxer; a negative size ends the file.
                            bufferInfo.size = videoExtractor.readSampleData(buffer, 0);
                            if (bufferInfo.size < 0) {
                                bufferInfo.size = 0;
                                break;
                            } else {
                                bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                                // If writing a sample throws, that sample is dropped and the
                                // extractor still moves on to the next one.
                                try {
                                    bufferInfo.flags = videoExtractor.getSampleFlags();
                                    int trackIndex = videoExtractor.getSampleTrackIndex();
                                    videoMuxer.writeSampleData(indexMap.get(trackIndex), buffer,
                                            bufferInfo);
                                } catch (Exception e) {
                                }
                                videoExtractor.advance();
                                if (!busy) {
                                    try {
                                        videoMuxer.stop();
                                        videoMuxer.release();
                                    } catch (Exception e) {
                                    }
                                    break;
                                }
                            }
                        } while (true);
                        videoMuxer.stop();
                        videoMuxer.release();
                    } catch (Exception e) {
                    }
                    if (!busy) break;
                }
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setIndeterminate(true);
                progressBar.getIndeterminateDrawable().setColorFilter(
                        Color.parseColor("#FFEB3B"), PorterDuff.Mode.MULTIPLY);
                // Selection mode ends as the convert starts, and the list is redrawn without
                // checkboxes.
                selecting = false;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            try {
                deleteButton.setVisibility(View.VISIBLE);

                if (rotationAnimator != null && rotationAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else if (rotationAnimator == null) {
                    // Create the animation.
                    // For android:toDegrees="360"
                    rotationAnimator = ObjectAnimator.ofFloat(deleteButton, View.ROTATION, 0f, 360f);

                    rotationAnimator.setDuration(1000 * 2);
                    rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE); // android:repeatCount="infinite"
                    rotationAnimator.setInterpolator(new LinearInterpolator()); // android:interpolator="@android:anim/linear_interpolator"
                    rotationAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            deleteButton.animate().alpha(0f).setDuration(1000);
                        }
                    });
                    rotationAnimator.start();
                }
            } catch (Exception e) {
            }
        }


        //this method will be called after doInBackground
        @Override
        public void onPostExecute(String bugFile) {
            super.onPostExecute(bugFile);
            if (rotationAnimator != null) {
                rotationAnimator.pause();
            }
            deleteButton.setVisibility(View.GONE);
            try {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
            } catch (Exception e) {
            }
            // A stopped convert skips the refresh and the message.
            if (!busy) return;
            busy = false;
            if (!useFileApi) pathText.setText(currentPath);
            if (currentPath.equals(baseDirectory)) {
                refreshList(REQ_AUDIO_EXTRACT, true);
            } else {
                if (!loading) scanDirectory();
            }

            MainActivity.showToast(GallaryA.this, "");

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

    }
}
