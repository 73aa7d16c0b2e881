package sites.google.com.hctandr.videodownloader;

import android.support.v7.app.AppCompatActivity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import app.listeners.DownloadItem;
import app.listeners.FileListAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** @noinspection HardCodedStringLiteral*/
public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    public ObjectAnimator rotationAnimator;
    public RelativeLayout controlsLayout = null;
    public ImageButton playButton = null;
    public final Handler uiHandler = new Handler();
    //playstate
    public int playState = 0;
    public boolean isSeeking =false;
    public int seekPosition = 0;
    public int currentPosition = 0;

    public int errorCount = 0;
    public long totalSize = 0L;
    public String baseDirectory = "";
    public TextView noRecordsView, statusText2;
    public ImageButton refreshButton = null;
    public int checkedCount = 0;
    public ArrayList<DownloadItem> items = null;
    public FileListAdapter adapter = null;
    public RadioButton nameRadio = null;
    public RadioButton dateRadio = null;
    public RadioButton radioMultiple = null;
    public Spinner sortSpinner = null;
    public ImageButton stopButton;
    public int loopMode;
    public MediaPlayer mediaPlayer;
    public String currentPath = "";
    public String playingName = "";
    public String parentPath = "";
    public String playingPath = "";
    public boolean loading = false;
    public String filterText = "";
    public String checkedIdsText = "";
    public LinearLayout controlLayout, infoPanel;
    public boolean busy = false;
    public ProgressBar progressBar;
    public boolean isJoining = false;
    public boolean copying = false;
    public boolean copyActive = false;
    public boolean isDeleting = false;
    public String dateFormatName = "DateDe";
    public String currentQuery = "";
    public String clipboardPath = "";
    public int lastIndex = -1;
    public String emulatedRoot = "";
    public String currentFolderPath;
    public String lastDir = "";
    public StringBuilder textBuilder;

    // جداول داخلی
    public final ArrayList<DownloadItem> allItems2 = new ArrayList<>();
    public final ArrayList<String> selectedPaths2 = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    public final ArrayList<DownloadItem> folderItems = new ArrayList<>();
    public int depth = 0;
    public boolean showHidden = true;
    public String currentFolder2 = "";
    public String lastOpenedFile = "";
    public ImageButton goUpButton, deleteButton;
    public String exportPath = "";
    public boolean autoPlay = false;
    public boolean isExporting = false;
    public boolean isAutoPlay = true;
    public boolean isPrepared = false;
    public ImageView coverImage;
    public int selectedCountBuffer = 0;
    public boolean enabledFlag = true;
    public boolean isBusy = false;
    public int pageIndex = 0;
    public boolean isCancelled = false;

    /** @noinspection SameParameterValue*/
    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    public final void startScan(int mode, boolean reload) {
        // Every list and counter is reset before the scan thread starts, so the runnable always
        // starts from empty lists; loading is set to true so startLoading will not start a second
        // pass at the same time.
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
        loading = true;
        Handler handler = new Handler(getMainLooper());
		try {
            dateFormatName = getSharedPreferences("SORTLIST", MODE_PRIVATE).getString("sortedby","DateDe");
            if (dateRadio!=null&&radioMultiple!=null&&nameRadio!=null&&sortSpinner!=null){applySortControls();}
            // ScanFilesRunnable gets a main-looper handler so it can post its results back to the
            // UI thread.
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
            // The authority is the package name plus ".provider", and currentQuery defaults to the
            // package name when it is empty. The call throws for a path outside the provider's
            // configured roots, and that exception is swallowed, so nothing opens.
            contentUri = FileProvider.getUriForFile(this, currentQuery + ".provider", data);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewIntent.setDataAndType(contentUri, mimeType);

            startActivity(viewIntent);

        } catch (Exception ignored) {
            // تجاهل أي خطأ تفاديًا للانهيار
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (base == null) return;
        try {
            Configuration overrideConfig;
            overrideConfig = new Configuration(base.getResources().getConfiguration());
            // Font scale is pinned to 1.0 so the system text size setting does not change this
            // screen's layout.
            overrideConfig.fontScale = 1.0f;
            applyOverrideConfiguration(overrideConfig);

        }catch (Exception ignored){}
    }



    /**
     * Copies a file or a whole tree. The copy goes on only while isDeleting stays true; once it is
     * false the loops stop after the first child or chunk, so isDeleting also acts as the
     * keep-going flag. The result is true even for a partial copy and false only on an exception
     * or an unreadable folder.
     */
    public final boolean copyRecursive(File source, File target) {
        try {
            if (source.isDirectory()) {
                String dir = target.getAbsolutePath();
                String src = source.getAbsolutePath();

                String[] children = source.list();
                if (!target.exists()) target.mkdir();
                if (children == null) return false;
                for (String name : children) {
                    copyRecursive(new File(source, name), new File(target, name));
                    if (!isDeleting)break;
                }

            }
            else{
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target);
                // Chunks are 512 KiB, which is 524288 bytes per read.
                byte[] buffer = new byte[512 * 1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    if (!isDeleting)break;
                }
                // The streams are closed only on the normal path; an exception during the copy
                // leaves them open.
                in.close();
                out.close();

            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss of audio focus, whether lasting, short or ducking, comes as zero or a negative
        // value and pauses playback; playState 2 marks the player as paused.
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

    @Override
    public void onBackPressed() {
        try {
            // This is true whenever controlLayout exists and is not GONE, so an open control
            // layout is closed first. The back steps then go in order: busy flag, cancelled mode,
            // selection panel, and finally exit.
            boolean flag1 = controlLayout != null &&
                    ((controlLayout == null) || controlLayout.getVisibility() != View.GONE);
            if (flag1) { hideControlLayout(); }

            else if (isBusy) { isBusy = false; }
            else if (isCancelled) { updateTopBar(false); isCancelled = false; }
            else if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE){
                clearSelection();
            }
            else {
                // Exit is held back while any join, copy or delete is running, and a warning is
                // shown instead.
                if (busy || isJoining||copying||copyActive||isDeleting) {
                    showBusyWarningDialog();
                } else { exitGallery(); }
            }
        }
        catch (Exception ignored) {}
    }

    /** @noinspection ApplySharedPref*/
    @SuppressLint("ApplySharedPref")
    @Override
    public void onDestroy() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(this, 7, AudioManager.AUDIOFOCUS_GAIN);
            BroadcastReceiver receiver = pauseReceiver;
            if (receiver != null) {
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
        // RECENTLIST is cleared when Istatus was absent or 1; it is set to 1 when it was 2; for
        // any other value nothing is written.
        if (lastIndex == -1 || lastIndex == 1) { preferences.clear(); }
        else if (lastIndex == 2) { preferences.putInt("Istatus", 1); }
        else { return; }
        preferences.commit();

    }

    @Override
    public void onPause() {
        // isSeeking is set here on pause and cleared on resume.
        isSeeking = true;
        super.onPause();
    }

    @Override
    public void onResume() {

        isSeeking = false;
        // controlsLayout is read before its null check, so a null layout with a live player throws
        // here.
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
        // lastIndex is reloaded on every resume, so onDestroy acts on the most recent Istatus.
        lastIndex = preferences.getInt("Istatus", -1);
    }

    public final void savePlaylistAndFinish() {
        try {
        // The position is saved only in playState 1 or 2.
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
                // The playlist is saved only when a player exists and more than one path is
                // selected. Null paths are skipped, and f keeps the ppath keys numbered with no
                // gaps, so Nfile equals the number of keys written.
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
                // The flags and finish() run on the main thread after the background commit, so
                // the next screen reads a saved list. beingviewpager 3 is written in both
                // branches, and the player is released only when it was playing.
                main.post(new Runnable() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        try {
                            SharedPreferences.Editor Flags = getSharedPreferences("PlayingList", MODE_PRIVATE).edit();
                            Flags.putInt("beingviewpager", 3);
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

    public final void startLoading(boolean keepScroll) {
        // This guard stops a second refresh thread from starting while a load is running.
        if (loading) return;
        loading = true;
        Handler handler = new Handler(getMainLooper());
        // If any of the three playing strings is null, all three are reset together.
        if (playingPath==null||playingName==null||parentPath==null){
            playingName = "";
            parentPath = "";
            playingPath = "";
        }
        new Thread(new RefreshListRunnable(this, handler, keepScroll)).start();
    }

    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
    public final void scanDirectory() {
        updateTopBar(true);
        isCancelled = false;
        isBusy = false;
        final File dir = new File(this.currentPath);
        if (!dir.exists() || !dir.isDirectory()) return;
        final String[] names = dir.list();
        if (names == null){return;}
        // names.length is kept in a field so the background loop and the emulated root check below
        // can both use it after this method returns.
        selectedCountBuffer = names.length;
        if (selectedCountBuffer <= 0){
            this.items.clear();
            this.adapter.notifyDataSetChanged();
            if (noRecordsView == null)
                noRecordsView = findViewById(R.id.Gnorecords);
            noRecordsView.setVisibility(View.VISIBLE);
            this.statusText2.setText(getString(R.string.empty));
            return;
        }
        // More than 50 entries switches the progress bar to indeterminate mode, since no per-entry
        // progress is reported.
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

            dateFormatName = getSharedPreferences("SORTLIST", MODE_PRIVATE).getString("sortedby","DateDe");
            filterText = "";
            checkedIdsText = "";
            lastDir = "";
            totalSize = 0;
            loading = true;
            depth = 0;
            if (dateRadio!=null&&radioMultiple!=null&&nameRadio!=null&&sortSpinner!=null){applySortControls();}

            Runnable backgroundTask = new Runnable() {
				@SuppressLint("ApplySharedPref")
				@Override
				public void run() {
					String separator = "";
                    try {

    					// Entries are walked from the last index down to zero, and the loop stops
    					// as soon as loading turns false, so clearing loading elsewhere cancels
    					// the scan midway and leaves the lists holding only what was gathered up
    					// to then.
    					for (int i= selectedCountBuffer-1; i>=0; --i) {
    					    if (!loading) break;
                            try {
                                final String name = names[i];
                                if (name == null) continue;
                                String ext = name.toLowerCase();
                                // currentPath is joined to the name with no separator added, so
                                // currentPath must already end with a path separator or every
                                // built path points to the wrong place.
                                String fullPath = currentPath + names[i];
                                File f = new File(fullPath);
                                if (!f.exists()) continue;

                                boolean entryIsHidden = f.isHidden();
                                if (showHidden || (!showHidden && !entryIsHidden)) {

                                    String filePath = fullPath.toLowerCase();
                                    // separator accumulates every lowercased full path already
                                    // taken, each followed by a newline, so a name that differs
                                    // only in case from an earlier entry is skipped. The check is
                                    // a substring search over one growing string, so its cost
                                    // rises with the number of entries.
                                    if (separator.contains(filePath + "\n")) continue;
                                    long timestamp = f.lastModified();
                                    if (!f.isDirectory()) {
                                        long size = f.length();
                                        // This local depth shadows the field of the same name; it
                                        // holds the type code from getFileTypeCode and is stored
                                        // as the item's rank, while the field depth counts folders
                                        // further down.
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
                                        // With an empty baseDirectory every folder is skipped, so
                                        // only files appear. Otherwise any folder whose lowercased
                                        // path contains baseDirectory lowercased plus ".tmp" is
                                        // left out.
                                        if (baseDirectory.isEmpty() || filePath.contains(baseDirectory.toLowerCase() + ".tmp"))
                                            continue;
                                        // فولدر خاص: لا يُضاف للقائمة
                                        boolean isSpecial = name.equals("enc_emulated") && currentPath.equals(emulatedRoot);
                                        if (!isSpecial) {
                                            String[] ff = f.list();
                                            // If list() returns null for an unreadable folder,
                                            // this throws, and the catch around the entry drops
                                            // only that folder; the scan goes on with the next
                                            // name.
                                            Objects.requireNonNull(ff);
                                            int count = ff.length;
                                            // At the emulated root one child is taken off each
                                            // folder's count, and the floor of zero keeps an empty
                                            // folder from showing -1.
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

                        // errorCount ends up as the number of entries actually listed, files plus
                        // folders. The check below compares it with the raw name count so it can
                        // tell when the root listing fell short.
                        errorCount = allItems2.size()+folderItems.size();

                        if((currentPath.equals(emulatedRoot))){
                            // entries missing at the emulated root: add the extra folder
                            if (selectedCountBuffer > errorCount && currentPath.equals(emulatedRoot)){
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
                                        folderItem.label = currentFolderPath;
                                        folderItem.updated = folder.lastModified();
                                        folderItem.length = childrenCount;
                                        folderItem.note = clipboardFolder;
                                        folderItem.rank  = 100;
                                        try{
                                            folderItems.add(folderItem);
                                        }
                                        catch (Exception ignored){}
                                        depth++;
                                        errorCount = errorCount +1;

                                    }
                                }
                            }
                            loadFolderList();
                        }

                    }
                    catch (Exception ignored){}

					// Only allItems2, the files, is sorted; folderItems keep the reverse directory
					// order produced by the loop. An unknown sort key leaves the files unsorted,
					// and a null key would throw here, outside any catch, ending the thread before
					// the handler post below.
					String str4 = dateFormatName;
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
                                    ,new MainActivity.ByCountAscComparator());
							break;
					case "TypeDe":
                            Collections.sort(allItems2
                                    ,new MainActivity.DescendingCountComparator());
							break;
					case "SizeAs":
                            Collections.sort(allItems2
                                    ,new MainActivity.TimeComparator());
							break;
					case "SizeDe":
                            Collections.sort(allItems2
                                    ,new MainActivity.AscendingTimestampComparator());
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

					// The lists are filled on the background thread, but the views are touched
					// only inside this post to the main looper. With folders present the work
					// passes to startWorker; otherwise the up button is shown and the list is
					// drawn straight away.
					handler.post(new Runnable() {
						@Override
						public void run() {
                            try {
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


}
