/*
 * Puts the gallery's bottom bar into search mode, unless the info panel is open, in which case the
 * click only clears the selection. The first time, it looks up the search views, fills the
 * search-type spinner and wires the clear, back, file-type and Enter-key listeners. Every later
 * click only reapplies the visibility changes. The file-type buttons and Enter both call
 * GallaryA.startSearch with clipboardPath, which falls back to the external storage root when
 * empty. playerBar being null marks the first-time setup.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Switches the bottom bar to search mode: shows the search input, the file type
 * quick-select buttons and the button that leaves search mode.
 */
public class SearchBarClickListener implements View.OnClickListener {

    private final GallaryA activity;

    public SearchBarClickListener(GallaryA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View clickedView) {
        // With the info panel visible, this click never enters search mode.
        if (activity.infoPanel != null && activity.infoPanel.getVisibility() == View.VISIBLE) {
            // Info panel is open -> close it instead
            activity.clearSelection();
        } else {
            try {
                // If at emulated root and baseDirectory is set, navigate into base directory
                if (activity.currentPath.equals(activity.emulatedRoot) && !activity.baseDirectory.isEmpty()) {
                    activity.currentPath = activity.baseDirectory;
                    activity.pathText.setText(activity.currentPath);
                    activity.useFileApi = true;
                }

                // Lazy-init search UI on first call
                activity.isCancelled = true;
                // playerBar is assigned only inside this block, so the listeners below are
                // attached once and later clicks take the else branch.
                if (activity.playerBar == null) {
                    activity.playerBar = (RelativeLayout) activity.findViewById(R.id.Ltop1);
                    TableLayout searchTable = (TableLayout) activity.findViewById(R.id.Ltop2);
                    activity.bottomBar = (RelativeLayout) activity.findViewById(R.id.searchlay1);
                    activity.nameInput = (EditText) activity.findViewById(R.id.essearch);

                    // Switch bottom bars: show status text, hide player bar etc.
                    activity.statusText.setVisibility(View.VISIBLE);
                    // Hides the action button, bottomBar2 and the player bar, and shows the status
                    // text, the search bar and both gap views.
                    activity.actionButton.setVisibility(View.GONE);
                    activity.bottomBar2.setVisibility(View.GONE);
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    activity.playerBar.setVisibility(View.GONE);
                    activity.findViewById(R.id.gaps0).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.gaps1).setVisibility(View.VISIBLE);

                    // Search type spinner
                    activity.typeSpinner = (Spinner) activity.findViewById(R.id.spinnersearch);
                    // Spinner entries come from the searchopti array resource, shown with the
                    // ordersort layout and the spinner_dropdown_item drop-down.
                    activity.folderAdapter = ArrayAdapter.createFromResource(
                            activity, R.array.searchopti, R.layout.ordersort);
                    activity.folderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    activity.typeSpinner.setAdapter(activity.folderAdapter);

                    activity.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Any new selection clears isBusy.
                            if (activity.isBusy) {
                                activity.isBusy = false;
                            }
                            // Remember the selected search type
                            activity.displayMode = position;
                            try {
                                // bottomBar2 is shown only for position 1 and hidden for every
                                // other position.
                                if (position == 1) {
                                    activity.bottomBar2.setVisibility(View.VISIBLE);
                                } else {
                                    activity.bottomBar2.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                            // Position 3 needs a card path; fall back to position 2 when none is known
                            if (activity.externalVolumePath.isEmpty() && activity.otherVolumePath.isEmpty() && position == 3) {
                                // setSelection(2) fires this listener again with position 2, which
                                // then sets displayMode to 2 and hides bottomBar2.
                                activity.statusText2.setText(activity.getString(R.string.cardnotfound));
                                activity.typeSpinner.setSelection(2);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Set directly so displayMode is already 2 before the spinner reports its
                    // first selection.
                    activity.displayMode = 2; // Default selection
                    activity.typeSpinner.setSelection(2);

                    // Back button to leave search mode
                    activity.findViewById(R.id.iclearse).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            // Leaving search mode is left to the activity's back handling.
                            activity.onBackPressed();
                        }
                    });

                    // Clear search text button
                    activity.coverImage = (ImageView) activity.findViewById(R.id.icCle);
                    // While isBusy is set, a tap only clears the flag and keeps the text; the next
                    // tap empties the field and focuses it.
                    activity.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            if (activity.isBusy) {
                                activity.isBusy = false;
                            } else {
                                try {
                                    activity.nameInput.setText("");
                                    activity.nameInput.requestFocus();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

                    // Quick-select buttons for common file types
                    activity.findViewById(R.id.mp3se).setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(View btn) {
                            try {
                                // Every extension is four characters, so setSelection(4) puts the
                                // cursor at the end of the text.
                                activity.nameInput.setText(".mp3");
                                activity.nameInput.setSelection(4);
                                // An empty clipboardPath is replaced by the external storage root;
                                // the value is kept for later searches.
                                if (activity.clipboardPath.isEmpty()) {
                                    activity.clipboardPath = Environment.getExternalStorageDirectory() + "";
                                }
                                // The search starts from clipboardPath, which may be a path chosen
                                // earlier rather than the storage root.
                                GallaryA.startSearch(activity, activity.clipboardPath);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Same steps as the .mp3 button, with ".jpg".
                    activity.findViewById(R.id.jpgse).setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(View btn) {
                            try {
                                activity.nameInput.setText(".jpg");
                                activity.nameInput.setSelection(4);
                                if (activity.clipboardPath.isEmpty()) {
                                    activity.clipboardPath = Environment.getExternalStorageDirectory() + "";
                                }
                                GallaryA.startSearch(activity, activity.clipboardPath);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Same steps as the .mp3 button, with ".mp4".
                    activity.findViewById(R.id.mp4se).setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(View btn) {
                            try {
                                activity.nameInput.setText(".mp4");
                                activity.nameInput.setSelection(4);
                                if (activity.clipboardPath.isEmpty()) {
                                    activity.clipboardPath = Environment.getExternalStorageDirectory() + "";
                                }
                                GallaryA.startSearch(activity, activity.clipboardPath);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Same steps as the .mp3 button, with ".doc".
                    activity.findViewById(R.id.docse).setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(View btn) {
                            try {
                                activity.nameInput.setText(".doc");
                                activity.nameInput.setSelection(4);
                                if (activity.clipboardPath.isEmpty()) {
                                    activity.clipboardPath = Environment.getExternalStorageDirectory() + "";
                                }
                                GallaryA.startSearch(activity, activity.clipboardPath);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // Same steps as the .mp3 button, with ".pdf".
                    activity.findViewById(R.id.pdfse).setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(View btn) {
                            try {
                                activity.nameInput.setText(".pdf");
                                activity.nameInput.setSelection(4);
                                if (activity.clipboardPath.isEmpty()) {
                                    activity.clipboardPath = Environment.getExternalStorageDirectory() + "";
                                }
                                GallaryA.startSearch(activity, activity.clipboardPath);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Trigger search on Enter key
                    activity.nameInput.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // The search runs once a key press, on the Enter key's down event.
                            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                                try {
                                    if (activity.clipboardPath.isEmpty()) {
                                        activity.clipboardPath = Environment.getExternalStorageDirectory() + "";
                                    }
                                    GallaryA.startSearch(activity, activity.clipboardPath);
                                } catch (Exception e) {
                                }
                            }
                            // Returning false lets the EditText still handle Enter itself after
                            // the search starts.
                            return false;
                        }
                    });
                    // The first time, the field starts empty and takes focus.
                    activity.nameInput.setText("");
                    activity.nameInput.requestFocus();
                } else {
                    // Search UI already initialized -> just show it
                    activity.nameInput.requestFocus();
                    // Repeats the first-time visibility changes but keeps the field's text, so the
                    // previous query stays.
                    activity.statusText.setVisibility(View.VISIBLE);
                    activity.actionButton.setVisibility(View.GONE);
                    activity.bottomBar2.setVisibility(View.GONE);
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    activity.playerBar.setVisibility(View.GONE);
                    activity.findViewById(R.id.gaps0).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.gaps1).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }
}
