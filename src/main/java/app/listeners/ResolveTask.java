/*
 * Extracts a direct media link from fetched page text into the page's resolvedUrl. Half a second
 * later, on the handler's thread, it acts on the result: it starts a download, marks the entry
 * ERRR after repeated failures, or resets the web view and schedules a retry. Extraction runs only
 * while resolvedUrl is empty or ERRR. The page's resolving and failCount fields decide between
 * these outcomes.
 */
package app.listeners;

import android.os.Handler;

import java.util.Objects;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class ResolveTask implements Runnable {
    public final Pages page;
    public final String url;
    public final Handler handler;

    public ResolveTask(Pages page, String url, Handler handler) {
        this.page = page;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (page.resolvedUrl.isEmpty() || page.resolvedUrl.equals("ERRR")) {
            Pages p = page;
            String h = url;
            Objects.requireNonNull(p);
            try {
                boolean isMp4 = h.contains("mime_type=video_mp4");
                try {
                    // Extracted link, or null when the page held nothing usable
                    String direct = null;
                    if (isMp4) {
                        int idx = h.lastIndexOf("mime_type=video_mp4");
                        String pre = h.substring(0, idx);
                        String full = h.substring(idx);
                        if (pre.contains("https://")) {
                            int start = pre.lastIndexOf("https://");
                            if (start <= pre.length()) {
                                p.resolvedUrl = pre.substring(start);
                                if (full.contains("\"")) {
                                    direct = p.resolvedUrl + full.substring(0, full.indexOf("\""));
                                } else {
                                    // With no closing quote, resolvedUrl is cleared, so this pass
                                    // counts as finding nothing.
                                    p.resolvedUrl = "";
                                }
                            }
                        }
                    } else {
                        String pat;
                        String pfx = "https://";
                        // siteKind picks the marker to search for; kinds 0, 1, 3, 4 and 6 have
                        // markers, and any other kind leaves it empty, so nothing is extracted.
                        int s = p.siteKind;
                        if (s == 0) {
                            pfx = "<a href=\"/";
                            pat = "class=\"maintext\">";
                        } else if (s == 1) {
                            pat = "https://snapsave.info/dl.php?token";
                        } else if (s == 3) {
                            pat = "https://media.tiktokfull.com/media?token";
                        } else if (s == 4) {
                            pat = "musicaldown.com/dl?url=";
                        } else if (s == 6) {
                            pat = "sf-converter.com/get?";
                        } else {
                            pat = "";
                        }
                        if (!pat.isEmpty() && h.contains(pat)) {
                            int kind = p.siteKind;
                            // Kind 1 takes the last occurrence of its marker, and kind 3 the
                            // first.
                            if (kind == 1 || kind == 3) {
                                // The link starts at the marker and ends at the closing quote
                                String full = h.substring(kind == 1 ? h.lastIndexOf(pat) : h.indexOf(pat));
                                if (full.contains("\"")) {
                                    direct = full.substring(0, full.indexOf("\""));
                                }
                            } else if (kind == 4 || kind == 6) {
                                // The link starts at the last prefix before the marker and ends at the closing quote
                                int idx = kind == 4 ? h.lastIndexOf(pat) : h.indexOf(pat);
                                // Kind 4 uses the last marker and kind 6 the first; the join works
                                // as in the mp4 case.
                                String pre = h.substring(0, idx);
                                String full = h.substring(idx);
                                if (pre.contains(pfx)) {
                                    int s2 = pre.lastIndexOf(pfx);
                                    if (s2 <= pre.length()) {
                                        p.resolvedUrl = pre.substring(s2);
                                        if (full.contains("\"")) {
                                            direct = p.resolvedUrl + full.substring(0, full.indexOf("\""));
                                        } else {
                                            p.resolvedUrl = "";
                                        }
                                    }
                                }
                            } else if (kind == 0) {
                                String full = h.substring(h.indexOf(pat));
                                // Adding 9 moves from the anchor opening to its slash, so the
                                // captured path starts with / and is then prefixed with the site's
                                // base address.
                                int start = full.indexOf(pfx) + 9;
                                if (start <= full.length()) {
                                    h = full.substring(start);
                                    int q = h.indexOf("\"");
                                    if (q > -1) {
                                        p.resolvedUrl = h.substring(0, q);
                                        if (p.resolvedUrl.startsWith("/")) {
                                            p.resolvedUrl = "https://ssstik.io/" + p.resolvedUrl;
                                        }
                                        direct = p.resolvedUrl;
                                    }
                                }
                            }
                        }
                    }
                    if (direct != null) {
                        // Strips every "amp;" so HTML-escaped "&amp;" separators become plain "&".
                        p.resolvedUrl = direct.replaceAll("amp;", "");
                    }
                } catch (Exception ignored) {
                }
                // resolving is cleared after any attempt, even an empty one, so the delayed step
                // below may act.
                p.resolving = false;
            } catch (Exception ignored) {
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Pages p = page;
                p.resolveRunning = false;
                boolean popupShowing = p.popupWindow != null && p.popupWindow.isShowing();
                p.webView.stopLoading();
                // Does nothing while a resolve is marked in progress or the page's popup is
                // showing.
                if (!p.resolving && !popupShowing) {
                    int cp = p.pageIndex - 1;
                    // Acts when resolvedUrl is an http link, or when failCount exceeds 6;
                    // otherwise it resets the web view and retries.
                    if ((!p.resolvedUrl.isEmpty() && p.resolvedUrl.startsWith("http")) || p.failCount > 6) {
                        if (p.progressBar != null) p.progressBar.setProgress(0);
                        if (p.resolvedUrl.startsWith("http")) {
                            if (p.fileName == null || p.fileName.isEmpty()) p.fileName = "Ifbrowser_nonwatermark.mp4";
                            String resolved = p.resolvedUrl;
                            if (p.canDownload()) {
                                p.startTime = 0L;
                                // With no download running, a new one starts unless skipDownload
                                // is set, and the pending URL, name and directory lists are
                                // cleared. During a download, the link is passed with the final
                                // argument true.
                                if (!p.isDownloading) {
                                    if (!p.skipDownload) {
                                        try {
                                            p.startDownload(null, resolved, p.fileName, 2, false);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    p.lastUrl = "";
                                    p.urlList.clear();
                                    p.nameList.clear();
                                    p.dirList.clear();
                                } else {
                                    p.startDownload(null, resolved, p.fileName, 2, true);
                                }
                            }
                            p.resolvedUrl = "";
                        } else if (!p.resolvedUrl.equals("ERRR") && p.failCount > 6) {
                            p.resolvedUrl = "ERRR";
                            if (cp < p.pageTitles.size()) {
                                p.resolveEntry(p.pageTitles.get(cp));
                            }
                        }
                    } else {
                        // Reset the web view and retry shortly
                        p.webView.stopLoading();
                        p.webView.getSettings().setAppCacheEnabled(false);
                        p.webView.clearCache(true);
                        p.webView.loadUrl("about:blank");
                        if (p.progressBar != null) p.progressBar.setProgress(100);
                        MainActivity.showToast(p, p.getString(R.string.retrying));
                        // Setting resolving holds off later passes until the cycler, posted on the
                        // main looper after 300 ms, takes over with index cp.
                        p.resolving = true;
                        new Handler(p.getMainLooper()).postDelayed(new TikModeCycler(p, cp), 300L);
                    }
                }
            }
        }, 500L);
    }
}
