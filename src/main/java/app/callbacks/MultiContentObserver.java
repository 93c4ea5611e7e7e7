package app.callbacks;

import android.database.ContentObserver;
import android.os.Handler;

import androidx.loader.app.LoaderManager;

/**
 * Content observers of the app's screens, selected by kind. Kind 0: the cars of CarsFragment; a
 * change reloads the list through the fragment's loader.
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
