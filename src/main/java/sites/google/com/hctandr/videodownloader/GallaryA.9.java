package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import app.listeners.FileListAdapter;
import app.listeners.DownloadItem;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GallaryA extends AppCompatActivity
    implements AudioManager.OnAudioFocusChangeListener {

    public int selectedCount = 0;
    public ArrayList<DownloadItem> items = null;
    public FileListAdapter adapter = null;
    public RadioButton radioButton = null;
    public String currentPath = "";          // folder being viewed
    public String playingPath = "";
    public boolean hideNewFolder = false;
    public boolean loading = false;         // scan in progress
    public boolean hasSelection = false;
    public boolean isMultiPart = false;
    public boolean isAllSameType = false;
    public boolean hasFolders = false;
    public boolean canPaste = false;
    public boolean dirtyFlag = false;
    public boolean canMove = false;
    public String filterText = "";
    public String checkedIdsText = "";
    public boolean copying = false;         // mux job running
    public boolean copyActive = false;      // move job running
    public boolean isDeleting = false;      // copy job running
    public ArrayList<Uri> selectedUris = null;
    public String baseDirectory = "";       // root folder
    public String lastDir = "";
    public String firstUrl = "";             // mux source of the first track
    public String audioPath = "";            // mux source of the second track
    public String outputPath = "";           // path of mux output file
    public StringBuilder selectedPaths = new StringBuilder(); // newline-separated paths to copy or move
    public String currentFolder = "";
    public String currentFolder2 = "";
    public final ArrayList<String> selectedPaths3 = new ArrayList<>();
    public final ArrayList<String> pendingPaths = new ArrayList<>();
    public String lastPlayedPath = "";
    public boolean autoPlay = false;        // result of the last transfer
    public int pendingCount = 0;
    public boolean isHidden = false;
    public int operationType = -1;           // queued op: 1=copy, 2=move, -1=none
    public boolean canBrowse = false;
    public boolean canMux = true;
    public long scanStartTime = 0L;          // total bytes counted
    public boolean firstLoad = true;         // true: File API, false: SAF tree in documentFile
    public boolean auxiliaryFlag = false;
    public LinearLayout infoPanel;
    public ProgressBar progressBar;
    public ImageButton deleteButton;         // spins while a task runs
    public ImageButton imageButton;
    public long fileCount;
    public long elapsedTime;                 // folders counted
    public String currentFilePath;
    public ObjectAnimator rotationAnimator;
    public TextView pathText;                // shows the current folder
    public TextView statusText2;             // shows file, folder and size totals

    public DocumentFile documentFile = null;        // SAF destination tree
    public DocumentFile currentDocument = null;     // SAF source tree; moved entries are deleted from it


    // ---------- background tasks ----------

    /** Copies or moves a batch of files or folders in the background. */
    @SuppressLint("StaticFieldLeak")
    public class TransferFilesTask extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Setting the running flag here gives doInBackground the value it checks before each
            // entry.
            if (operationType == 1) isDeleting = true;
            else if (operationType == 2) copyActive = true;
            try { progressBar.setProgress(100);
            } catch (Exception e) { }
            try {
                // The selection state is cleared before the batch starts, so the list shows no
                // checked items while it runs.
                selectedPaths3.clear();
                pendingPaths.clear();
                filterText = "";
                lastDir = "";
                checkedIdsText = "";
                selectedCount = 0;
                pendingCount = 0;
                isMultiPart = false;
                isAllSameType = false;
                canMux = false;
                dirtyFlag = false;
                canBrowse = false;
                hasFolders = false;
                hasSelection = false;
                canPaste = false;
                canMove = false;
                hideNewFolder = false;
                adapter.notifyDataSetChanged();
                if (infoPanel != null) {
                    // 8 is View.GONE.
                    infoPanel.setVisibility(8);
                    isHidden = false;
                }
            } catch (Exception e) {
            }
            try {
                // 0 is View.VISIBLE; the button spins for as long as a task runs.
                deleteButton.setVisibility(0);
                ObjectAnimator objectAnimator = rotationAnimator;
                // The one animator is shared by every task: a paused one is resumed, a new one is
                // built only when none exists, and a running one is left as it is.
                if (objectAnimator != null && objectAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else {
                    ObjectAnimator objectAnimator4 = rotationAnimator;
                    if (objectAnimator4 == null) {
                        rotationAnimator = ObjectAnimator.ofFloat(deleteButton, View.ROTATION, 0.0f, 360.0f);
                        rotationAnimator.setDuration(2000L);
                        // -1 repeats the 2000 ms turn without end until the animator is paused or
                        // cancelled.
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
                // The batch is taken as one string and the builder is replaced at once, so paths
                // queued during the run go to a later batch instead of this one.
                split = selectedPaths.toString().split("\n");
                length = split.length;
                selectedPaths = new StringBuilder();
                autoPlay = false;
                // SAF transfers need a usable destination tree
                if (!firstLoad) {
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
                    // Clearing isDeleting or copyActive from elsewhere stops the batch before the
                    // next entry; entries already handled stay copied or moved.
                    if ((operationType == 1 && !isDeleting) || (operationType == 2 && !copyActive)) {
                        break;
                    }
                    String str5 = split[i];
                    File file = new File(str5);
                    if (file.exists()) {
                        // For "/a/b/clip.mp4" start is 6 and str3 is "clip.mp4"; a path without a
                        // slash gives start 0 and the whole path as the name.
                        int start = str5.lastIndexOf("/") + 1;
                        if (start <= str5.length()) {
                            String str3 = str5.substring(start);
                            // currentPath is joined to the name without a separator, so it has to
                            // end with "/" for the target to land inside that folder.
                            String str6 = currentPath + str3;
                            File file2 = new File(str6);
                            // The name clash is checked only once: if "Copied_" plus the name also
                            // exists, that file is the target.
                            if (file2.exists()) {
                                str3 = "Copied_" + str3;
                                str6 = currentPath + str3;
                                file2 = new File(str6);
                            }
                            Uri uri = Uri.fromFile(file);
                            Uri uri2 = Uri.fromFile(file2);
                            boolean isMedia = MainActivity.isImageName(str5) || MainActivity.isVideoFile(str5);
                            Intent intent;
                            if (firstLoad) {
                                if (operationType == 1) {
                                    // For a copy the scanner is told about the new file only when
                                    // it is a media file, not a folder, and exists after copying.
                                    autoPlay = copyRecursive(file, file2);
                                    if (!autoPlay || !file2.exists() || file2.isDirectory() || !isMedia) {
                                        continue;
                                    }
                                    intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                } else {
                                    if (operationType != 2) {
                                        continue;
                                    }
                                    // A move tries a rename first; if that fails it falls back to
                                    // copy, and on a copy that worked the same-named entry in
                                    // currentDocument is deleted through b().
                                    autoPlay = file.renameTo(file2);
                                    if (!autoPlay) {
                                        autoPlay = copyRecursive(file, file2);
                                        if (autoPlay) {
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
                                        // After the fallback copy no further broadcast is sent for
                                        // this entry, since the loop goes straight on.
                                        continue;
                                    }
                                    // After a rename of a media file both the old and the new
                                    // location are sent to the scanner, so the old entry drops out
                                    // and the new one appears.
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
                                // Clearing both uris for non-media entries skips every scanner
                                // broadcast below for them.
                                if (!isMedia) {
                                    uri2 = null;
                                    uri = null;
                                }
                                // On the SAF path the entry is written under the name str3 into
                                // documentFile, so the "Copied_" prefix also applies here.
                                autoPlay = copyFileTree(GallaryA.this, file, documentFile, str3);
                                if (!autoPlay) {
                                    continue;
                                }
                                try {
                                    // A SAF move deletes the source only after copyFileTree
                                    // reported success, both as a File and as the entry in
                                    // currentDocument.
                                    if (operationType == 2) {
                                        try {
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
                            // Only the copy and the rename paths reach this shared broadcast of
                            // the new location.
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
            // The queued operation is cleared first, so a later batch has to set operationType
            // again.
            operationType = -1;
            try {
                progressBar.setProgress(0);
                ObjectAnimator objectAnimator = rotationAnimator;
                if (objectAnimator != null) objectAnimator.pause();
                deleteButton.setVisibility(8);
            } catch (Exception e) {
            }
            // The listing is refreshed only when the running flag is still set; a batch stopped by
            // clearing the flag ends without the refresh and toast.
            if (isDeleting || copyActive) {
                isDeleting = false;
                copyActive = false;
                if (!firstLoad) pathText.setText(currentPath);
                // The root folder is rebuilt by updateListing; other folders are rescanned, except
                // while a scan is already under way.
                if (currentPath.equals(baseDirectory)) {
                    updateListing(1, true);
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
                deleteButton.setVisibility(0);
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
            try {
                File file = new File(outputPath);
                file.createNewFile();
                MediaExtractor mediaExtractor = new MediaExtractor();
                // Both sources must be readable paths; any failure here or later ends the task
                // quietly with no output check.
                mediaExtractor.setDataSource(firstUrl);
                MediaExtractor mediaExtractor2 = new MediaExtractor();
                mediaExtractor2.setDataSource(audioPath);
                // Track 0 of each source is taken whatever its type, so the order of tracks in the
                // sources decides what is muxed.
                mediaExtractor.selectTrack(0);
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(0);
                mediaExtractor2.selectTrack(0);
                MediaFormat trackFormat2 = mediaExtractor2.getTrackFormat(0);
                // 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4; both tracks are added before
                // start(), as MediaMuxer requires.
                MediaMuxer mediaMuxer = new MediaMuxer(outputPath, 0);
                int addTrack = mediaMuxer.addTrack(trackFormat);
                int addTrack2 = mediaMuxer.addTrack(trackFormat2);
                // Each sample must fit in 262144 bytes (256 KiB) less the offset passed to
                // readSampleData.
                ByteBuffer allocate = ByteBuffer.allocate(262144);
                ByteBuffer allocate2 = ByteBuffer.allocate(262144);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
                // 2 is MediaExtractor.SEEK_TO_CLOSEST_SYNC, so each source is rewound to its
                // start.
                mediaExtractor.seekTo(0L, 2);
                mediaExtractor2.seekTo(0L, 2);
                mediaMuxer.start();
                boolean z = false;
                // The first source is written to its end before any sample of the second is
                // written.
                while (!z) {
                    bufferInfo.offset = 100;
                    int readSampleData = mediaExtractor.readSampleData(allocate, 100);
                    bufferInfo.size = readSampleData;
                    // stop early when the job was cancelled
                    if (!copying) {
                        break;
                    }
                    if (readSampleData < 0 || bufferInfo2.size < 0) {
                        bufferInfo.size = 0;
                        z = true;
                    } else {
                        bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                        bufferInfo.flags = 1;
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
                // stop() and release() are reached only when both loops finish without an
                // exception.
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
            deleteButton.setVisibility(8);
            try {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
            } catch (Exception e) { }
            // As with transfers, the refresh and toast happen only while copying is still set.
            if (copying) {
                copying = false;
                if (!firstLoad) pathText.setText(currentPath);
                hideNewFolder = false;
                if (currentPath.equals(baseDirectory)) {
                    updateListing(1, true);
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
            // The totals are reset here, before doInBackground, so each run starts counting from
            // zero.
            scanStartTime = 0;
            fileCount = elapsedTime = 0;
            try {
                progressBar.setIndeterminate(true);
                progressBar.setProgress(100);
            } catch (Exception e) { }
            try {
                deleteButton.setVisibility(0);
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
            // loading stays true until onPostExecute, which keeps the transfer and mux tasks from
            // starting another scan meanwhile.
            loading = true;
        }

        /** Counts each target in the background. */
        @Override
        public String doInBackground(String... strings) {
            // Without hideNewFolder set and some checked or pending items, only currentFilePath is
            // counted; otherwise every checked item is.
            if (!hideNewFolder || (selectedCount <= 0 && pendingCount <= 0)) {
                File file2 = new File(currentFilePath);
                if (file2.exists()) countFile(file2);
            } else {
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    try {
                        DownloadItem item = (DownloadItem) items.get(i);
                        if (item.isCheck) {
                            // currentFilePath is overwritten with each checked item, so after the
                            // run it holds the last checked path.
                            currentFilePath = item.filePath;
                            File file = new File(currentFilePath);
                            if (file.exists()) countFile(file);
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
                deleteButton.setVisibility(8);
            } catch (Exception e) {
            }
            // scanStartTime holds the byte total, so it is formatted as a size.
            str = MainActivity.formatFileSize(scanStartTime);
            statusText2.setText(getString(R.string.contain) + " " + fileCount + " " + getString(R.string.files) + ", " + elapsedTime + " " + getString(R.string.folders) + "; " + getString(R.string.Mmode20) + ": " + str);
            loading = false;
        }
    }

}
