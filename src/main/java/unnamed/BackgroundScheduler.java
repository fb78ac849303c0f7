/*
 * Keeps one lazily created, shared scheduled executor with a single core thread, and silently
 * drops any task that the executor rejects.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;

final class BackgroundScheduler extends ScheduledThreadPoolExecutor {
    private BackgroundScheduler() {
        super(1, new DiscardPolicy());
    }

    static BackgroundScheduler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final BackgroundScheduler INSTANCE = new BackgroundScheduler();
    }
}
