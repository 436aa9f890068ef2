package cc.velroro.circle.manager;

import cc.velroro.circle.progress.ProgressCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifies registered listeners of progress updates.
 * <p/>
 * Note: Since the event listeners are stored within the singleton
 * instance, please make sure you remove the listener once you're
 * no more using it, or you might just leak the entire Activity.
 */
public final class EventManager {
    private static EventManager instance = null;

    private final List<ProgressCallbacks> listeners;

    private EventManager() {
        // Copy-on-write lets listeners be added or removed during notification without
        // ConcurrentModificationException; each loop walks a snapshot.
        listeners = new CopyOnWriteArrayList<ProgressCallbacks>();
    }

    /**
     * Lazily created. Synchronized so concurrent first calls share one instance.
     */
    public synchronized static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Removes a previously added listener.
     *
     * @param listener the listener to remove.
     */
    public final void removeListener(ProgressCallbacks listener) {
        listeners.remove(listener);
    }

    /**
     * The event listeners are stored as a class member. So
     * make sure you remove it if necessary.
     *
     * @param listener what you need to be notified.
     */
    public final void addListener(ProgressCallbacks listener) {
        // Duplicates are allowed and each copy is notified; remove drops only the first match.
        listeners.add(listener);
    }

    /**
     * Only ProgressListener implementations receive the value; other callbacks are skipped.
     */
    public final void notifyListeners(int current) {
        for (ProgressCallbacks listener : listeners) {
            if (listener instanceof ProgressCallbacks.ProgressListener) {
                ((ProgressCallbacks.ProgressListener) listener).onProgress(current);
            }
        }
    }
}
