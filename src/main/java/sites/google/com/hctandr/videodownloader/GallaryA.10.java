package sites.google.com.hctandr.videodownloader;
import android.support.v7.app.AppCompatActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import app.listeners.DownloadItem;
import app.listeners.FileListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    private static final int DEFAULT_SAMPLE_BUFFER_SIZE = 737280;
    private static final String MERGE_TIMESTAMP_FORMAT =
            "yyyyMMddhhmmss";

    private static final int MAX_JOIN_BUFFER_SIZE =
            256 * 1024;

    public final static int REQ_JOIN = 2;

    private static final int REQ_AUDIO_EXTRACT = 1;

    public ProgressBar progressBar;
    public ImageButton deleteButton;
    public ObjectAnimator rotationAnimator;
    public ImageButton stopButton;
    public TextView pathText;
    public ArrayList<DownloadItem> items = null;
    public FileListAdapter adapter = null;
    public RadioButton txtRadio = null;

    public String currentPath = "";
    public boolean hideNewFolder = false;
    public boolean dirtyFlag = false;
    public boolean mGridView = false;
    public boolean dbLoaded = false;
    public boolean busy = false;
    public boolean isJoining = false;

    public String mDateDisplayFormat = "DateDe";

    public String baseDirectory = "";

    public final ArrayList<String> selectedPaths2 = new ArrayList<>();
    public String lastPlayedPath = "";
    public int pageIndex = 0;
    public String searchQuery = "";
    public final ArrayList<String> selectedPaths3 = new ArrayList<>();
    public final ArrayList<String> pendingPaths = new ArrayList<>();
    public boolean hasSelection2 = false;
    public String longTapPath = "";
    public boolean searchMode = false;
    public boolean firstLoad = true;
    public int depth = 0;
    public boolean mPendingResume = false;

    @SuppressLint("StaticFieldLeak")
    public class MergeFilesTask extends AsyncTask<String, Integer, String> {
        public MergeFilesTask(ToolbarClickListener toolbarClickListener) {
        }

        @Override
        public String doInBackground(String... params) {
            String fileType = "";
            int totalFiles = 0;
            int j = 0;
            RandomAccessFile raf = null;

            // Collect the selected files that exist
            try {
                // Walks the list backwards and clears each enabled flag so a selected item is
                // taken once; isJoining turning false stops collection early.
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
                // When firstLoad is false, output always goes to baseDirectory, regardless of the
                // folder being shown.
                if (!firstLoad) currentPath = baseDirectory;

                // Nothing selected or nothing still on disk: return without creating any output
                // file.
                if (totalFiles <= 0) {
                    return null;
                }
                // The second sort must run after the first: it reorders by media type and, being
                // stable, keeps the case-insensitive name order within each type.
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
                    // Assumes every joined path has a dot; a name without one makes lastIndexOf
                    // return -1 and substring throw, which the outer catch swallows and ends the
                    // whole join.
                    String currFileType = inFileName.substring(ix);

                    // Sorting by media type first keeps files of the same extension adjacent, so
                    // each change of extension closes the current output and starts a new one,
                    // giving one joined file per extension.
                    if (!currFileType.equals(fileType)) {
                        try {
                            raf.close();
                        } catch (Exception e) {
                        }
                        // Find output filename
                        if (selectedPaths3.size() > 0) {
                            // The new output name comes from the clock at second resolution; if
                            // two extension groups start within the same second, the names differ
                            // only by extension, so they do not collide.
                            String outFileName = new SimpleDateFormat(MERGE_TIMESTAMP_FORMAT, Locale.getDefault())
                                    .format(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                            outFileName = currentPath + outFileName + currFileType;
                            raf = new RandomAccessFile(outFileName, "rw");
                            fileType = currFileType;
                        }
                    }

                    // Copy remaining files
                    File inFile = new File(inFileName);
                    // A selected file that vanished after collection stops the join at that point;
                    // files after it are not appended.
                    if (!inFile.exists()) {
                        break;
                    }

                    try {
                        // Each input is read whole into memory before being appended, so peak
                        // memory is roughly the size of the largest input file; an
                        // OutOfMemoryError while buffering skips that file's bytes and raises
                        // hasSelection2 for the toast.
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
                    // Clearing the buffer has no effect on output, since each read only copies the
                    // bytes it returned via copyOf.
                    Arrays.fill(buf, (byte) 0);  // Clear out the array.
                    j++;
                    try {
                        // Progress counts files handled, not bytes; with 3 files it reports 33,
                        // 66, 100.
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

            // Clears the join flag here on the UI thread, after the worker finished, so a new join
            // can start.
            isJoining = false;
            if (!firstLoad) pathText.setText(currentPath);
            hideNewFolder = false;

            if (currentPath.equals(baseDirectory)) {
                refreshList(REQ_JOIN, true);
            } else {
                if (!dirtyFlag) scanDirectory();
            }

            // An empty string is passed when every file was buffered without running out of
            // memory.
            String shortcutItem =  hasSelection2 ? getString(R.string.outofmemory) : "";
            MainActivity.showToast(GallaryA.this, shortcutItem);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ExtractAudioTask extends AsyncTask<String, Integer, String> {

        public ExtractAudioTask(ToolbarClickListener toolbarClickListener) {
        }

        @Override
        public String doInBackground(String... params) {
            try {
                if (!firstLoad) currentPath = baseDirectory;

                // Collects matching sources and their targets into two parallel lists,
                // selectedPaths3 and pendingPaths; index i in one always pairs with index i in the
                // other. Targets that already exist are skipped, so existing files are never
                // overwritten.
                for (int i = items.size() - 1; i >= 0; i--) {
                    try {
                        DownloadItem item = items.get(i);
                        String name = item.label;
                        if (item.enabled) {
                            String note = item.note;
                            if (containsTag(note, "mime=video") || containsTag(note, "mime=audio")) {
                                String extractName = null;
                                // An .mp4 name gets .mp3 in place of its first ".mp4"; an .mp3
                                // source gets a prefix so it does not target itself; any other
                                // name gets ".mp3" appended. The muxer still writes an MPEG-4
                                // container under that name.
                                if (name.endsWith(".mp4")) {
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
                        // Only audio tracks are selected and added to the muxer; indexMap maps
                        // source track index to muxer track index so samples land on the right
                        // output track.
                        for (int i1 = 0; i1 < trackCount; i1++) {
                            MediaFormat format = videoExtractor.getTrackFormat(i1);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            boolean selectCurrentFrame = false;
                            if (mime != null) {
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
                                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                                    maxBufferSize = Math.max(newSize, maxBufferSize);
                                }
                            }
                            if (!busy) break;
                        }

                        // No audio track declared a max input size, so a fixed buffer is used; a
                        // sample larger than it makes readSampleData fail and the loop's catch
                        // skips it.
                        if (maxBufferSize < 0) {
                            maxBufferSize = DEFAULT_SAMPLE_BUFFER_SIZE;
                        }

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(srcPath);
                        // The rotation hint is copied before start(), since the muxer only accepts
                        // it before starting.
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
                            bufferInfo.size = videoExtractor.readSampleData(buffer, 0);
                            // A negative size means the extractor has no more samples on the
                            // selected tracks.
                            if (bufferInfo.size < 0) {
                                bufferInfo.size = 0;
                                break;
                            } else {
                                bufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                                // If writing a sample throws, advance() is skipped too, so the
                                // same sample is read again on the next pass.
                                try {
                                    bufferInfo.flags = videoExtractor.getSampleFlags();
                                    int trackIndex = videoExtractor.getSampleTrackIndex();
                                    videoMuxer.writeSampleData(indexMap.get(trackIndex), buffer,
                                            bufferInfo);
                                    videoExtractor.advance();
                                } catch (Exception e) {
                                }
                                // On cancel the muxer is stopped and released here; the stop after
                                // the loop then throws on the released muxer and is swallowed by
                                // the catch.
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
                hideNewFolder = false;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            try {
                deleteButton.setVisibility(View.VISIBLE);

                // Reuses one rotation animator across runs: it is paused after each extraction and
                // resumed here, and only created the first time.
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
                            // Only a cancel fades the button out; the pause used after extraction
                            // does not trigger this listener.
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
            // If busy was already cleared, a cancel is assumed, and the list refresh and toast are
            // skipped.
            if (!busy) return;
            busy = false;
            if (!firstLoad) pathText.setText(currentPath);
            if (currentPath.equals(baseDirectory)) {
                refreshList(REQ_AUDIO_EXTRACT, true);
            } else {
                if (!dirtyFlag) scanDirectory();
            }

            MainActivity.showToast(GallaryA.this, "");

        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

    }

}
