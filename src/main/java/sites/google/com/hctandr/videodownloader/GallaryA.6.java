package sites.google.com.hctandr.videodownloader;

import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.listeners.DownloadItem;
import app.listeners.FileListAdapter;
import java.io.File;
import java.util.ArrayList;

public class GallaryA extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    public static final int DEFAULT_SORT_MODE = 0;

    public LinearLayout actionLayout;
    public LinearLayout actionPanel;
    public LinearLayout browsePanel;
    public boolean canBrowse = false;
    public boolean canMove = false;
    public boolean canMux = true;
    public boolean canPaste = false;
    public String checkedIdsText = "";
    public LinearLayout convertLayout;
    public boolean dirtyFlag = false;
    public LinearLayout downloadPanel;
    public LinearLayout extraLayout;
    public boolean firstLoad = true;
    public boolean isAllSameType = false;
    public boolean isMultiPart = false;
    public boolean isHidden = false;
    public String lastOpenedFile = "";
    public LinearLayout detailLayout;
    public LinearLayout infoPanel;
    public String filterText = "";
    public LinearLayout createFolderLayout;
    public String currentFolder2 = "";
    public boolean hasSelection = false;
    public boolean hasSelection2 = false;
    public boolean hasFolders = false;
    public boolean hideNewFolder = false;
    public int selectedCount = 0;
    public int checkedCount = 0;
    public StringBuilder selectedPaths = new StringBuilder();
    public String currentFolder = "";
    public String baseDirectory = "";
    public String clipboardPath = "";
    public boolean autoPlay = false;
    public boolean busy = false;
    public boolean isJoining = false;
    public boolean isDeleting = false;
    public boolean isCopying = false;
    public boolean isRenaming = false;
    public boolean handleCopy = false;
    public boolean copying2 = false;
    public int operationType = -1;
    public ImageButton playButton = null;
    public int playState = 0;
    public boolean hasExtraLayout = false;
    public ArrayList<DownloadItem> items = null;
    public FileListAdapter adapter = null;
    public ListView fileList = null;
    public RadioButton radioButton = null;
    public String currentPath = "";
    public String currentQuery = "";
    public long durationMs = 0L;
    public String lastDir = "";
    public String pendingText = "";
    public String statusMessage = "";
    public LinearLayout headerLayout;
    public LinearLayout joinLayout;
    public LinearLayout joinPanel;
    public MediaPlayer mediaPlayer;
    public ImageButton stopButton;
    public SeekBar seekBar = null;
    public TextView timeLabel;
    public RelativeLayout playerBar;
    public ProgressBar progressBar;
    public TextView statusText = null;
    public boolean loading = false;
    public int currentPosition = 0;
    public int seekPosition = 0;
    public int maxProgress = 100;
    public RelativeLayout bottomBar;
    public final Handler uiHandler = new Handler();
    public boolean isCancelled = false;
    public boolean pendingRefresh = false;
    public DocumentFile documentHandle = null;
    public int pageIndex = 0;

    /**
     * Stops, resets and releases the player, then drops the reference. If any call throws
     * (including a null mediaPlayer), the remaining steps are skipped. The positions are already
     * zeroed by then, but playState is not set to 3.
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

    public final void scheduleProgressUpdate() {
        try {
            // Runs progressUpdater once after 50 ms. Repeated updates happen only if it is posted
            // again.
            uiHandler.postDelayed(progressUpdater, 50L);
        } catch (Exception le) {
        }
    }

    /**
     * Resets the play button, seek bar, time label and player position without releasing the
     * player, so playback can start again from 0.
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
        // This is a separate try block so that a failed widget update above still lets playState
        // and the player be reset.
        try {
            playState = 3;
            try {
                if (timeLabel != null) {
                    timeLabel.setText(MainActivity.formatDuration(0L) + "/" + MainActivity.formatDuration(durationMs));
                }
            } catch (Exception le) {
            }
            // seekTo(0) runs even when the player was not playing, so a paused player is rewound
            // as well.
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
     * Does nothing for a missing file or a name that is neither audio nor one of the listed video
     * types.
     */
    public final void playOrOpenFile(String filePath, String fileName) {
        File file = new File(filePath);
        if (file.exists()) {
            String nameLower = fileName.toLowerCase();
            // Uses contains, not endsWith. Any name holding the extension anywhere matches, for
            // example "a.mp4.part" or "x.tsv".
            boolean isVideo = nameLower.contains(".mp4") || nameLower.contains(".ts") || nameLower.contains(".mov") ||
                nameLower.contains(".3pg") || nameLower.contains(".avi") || nameLower.contains(".flv") ||
                nameLower.contains(".mpeg") || nameLower.contains(".gif");
            if (MainActivity.isAudioFile(nameLower) || isVideo) {
                // Videos go to an external viewer. Any in-app playback is paused first (playState
                // 2), so two players never sound at once. Audio only has its player UI reset.
                if (isVideo) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (playButton != null) {
                            playButton.setImageResource(sites.google.com.hctandr.videodownloader.R.drawable.ic_play_main);
                        }
                        playState = 2;
                    }
                    try {
                        // Both the success and the failure paths return, so the audio reset below
                        // never runs for a video.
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

    public final void updateLayoutVisibility() {
        try {
            // The panel is hidden only when every action flag is false and no paths are selected.
            boolean hideAllExtra = !hasSelection && !hasFolders && !isAllSameType && !isMultiPart && !canMux;
            boolean hideAllBottom = !canBrowse && !dirtyFlag && !canPaste && !canMove;
            if (hideAllExtra && hideAllBottom) {
                if (infoPanel != null && selectedPaths.length() == 0) {
                    infoPanel.setVisibility(View.GONE);
                    isHidden = false;
                }
            } else if (!isJoining && !busy && !isRenaming && !isDeleting && !isCopying) {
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
                    // operationType 2 labels the row "move here". Any other value labels it
                    // "paste".
                    pasteText.setText(operationType == 2 ? getString(sites.google.com.hctandr.videodownloader.R.string.movehere) : getString(sites.google.com.hctandr.videodownloader.R.string.paste));
                    extraLayout.setVisibility(View.VISIBLE);
                    // Paste mode overrides line 216: the paste row replaces the normal action
                    // panel.
                    actionPanel.setVisibility(View.GONE);
                } else {
                    extraLayout.setVisibility(View.GONE);
                }
            } else if (infoPanel != null && selectedPaths.length() == 0) {
                infoPanel.setVisibility(View.GONE);
                isHidden = false;
            }
            // This runs whatever branch was taken above, so detailLayout always tracks whether
            // anything is selected.
            if (selectedPaths.length() > 0) {
                detailLayout.setVisibility(View.GONE);
            } else {
                detailLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception le) {
        }
    }

    /**
     * Opens the file in another app through a content URI. The URI's authority is currentQuery
     * plus ".provider", and the package name is used when currentQuery is null or empty.
     */
    public void openWithIntent(String filePath, boolean isAudio) {
        try {
            if (currentQuery == null || currentQuery.isEmpty()) {
                currentQuery = getPackageName();
            }
            Intent chooserIntent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            chooserIntent.addFlags(335544320);
            File targetFile = new File(filePath);
            Uri fileUri = FileProvider.getUriForFile(this, currentQuery + ".provider", targetFile);
            // FLAG_GRANT_READ_URI_PERMISSION
            chooserIntent.addFlags(1);
            // Only image names get an explicit MIME type. Everything else relies on the receiver
            // to infer the type from the URI.
            if (MainActivity.isImageName(filePath)) {
                chooserIntent.setDataAndType(fileUri, "image/*");
            } else {
                chooserIntent.setData(fileUri);
            }
            // For audio, the user picks the app from a chooser, and the result comes back with
            // request code 9000. For video, the intent is started directly with no result.
            if (isAudio) {
                startActivityForResult(Intent.createChooser(chooserIntent, "Open With"), 9000);
            } else {
                startActivity(chooserIntent);
            }
        } catch (Exception le) {
        }
    }

    /**
     * Starts from fixed defaults, then narrows them using the checked ids, the filter lines,
     * lastDir and selectedCount. updateActionPanel(false) runs last, so it sees the final flags.
     */
    public void refreshSelectionState() {
        try {
            hasFolders = true;
            hasSelection = true;
            isMultiPart = false;
            isAllSameType = false;
            canMux = false;
            // With hideNewFolder set, the pending paste/move paths are dropped, which turns paste
            // and move off just below.
            if (hideNewFolder) {
                selectedPaths = new StringBuilder();
            }
            int filterSize;
            String filterType;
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
            // Muxing is considered only when exactly two ids are checked, one per line. Zero, one
            // or three ids all disable it.
            if (cmd.length == 2) {
                currentFolder = cmd[0];
                currentFolder2 = cmd[1];
                canMux = canMuxFiles(currentFolder, currentFolder2);
            } else {
                canMux = false;
            }
            String[] filterParts = filterText.split("\n");
            // String.split always returns at least one element, so for an empty filterText
            // filterSize is 1, filterType is "\n", and the parse below yields -1.
            filterSize = filterParts.length;
            if (filterSize > 0) {
                try {
                    filterType = filterParts[0] + "\n";

                    try {
                        // replaceAll treats filterType as a regex. lastDir counts as uniform when
                        // it has several lines and removing every occurrence of the first filter
                        // line leaves only whitespace. For example, with a first line of "4",
                        // "4\n4\n" passes and "4\n5\n" does not.
                        if (lastDir.split("\n").length > 1 && lastDir.replaceAll(filterType, "").trim().isEmpty()) {
                            if (filterText.contains(".mp3") || filterText.contains(".mp4")) {
                                isAllSameType = true;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (filterSize == 1) {
                        try {
                            // A blank first line maps to -1 rather than throwing. A non-numeric
                            // line throws and is ignored, leaving isMultiPart false.
                            int filterValue = filterType.trim().isEmpty() ? -1 : Integer.parseInt(filterType.trim());
                            if (filterValue == 11) {
                                isMultiPart = true;
                            }
                        } catch (Exception ignored) {
                        }
                    } else if (filterSize > 1) {
                        // A filter with several lines clears hasSelection regardless of what
                        // follows.
                        hasSelection = false;
                        // This is a substring test, so a line such as "111" followed by a newline
                        // also sets isMultiPart. A final "11" line with no trailing newline does
                        // not.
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

            int selectionCount = selectedCount;
            if (selectionCount < 1) {
                dirtyFlag = false;
            } else {
                // Selecting more than one item clears hasSelection, but dirtyFlag stays set for
                // any count of at least 1.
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
     * Order matters here. A running load is cancelled first, without navigating. At the base
     * directory, back leaves the root. Otherwise it goes up one folder.
     */
    public void handleBack() {
        try {
            if (loading) {
                loading = false;
            } else if (currentPath.equals(baseDirectory)) {
                leaveRootFolder(0, true);
            } else if (!loading) {
                openParentFolder();
            }
        } catch (Exception le) {
        }
    }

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
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        final PopupWindow popup = new PopupWindow(content, -1, -2);
        popup.setAnimationStyle(sites.google.com.hctandr.videodownloader.R.style.popup_window_animation);
        popup.setOutsideTouchable(true);
        popup.update(0, 0, -1, -2);
        try {
            // Gravity 48 is TOP, so this prompt sits 150 px below the top edge.
            popup.showAtLocation(content, 48, 0, 150);
        } catch (Exception ignored) {
        }
        try {
            View contentView = popup.getContentView();
            View container = (View) contentView.getParent();
            WindowManager wm = (WindowManager) getSystemService("window");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            // This replaces all window flags with FLAG_DIM_BEHIND (2), dimming the screen behind
            // the popup to 30 %. The container is the popup's window root, so the cast only holds
            // once the popup is showing.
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
                // Both buttons call onAccessPromptClosed, so the closing cleanup runs whether
                // access is granted or not.
                onAccessPromptClosed();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                onAccessPromptClosed();
                try {
                    // The folder picker's result returns with request code 63.
                    startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 63);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public final void showDeleteConfirmDialog(String overrideMessage) {
        View content = ((LayoutInflater) getSystemService("layout_inflater")).inflate(sites.google.com.hctandr.videodownloader.R.layout.deletewarning, null);
        ((TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.titledia)).setText(getString(sites.google.com.hctandr.videodownloader.R.string.toast7));
        TextView message = (TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.deletemess);
        String text;
        // A null or empty overrideMessage falls back to the selected count, for example "3 "
        // followed by the nselect string.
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
            // Gravity 80 is BOTTOM, and maxProgress (100 unless changed) is reused as the vertical
            // offset.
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
                // Cancelling clears hideNewFolder and copying2 and refreshes the list. The info
                // panel is hidden only if no paths are pending.
                hideNewFolder = false;
                try {
                    adapter.notifyDataSetChanged();
                    copying2 = false;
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
        // The override message is passed on, so the confirm action can tell a custom request apart
        // from deleting the selection.
        okButton.setOnClickListener(new SortConfirmClickListener(this, popup, overrideMessage));
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public final void showBusyWarningDialog() {
        View content = ((LayoutInflater) getSystemService("layout_inflater")).inflate(sites.google.com.hctandr.videodownloader.R.layout.deletewarning, null);
        ((TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.titledia)).setText(getString(sites.google.com.hctandr.videodownloader.R.string.toast7));
        TextView message = (TextView) content.findViewById(sites.google.com.hctandr.videodownloader.R.id.deletemess);
        String text;
        // The message follows a fixed priority when several tasks are flagged: join first, then
        // convert, then any other busy state.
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
                // Only OK stops the running task. Cancel, or touching outside the popup, just
                // dismisses it.
                stopBusyTask();
            }
        });
    }

}
