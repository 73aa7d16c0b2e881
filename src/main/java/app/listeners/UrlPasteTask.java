package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class UrlPasteTask implements Runnable {

	private final MainActivity activity;
	private final Handler handler;
	public UrlPasteTask(MainActivity activity, Handler handler) {

		this.activity = activity;
		this.handler = handler;

	}

	@SuppressLint("ApplySharedPref")
	@Override
	public void run() {

        try {
            activity.pastedText = MainActivity.cleanText(activity, activity.pastedText);
            String currentUrl = "";
            // currentUrl2 starts empty on each run, so single-line text ends up in the clearing
            // branch of the posted step.
            activity.currentUrl2 = currentUrl;
            if (activity.pastedText.trim().contains("\n")) {
                activity.currentUrl2 = MainActivity.extractLine(activity, activity.pastedText);
                activity.pastedText = MainActivity.cleanText(activity, activity.pastedText);
                if (activity.currentUrl2.startsWith("http") || activity.currentUrl2.startsWith("file://")) {
                    // isFinished is written only for URL lines, and the posted step reads it only
                    // under the same prefix test.
                    activity.isFinished = activity.matchesFilter(activity.currentUrl2);
                }
            }
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {

            public void run() {
                try {
                    if (activity.currentUrl2.startsWith("http") || activity.currentUrl2.startsWith("file://")) {
                        if (activity.isFinished) {
                            try {
                                activity.bookmarkIcon.setImageResource(R.drawable.ic_block);
                            } catch (Exception ignored) {
                            }
                            activity.showBlockedPage(activity.currentUrl2, false);
                        } else {
                            activity.urlField.setText(activity.currentUrl2);
                            MainActivity.runInBackground(activity, activity.currentUrl2);
                        }
                    } else {
                        activity.pastedText = "";
                        activity.contentBuffer = new StringBuilder();
                    }
                } catch (Exception ignored) {
                }
                // This sits outside the try, so the pending flag is released even when a view call
                // throws.
                activity.isDownloadPending = false;
            }
        });
    }
}
