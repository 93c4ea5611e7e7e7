package app.ui.callbacks;

import app.tasks.m_2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.view.menu.o_2;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.n_2;

import app.location.c0_2;
import app.location.g0_2;
import app.location.t_2;

import c9.l0_2;
import c9.z_2;

import app.callbacks.CallbackRef;
import app.callbacks.MainFragment;

import app.tracklist.ConfirmDialogClickListener;
import app.tracklist.JobDialogClickListener;
import app.tracklist.TrackListAdapter;
import app.tracklist.TrackMapHolder;
import app.tracklist.TrackUpdateTask;
import app.tracklist.TracksFragment;

import app.settings.ui.TextInputDialogFragment;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.h4_2;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.dockedtoolbar.DockedToolbarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.k_2;
import com.google.android.material.internal.r0_2;
import com.google.android.material.internal.s0_2;
import com.google.android.material.navigation.NavigationView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity2;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.TrackDetailActivity;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.tracks.TracksActivity2;
import com.synovia.mycartracks.component.DialogActionListener;
import com.synovia.mycartracks.component.BooleanSelectionListener;
import com.synovia.mycartracks.component.PanelCallback;
import com.synovia.mycartracks.support.MainBottomNavigationView;
import com.synovia.mycartracks.support.MenuActionListener;
import com.synovia.mycartracks.support.PickerCancelListener;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.ui.activity.AddTrackActivity;

import j4.v_2;
import j4.z1_2;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import k4.p_2;

import ta.e_2;
import ta.h;
import ta.l_2;

