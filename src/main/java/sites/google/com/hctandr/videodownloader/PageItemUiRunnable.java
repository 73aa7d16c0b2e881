/*
 * Runs the main-thread half of a forward load. Using the pages.currentUrl and pages.blocked values
 * set by PageItemLoadRunnable, it shows either the block icon and a toast, or the new URL and its
 * icon.
 */
package sites.google.com.hctandr.videodownloader;

public class PageItemUiRunnable implements Runnable {

    public final PageItemLoadRunnable loader;

    public PageItemUiRunnable(PageItemLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            if (loader.listener.item.pages.currentUrl.startsWith("http") ||
                    loader.listener.item.pages.currentUrl.startsWith("file://")) {
                if (loader.listener.item.pages.blocked) {
                    try {
                        loader.listener.pageIcon.setImageResource(R.drawable.ic_block);
                    } catch (Exception ignore) {}
                    MainActivity.showToast(loader.listener.item.pages, 2,
                            5, "net::URL_BLOCKED", loader.listener.item.pages.toastStyle);
                } else {
                    loader.listener.item.pages.setUrlText(loader.listener.item.pages.currentUrl,
                            loader.listener.urlField);
                    loader.listener.item.pages.fetchPageIcon(loader.listener.webView,
                            loader.listener.item.pages.currentUrl,
                            loader.listener.pageIcon);
                }
            }
        } catch (Exception ignore) {}
        // Reset outside the try, so a failure above cannot leave isFetching set and block later
        // forward loads.
        loader.listener.item.pages.isFetching = false;
    }
}
