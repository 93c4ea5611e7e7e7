/*
 * Gives each preview thread a distinct name, track-map-preview-N, with N taken from
 * TrackMapHolder's shared counter.
 */
package app.tracklist;

import java.util.concurrent.ThreadFactory;

public final class PreviewThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "track-map-preview-" + TrackMapHolder.idCounter.getAndIncrement());
    }
}
