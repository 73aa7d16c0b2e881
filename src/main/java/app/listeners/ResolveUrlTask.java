/*
 * Pulls a direct video URL out of fetched page source into the activity's watermarkFreeUrl, then,
 * 500 ms later through the handler, offers it for saving, takes a fallback, or schedules a retry.
 * Extraction runs only when watermarkFreeUrl is empty or holds the "ERRR" marker, so a URL already
 * found is reused. The activity fields retrying, currentTab, maxRecent and saveAsPopup decide the
 * delayed step's branch, and that step clears watermarkFreeUrl after offering a URL so the next
 * run extracts again.
 */
package app.listeners;

import android.os.Handler;
import android.widget.PopupWindow;

import java.util.Objects;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ResolveUrlTask implements Runnable {
    public final MainActivity activity;
    public final String pageSource;
    public final Handler handler;

    @Override
    public void run() {
        // Accepting "ERRR" here lets a pass after the fallback below extract again instead of
        // keeping the failed result.
        if (activity.watermarkFreeUrl.isEmpty() || activity.watermarkFreeUrl.equals("ERRR")) {
            MainActivity mainActivity = this.activity;
            String htmlContent = this.pageSource;

            Objects.requireNonNull(mainActivity);
            try {
                String serverUrl = "https://";
                // Source holding this mime marker is parsed directly; otherwise maxRecent picks a
                // pattern in the switch below.
                boolean hasMp4 = htmlContent.contains("mime_type=video_mp4");
                try {
                    if (hasMp4) {
                        int mimeTypeIndex = htmlContent.lastIndexOf("mime_type=video_mp4");
                        String baseUrl = htmlContent.substring(0, mimeTypeIndex);
                        String videoSection = htmlContent.substring(mimeTypeIndex);
                        if (baseUrl.contains(serverUrl)) {
                            int httpsIndex = baseUrl.lastIndexOf(serverUrl);
                            if (httpsIndex <= baseUrl.length()) {
                                mainActivity.watermarkFreeUrl = baseUrl.substring(httpsIndex);
                                if (videoSection.contains("\"")) {
                                    mainActivity.watermarkFreeUrl = mainActivity.watermarkFreeUrl + videoSection.substring(0, videoSection.indexOf("\""));
                                    // Strips "amp;" everywhere, turning HTML-escaped "&amp;" into
                                    // "&". Any other literal "amp;" is removed too.
                                    mainActivity.watermarkFreeUrl = mainActivity.watermarkFreeUrl.replaceAll("amp;", "");
                                } else {
                                    mainActivity.watermarkFreeUrl = "";
                                }
                            }
                        }

                    } else {
                        String targetPattern;
                        switch (mainActivity.maxRecent) {
                            case 0:
                                targetPattern = "class=\"maintext\">";
                                serverUrl = "<a href=\"/";
                                break;
                            case 1:
                                targetPattern = "https://snapsave.info/dl.php?token";
                                break;
                            case 3:
                                targetPattern = "https://media.tiktokfull.com/media?token";
                                break;
                            case 4:
                                targetPattern = "musicaldown.com/dl?url=";
                                break;
                            case 6:
                                targetPattern = "sf-converter.com/get?";
                                break;
                            default:
                                targetPattern = "";
                                break;
                        }

                        if (!targetPattern.isEmpty() && htmlContent.contains(targetPattern)) {
                            // Cases 1 and 3 take the URL from the pattern itself up to the next
                            // quote; case 1 uses the last match and case 3 the first.
                            if (mainActivity.maxRecent == 1 || mainActivity.maxRecent == 3) {
                                if (mainActivity.maxRecent == 1) {
                                    htmlContent = htmlContent.substring(htmlContent.lastIndexOf(targetPattern));
                                } else {
                                    htmlContent = htmlContent.substring(htmlContent.indexOf(targetPattern));
                                }
                                if (htmlContent.contains("\"")) {
                                    mainActivity.watermarkFreeUrl = htmlContent.substring(0, htmlContent.indexOf("\""));
                                    mainActivity.watermarkFreeUrl = mainActivity.watermarkFreeUrl.replaceAll("amp;", "");
                                }
                            } else if (mainActivity.maxRecent == 0) {
                                // Case 0 jumps to the first marker, then 9 characters past the
                                // link prefix, which lands on its slash. Example: <a href="/d/x"
                                // yields "/d/x", which then gets a fixed host prefix.
                                htmlContent = htmlContent.substring(htmlContent.indexOf(targetPattern));
                                if ((htmlContent.indexOf(serverUrl) + 9) <= htmlContent.length()) {
                                    htmlContent = htmlContent.substring(htmlContent.indexOf(serverUrl) + 9);
                                    if (htmlContent.indexOf("\"") > -1) {
                                        mainActivity.watermarkFreeUrl = htmlContent.substring(0, htmlContent.indexOf("\""));
                                        if (mainActivity.watermarkFreeUrl.startsWith("/")) {
                                            mainActivity.watermarkFreeUrl = "https://ssstik.io/" + mainActivity.watermarkFreeUrl;
                                        }
                                        mainActivity.watermarkFreeUrl = mainActivity.watermarkFreeUrl.replaceAll("amp;", "");
                                    }
                                }
                            } else if (mainActivity.maxRecent == 4 || mainActivity.maxRecent == 6) {
                                int targetIndex;
                                if (mainActivity.maxRecent == 4) {
                                    targetIndex = htmlContent.lastIndexOf(targetPattern);
                                } else {
                                    targetIndex = htmlContent.indexOf(targetPattern);
                                }
                                String baseUrl = htmlContent.substring(0, targetIndex);
                                String videoSection = htmlContent.substring(targetIndex);
                                if (baseUrl.contains(serverUrl)) {
                                    int httpsIndex = baseUrl.lastIndexOf(serverUrl);
                                    if (httpsIndex <= baseUrl.length()) {
                                        mainActivity.watermarkFreeUrl = baseUrl.substring(httpsIndex);
                                        if (videoSection.contains("\"")) {
                                            mainActivity.watermarkFreeUrl = mainActivity.watermarkFreeUrl + videoSection.substring(0, videoSection.indexOf("\""));
                                            mainActivity.watermarkFreeUrl = mainActivity.watermarkFreeUrl.replaceAll("amp;", "");
                                        } else {
                                            mainActivity.watermarkFreeUrl = "";
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                // Cleared whenever the extraction block ran, even if parsing threw, so the delayed
                // step below can act.
                mainActivity.retrying = false;
            } catch (Exception ignored) {
            }
        }

        // The delayed step acts only when no retry is pending and the save dialog is not already
        // showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = activity;
                mainActivity.cacheCleared = false;
                boolean isPopupShowing = false;

                PopupWindow popup = mainActivity.saveAsPopup;
                if (popup != null && popup.isShowing()) {
                    isPopupShowing = true;
                }
                if (!mainActivity.retrying && !isPopupShowing) {
                    // A currentTab above 6 enters even without a URL so it can take the fallback
                    // below; any other case without a URL goes to the retry branch.
                    if ((!mainActivity.watermarkFreeUrl.isEmpty() && mainActivity.watermarkFreeUrl.startsWith("http")) || mainActivity.currentTab > 6) {
                        if (mainActivity.progressBar2 != null) {
                            mainActivity.progressBar2.setProgress(0);
                        }
                        // currentTab 100 only resets progress and leaves watermarkFreeUrl as it
                        // is.
                        if (mainActivity.currentTab == 100) {
                        } else if (!mainActivity.watermarkFreeUrl.startsWith("http")) {
                            // Without a URL and with currentTab above 6, the field is marked
                            // "ERRR" and the pending URL goes to handleVideoUrl; a run that finds
                            // "ERRR" already set does nothing here, so the fallback does not
                            // repeat.
                            if (!mainActivity.watermarkFreeUrl.equals("ERRR") && mainActivity.currentTab > 6) {
                                mainActivity.watermarkFreeUrl = "ERRR";
                                mainActivity.handleVideoUrl(mainActivity.pendingUrl2);
                            }
                        } else {
                            // A null or empty baseUrl gets a default file name before it is passed
                            // to showSaveAsDialog.
                            if (mainActivity.baseUrl == null || mainActivity.baseUrl.isEmpty()) {
                                mainActivity.baseUrl = "Ifbrowser_nonwatermark.mp4";
                            }
                            String videoUrl = mainActivity.watermarkFreeUrl;
                            // Without storage permission no dialog opens, yet watermarkFreeUrl is
                            // still cleared below.
                            if (mainActivity.hasStoragePermission()) {
                                mainActivity.lastRequestTime = 0;
                                // When isRunning is false the dialog opens with false unless
                                // isFetching, and chromeVersion and the URL, name and directory
                                // lists are reset; when isRunning is true it opens with true and
                                // the lists stay.
                                if (!mainActivity.isRunning) {
                                    if (!mainActivity.isFetching) {
                                        try {
                                            mainActivity.downloadMode = 2;
                                            mainActivity.showSaveAsDialog(videoUrl, mainActivity.baseUrl, false);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    mainActivity.chromeVersion = "";
                                    mainActivity.urlList.clear();
                                    mainActivity.nameList.clear();
                                    mainActivity.dirList.clear();
                                } else {
                                    mainActivity.downloadMode = 2;
                                    mainActivity.showSaveAsDialog(videoUrl, mainActivity.baseUrl, true);
                                }
                            }
                            mainActivity.watermarkFreeUrl = "";
                        }
                    } else {
                        // No usable URL and currentTab at most 6: the hidden WebView is stopped,
                        // its cache cleared and blanked, progress set to 100, and a RetryRunnable
                        // posted after 300 ms.
                        mainActivity.hiddenWebView.stopLoading();
                        mainActivity.hiddenWebView.getSettings().setAppCacheEnabled(false);
                        mainActivity.hiddenWebView.clearCache(true);
                        mainActivity.hiddenWebView.loadUrl("about:blank");

                        if (mainActivity.progressBar2 != null) {
                            mainActivity.progressBar2.setProgress(100);
                        }
                        MainActivity.showToast(mainActivity, mainActivity.getString(R.string.retrying));
                        // While retrying is true a later delayed step does nothing, until
                        // something clears it, as the extraction block above does.
                        mainActivity.retrying = true;
                        final Handler retryHandler = new Handler(mainActivity.getMainLooper());
                        retryHandler.postDelayed(new RetryRunnable(mainActivity), 300);
                    }
                }
            }
        }, 500);
    }

    public ResolveUrlTask(MainActivity mainActivity, String listcontent, Handler handler) {
        this.activity = mainActivity;
        this.pageSource = listcontent;
        this.handler = handler;
    }
}
