package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ArrayAdapter;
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

import app.listeners.GalleryClickListener;
import app.listeners.DownloadItem;
import app.listeners.GalleryClickListener2;
import app.listeners.GallerySeekBarListener;
import app.listeners.PlayerControlsClickListener;
import app.listeners.FileListAdapter;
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
import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Gallery screen that lists download folders, bookmarked paths and search results, and drives a
 * single MediaPlayer. It listens for audio focus changes so playback can respond when another app
 * takes over the audio.
 */
public class GallaryA extends AppCompatActivity implements
        AudioManager.OnAudioFocusChangeListener{

    public StringBuilder logBuilder;
    public ProgressBar progressBar;
    public LinearLayout infoPanel;
    public TextView timeLabel;
    public boolean isAutoPlay = true;
    public TextView statusText2;
    public RelativeLayout bottomBar2;
    public MediaPlayer mediaPlayer;
    public TextView pathText;
    public boolean isPrepared = false;
    public int currentPosition = 0;
    public ImageButton stopButton;
    public String playingPath = "";
    public TextView totalTimeLabel;
    public ImageView coverImage;


    public ImageButton actionButton;
    public ImageButton goUpButton;
    public ImageButton deleteButton;
    public ImageButton menuButton;



    public int loopMode;
    public RelativeLayout controlsLayout = null;
    public TextView durationLabel = null;
    public ImageButton playButton = null;
    public ImageButton cancelButton = null;
    public SeekBar seekBar = null;
    public int playState = 0;
    public ImageButton overlayButton = null;
    public TextView statusText = null;
    public ImageButton refreshButton = null;
    public int selectedCount = 0;
    public ListView fileList = null;
    public ArrayList<DownloadItem> items = null;
    public ArrayList<DownloadItem> allItems = new ArrayList<>();
    public boolean folderListLoaded = false;
    public FileListAdapter adapter = null;
    public RadioButton nameRadio = null;
    public RadioButton dateRadio = null;
    public RadioButton radioMultiple = null;
    public RadioButton radioAll = null;
    public Spinner sortSpinner = null;
    public String currentPath = "";
    public String playingName = "";
    public String baseDirectory = "";
    public String clipboardPath="";
    public boolean hideNewFolder = false;
    public String filterText = "";
    public String checkedIdsText = "";
    public boolean isJoining = false;
    public boolean copying = false;
    public int errorCount=0;
    public int maxProgress = 100;
    public int seekPosition = 0;
    public String currentQuery = "";
    public String lastDir = "";
    public StringBuilder selectedPaths = new StringBuilder();
    public final ArrayList<DownloadItem> allItems2 = new ArrayList<>();
    public String currentFolder = "";
    public int depth = 0;
    public boolean showHidden = true;
    public String currentFolder2 = "";
    public final ArrayList<String> selectedPaths3 = new ArrayList<>();
    public final ArrayList<String> pendingPaths = new ArrayList<>();
    public boolean hasSelection2 = false;
    public boolean autoPlay = false;
    public int pendingCount = 0;
    public boolean isHidden = false;
    public boolean isBusy = false;
    public int pageIndex = 0;
    public int failedCount = 0;
    public boolean isCancelled = false;
    public DocumentFile currentDocument = null;
    public StringBuilder logBuffer = new StringBuilder();


    /**
     * Builds the folder list once: the download folder first, then the bookmarks from the
     * "FavFolder" preferences. If the list is already loaded or non-empty, it only copies allItems
     * into allItems2 and adds their count to depth. Because of this, a second call appends the
     * same items again rather than rebuilding them.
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
        // logBuffer holds the paths added so far, one per line, so a bookmark that equals the
        // download folder or an earlier bookmark is listed only once.
        logBuffer= new StringBuilder();

        String[] listFolder;
        try {

            if (!baseDirectory.isEmpty()) {

                File filePath = new File(baseDirectory);
                long dateUpdate = filePath.lastModified();
                listFolder = filePath.list();
                // A null listing throws here, and the catch below skips the download-folder entry.
                // Bookmarks are still read.
                Objects.requireNonNull(listFolder);
                long sizeofChild = listFolder.length;

                DownloadItem item = new DownloadItem();
                item.enabled = false;
                item.label = getString(R.string.mydownload);
                item.updated = dateUpdate;
                item.length = sizeofChild;
                item.note = baseDirectory;
                // Rank 100 marks a folder. The same value is used for folder bookmarks and for
                // folder search hits.
                item.rank = 100;
                allItems.add(item);

                allItems2.add(item);

                depth++;
                logBuffer.append(baseDirectory + "\n");

            }
        } catch (Exception e) {
        }

        SharedPreferences preferences = getSharedPreferences("FavFolder",0);
        int sizeofBookmark=preferences.getInt("Size",0);

        if(sizeofBookmark>0){
            // Bookmarks are read from the highest index down to 0, so a bookmark with a larger
            // index is listed before a smaller one. Empty or missing "Path" entries are skipped.
            for (int i=sizeofBookmark-1;i>=0;i--){
                String label ="";
                String filePathZ = preferences.getString("Path" + i, "");
                if (filePathZ!=null && !(filePathZ.isEmpty())){
                    File filePath = new File(filePathZ);
                    // The trailing newline makes the match exact on whole lines. Without it,
                    // "/a/b" would be taken as a duplicate of "/a/bc".
                    if (filePath.exists() && !logBuffer.toString().contains(filePathZ + "\n")){
                        logBuffer.append(filePathZ + "\n");
                        long dateUpdate = filePath.lastModified();
                        long sizeofChild = 0;
                        int ranking=0;

                        if (filePath.isDirectory()) {
                            listFolder = filePath.list();
                            // An unreadable folder bookmark throws here. Nothing in this loop
                            // catches it, so the remaining bookmarks are not read and
                            // folderListLoaded stays false.
                            Objects.requireNonNull(listFolder);
                            sizeofChild = listFolder.length;
                            ranking=100;
                        }else{
                            sizeofChild = filePath.length();
                            ranking=MainActivity.getFileTypeCode(filePathZ.toLowerCase());
                        }
                        // The label is the text after the last slash. A path ending in "/" gives
                        // an empty label, and that bookmark is not listed. For example, "/x/y.mp4"
                        // gives "y.mp4", while "/x/" gives "".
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
        // The loaded flag is set only when the bookmark loop finishes without throwing.
        folderListLoaded = true;
    }

    /**
     * Recursive, case-insensitive name search under textUrl. Matches are appended to allItems2,
     * and failedCount counts matches despite its name. pageIndex counts every entry scanned. query
     * is compared against lower-cased names, so query must already be lower case. logBuilder must
     * be non-null before the call, or every entry fails inside the catch.
     */
    public final void searchDirectory(String query, String textUrl) {
        File dir = new File(textUrl);
        if (!dir.exists() || !dir.isDirectory()) return;

        String[] items = dir.list();
        if (items == null) return;
        int itemCount2 = items.length;
        if (itemCount2 <= 0) return;

        final String foundLabel=getString(R.string.found);

        // Entries are scanned in reverse order of dir.list().
        for (int i = itemCount2 - 1; i >= 0; i--) {
            try {
                final String localName = items[i];
                final String itemName = textUrl + "/" + localName;

                File child = new File(itemName);

                if (child.exists()) {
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
                        String idLB = itemName + "\n";
                        // A match is added only if its exact path is not already recorded. Hidden
                        // entries, meaning any path segment starting with ".", are skipped unless
                        // showHidden is set.
                        if (!logBuilder.toString().contains(idLB) && (showHidden || !itemName.contains("/."))) {
                            logBuilder.append(idLB);
                            long dateUpdate = child.lastModified();
                            long sizeofChild = child.length();
                            int ranking = 0;

                            if (!child.isDirectory()) {
                                ranking = MainActivity.getFileTypeCode(lowerName);
                            } else {
                                String[] listFolder = child.list();
                                // A matching folder that cannot be listed throws here. The catch
                                // skips that entry, so it is neither added nor searched.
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
                        String pathKey=itemName.toLowerCase()+"\n";
                        int pathIndex= logBuilder.indexOf(pathKey);
                        if(pathIndex == -1) {
                            logBuilder.append(pathKey);
                            searchDirectory(query, itemName);   // Search inside this path
                        }
                    }
                }

                // Clearing isBusy stops the search after the current entry. The check sits inside
                // each recursive frame, so every level unwinds once the flag is cleared.
                if(!isBusy) {
                    return;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resets all selection and filter state, unchecks every item, and restores the toolbar. Each
     * UI step is guarded so that a null adapter or view left by onCreate does not stop the status
     * text from being reset.
     */
    public final void clearSelection() {
        hideNewFolder = false;
        selectedCount = 0;
        pendingCount = 0;
        selectedPaths3.clear();
        pendingPaths.clear();
        lastDir = "";
        filterText = "";
        checkedIdsText = "";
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
            // selectedPaths was just replaced with an empty builder, so this condition depends
            // only on infoPanel being non-null.
            if(infoPanel !=null && selectedPaths.length()==0) {
                infoPanel.setVisibility(View.GONE);
                isHidden=false;
            }
        } catch (Exception e) {
        }
        // If depth is 0 or below, the status line shows the toast5 text with errorCount and
        // currentFolder2. Otherwise it shows an item count.
        if (depth <= 0) {
            statusText2.setText(getString(R.string.toast5) + " " + errorCount + " [" + currentFolder2 + "]");
        } else {
            statusText2.setText(errorCount+" "+getString(R.string.items));
        }
    }

    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        String folderPath="";
        // Only request codes 45 and 63 with RESULT_OK and returned data are handled. Anything else
        // is ignored.
        if (resultData == null || ((requestCode != 45) && (requestCode != 63)) || resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = resultData.getData();
        try {
            // Keeps read and write access to the picked tree across restarts. A failure is
            // ignored, and the access check below then decides the message shown.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ignored) {
        }

        try {
            String treeUri = uri.toString();
            // Cuts the URI right after the first encoded ":" ("%3A"), which leaves the root of the
            // picked tree. If there is no "%3A", indexOf returns -1, start becomes 2, and only the
            // first two characters are kept. Parsing those then fails, and the "denied" text is
            // shown.
            int start=treeUri.indexOf("%3A")+3;
            folderPath= treeUri.substring(0, start);
        } catch (Exception ignored) {
        }

        try {

            if(!folderPath.isEmpty()) {
                Uri treeUri = Uri.parse(folderPath);
                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                // A non-null display name means the tree root can be read. That counts as success,
                // and the method returns before the "denied" text is set.
                String name = DocumentFile.fromSingleUri(this, docUri).getName();
                if (name != null) {
                    MainActivity.showToast(this, "");
                    return;
                }
            }

            statusText2.setText(getString(R.string.denied));
        } catch (Exception ignored) {
            statusText2.setText(getString(R.string.denied));
        }
    }


    @SuppressLint("ApplySharedPref")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallary);
        progressBar=findViewById(R.id.progressBar2);

        // Show-hidden defaults to true, so hidden files appear unless the setting says otherwise.
        SharedPreferences setting = getSharedPreferences("VideoLIST", Context.MODE_PRIVATE);
        showHidden = setting.getBoolean("Showhidden", true);

        SharedPreferences mainPref = getSharedPreferences("PlayingList", Context.MODE_PRIVATE);

        playingPath=mainPref.getString("playingpath", "");
        currentPosition=mainPref.getInt("progressMedia", 0);
        seekPosition=mainPref.getInt("progressSeekbar", 0);
        isAutoPlay=mainPref.getBoolean("mispause", true);
        loopMode=getSharedPreferences("UpdateLoadList", MODE_PRIVATE).getInt("islooping", 1);

        // A saved playing path brings back the last track, shown by its file name, in a prepared
        // state with playState 3. The position and seek values were read above, before the reset
        // below clears them.
        if(playingPath!=null && !playingPath.isEmpty()){
            playingName=playingPath;
            try {
                int start = playingName.lastIndexOf("/") + 1;
                if (start <= playingPath.length()) {
                    playingName = playingName.substring(start);
                }
            }catch (Exception ignored){}
            isPrepared=true;
            playState=3;
        }

        // The saved playing flag and progress are cleared right after being read. If the activity
        // is recreated, it then starts from 0 unless the values are saved again.
        SharedPreferences.Editor edit = mainPref.edit();
        edit.putBoolean("isplaying",false);
        edit.putInt("progressSeekbar",0);
        edit.putInt("progressMedia",0);
        // commit() writes synchronously, so the cleared values are stored before the rest of setup
        // runs.
        edit.commit();

        Intent intentPix = getIntent();
        if(intentPix!=null) {
            Bundle localBundlePix = intentPix.getBundleExtra("BottomPixA");
            if (localBundlePix != null) {
                // The default of 150 applies only when the bundle exists without the key. Without
                // the bundle, maxProgress stays at 100.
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
        dateRadio = findViewById(R.id.SbySize);
        dateRadio.setOnClickListener(new GalleryViewModeClickListener(this));
        radioMultiple = findViewById(R.id.SbyDate);
        radioMultiple.setOnClickListener(new DateSortClickListener(this));
        radioAll = findViewById(R.id.SbyType);
        radioAll.setOnClickListener(new TypeFilterClickListener(this));
        sortSpinner=findViewById(R.id.Sorder);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.SortOrder,
                R.layout.ordersort);
        adapter3.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sortSpinner.setAdapter(adapter3);
        sortSpinner.setOnItemSelectedListener(new SortOrderSelectedListener(this));


        // items is created before the list listeners and refreshList use it. clearSelection also
        // depends on it being non-null.
        items = new ArrayList<>();
        fileList = findViewById(R.id.listView);
        fileList.setOnItemLongClickListener(new GalleryLongClickListener(this));
        fileList.setOnItemClickListener(new GalleryItemClick(this));
        refreshButton = findViewById(R.id.btnrefresh);
        refreshButton.setOnClickListener(new GallaryClickListener(this));
        statusText2=findViewById(R.id.statusView);

        // Get the application's root directory
        try {
            // initStoragePaths is expected to set clipboardPath. The app folder "/Ifbrowser/" is
            // created under it if missing, and it becomes both the current path and the base
            // directory that loadFolderList lists first.
            initStoragePaths();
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
            // Receives the broadcast sent when audio is about to become noisy, for example when
            // headphones are unplugged.
            registerReceiver(pauseReceiver, intentFilter);
        } catch (Exception ignored){}

        try {
            AudioManager mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioMgr.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }catch (Exception ignored){}
        // Runs only after every view and listener above has been set up, so the first refresh has
        // all the fields it needs.
        refreshList(0, true);
        stopButton.setOnClickListener(new ToolbarClickListener(this));
    }


}
