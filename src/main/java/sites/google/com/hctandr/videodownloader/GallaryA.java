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
import app.listeners.NextTrackTask;
import app.listeners.SearchTask;
import app.listeners.SortAndRefreshTask;
import app.listeners.SortAndRefreshTask2;
import app.listeners.SortGallerySortTask;
import app.listeners.SortGalleryTask;
import java.util.ArrayList;

public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener{
    public static final int DEFAULT_MODE;
    public ImageButton backButton;
    public ImageButton menuButton;
    public LinearLayout menuLayout;
    public EditText searchInput;
    public ProgressBar progressBar;
    public LinearLayout sortLayout;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public String outputPath;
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
    public long elapsedTime;
    public String currentFolder;
    public StringBuilder searchLog;
    public ArrayAdapter sortAdapter;
    public ObjectAnimator rotationAnimator;
    public LinearLayout createFolderLayout;
    public MediaPlayer mediaPlayer;
    public EditText folderNameInput;
    public Button createFolderButton;
    public TextView timeLabel;
    public TextView titleLabel;
    public TextView statusText;
    public ImageButton loopButton;
    public TextView pathLabel;
    public ImageView searchIcon;
    public boolean playerVisible;
    public int repeatMode;
    public RelativeLayout mediaLayout = null;
    public TextView noItemsText = null;
    public ImageButton cp = null;
    public ImageButton prevButton = null;
    public final Handler h = new Handler();
    public SeekBar seekBar = null;
    public int playState = 0;
    /**
     * viewMode starts at 2.
     */
    public int viewMode = 2;
    public ImageButton nextButton = null;
    public TextView headerText = null;
    public boolean seeking = false;
    public ImageButton selectAllButton = null;
    public int selectedCount = 0;
    public int scrollPosition = 0;
    public ListView listView = null;
    public ArrayList<DownloadItem> items = null;
    public ArrayList<DownloadItem> allItems = new ArrayList<>();
    public boolean loaded = false;
    public FileListAdapter adapter = null;
    public RadioButton radioName = null;
    public RadioButton dateRadio = null;
    public RadioButton radioMultiple = null;
    public RadioButton radioAll = null;
    public Spinner sortSpinner = null;
    public String currentPath = "";
    public String parentPath = "";
    public String baseDirectory = "";
    public String baseFolder = "";
    public boolean hasSelection = false;
    public boolean advancing = false;
    public boolean hasSingleType = false;
    public boolean isMultiPart = false;
    public boolean isAllSameType = false;
    public boolean allSelected = false;
    public boolean actionPending = false;
    public boolean isSelecting = false;
    public boolean taskQueued = false;
    public String selectedTypes = "";
    public String pairName = "";
    public boolean isCopying = false;
    public boolean isDeleting = false;
    public boolean reloading = false;
    public boolean isExporting = false;
    public boolean isRenaming = false;
    public long lastClickTime = 0L;
    public int page = 1;
    public int firstVisible = 0;
    public int lastVisible = 0;
    public int pp = 0;
    public int volume = 100;
    /**
     * Sorting defaults to "DateDe" until another order is chosen.
     */
    public String sortedBy = "DateDe";
    public String searchQuery = "";
    public ArrayList<Uri> sharedUris = null;
    public String lastPlayedPath = "";
    public String shareText = "";
    /**
     * -1 stands for no current index.
     */
    public int currentIndex = -1;
    public String exportPath = "";
    public String importPath = "";
    public boolean autoPlay = false;
    public final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mediaPlayer!=null) {
                    if(cp!=null){
                        cp.setImageResource(R.drawable.ic_play_main);
                    }
                    mediaPlayer.pause();
                    // State 2 is set when playback is paused here. The icon is switched before the
                    // pause, so a null cp only skips the icon change.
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
            // While seeking is true the loop exits without re-posting, so the seek bar is not
            // overwritten while it is being dragged.
            if (mediaPlayer != null && !seeking) {
                try {
                    du= mediaPlayer.getDuration();
                    ps = mediaPlayer.getCurrentPosition();
                    // Integer percentage of the current position, computed in long arithmetic
                    // because du is a long; for example ps 30000 and du 120000 give 25. A zero
                    // duration throws here, the catch swallows it, and the updates stop.
                    pp=(int)((ps*100)/du);
                    String et = MainActivity.formatDuration(ps) +"/"+ MainActivity.formatDuration(du);
                    timeLabel.setText(et);
                    if (seekBar!=null) seekBar.setProgress(pp);
                    // Re-posts itself every 50 ms only after a successful update. Once the player
                    // is null, seeking is true or an exception occurs, the loop ends and must be
                    // posted again to resume.
                    h.postDelayed(this, 50L);
                } catch (Exception ignored) { }
            }
        }
    };
    public boolean isPausedByUser = false;
    public boolean autoAdvance = false;
    public int ps = 0;
    public boolean showThumbnails = true;
    public boolean playing = false;
    public long du = 0L;
    public String selectedTypeList = "";
    public String aud = "";
    public String title = "";
    public String playingPath = "";
    public StringBuilder selectedPaths = new StringBuilder();
    public final ArrayList<DownloadItem> searchResults = new ArrayList<>();
    public final ArrayList<String> playlist = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    public final ArrayList<DownloadItem> folderItems = new ArrayList<>();
    public String folderName = "";
    public int depth = 0;
    public boolean firstLoad = true;
    public boolean filterOpen = false;
    public String clipboardPath = "";
    public final ArrayList<String> selectedPathList = new ArrayList<>();
    public final ArrayList<String> pendingPathList = new ArrayList<>();
    public boolean dirty = false;
    public String fileName = "";
    public String audioPath = "";
    public String decPath = "";
    public String tempPath = "";
    public String outputFile = "";
    public boolean isPcm = false;
    public boolean playPcm = false;
    public boolean mux = false;
    public boolean merge = false;
    public boolean copying = false;
    public boolean selected = false;
    public long selectedSize = 0L;
    public int checkedCount = 0;
    public int folderCount = 0;
    public boolean filterLoaded = false;
    public int lastIndex = -1;
    public boolean selectionShown = false;
    public boolean cancelled = false;
    public boolean canmux = true;
    public long totalSize = 0L;
    public boolean autoScroll = true;
    public boolean searching = false;
    public int searchMatches = 0;
    public Spinner typeSpinner = null;
    public int searchScanned = 0;
    public boolean isWorking = false;
    /**
     * -1 stands for no selected position.
     */
    public int selectedPosition = -1;
    public DocumentFile documentFile = null;
    public DocumentFile currentDocument = null;
    public StringBuilder logBuilder = new StringBuilder();

    static {
        // DEFAULT_MODE is 0.
        DEFAULT_MODE = 0;
    }

    /**
     * Clears every selection and type flag before the task runs, so the task starts from an empty
     * selection.
     */
    public static void startReload(GallaryA activity) {
        activity.reloading = true;
        activity.selectedPathList.clear();
        activity.pendingPathList.clear();
        activity.isAllSameType = false;
        activity.isMultiPart = false;
        activity.allSelected = false;
        activity.hasSingleType = false;
        activity.canmux = false;
        activity.selectedTypes = "";
        activity.selectedTypeList = "";
        activity.pairName = "";
        activity.selectedCount = 0;
        activity.folderCount = 0;
        activity.new MuxTracksTask().execute();
    }

    // Moves the paths of all checked items into selectedPaths and resets the selection state.
    public static void collectSelectedPaths(GallaryA activity) {
        // The busy state is set before the scan. The reset below runs only if at least one item
        // was checked, so an empty selection leaves the flags untouched.
        activity.setBusy(true);
        activity.isWorking = false;
        activity.searching = false;
        try {
            activity.selectedPaths = new StringBuilder();
            int totalCount = activity.items.size();
            for (int i = 0; i < totalCount; i++) {
                DownloadItem item = activity.items.get(i);
                if (item.enabled) {
                    // Paths are joined with one newline after each, including the last.
                    activity.selectedPaths.append(item.note).append("\n");
                    // Each collected item is unchecked as it is read, so the list ends up with no
                    // checked items.
                    item.enabled = false;
                }
            }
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
                activity.canmux = false;
                activity.isSelecting = false;
                activity.selectionShown = false;
                activity.allSelected = false;
                activity.hasSingleType = false;
                // Marks an action as pending on the collected paths once the selection UI has been
                // cleared.
                activity.actionPending = true;
                activity.taskQueued = true;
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
            // lastIndexOf picks the final dot, so "x.tar.gz" compares as ".gz".
            int firstDot = first.lastIndexOf(".");
            String firstExt = firstDot > -1 ? first.substring(firstDot) : "";
            int secondDot = second.lastIndexOf(".");
            if (!firstExt.equals(secondDot > -1 ? second.substring(secondDot) : "")) {
                differs = true;
            }
        } catch (Exception e) {
        }
        return differs;
    }

    // Called when playback ends: repeats the track, stops, or moves on to the next one.
    public static void onTrackCompleted(GallaryA activity, int index) {
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            int mode = activity.repeatMode;
            // Repeat modes 0 and 1 are handled below unless autoAdvance is set; any other mode, or
            // autoAdvance, moves on to another track.
            if (mode != 1 && mode != 0 || activity.autoAdvance) {
                activity.ps = 0;
                activity.pp = 0;
                // advancing is set before the worker thread starts, so a second completion cannot
                // start another advance meanwhile. It is cleared here only on the empty-playlist
                // path.
                if (!activity.advancing) {
                    activity.advancing = true;
                    try {
                        int size = activity.playlist.size();
                        if (size > 0) {
                            Handler handler = new Handler(activity.getMainLooper());
                            NextTrackTask task = new NextTrackTask(activity, size, index, handler);
                            new Thread(task).start();
                        } else {
                            // With no playlist, loading restarts only when there are items, and
                            // the flag is cleared first so that path can advance again.
                            int itemCount = activity.items.size();
                            activity.advancing = false;
                            if (itemCount > 0) {
                                activity.startLoading(true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (mode == 1) {
                // Mode 1 loops the current track on the player instead of advancing.
                player.setLooping(true);
            } else {
                // Mode 0 without autoAdvance ends playback.
                activity.resetPlayback();
            }
        }
    }

    public static void startSearch(GallaryA activity, String root) {
        String query = activity.searchInput.getText().toString();
        if (!query.isEmpty()) {
            // Asterisks are stripped, so a query made only of "*" becomes empty and no search
            // starts.
            query = query.replace("*", "");
        }
        // A search is not started while one is running or while a track advance is in progress.
        if (!query.isEmpty() && !activity.searching && !activity.advancing) {
            try {
                activity.searchIcon.setImageResource(R.drawable.stop);
                activity.searching = true;
                activity.searchMatches = 0;
                activity.searchScanned = 0;
                activity.searchResults.clear();
                activity.searchLog = new StringBuilder();
                try {
                    // The tint and keyboard hiding are cosmetic and sit in their own try, so a
                    // failure there does not block the search.
                    activity.progressBar.setIndeterminate(true);
                    activity.progressBar.getIndeterminateDrawable()
                            .setColorFilter(Color.parseColor("#FFEB3B"), PorterDuff.Mode.MULTIPLY);
                    ((InputMethodManager) activity.getSystemService("input_method"))
                            .hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
                // The handler is bound to the main looper so the worker thread can post results
                // back to the UI thread.
                Handler handler = new Handler(activity.getMainLooper());
                SearchTask task = new SearchTask(activity, query, root, handler);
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
        activity.allSelected = false;
        activity.hasSingleType = false;
        activity.canmux = false;
        activity.actionPending = false;
        activity.isSelecting = true;
        activity.selectionShown = true;
        activity.taskQueued = false;
        activity.selectedPaths = new StringBuilder();
        activity.folderCount = 0;
        if (totalCount > 0) {
            int previousCount = activity.selectedCount;
            activity.selectedTypes = "";
            activity.selectedTypeList = "";
            // Pressing again when every item is already selected clears the selection; otherwise
            // every item becomes selected.
            if (previousCount == totalCount) {
                activity.pairName = "";
                activity.selectedCount = 0;
                activity.isSelecting = false;
                activity.selectionShown = false;
                activity.hasSelection = false;
                for (int i = 0; i < totalCount; i++) {
                    activity.items.get(i).enabled = false;
                }
                activity.statusText.setText(totalCount + " " + activity.getString(R.string.items));
            } else {
                if (totalCount != 2) {
                    activity.pairName = "";
                }
                activity.allSelected = true;
                activity.hasSelection = true;
                try {
                    // Only the first item's rank adds to folderCount, and rank 100 counts as a
                    // folder. It also seeds selectedTypes so the loop below adds only other ranks.
                    int fileRank = activity.items.get(0).rank;
                    if (fileRank == 100) {
                        activity.folderCount++;
                    }
                    // selectedTypes keeps each rank once, while selectedTypeList keeps one entry
                    // per item in list order. For example, ranks 11 and 11 give "11\n" and
                    // "11\n11\n".
                    activity.selectedTypes = fileRank + "\n";
                    for (int i = 0; i < totalCount; i++) {
                        try {
                            DownloadItem item = activity.items.get(i);
                            item.enabled = true;
                            int rank2 = item.rank;
                            if (!activity.selectedTypes.contains(rank2 + "\n")) {
                                activity.selectedTypes = activity.selectedTypes + rank2 + "\n";
                            }
                            activity.selectedTypeList = activity.selectedTypeList + rank2 + "\n";
                            // With exactly two items, the first item's note goes to title and the
                            // second's to aud; these are the only two used for the mux check.
                            if (totalCount == 2) {
                                if (i == 0) {
                                    activity.title = item.note;
                                }
                                if (i == 1) {
                                    activity.aud = item.note;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // All items share the first rank when the list has more than one entry and
                        // nothing remains after removing that rank. A single item never sets
                        // isAllSameType.
                        if (activity.selectedTypeList.split("\n").length > 1
                                && activity.selectedTypeList.replaceAll(fileRank + "\n", "").trim().isEmpty()) {
                            activity.isAllSameType = true;
                        }
                    } catch (Exception e) {
                    }
                    // One distinct rank sets hasSingleType, and rank 11 also marks the set as
                    // multi-part.
                    if (activity.selectedTypes.split("\n").length == 1) {
                        if (fileRank == 11) {
                            activity.isMultiPart = true;
                        }
                        activity.hasSingleType = true;
                    }
                    activity.selectedCount = totalCount;
                    if (totalCount == 2) {
                        // Muxing is only considered for exactly two selected items.
                        activity.canmux = activity.hasDifferentExtension(activity.aud, activity.title);
                    }
                } catch (Exception e) {
                }
                // The total size is shown only when no folder is in the selection.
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

    public static void saveSortOrder(GallaryA activity, String type) {
        SharedPreferences pref = activity.getSharedPreferences("SORTLIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // commit writes synchronously and the stored value replaces any earlier sort order.
        edit.putString("sortedby", type);
        edit.commit();
    }

	/**
	 * Every sort starter disables the sort radios and spinner before the background thread starts,
	 * so another sort cannot be picked while one runs. The task gets a main-looper handler to
	 * report back on the UI thread.
	 */
	public static void startSortByTitleTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask task = new GallerySortTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortByFolderTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortGallerySortTask task = new SortGallerySortTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortByPathTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask2 task = new GallerySortTask2(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortByExtensionTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask3 task = new GallerySortTask3(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortByTypeTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortAndRefreshTask2 task = new SortAndRefreshTask2(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortBySizeTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortAndRefreshTask task = new SortAndRefreshTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortByDateTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		SortGalleryTask task = new SortGalleryTask(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void startSortByNameTask(GallaryA activity){
		Handler handler = new Handler(activity.getMainLooper());
		activity.dateRadio.setEnabled(false);
		activity.radioMultiple.setEnabled(false);
		activity.radioName.setEnabled(false);
		activity.radioAll.setEnabled(false);
		activity.sortSpinner.setEnabled(false);
		GallerySortTask22 task = new GallerySortTask22(activity, handler);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Any failure to create or start the refresh thread is swallowed, and the gallery is left as
	 * it was.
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
}
