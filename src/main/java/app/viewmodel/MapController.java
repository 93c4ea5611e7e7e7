package app.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.tracklist.TrackListViewModel;

/**
 * The factory of the tracks page's view model: TrackListFragment asks it for a TrackListViewModel
 * built on the app context and the app's preferences.
 */
public final class MapController implements ViewModelProvider.Factory {

    public final Context context;
    public final SharedPreferences preferences;

    public MapController(Context context, SharedPreferences preferences) {
        this.context = context.getApplicationContext();
        this.preferences = preferences;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(TrackListViewModel.class)) {
            return (T) new TrackListViewModel(context, preferences);
        }
        throw new IllegalArgumentException("Unknown view model class " + modelClass.getName());
    }
}