// Shared callback whose behaviour is selected by the role passed at construction.
public class MultiRoleListener implements p_2,
		a9.p_2,
		e_2,
		m_2,
		h, cb.h,
		BooleanSelectionListener, v_2,
		r0_2, k_2,
		androidx.appcompat.view.menu.m_2,
		xa.e_2,
		PanelCallback,
		com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener,
		MenuActionListener
{
	/**
	 * Selects which interface behaviour applies. Methods that switch on it, such as g and k, fall
	 * to their default branch for any other value.
	 */
	public final int myRole;
	/**
	 * Role-specific target. Each method casts it to the type it expects, so a listener built for
	 * one role must only be used through the methods of that role.
	 */
	public Object myObj;

	/**
	 * myObj stays null here, so only methods that never read it are usable with this constructor.
	 */
	public MultiRoleListener(int type) {
		myRole = type;
	}

	public MultiRoleListener(EditText text) {
		myRole = 1;
		myObj = new h4_2(text);
	}

	public MultiRoleListener(){
		// Memory-managed set of weakly referenced listeners.
		super();
		// Entries disappear once nothing else strongly references them, so registering here never
		// keeps a listener alive.
		myRole = 2;
		myObj = Collections.newSetFromMap(new WeakHashMap<>());
	}
	/**
	 * Moves the pager one page forward with smooth scrolling, but only while user input is
	 * enabled. Returns true either way, so the event is always consumed.
	 */
	@Override
	public boolean a(View currentView) {
		n_2 adapter = (n_2) myObj;
		int num = ((ViewPager2)currentView).getCurrentItem() + 1;
		ViewPager2 viPage = adapter.d;
		if (viPage.isUserInputEnabled()) viPage.setCurrentItemInternal(num, true);
		return true;
	}

	@Override
	public void accept(Object client, Object completion) {
		l_2 iface = (l_2) completion;
		c9.f_2 framework = (c0_2) client;
		PendingIntent remINt = (PendingIntent) myObj;
		// Throws NullPointerException early if the client is null.
		framework.getClass();
		z_2.j(remINt);
		ba.a_2 proxy = (g0_2) framework.w();
		Parcel parcel = proxy.H();
		ba.k_2.b(parcel, remINt);
		proxy.L(parcel, 6);
		// The task is completed with null only after the parcel has been sent. An exception from L
		// leaves it uncompleted.
		iface.b(null);
	}

	/**
	 * Ids outside the three menu entries start nothing but still return true.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem i) {
		Intent nextSc=null;
		MainBottomNavigationView navView = (MainBottomNavigationView) myObj;
		int id = i.getItemId();
		if (id == R.id.menu_home) {
			nextSc = new Intent(navView.getContext(), MainActivity2.class);
		} else if (id == R.id.menu_tracks) {
			nextSc = new Intent(navView.getContext(), TracksActivity2.class);
		} else if (id == R.id.menu_vehicles) {
			nextSc = new Intent(navView.getContext(), CarsActivity2.class);
		}
		if (nextSc != null) {
			// Brings an existing instance of the target activity to the front instead of stacking
			// a new copy.
			nextSc.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			navView.getContext().startActivity(nextSc);
		}
		return true;
	}

	@Override
	public void onToggled(boolean isChecked) {
		logging.AppLog.logger.debug("onCheckedChanged(), isChecked: " + isChecked, new Object[0]);
		MainFragment fragment = ((MainFragment)myObj);
		fragment.toggleRecording(isChecked);
	}

	@Override
	public int d() {
		return ((ExtendedFloatingActionButton) myObj).extendedPaddingEnd;
	}

	@Override
	public boolean e(o_2 menu, MenuItem item) {
		((NavigationView) myObj).getClass();
		return false;
	}

	@Override
	public void g(Object p1) {
		switch (myRole) {
			case 11:
				// location was received (for one-time).
				ba.o_2 innerT = (ba.o_2) p1;
				LocationResult result = (LocationResult) myObj;
				l_2 task = innerT.a;
				List locations = result.s;
				task.d(
						locations.isEmpty() ? null : (Location) locations.get(
								locations.size() - 1
						)
				);
				try {
					t_2 service = innerT.b;
					z_2.g("GetCurrentLocation", "Listener type must not be empty");
					// A RemoteException here is swallowed, because the caller's result has already
					// been delivered.
					service.F(new a9.l_2(innerT, "GetCurrentLocation"), false, new l_2());
				} catch (RemoteException p06) {
				}
				break;
			default:
				CallbackRef ref = (CallbackRef) p1;
				((ba.s_2) myObj).g.getClass();
				break;
		}
	}

	@Override
	public int getHeight() {
		return ((ExtendedFloatingActionButton) myObj).getMeasuredHeight();
	}

	@Override
	public int getWidth() {
		ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) myObj;
		// Replaces the current padding with the extended padding. For example, measured width 200,
		// current padding 16+16 and extended padding 20+24 gives 168 + 44 = 212.
		int w = fab.getMeasuredWidth() - fab.getPaddingStart() - fab.getPaddingEnd();
		return w + fab.extendedPaddingStart + fab.extendedPaddingEnd;
	}

	@Override
	public ViewGroup.LayoutParams h() {
		// -2 is WRAP_CONTENT in both dimensions.
		return new ViewGroup.LayoutParams(-2, -2);
	}
	@Override
	public boolean onMenuItemSelected(int menuId) {
		switch (menuId) {
			case R.id.menu_add_purpose: {
				TracksFragment fragment = (TracksFragment) myObj;
				TrackListAdapter adapter = fragment.adapter;
				// Copies the selection so later changes to it do not alter the list being acted
				// on.
				ArrayList ids = new ArrayList<>(adapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				// Prefill only when all selected tracks share the same non-empty purpose.
				String initialText = "";
				String commonDescription = null;
				boolean sameDescription = true;
				// Tracks that cannot be loaded are skipped. Purposes "A","A" prefill "A". "A","B",
				// or any null or empty purpose, prefill nothing, and so does a selection where no
				// track loads.
				for (Object id : ids) {
					Track track = fragment.trackProvider.getTrack((Long) id);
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
				dialog.showDialog(fragment.getParentFragmentManager(), "EditTrackDescriptionDialog");
				return true;
			}
			case R.id.menu_clone: {
				TracksFragment fragment = (TracksFragment) myObj;
				Track track = fragment.getSelectedTrack();
				if (track == null) {
					break;
				}
				Intent intent = new Intent(fragment.requireContext(), AddTrackActivity.class);
				intent.putExtra("extra_clone_track_id", track.id);
				fragment.startActivity(intent);
				fragment.clearSelection();
				return true;
			}
			case R.id.menu_delete: {
				TracksFragment fragment = (TracksFragment) myObj;
				ArrayList ids = new ArrayList<>(fragment.adapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				MainActivity3 activity = (MainActivity3) fragment.getActivity();
				// With no live activity the dialog is skipped, yet the item still counts as
				// handled.
				if (activity != null && !activity.isFinishing()) {
					CheckBox remoteCheckBox = new CheckBox(activity);
					remoteCheckBox.setText(R.string.also_delete_on_remote_server);
					// Converts dp to pixels. At density 2.0 this gives 32 px horizontal and 8 px
					// vertical padding.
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
				ArrayList ids = new ArrayList<>(fragment.adapter.selectedIds);
				if (ids.isEmpty()) {
					break;
				}
				// Same as menu_mark_reviewed except for the third argument, 0 here and 1 there.
				fragment.executor.execute(new TrackUpdateTask(fragment, ids, 0, 1));
				return true;
			}
			case R.id.menu_mark_reviewed: {
				TracksFragment fragment = (TracksFragment) myObj;
				ArrayList ids = new ArrayList<>(fragment.adapter.selectedIds);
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
				// The dialog is shown only if the activity is not finishing. The cache eviction
				// and selection clearing below run whether or not it is shown or confirmed.
				if (!fragment.getActivity().isFinishing()) {
					builder.show();
				}
				// Drop the cached data of the track that is about to be repaired.
				long cachedTrackId = track.id;
				// Only positive ids are evicted from the cache.
				if (cachedTrackId > 0L) {
					s8.h cache = TrackMapHolder.trackCache;
					synchronized (cache) {
						((LruCache) cache.t).remove(cachedTrackId);
					}
				}
				fragment.clearSelection();
				return true;
			}
			case R.id.menu_change_to_personal:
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
				return false;
		}
		return true;
	}

	@Override
	public int j() {
		return ((ExtendedFloatingActionButton) myObj).extendedPaddingStart;
	}

	@Override
	public z1_2 k(View vightieth, z1_2 insets, s0_2 initialPadding) {
		boolean leftInsetsChanged;
		boolean rightInsetsChanged;
		switch (myRole) {
			case 17:
				BottomAppBar appBar = (BottomAppBar) myObj;
				// The bottom inset is stored without any relayout. Only a change of the left or
				// right inset cancels animations and repositions the cutout, FAB and menu.
				if (appBar.paddingBottomSystemWindowInsets) {
					appBar.bottomInset = insets.a();
				}
				if (appBar.paddingLeftSystemWindowInsets) {
					leftInsetsChanged = appBar.leftInset != insets.b();
					appBar.leftInset = insets.b();
				} else {
					leftInsetsChanged = false;
				}
				if (appBar.paddingRightSystemWindowInsets) {
					rightInsetsChanged = appBar.rightInset != insets.c();
					appBar.rightInset = insets.c();
				} else {
					rightInsetsChanged = false;
				}
				if (leftInsetsChanged || rightInsetsChanged) {
					appBar.cancelAnimations();
					appBar.setCutoutStateAndTranslateFab();
					appBar.setActionMenuViewPosition();
				}
				// Insets are returned unconsumed, so child views still receive them.
				return insets;


			default:
				DockedToolbarLayout dTL = (DockedToolbarLayout) myObj;
				// A null padding flag means unconfigured. Then the inset applies only when the
				// view's gravity matches that edge and the layout fits system windows. A
				// configured flag applies the inset when true and 0 when false.
				final boolean isTopConfigured = dTL.paddingTopSystemWindowInsets != null;
				final boolean isBottomConfigured = dTL.paddingBottomSystemWindowInsets != null;
				// Nothing is changed only when both flags are configured and both are false.
				if (!isTopConfigured || !isBottomConfigured || dTL.paddingTopSystemWindowInsets
						|| dTL.paddingBottomSystemWindowInsets) {
					z3.b_2 systemInsets = insets.a.g(655);
					int bottomInset = systemInsets.d;
					int topInset = systemInsets.b;
					ViewGroup.LayoutParams lParams = vightieth.getLayoutParams();
					int computedTopInsets =
							(dTL.hasGravity(
									lParams, Gravity.TOP
							) && !isTopConfigured && dTL.getFitsSystemWindows()) ? topInset : 0;
					int computedBottomInsets =
							(dTL.hasGravity(
									lParams, Gravity.BOTTOM
							) && !isBottomConfigured && dTL.getFitsSystemWindows()) ? bottomInset
									: 0;
					int calculatedBottomInset = isBottomConfigured
							? (dTL.paddingBottomSystemWindowInsets ? bottomInset : 0) :
							computedBottomInsets;
					int calculatedTopInset = isTopConfigured
							? (dTL.paddingTopSystemWindowInsets ? topInset : 0) :
							computedTopInsets;
					// The insets are added onto initialPadding, which this method mutates. Fields
					// a to d follow setPaddingRelative order: start, top, end, bottom.
					initialPadding.b += calculatedTopInset;
					initialPadding.d += calculatedBottomInset;
					vightieth.setPaddingRelative(
							initialPadding.a, initialPadding.b, initialPadding.c,
							initialPadding.d
					);
				}
				return insets;
		}
	}

	@Override
	public void onClosed() {
		((TracksFragment) myObj).clearSelection();
	}

	@Override
	public void n(View view) {
		if (view.getParent() != null) {
			// 8 is View.GONE. The view is hidden only while it is still attached.
			view.setVisibility(8);
		}
		((com.google.android.material.snackbar.f_2) myObj).a(0);
	}

	@Override
	public void o(int event) {
		com.google.android.material.snackbar.e_2 behaviour =
				((com.google.android.material.snackbar.f_2) myObj).t;
		// Event 0 goes to V, events 1 and 2 go to U, and any other value is ignored.
		if (event != 0) {
			if (event == 1 || event == 2) {
				rd.n_2.F().U(behaviour);
			}
		} else {
			rd.n_2.F().V(behaviour);
		}
	}

	@Override
	public z1_2 onApplyWindowInsets(View view, z1_2 windowInsets) {
		return ((AppBarLayout) myObj).onWindowInsetChanged(windowInsets);
	}
	@Override
	public void onCanceled() {
		c9.j_2 callback = (c9.j_2) myObj;
		try {
			ba.a_2 proxy = (l0_2) callback;
			Parcel parcel = proxy.H();
			try {
				// Transaction code 2 with flag 1, IBinder.FLAG_ONEWAY, so the call does not wait
				// for a reply. The parcel is recycled even if transact throws.
				proxy.g.transact(2, parcel, null, 1);
			} finally {
				parcel.recycle();
			}
		} catch (RemoteException ignored) {
		}
	}

	@Override
	public void onComplete(ta.k_2 remote) {
		ba.c_2 result = (ba.c_2) myObj;
		// The order matters. Success wins, then cancellation, then a status carried by a z8.f_2
		// exception, and Status.y covers every other failure.
		if (remote.j()) {
			result.Y(Status.w);
			return;

		}
		boolean aborted = ((ta.t_2) remote).d;
		if (aborted) {
			result.d0(Status.A);
			return;
		}

		Exception exc = remote.g();
		if (exc instanceof z8.f_2) {
			result.d0(((z8.f_2)exc).s);
			return;
		}
		result.d0(Status.y);
	}

	@Override
	public void p(o_2 menu) {
	}
	public String serializeToString(Object output) {
		StringWriter writer = new StringWriter();
		try {
			fd.d_2 con = (fd.d_2) myObj;
			fd.e_2 encoder = new fd.e_2(writer, con.a, con.b, con.c, con.d);
			encoder.h(output);
			encoder.j();
			// Flushing pushes buffered encoder output into the writer before toString reads it.
			encoder.b.flush();
		} catch (IOException e) {
			// Writing to a StringWriter; the partial output is returned.
		}
		return writer.toString();

	}


	public void install() {
		TypedValue winProp = new TypedValue();
		// One TypedValue is reused, so each resolveAttribute overwrites the previous result.
		Context context = (MainActivity3) myObj;
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(R.attr.windowSplashScreenBackground, winProp, true);
		if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, winProp, true)) {
			androidx.core.content.ContextCompat.getDrawable(context, winProp.resourceId);
		}
		theme.resolveAttribute(R.attr.splashScreenIconSize, winProp, true);
		applyPostSplashTheme(theme, winProp);
	}
	public void applyPostSplashTheme(Resources.Theme theme, TypedValue value) {
		if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true)) {
			int postSplashScreenTheme = value.resourceId;
			// A resource id of 0 means no theme, so setTheme is called only for a real resource.
			if (postSplashScreenTheme != 0) {
				((MainActivity3)myObj).setTheme(postSplashScreenTheme);
			}
		}
	}

	public MultiRoleListener(Object origin, int type) {
		myRole = type;
		myObj = origin;
	}

	public MultiRoleListener(String encoded) {
		myRole = 0;
		Parcel parcel = Parcel.obtain();
		myObj = parcel;
		// Flag 0 is Base64.DEFAULT.
		byte[] bytes = Base64.decode(encoded, 0);
		parcel.unmarshall(bytes, 0, bytes.length);
		// unmarshall leaves the position at the end, so it is reset to read from the start.
		parcel.setDataPosition(0);
	}
	public long readAdjustedLong() {
		long value = ((Parcel) myObj).readLong();
		// Low six bits of 16 and above are shifted up by one.
		long lowBits = value & 0x3fL;
		// For example, 0x50 has low bits 16 and becomes 0x51. 0x4F has low bits 15 and stays 0x4F.
		return lowBits >= 16L ? (value & ~0x3fL) | (lowBits + 1L) : value;
	}
	public long readUnitValue() {
		Parcel parcel = (Parcel) myObj;
		byte unitType = parcel.readByte();
		long unitValue;
		// Type bytes other than 1 and 2 give a unit value of 0.
		if (unitType == 1) {
			unitValue = 4294967296L;
		} else if (unitType == 2) {
			unitValue = 8589934592L;
		} else {
			unitValue = 0L;
		}

		// The float after the type byte is read only in the second branch, so the parcel position
		// after this call depends on the branch taken.
		return h3.p_2.a(unitValue, 0L)
				? h3.o_2.c
				: si.d_2.J(parcel.readFloat(), unitValue);
	}
}
