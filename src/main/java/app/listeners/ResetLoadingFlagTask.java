/*
 * Posted by CacheLoadTask; it reaches the activity through the load task and its listener and sets
 * activeFlag to false.
 */
package app.listeners;

public class ResetLoadingFlagTask implements Runnable {

    public final CacheLoadTask cacheLoadTask;

    public ResetLoadingFlagTask(CacheLoadTask cacheLoadTask) {
        this.cacheLoadTask = cacheLoadTask;
    }

    @Override
    public void run() {
        cacheLoadTask.loadTask.listener.activity.activeFlag = false;
    }
}
