/*
 * Runs on the main thread after ListUpdateTask; it clears the owner's loading flag, then resets
 * selection state and refreshes the lists through resetListState.
 */
package sites.google.com.hctandr.videodownloader;

public class LoadFinishTask implements Runnable {

    public final ListUpdateTask parent;

    @Override

    public void run() {
        try {
            RefreshClickListener listener = parent.listener;
            listener.owner.loadingInProgress = false;
            RefreshClickListener.resetListState(listener);
        } catch (Exception ignored) {
        }


    }

    public LoadFinishTask(ListUpdateTask parent) {
        this.parent = parent;
    }

}
