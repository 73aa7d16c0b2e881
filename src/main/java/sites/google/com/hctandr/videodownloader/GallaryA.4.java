package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.animation.ObjectAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.listeners.GalleryMenuListener;
import java.io.File;
import java.util.ArrayList;

/**
 * Gallery screen that browses files in a document tree and plays media inline, and also listens
 * for audio focus changes.
 */
public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    public ProgressBar progressBar;
    public StringBuilder textBuilder;
    public ObjectAnimator animator;
    public MediaPlayer mediaPlayer;
    public Button actionButton;
    public TextView timeLabel;
    public boolean isBusy;
    public int loopMode;
    public RelativeLayout controlsLayout = null;
    public TextView durationLabel = null;
    public ImageButton playButton = null;
    public ImageButton cancelButton = null;
    public SeekBar seekBar = null;
    public int playState = 0;
    public int displayMode = 2;
    public ImageButton overlayButton = null;
    public int selectedCount = 0;
    public RadioButton radioButton = null;
    public String currentPath = "";
    public String playingName = "";
    public String playingPath = "";
    public boolean hideNewFolder = false;
    public boolean hasSelection = false;
    public boolean isMultiPart = false;
    public boolean isAllSameType = false;
    public boolean hasFolders = false;
    public boolean dirtyFlag = false;
    public String filterText = "";
    public String checkedIdsText = "";
    public boolean isJoining = false;
    public boolean copyActive = false;
    public long totalSize = 0L;
    public int sortMode = 1;
    public int seekPosition = 0;
    public String clipboardPath = "";
    public int currentPosition = 0;
    public boolean isPrepared = false;
    public long durationMs = 0L;
    public String lastDir = "";
    public final ArrayList<String> selectedPaths2 = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    public boolean showHidden = true;
    public String currentFolder2 = "";
    public final ArrayList<String> selectedPaths3 = new ArrayList<>();
    public boolean hasSelection2 = false;
    public String lastOpenedFile = "";
    public String lastPlayedPath = "";
    public boolean autoPlay = false;
    public boolean isCopying = false;
    public boolean isRenaming = false;
    public int pendingCount = 0;
    public boolean canMux = true;
    public int currentIndex = -1;

    public void openContextMenuEdit(View view) {
        try {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.menuedit);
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

            // Hiding "new folder" and showing preHide only happens when hideNewFolder is set.
            // Otherwise the menu's own defaults apply.
            if (hideNewFolder) {
                menuBuilder.findItem(R.id.cnewfolder).setVisible(false);
                menuBuilder.findItem(R.id.preHide).setVisible(true);
            }

            popup.setOnMenuItemClickListener(new GalleryMenuListener(this, menuBuilder));
            android.support.v7.view.menu.MenuPopupHelper menuPopup = new android.support.v7.view.menu.MenuPopupHelper(view.getContext(), (android.support.v7.view.menu.MenuBuilder) popup.getMenu(), view);

            try {
                // Errors from the optional icon flag are ignored so that the menu still opens.
                menuPopup.setForceShowIcon(true);
            } catch (Exception unused) {
            }

            menuPopup.show();
        } catch (Exception unused) {
        }
    }

    public DocumentFile findDocumentFile(String path, Uri uri) {
        try {
            DocumentFile handle = DocumentFile.fromTreeUri(GallaryA.this, uri);
            String[] split = path.split("/");
            int length = split.length;
            // Remember, once, the index of the first path segment below the tree root
            if (length > 0 && currentIndex == -1) {
                String baseFolder = getBaseFolderName(path);
                for (int i = 0; i < length; i++) {
                    if (split[i].equals(baseFolder)) {
                        currentIndex = i + 1;
                        break;
                    }
                }
            }
            int index = currentIndex;
            // Only descend from the cached segment index; when the base folder was never found,
            // currentIndex stays -1 and the tree root handle is returned unchanged.
            if (length > index && index > -1) {
                // Each remaining segment is resolved one level at a time from the tree root, so
                // the returned handle is the document for the last segment of path. Any failure
                // along the way yields null from the outer catch.
                for (int i2 = index; i2 < length; i2++) {
                    handle = handle.findFile(split[i2]);
                }
            }
            return handle;
        } catch (Exception unused) {
            return null;
        }
    }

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
                // The old player is stopped, reset and released before being dropped, so its
                // native resources are freed before playCurrentMedia builds a new one.
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Loop mode is reread from preferences on every reset, so a change made elsewhere
            // takes effect on the next track. It defaults to 1, which loops a single track.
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

            // Restarting playback here means any reset of the player UI also starts the current
            // file again.
            playCurrentMedia();
        } catch (Exception unused) {
        }
    }

    public void loadFiles() {
        // An empty currentPath falls back to an Ifbrowser folder under clipboardPath. mkdir
        // creates only that last folder, so it fails quietly if the parent is missing.
        if (currentPath.isEmpty()) {
            currentPath = clipboardPath + "/Ifbrowser/";
            File file = new File(currentPath);
            if (!file.exists()) {
                file.mkdir();
            }
        }

        // All selection and filter state is cleared before the listing task starts, so nothing
        // left from the previous folder leaks into the new listing.
        selectedPaths3.clear();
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
        pendingCount = 0;
        new MergeFilesTask(null).execute(new String[0]);
    }

    public final void playCurrentMedia() {
        try {
            File file = new File(playingPath);
            // A missing file or a directory clears isPrepared and returns without touching the
            // player.
            if (!file.exists() || file.isDirectory()) {
                isPrepared = false;
                return;
            }

            // Only state 3 builds a fresh player for playingPath. Other states resume whatever
            // mediaPlayer already holds.
            if (playState == 3) {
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

                // create replaces the instance reset just above, which is left unreleased. create
                // returns null if the uri cannot be opened, and the following call then throws
                // into the outer catch.
                mediaPlayer = MediaPlayer.create(this, uri);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When a track ends, playback advances by one track.
                        GallaryA.playNextTrack(GallaryA.this, 1);
                    }
                });

                if (playButton != null) {
                    playButton.setImageResource(R.drawable.ic_pause_main);
                }

                try {
                    durationMs = mediaPlayer.getDuration();
                    // seekPosition is a percentage from 1 to 100 of the duration. For example, 25%
                    // of a 200000 ms track gives currentPosition 50000. Outside that range the
                    // previous currentPosition is kept.
                    if (seekPosition > 0 & seekPosition <= 100) {
                        // The product is computed as a long before dividing, so long tracks do not
                        // overflow int.
                        currentPosition = (int) ((seekPosition * durationMs) / 100L);
                    }

                    String timeText = MainActivity.formatDuration(currentPosition) + "/" + MainActivity.formatDuration(durationMs);
                    timeLabel.setText(timeText);
                    seekBar.setProgress(seekPosition);
                    // SEEK_CLOSEST exists only from API 26. Older devices seek to the nearest sync
                    // frame instead.
                    if (Build.VERSION.SDK_INT >= 26) {
                        mediaPlayer.seekTo(currentPosition, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo(currentPosition);
                    }
                } catch (Exception unused) {
                }
            }

            try {
                // The progress bar is reset only when not prepared and not in state 2. State 2
                // keeps its previous position.
                if (!isPrepared && seekBar != null && playState != 2) {
                    seekBar.setProgress(0);
                }
            } catch (Exception unused) {
            }

            if (isPrepared) {
                isPrepared = false;
            }

            try {
                // start is guarded separately, so a failed start still lets the progress updates
                // be scheduled and playState become 1.
                mediaPlayer.start();
            } catch (Exception unused) {
            }

            try {
                if (loopMode == 1 && mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                }
            } catch (Exception unused) {
            }

            scheduleProgressUpdate();
            // playState is set to 1 after every successful pass, including when start threw.
            playState = 1;
        } catch (Exception unused) {
            isPrepared = false;
        }
    }
}
