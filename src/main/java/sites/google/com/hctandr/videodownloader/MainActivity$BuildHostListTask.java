/*
 * Builds a short list of links from the activity's browsing history, walking it from the newest
 * entry back, and offers at most three entries per domain. For each domain it first tries the
 * site's root page, then up to two distinct page URLs. It collects LinkItem objects into the
 * shared list, then posts MainActivity$BuildHostListTask$BuildHostListCallback to the handler to
 * display them.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.widget.TextView;

import app.listeners.LinkItem;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity$BuildHostListTask implements Runnable {
    public final MainActivity activity;
    public final ArrayList list;
    public final Handler handler;
    public final TextView emptyView;

    public MainActivity$BuildHostListTask(MainActivity mainActivity, ArrayList arrayList, Handler handler2, TextView textView) {
        activity = mainActivity;
        list = arrayList;
        handler = handler2;
        emptyView = textView;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    public void run() {
        try {
            StringBuilder hostEntries = new StringBuilder();
            StringBuilder firstPageEntries = new StringBuilder();
            StringBuilder secondPageEntries = new StringBuilder();
            String addedLinks = "";
            // The loop below starts at the last history index, so the most recent URLs claim a
            // domain's slots first.
            int lastIndex = activity.historyUrls.size() - 1;
            int addedCount = 0;
            for (int index = lastIndex; index >= 0; index--) {
                try {
                    String url = activity.historyUrls.get(index);
                    String host = Uri.parse(url).getHost();
                    String domain = MainActivity.stripHostPrefix(host);
                    // URLs whose stripped host is empty are skipped. A URL with no host throws
                    // here instead, and the catch at the end of the pass skips it as well.
                    if (!domain.isEmpty()) {
                        try {
                            if (url.indexOf(domain) >= 0) {
                                host = url.substring(0, url.indexOf(host) + host.length());
                                if (host.length() > 0 && !host.endsWith("/")) {
                                    host = host + "/";
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // The newline marks the end of each domain entry in the three
                        // StringBuilders and in addedLinks, which are searched with contains().
                        String domainKey = domain + "\n";
                        // The domain goes further only while one of its three slots (root page,
                        // first page, second page) is still free.
                        if (!hostEntries.toString().contains(domainKey) || !firstPageEntries.toString().contains(domainKey) || !secondPageEntries.toString().contains(domainKey)) {
                            LinkItem linkItem = new LinkItem();
                            // pageDates is read at the same index as historyUrls. A missing index
                            // throws, and the whole entry is skipped by the outer catch.
                            String date = activity.pageDates.get(index);
                            boolean added = true;
                            if (!hostEntries.toString().contains(domainKey) && !addedLinks.contains(host + "\n")) {
                                hostEntries.append(domainKey);
                                linkItem.label = host;
                                // If no history entry equals the root URL, the date of the current
                                // entry is kept.
                                if (!host.equals(url)) {
                                    // take the date of the newest history entry for the host page itself
                                    for (int j = lastIndex; j >= 0; j--) {
                                        try {
                                            if (host.equals(activity.historyUrls.get(j))) {
                                                date = activity.pageDates.get(j);
                                                break;
                                            }
                                        } catch (Exception ignored4) {
                                        }
                                    }
                                }
                                linkItem.extra = date;
                                addedLinks += host + "\n";
                                linkItem.link = domain;
                            } else if (!firstPageEntries.toString().contains(domainKey) && !addedLinks.contains(url + "\n")) {
                                firstPageEntries.append(domainKey);
                                linkItem.label = url;
                                linkItem.extra = date;
                                addedLinks += url + "\n";
                                linkItem.link = domain;
                            } else if (!secondPageEntries.toString().contains(domainKey) && !addedLinks.contains(url + "\n")) {
                                secondPageEntries.append(domainKey);
                                linkItem.label = url;
                                linkItem.extra = date;
                                addedLinks += url + "\n";
                                linkItem.link = domain;
                            } else {
                                added = false;
                            }
                            if (added) {
                                list.add(linkItem);
                                addedCount++;
                            }
                        }
                    }
                } catch (Exception ignored2) {
                }
                // Stops after the twelfth item has been added, because the test is addedCount >
                // 11.
                if (addedCount > 11) {
                    break;
                }
                // The list is sorted with MainActivity.NameComparator at the end of each pass. If
                // the sort throws, the list keeps its current order.
                if (list.size() > 0) {
                    try {
                        Collections.sort(list, new MainActivity.NameComparator());
                    } catch (Exception ignored5) {
                    }
                }
            }
        } catch (Exception ignored3) {
        }
        // The callback is posted even after an exception, so the callback still runs and clears
        // the activity's loading flag.
        handler.post(new MainActivity$BuildHostListTask$BuildHostListCallback(this));
    }
}
