/*
 * Runnable that does nothing, for callers that need a Runnable but no work.
 */
package app.listeners;

public class EmptyRunnable implements Runnable {
    @Override
    public void run() {
    }
}
