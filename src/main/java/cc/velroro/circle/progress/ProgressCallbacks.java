/*
 * Groups the listener types EventManager reports progress to; only ProgressListener is declared
 * here.
 */
package cc.velroro.circle.progress;

/**
 * Callbacks EventManager hands progress to.
 */
public interface ProgressCallbacks {
    /** Told how far a contact sync got (the number of contacts it stored). */
    interface ProgressListener extends ProgressCallbacks {
        void onProgress(int percent);
    }
}
