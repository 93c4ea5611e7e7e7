/*
 * Bundles several unrelated callbacks: bottom-navigation item selection, a recording toggle, a
 * contextual menu over the selected tracks, completion of a Play services Task, and splash theme
 * handling. Each callback casts the shared myObj field to the owner type it expects, so the object
 * passed at construction must match whichever callback is invoked, or the cast throws
 * ClassCastException. Menu actions copy the current selection from the TracksFragment adapter and
 * hand it to a dialog, an activity or the fragment's executor. After most single-track actions,
 * and on menu close, the fragment's selection is cleared.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.callbacks.MainFragment;

import app.tracklist.ConfirmDialogClickListener;
import app.tracklist.JobDialogClickListener;
import app.tracklist.TrackListAdapter;
import app.tracklist.TrackMapHolder;
import app.tracklist.TrackUpdateTask;
import app.tracklist.TracksFragment;

import app.settings.ui.TextInputDialogFragment;

import app.ui2.CallbackHolder;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.TrackDetailActivity;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.activity.CarsActivity3;
import com.synovia.mycartracks.component.DialogActionListener;
import com.synovia.mycartracks.component.BooleanSelectionListener;
import com.synovia.mycartracks.component.PanelCallback;
import com.synovia.mycartracks.support.MainBottomNavigationView;
import com.synovia.mycartracks.support.MenuActionListener;
import com.synovia.mycartracks.support.PickerCancelListener;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.ui.activity.AddTrackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.WeakHashMap;

// Shared callback whose behaviour is selected by the role passed at construction.
// Roles 0, 1, 11, 17 and the methods of the ViewPager2, ExtendedFloatingActionButton size, NavigationView menu,
// Snackbar dismiss, AppBarLayout/BottomAppBar/DockedToolbarLayout insets, location remote-call, cancel-token and
// firebase encoder roles were dropped as copies of library internals that the library itself runs.
public class MultiRoleListener implements
		OnCompleteListener,
		BooleanSelectionListener,
		PanelCallback,
		com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener,
		MenuActionListener
{
	/**
	 * Fixed at construction; none of the methods shown here read it.
	 */
	public final int myRole;
	/**
	 * Owner object that each callback casts to its own type; the constructor taking only an int
	 * leaves it null.
	 */
	public Object myObj;

	public MultiRoleListener(int type) {
		myRole = type;
	}

	public MultiRoleListener(){
		// Memory-managed set of weakly referenced listeners.
		super();
		// Role 2 goes with the weak-keyed set created below.
		myRole = 2;
		// Backed by a WeakHashMap, so an element drops out of the set once nothing else holds a
		// strong reference to it.
		myObj = Collections.newSetFromMap(new WeakHashMap<>());
	}
	/**
	 * Ids outside the three menu entries start nothing but still return true.
	 * Only the bottom bar of the old screens (MainActivity2, TracksActivity2, CarsActivity2, which
	 * stay out) uses it; it opens their live copies: MainActivity3 (home and, with its tracks page,
	 * tracks) and CarsActivity3.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem i) {
		// Stays null for any id other than the three handled ones, so nothing is started.
		Intent nextSc=null;
		// myObj must be the bottom navigation view; its context builds and launches each intent.
		MainBottomNavigationView navView = (MainBottomNavigationView) myObj;
		int id = i.getItemId();
		if (id == R.id.menu_home) {
			nextSc = new Intent(navView.getContext(), MainActivity3.class);
		} else if (id == R.id.menu_tracks) {
			// The tracks entry reuses MainActivity3, and the boolean extra tells it to open its
			// tracks page.
			nextSc = new Intent(navView.getContext(), MainActivity3.class).putExtra("openTracksPage", true);
		} else if (id == R.id.menu_vehicles) {
			nextSc = new Intent(navView.getContext(), CarsActivity3.class);
		}
		if (nextSc != null) {
			// REORDER_TO_FRONT brings an existing instance of the target activity forward instead
			// of stacking another copy.
			nextSc.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			navView.getContext().startActivity(nextSc);
		}
		// Returning true marks the item as selected even when no activity was started.
		return true;
	}

	@Override
	public void onToggled(boolean isChecked) {
		ej.d_2.a.a("onCheckedChanged(), isChecked: " + isChecked, new Object[0]);
		// myObj must be a MainFragment; the checked state is passed straight to toggleRecording.
		MainFragment fragment = ((MainFragment)myObj);
		fragment.toggleRecording(isChecked);
	}

	@Override
	public boolean onMenuItemSelected(int menuId) {
		// Cases that break out (empty selection, no selected track, finishing activity) reach the
		// final return true, so the item still counts as handled; only unknown ids return false.
		switch (menuId) {
			case R.id.menu_add_purpose: {
				TracksFragment fragment = (TracksFragment) myObj;
				TrackListAdapter adapter = fragment.tracksAdapter;
				// Copying selectedIds takes a snapshot, so later changes to the adapter's
				// selection do not alter the list used below.
				ArrayList ids = new ArrayList<>(adapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				// Prefill only when all selected tracks share the same non-empty purpose.
				String initialText = "";
				String commonDescription = null;
				boolean sameDescription = true;
				// Tracks the repository cannot find are skipped; if none are found,
				// commonDescription stays null and the prefill is empty. Example: purposes
				// "Client" and "Client" prefill "Client", while "Client" and "" give an empty
				// text.
				for (Object id : ids) {
					Track track = fragment.tracksRepository.getTrackById((Long) id);
					if (track == null) {
						continue;
					}
					String description = track.description;
					if (description == null || description.isEmpty()
							|| (commonDescription != null && !commonDescription.equals(description))) {
						sameDescription = false;
						break;
					}
					commonDescription = description;
				}
				if (sameDescription && commonDescription != null) {
					initialText = commonDescription;
				}
				TextInputDialogFragment dialog = new TextInputDialogFragment();
				Bundle args = new Bundle();
				args.putString("argInitialText", initialText);
				args.putString("argResultKey", "request_add_purpose");
				dialog.setArguments(args);
				// Shown through the parent fragment manager under the tag
				// "EditTrackDescriptionDialog".
				dialog.show(fragment.getParentFragmentManager(), "EditTrackDescriptionDialog");
				return true;
			}
			case R.id.menu_clone: {
				TracksFragment fragment = (TracksFragment) myObj;
				Track track = fragment.getSelectedTrack();
				// When getSelectedTrack gives null, nothing starts and the menu still reports the
				// item as handled.
				if (track == null) {
					break;
				}
				Intent intent = new Intent(fragment.requireContext(), AddTrackActivity.class);
				intent.putExtra("extra_clone_track_id", track.id);
				fragment.startActivity(intent);
				// Clearing the selection after launching ends the selection for every single-track
				// action below.
				fragment.clearSelection();
				return true;
			}
			case R.id.menu_delete: {
				TracksFragment fragment = (TracksFragment) myObj;
				ArrayList ids = new ArrayList<>(fragment.tracksAdapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				// This cast requires the fragment to be hosted by MainActivity3.
				MainActivity3 activity = (MainActivity3) fragment.getActivity();
				if (activity != null && !activity.isFinishing()) {
					CheckBox remoteCheckBox = new CheckBox(activity);
					remoteCheckBox.setText(R.string.also_delete_on_remote_server);
					// Padding is 16 dp horizontally and 4 dp vertically, converted to pixels with
					// truncation; at density 2.75 that gives 44 px and 11 px.
					int horizontalPadding = (int) (activity.getResources().getDisplayMetrics().density * 16.0F);
					int verticalPadding = (int) (activity.getResources().getDisplayMetrics().density * 4.0F);
					LinearLayout layout = new LinearLayout(activity);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
					layout.addView(remoteCheckBox);
					MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
					builder.setTitle(R.string.are_you_sure_question);
					builder.setMessage(R.string.track_will_be_permanently_deleted);
					builder.setView(layout);
					// The positive listener receives the checkbox itself and the id snapshot, so
					// it can read the remote-delete choice when the button is clicked.
					builder.setPositiveButton(R.string.yes, new ConfirmDialogClickListener(fragment, activity, remoteCheckBox, ids));
					builder.setNegativeButton(R.string.no, new DialogActionListener(fragment, 2));
					builder.setOnCancelListener(new PickerCancelListener(fragment, 1));
					builder.show();
					return true;
				}
				break;
			}
			case R.id.menu_mark_not_reviewed: {
				TracksFragment fragment = (TracksFragment) myObj;
				ArrayList ids = new ArrayList<>(fragment.tracksAdapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				// Both review actions run on the fragment's executor; the third argument is 0 here
				// and 1 for mark-reviewed, and the last is 1 in both.
				fragment.executor.execute(new TrackUpdateTask(fragment, ids, 0, 1));
				return true;
			}
			case R.id.menu_mark_reviewed: {
				TracksFragment fragment = (TracksFragment) myObj;
				ArrayList ids = new ArrayList<>(fragment.tracksAdapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				fragment.executor.execute(new TrackUpdateTask(fragment, ids, 1, 1));
				return true;
			}
			case R.id.menu_show: {
				TracksFragment fragment = (TracksFragment) myObj;
				Track track = fragment.getSelectedTrack();
				if (track == null) {
					break;
				}
				Intent intent = new Intent(fragment.requireContext(), TrackStatsActivity.class);
				// The stats screen gets the track id through preferences rather than as an intent
				// extra.
				AppUtils.setSelectedTrackId(track.id, fragment.preferences);
				fragment.startActivity(intent);
				fragment.clearSelection();
				return true;
			}
			case R.id.menu_edit: {
				TracksFragment fragment = (TracksFragment) myObj;
				Track track = fragment.getSelectedTrack();
				if (track == null) {
					break;
				}
				Intent intent = new Intent(fragment.requireContext(), TrackDetailActivity.class);
				// The edit screen receives the id under the "trackid" extra.
				intent.putExtra("trackid", track.id);
				fragment.startActivity(intent);
				fragment.clearSelection();
				return true;
			}
			case R.id.menu_repair_track: {
				TracksFragment fragment = (TracksFragment) myObj;
				Track track = fragment.getSelectedTrack();
				if (track == null) {
					break;
				}
				long trackId = track.id;
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.getContext(),
						R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
				String message = fragment.getString(R.string.repair_track_dailog_info);
				builder.setMessage(message);
				builder.setTitle(fragment.getString(R.string.continue_question));
				builder.setPositiveButton(fragment.getString(R.string.yes), new JobDialogClickListener(fragment, 0, trackId));
				builder.setNegativeButton(fragment.getString(R.string.no), new androidx.preference.g_2(fragment, 4));
				// Only the dialog depends on the activity still running; the cache eviction and
				// the cleared selection below happen either way.
				if (!fragment.getActivity().isFinishing()) {
					builder.show();
				}
				// Drop the cached data of the track that is about to be repaired.
				long cachedTrackId = track.id;
				// Only positive ids are evicted; the long is boxed to a Long for the LruCache
				// lookup, and access is synchronized on the holder.
				if (cachedTrackId > 0L) {
					CallbackHolder cache = TrackMapHolder.ROUTE_CACHE;
					synchronized (cache) {
						((LruCache) cache.target).remove(cachedTrackId);
					}
				}
				fragment.clearSelection();
				return true;
			}
			case R.id.menu_change_to_personal:
				// Personal passes 1 and business passes 0 to the same shared action.
				TracksFragment.runSelectedTracksAction(
						((TracksFragment) myObj),
						1
				);
				return true;
			case R.id.menu_change_to_business:
				TracksFragment.runSelectedTracksAction(
						((TracksFragment) myObj),
						0
				);
				return true;
			default:
				// Returning false leaves unknown ids to other handlers.
				return false;
		}
		return true;
	}

	@Override
	public void onMenuClosed() {
		((TracksFragment) myObj).clearSelection();
	}

	@Override
	public void onComplete(Task remote) {
		// myObj must be the pending ApiMethodImpl that receives the task's outcome.
		BaseImplementation.ApiMethodImpl result = (BaseImplementation.ApiMethodImpl) myObj;
		// The order matters. Success wins, then cancellation, then a status carried by an
		// ApiException, and RESULT_INTERNAL_ERROR covers every other failure.
		if (remote.isSuccessful()) {
			result.setResult(Status.RESULT_SUCCESS);
			return;

		}
		boolean aborted = remote.isCanceled();
		if (aborted) {
			result.setFailedResult(Status.RESULT_CANCELED);
			return;
		}

		// A failed task carries its cause here; only an ApiException supplies a specific Status.
		Exception exc = remote.getException();
		if (exc instanceof ApiException) {
			result.setFailedResult(((ApiException)exc).getStatus());
			return;
		}
		result.setFailedResult(Status.RESULT_INTERNAL_ERROR);
	}

	/**
	 * Reads the splash attributes of MainActivity3's theme into a single TypedValue, which each
	 * resolveAttribute call overwrites, then applies the post-splash theme.
	 */
	public void install() {
		TypedValue winProp = new TypedValue();
		Context context = (MainActivity3) myObj;
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.windowSplashScreenBackground, winProp, true);
		if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, winProp, true)) {
			// The animated icon drawable is loaded only when that attribute resolves.
			androidx.core.content.ContextCompat.getDrawable(context, winProp.resourceId);
		}
		theme.resolveAttribute(R.attr.splashScreenIconSize, winProp, true);
		applyPostSplashTheme(theme, winProp);
	}
	public void applyPostSplashTheme(Resources.Theme theme, TypedValue value) {
		// The theme switches only when the attribute resolves to a nonzero resource id; otherwise
		// the current theme stays.
		if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true)) {
			int postSplashScreenTheme = value.resourceId;
			if (postSplashScreenTheme != 0) {
				((MainActivity3)myObj).setTheme(postSplashScreenTheme);
			}
		}
	}

	/**
	 * myObj must match the type that the callback later invoked for this role expects.
	 */
	public MultiRoleListener(Object origin, int type) {
		myRole = type;
		myObj = origin;
	}

		}
