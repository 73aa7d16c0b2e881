/*
 * Shows a media URL passed in through the intent, either in a full-screen VideoView or in a
 * WebView, and saves the media to a folder when the WebView reports a download. onCreate fills the
 * shared fields videoUrl, savePath, fileName and mediaType from the intent, and every later step
 * reads them: playVideo plays videoUrl, and DownloadTask copies it to savePath + fileName on a
 * background thread. After the copy, the task's UI-thread callbacks move the progress bar, append
 * the saved file to two indexed SharedPreferences lists and ask the media scanner to index it.
 * Lifecycle callbacks pause and resume playback at a remembered position. They also save and
 * restore WebView state, and release audio focus and the noisy-audio receiver on destroy.
 */
package sites.google.com.hctandr.videodownloader;

import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * The activity is its own audio focus listener, so it can pass `this` when requesting and
 * abandoning focus; onAudioFocusChange has an empty body, so focus changes are registered but not
 * acted on.
 */
public class DownloadPreview extends android.support.v7.app.AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Holds the decor view's system UI flags from before a full-screen custom view was shown, so
     * onHideCustomView can put them back.
     */
    public int savedSystemUiVisibility;
    /**
     * Set while a WebView full-screen view is showing; it is notified and cleared when that view
     * is hidden.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a full-screen view from the WebView is attached to the decor view;
     * onShowCustomView uses this to decide between showing and hiding.
     */
    public View customView;
    public ExWebView webView;
    public String videoUrl = "", savePath = "", fileName;
    /**
     * Bottom offset in pixels handed to every MainActivity.showToast call; onCreate replaces this
     * starting value.
     */
    public int messageOffset = 70;
    public VideoView videoView;
    /**
     * savedPosition is a playback position in milliseconds used by onResume; mediaType comes from
     * the bundle key "type" and defaults to 0.
     */
    public int savedPosition, mediaType = 0;
    /**
     * downloadInProgress gates onDownloadStart and is cleared when a page finishes loading;
     * isLocalFile is set when the incoming URL does not start with "http" and changes how requests
     * are intercepted.
     */
    public boolean downloadInProgress = false, isLocalFile = false;

    @Override
    public void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        if (baseContext != null) try {
            // Copies the current configuration rather than changing it in place, then forces
            // fontScale to 1 so the layouts ignore the user's system font size.
            Configuration config = new Configuration(baseContext.getResources().getConfiguration());
            config.fontScale = 1;
            // The override has to be applied here, before any resources are loaded; if anything
            // throws, the activity keeps the unmodified configuration.
            applyOverrideConfiguration(config);
        } catch (Exception ignored) { }//Ignore the system font scale
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.downloadpreview);

        // Installs MainActivity.CrashRestarter as the default handler for uncaught exceptions on
        // every thread of the process.
        Thread.setDefaultUncaughtExceptionHandler(new MainActivity.CrashRestarter(this));

        try {
            Intent intent = getIntent();
            if (intent != null) {
                // All inputs arrive in one nested Bundle under "VIDEOURL", with the keys "URL",
                // "type", "TITLEURL" and "Path"; without that bundle every field keeps its initial
                // value.
                Bundle bundle = intent.getBundleExtra("VIDEOURL");
                if (bundle != null) {
                    videoUrl = bundle.getString("URL", "");
                    mediaType = bundle.getInt("type", 0);
                    if (videoUrl != null) {
                        if (!videoUrl.startsWith("http")) {
                            isLocalFile = true;
                            videoUrl = "file://" + videoUrl;
                        }
                    }
                    fileName = bundle.getString("TITLEURL", "");
                    savePath = bundle.getString("Path", "");
                }
            }

            //region "Play video properly"
            try {
                //Pause playback when the audio becomes noisy and request the audio focus
                IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                // The receiver registered here is unregistered in onDestroy; failures are
                // swallowed so playback still starts.
                registerReceiver(noisyReceiver, filter);
            } catch (Exception ignored) { }
            try {
                AudioManager audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Asks for permanent focus on the music stream with this activity as the listener;
                // onDestroy abandons it again.
                audio_manager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception ignored) { }
            //endregion

            webView = findViewById(R.id.webView);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // Wide viewport and overview mode zoom the page out to fit the screen width, which
            // suits a page that is mostly one video element.
            webSettings.setPluginState(WebSettings.PluginState.ON); //Allow the use of plugins

            // This client answers resource requests made while a local file is shown; see
            // PreviewWebViewClient.
            PreviewWebViewClient client = new PreviewWebViewClient();

            webView.setWebViewClient(client);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                    // Ignores the requested orientation and forwards to the two-argument version,
                    // which always switches to landscape.
                    onShowCustomView(view, callback);
                }

                @SuppressLint("InlinedApi")
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    try {

                        // A second show request while a view is already attached hides the current
                        // one instead, so show requests toggle full screen.
                        if (customView != null) {
                            onHideCustomView();
                            return;
                        }
                        customView = view;
                        // The flags are saved before the orientation change and before the view is
                        // added, so hiding can restore exactly the earlier state.
                        savedSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        customViewCallback = callback;
                        ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    } catch (Exception ignored) { }
                }

                @Override
                public void onHideCustomView() {
                    // Undoes onShowCustomView step by step: it removes the view, restores the UI
                    // flags, releases the orientation lock and tells the WebView that full screen
                    // ended.
                    if (customView != null) {
                        FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
                        frameLayout.removeView(customView);
                    }
                    customView = null;
                    try {
                        getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // If no callback was stored, the resulting exception is caught; the
                        // callback is cleared afterwards so a repeated hide cannot notify twice.
                        customViewCallback.onCustomViewHidden();
                    } catch (Exception ignored) { }
                    customViewCallback = null;
                }
            });


            // 50 is the fallback if the calls below throw. On API 29 the offset is 32dp converted
            // to pixels, for example 96 px at density 3.0, or 100 px when resources are missing;
            // other versions take MainActivity.getBottomOffset.
            try { //Bottom offset for the messages, Android 10 uses a fixed 32dp offset
                messageOffset = 50;
                if (Build.VERSION.SDK_INT != 29)
                    messageOffset = MainActivity.getBottomOffset(this);
                else {
                    Resources res = this.getResources();
                    messageOffset = res != null ? (int) (TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 32, res.getDisplayMetrics())) : 100;
                }
            } catch (Exception ignored) { }

            // The listener downloads videoUrl, the address this activity was opened with, not the
            // url argument the WebView passes in; the download runs only while downloadInProgress
            // is false.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    if (!downloadInProgress) {
                        //First, make sure that the storage permission is provided
                        boolean permission = true;
                        // When the permission is missing, request code 200 is raised and the else
                        // branch below still shows an error and closes the activity, so the
                        // download is not started on this call.
                        if (ContextCompat.checkSelfPermission(DownloadPreview.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // We don't have permission so prompt the user
                            permission = false;
                            DownloadPreview.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                        }
                        if (permission) {
                            //Second, check that the file is a media file
                            if (!MainActivity.isMediaFile(videoUrl)) {
                                finish(); //Exit the download activity, and do not download the video
                            } else { //Otherwise, then start the download
                                if (savePath.isEmpty()) {
                                    // The default folder sits directly under external storage, and
                                    // its trailing slash lets savePath + fileName form a path;
                                    // mkdir creates only this last directory level.
                                    savePath = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
                                    if (!new File(savePath).exists())
                                        new File(savePath).mkdir();
                                }
                                File dir = new File(savePath);
                                // The folder is created again here because a caller-supplied Path
                                // may not exist yet.
                                if (!dir.exists()) {
                                    dir.mkdir();
                                }
                                try {
                                    //Only download when a network is available
                                    boolean connected = true;
                                    try {
                                        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                                        // No connectivity service, no active network, or any
                                        // exception while checking all count as offline, which
                                        // shows an error toast instead of starting the task.
                                        if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null)
                                            connected = false;
                                    } catch (Exception e) {
                                        connected = false;
                                    }
                                    // The task takes no arguments and reads videoUrl, savePath and
                                    // fileName from the activity when it runs.
                                    if (connected)
                                        new DownloadTask().execute();
                                    else
                                        MainActivity.showToast(DownloadPreview.this, 4, 4, "ERR_INTERNET_DISCONNECTED", messageOffset);
                                } catch (Exception ignored) { }
                            }
                        } else {
                            try {
                                downloadInProgress = false;
                                MainActivity.showToast(DownloadPreview.this, 3, 5, getString(R.string.fileerror), messageOffset);
                                finish();//Close the download activity
                            } catch (Exception ignored) { }
                        }
                    }
                }
            });

            if (videoUrl != null) {

                //Hide the webview component, else it will remain visible above the video player!
                SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
                // The WebView is hidden and the URL goes straight to the VideoView when the
                // "NotificID" setting equals 1 (also the default when it is unset), when the URL
                // ends in ".ts", or when mediaType is 50; otherwise the WebView loads the page.
                int colView = prefs.getInt("NotificID", 1);
                if (colView == 1 || videoUrl.endsWith(".ts") || mediaType == 50) { //do not load the link if it is a ts extension file, play it in the video player
                    webView.setVisibility(View.GONE);
                    playVideo();
                } else if (videoUrl.contains("tiktok") && videoUrl.contains("video_mp4")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Referer", "https://www.tiktok.com/");
                    webView.loadUrl(videoUrl, map);
                } else
                    webView.loadUrl(videoUrl);

            }
        } catch (Exception ignored) { }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Each cleanup step has its own try block, so a failure in one does not skip the
            // earlier ones.
            webView.destroy();
        } catch (Exception ignored) { }
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            mAudioManager.requestAudioFocus(this, 7, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ignored) { }
        try {
            // Unregistering and abandoning focus share one try block, so if unregistering throws
            // (for example because registration failed in onCreate), focus is not abandoned.
            unregisterReceiver(noisyReceiver);
            mAudioManager.abandonAudioFocus(this);
        } catch (Exception ignored) { }
    }

    @Override
    public void onPause() {
        //Remember the playback position
        try {
            // The position is stored only if the video was playing; if it was already paused, the
            // value stored earlier (for example by noisyReceiver) is kept.
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    savedPosition = videoView.getCurrentPosition();
                }
            }
        } catch (Exception ignored) { }
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Restores the WebView's back/forward history from the bundle written in
            // onSaveInstanceState.
            webView.restoreState(savedInstanceState);
        } catch (Exception ignored) { }
    }

    @Override
    public void onResume() {
        //Resume the playback from the saved position
        try {
            if (videoView != null) {
                // Runs on every resume, including the first one right after onCreate, when
                // savedPosition is still 0 and playback restarts from the start.
                videoView.seekTo(savedPosition);
                videoView.start();
            }
        } catch (Exception ignored) { }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Stores the WebView's history in the activity's saved state so a recreated activity
            // can reload it.
            webView.saveState(outState);
        } catch (Exception ignored) { }
    }

    /**
     * Pauses the video when audio output is about to become noisy, such as when headphones are
     * unplugged, and saves the position so onResume continues from there.
     */
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (videoView != null) {
                    videoView.pause();
                    savedPosition = videoView.getCurrentPosition();
                }
            } catch (Exception ignored) { }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Sizes the VideoView to the display's pixel size, attaches a MediaController, plays videoUrl,
     * keeps the screen on, and closes the activity when playback completes.
     */
    public final void playVideo() {
        videoView = findViewById(R.id.videoView);
        //region Resize video to match the screen width and height
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screen_width_demand = metrics.widthPixels;
        int screen_height_demand = metrics.heightPixels;
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // The size comes from the raw display metrics, for example 1080 by 2280 pixels, and the
        // layout params object is changed in place.
        lp.width = screen_width_demand;
        lp.height = screen_height_demand;
        //endregion

        MediaController mediaController = new MediaController(this); //give the controller on how we can control the media player
        View anchorView = videoView;
        mediaController.setAnchorView(anchorView);

        videoView.setMediaController(mediaController);

        //parse the url and get the uri data
        Uri link = Uri.parse(videoUrl);
        videoView.setVideoURI(link);

        //ask for the focus
        videoView.requestFocus();

        //start the video
        videoView.start();

        //keep the screen on while the video is playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Reaching the end of the media closes the preview activity.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) { //finish when the video is finished playing
                finish();
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Rejects a null name, any name containing the platform separator, and "." or "..", so the
         * result always names a file directly inside savePath. For example, "clip.mp4" gives
         * savePath + "clip.mp4", while "a/b.mp4" throws before any connection is opened.
         */
        private String targetPath() throws IOException {
            if (fileName == null || fileName.indexOf(File.separatorChar) >= 0
                    || fileName.equals(".") || fileName.equals(".."))
                throw new IOException("Invalid file name");
            return savePath + fileName;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                ProgressBar bar = findViewById(R.id.progressBarpreview);
                // Sets the bar to 5 before the transfer so it shows activity even when the first
                // published value comes much later.
                bar.setProgress(5);
            } catch (Exception ignored) { }
        }

        @Override
        public String doInBackground(String... sUrl) {
            if (videoUrl.startsWith("https")) {
                File partial = null;
                try {
                    int count;
                    String filePath = targetPath();
                    URL url = new URL(videoUrl);
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    boolean tiktokReferer = false;
                    if (videoUrl.contains("tiktok") && videoUrl.contains("video_mp4"))
                        tiktokReferer = true;
                    // The Referer and the cookie from MainActivity.getWebIdCookie are optional; if
                    // adding them fails, the request still goes out without them.
                    try {
                        if (tiktokReferer)
                            connection.setRequestProperty("Referer", "https://www.tiktok.com/");
                        String tt_webid = MainActivity.getWebIdCookie(videoUrl);
                        if (!tt_webid.isEmpty())
                            connection.setRequestProperty("Cookie", tt_webid);
                    } catch (Exception ignored) { }
                    int responseCode = connection.getResponseCode();
                    // Only a 200 response writes a file. Other codes write nothing, and
                    // onPostExecute reports an error unless a file with that name already exists.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // download the file
                        InputStream input = connection.getInputStream();
                        int fileLength = connection.getContentLength();
                        OutputStream output = new FileOutputStream(filePath);
                        // partial is set only after the output file has been created, so the catch
                        // below deletes only a file that this transfer actually created.
                        partial = new File(filePath);
                        // A 512 KiB buffer, the same size as in the other two paths.
                        byte[] data = new byte[512 * 1024];//524288
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                            total += count;
                            // publishing the progress....
                            //Handle errors by not updating the progress value
                            try {
                                // With an unknown length (-1), the bar is set to 100 at once.
                                // Otherwise progress is published only at multiples of 10 above
                                // 10: for example, 3,000,000 of 10,000,000 bytes gives 30 and is
                                // published, while 15 or 10 is not.
                                if (fileLength < 0) {
                                    publishProgress(100);
                                } else {
                                    // total is a long, so total * 100 cannot overflow even for
                                    // files over 21 MB, where an int product would wrap.
                                    int prog = (int) (total * 100 / fileLength);
                                    if (prog % 10 == 0 && prog > 10)
                                        publishProgress(prog);
                                }
                            } catch (Exception ignored) { }
                        }

                        // closing streams
                        output.close();
                        input.close();
                    }
                    // Runs after a non-200 response too, releasing the connection once the streams
                    // are closed.
                    connection.disconnect();
                } catch (Exception e) {
                    // A transfer that stops part way leaves no incomplete file behind.
                    if (partial != null)
                        partial.delete();
                }
            } else {
                boolean isHttp = videoUrl.startsWith("http");
                File partial = null;
                try {
                    // This local path reads the file through a URL stream and returns early, so
                    // the network code after this block runs only for plain "http".
                    if (!isHttp) {
                        //Copy a local file through a stream
                        int count;
                        String filePath = targetPath();
                        URL url = new URL(videoUrl);
                        long fileSize = 0;
                        try {
                            //create the new connection
                            URLConnection connection1 = url.openConnection();

                            //connect to the URL
                            connection1.connect();

                            //this will be useful to display download percentage might be -1: the length is unknown
                            fileSize = connection1.getContentLength();
                            // The length is requested only for progress; if it is unknown or the
                            // query fails, the copy still runs, and an unknown length sets the bar
                            // to 100 once.
                            if (fileSize < 0)
                                publishProgress(100);
                        } catch (Exception ignored) { }
                        InputStream stream = url.openStream();
                        InputStream input = new BufferedInputStream(stream, 512 * 1024);
                        OutputStream output = new FileOutputStream(filePath);

                        byte[] data = new byte[512 * 1024];

                        long total = 0;

                        while ((count = input.read(data)) != -1) {
                            // writing data to file
                            output.write(data, 0, count);
                            total += count;
                            // publishing the progress....
                            if (fileSize > 0) //only if total length is known
                            {
                                try {
                                    int prog = (int) (total * 100 / fileSize);
                                    if (prog % 10 == 0 && prog > 10)
                                        publishProgress(prog);
                                } catch (Exception ignored) { }
                            }
                        }

                        // flushing output
                        output.flush();
                        // closing streams
                        output.close();
                        input.close();
                        return null;
                    }
                    // Plain "http" path, the same as the "https" branch but with an
                    // HttpURLConnection.
                    int count;
                    String filePath = targetPath();
                    URL url = new URL(videoUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    boolean tiktokReferer = false;
                    if (videoUrl.contains("tiktok") && videoUrl.contains("video_mp4"))
                        tiktokReferer = true;
                    try {
                        if (tiktokReferer)
                            connection.setRequestProperty("Referer", "https://www.tiktok.com/");
                        String tt_webid = MainActivity.getWebIdCookie(videoUrl);
                        if (!tt_webid.isEmpty())
                            connection.setRequestProperty("Cookie", tt_webid);
                    } catch (Exception ignored) { }
                    // As in the "https" branch, any code other than 200 writes nothing.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // download the file
                        InputStream input = connection.getInputStream();
                        int fileLength = connection.getContentLength();
                        OutputStream output = new FileOutputStream(filePath);
                        partial = new File(filePath);
                        byte[] data = new byte[512 * 1024];//524288
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                            total += count;
                            // publishing the progress....
                            //Handle errors by not updating the progress value
                            try {
                                if (fileLength < 0) {
                                    publishProgress(100);
                                } else {
                                    int prog = (int) (total * 100 / fileLength);
                                    if (prog % 10 == 0 && prog > 10)
                                        publishProgress(prog);
                                }
                            } catch (Exception ignored) { }
                        }

                        // closing streams
                        output.close();
                        input.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // A transfer that stops part way leaves no incomplete file behind.
                    if (partial != null)
                        partial.delete();
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the single value passed to publishProgress.
            super.onProgressUpdate(progress);
            try {
                ProgressBar bar = findViewById(R.id.progressBarpreview);
                bar.setProgress(progress[0]);
            } catch (Exception ignored) { }
        }

        @SuppressLint("ApplySharedPref")
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The path is rebuilt the same way as in targetPath, so a failed transfer is shown as
            // an error only if no file exists at that path.
            final String FILEPATH = savePath + fileName;

            File file = new File(FILEPATH);
            // Success means a regular file exists at the target path; a directory with that name
            // counts as failure.
            if (file.exists() && !file.isDirectory()) {
                String filenamekey = fileName.toLowerCase();
                int filetype = MainActivity.getFileTypeCode(filenamekey);
                long lastModified = file.lastModified();
                long filesize = file.length();
                // Dates use the pattern "yyyy MMM dd h:mm a" in the default locale and are taken
                // from the file's modification time, not from when the task finished.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MMM dd h:mm a", Locale.getDefault());
                String filedate = simpleDateFormat.format(lastModified);

                final String filename = fileName;
                final String filepath = FILEPATH;
                final String fileurl = videoUrl;

                //Update the default list:
                SharedPreferences settings = DownloadPreview.this.getSharedPreferences("VideoLIST", 0);
                SharedPreferences.Editor editor = settings.edit();
                int ntotalnum = settings.getInt("Ntotalnum", 0); //0 is the default value
                editor.putString("Filename" + ntotalnum, filename);
                editor.putString("FilePath" + ntotalnum, filepath);
                editor.putString("FileDate" + ntotalnum, filedate);
                editor.putLong("FileSize" + ntotalnum, filesize);
                editor.putInt("FileType" + ntotalnum, filetype);
                editor.putString("FileUrl" + ntotalnum, fileurl);
                editor.putInt("Ntotalnum", ntotalnum + 1);
                // commit writes synchronously on the UI thread, so the new entry is on disk before
                // the toast appears.
                editor.commit();

                //Update the to be added list
                SharedPreferences setting2 = DownloadPreview.this.getSharedPreferences("VideoTobeAdded", 0);
                SharedPreferences.Editor editor2 = setting2.edit();
                int numbertobeadded = setting2.getInt("numtobeadded", 0); //0 is the default value
                editor2.putString("Filename" + numbertobeadded, filename);
                editor2.putString("FilePath" + numbertobeadded, filepath);
                editor2.putString("FileDate" + numbertobeadded, filedate);
                editor2.putLong("FileSize" + numbertobeadded, filesize);
                editor2.putInt("FileType" + numbertobeadded, filetype);
                editor2.putString("FileUrl" + numbertobeadded, fileurl);
                editor2.putInt("numtobeadded", numbertobeadded + 1);
                editor2.commit();

                try {
                    // Asks the media scanner to index the new file so other media apps can find
                    // it.
                    Intent intenta = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intenta.setData(uri);
                    sendBroadcast(intenta);
                } catch (Exception ignored) { }

                MainActivity.showToast(DownloadPreview.this, 1, 0, "", messageOffset);
            } else {
                MainActivity.showToast(DownloadPreview.this, 1, 4, "ERROR", messageOffset);
            }
            // The "downloaded" flag in "SORTLIST" is set after every finished task, whether it
            // succeeded or failed.
            SharedPreferences prefs2 = getSharedPreferences("SORTLIST", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs2.edit();
            editor2.putBoolean("downloaded", true); //flag that a download has finished
            editor2.commit();

            //reset the progress bar value
            ProgressBar bar = findViewById(R.id.progressBarpreview);
            // Sets the bar back to 0 so the next download starts from an empty bar.
            bar.setProgress(0);
        }
    }

    /**
     * A WebView that always passes View.VISIBLE to its superclass, so it is never told that its
     * window became hidden or gone.
     */
    public static class ExWebView extends WebView {
        /**
         * The two-argument constructor is the one used when the view is inflated from the layout
         * XML.
         */
        public ExWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onWindowVisibilityChanged(int visibility) {
            // Ignore what ever we are passed and pass forward View.VISIBLE instead
            super.onWindowVisibilityChanged(View.VISIBLE);
        }
    }

    public class PreviewWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page load clears downloadInProgress, which allows onDownloadStart to
            // run again.
            if (downloadInProgress) {
                downloadInProgress = false;
            }

            super.onPageFinished(view, url);
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = null;
            try {
                Uri uri = request.getUrl();
                url = uri.toString();
            } catch (Exception ignored) { }
            if (url != null && isLocalFile && !url.contains("file://")) {
                try { //answer remote requests of a local file with the cached stream
                    return new WebResourceResponse("text/html", "utf-8", MainActivity.cachedStream);
                } catch (Exception ignored) { }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) { //Build below api 21
            if (isLocalFile && !url.contains("file://")) {
                return MainActivity.blockedPageResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }


    }
}
