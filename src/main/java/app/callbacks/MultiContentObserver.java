package app.callbacks;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;

import app.tracklist.TrackRepository;

/**
 * Content observers of the app's screens, selected by kind. Kind 0: the cars of CarsFragment; a
 * change reloads the list through the fragment's loader. Kind 3: the tracks of TrackRepository; a
 * change hands the changed track's id (-1 when the provider names no row) to the repository's
 * reloadCallback.
 */
public final class MultiContentObserver extends ContentObserver {

    public final Object target;
    public final int kind;

    public MultiContentObserver(Object target, Handler handler, int kind) {
        super(handler);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (this.kind == 3) {
            CallbackAdapter reloadCallback = ((TrackRepository) this.target).reloadCallback;
            String row = uri == null ? null : uri.getLastPathSegment();
            if (reloadCallback != null) {
                reloadCallback.onChanged(row != null && TextUtils.isDigitsOnly(row) ? Long.parseLong(row) : -1L);
            }
            return;
        }
        super.onChange(selfChange, uri);
    }

    @Override
    public void onChange(boolean selfChange) {
        switch (this.kind) {
            case 0: {
                CarsFragment fragment = (CarsFragment) this.target;
                if (fragment.isAdded()) {
                    LoaderManager.getInstance(fragment).restartLoader(0, null, fragment);
                }
                return;
            }
            default:
                return;
        }
    }
}
