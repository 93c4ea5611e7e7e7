/*
 * Feeds the tracks list to a RecyclerView through a diffing ListAdapter. Its items are month
 * headers (TrackSummary), day headers (DaySummaryItem), track rows (TrackMapKey) and footer
 * markers, each given a view type and a content-based stable id. Each track row owns a
 * TrackMapHolder whose MapView follows the row's lifecycle callbacks. It is started and resumed on
 * attach when the in-list map preference allows, paused and stopped on detach or recycle, and
 * destroyed only when the adapter leaves the RecyclerView. Selection lives in selectedIds, which
 * binding reads and each new list prunes. String payloads rebind only the changed parts of a track
 * row.
 */
package app.tracklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DispatchClickListener;
import app.libraries.SwitchableDelegate;
import app.ui3.Units;
import com.google.android.gms.maps.MapView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;
import compat.TrackFormatter;
import logging.AppLog;
import com.google.android.gms.maps.GoogleMap;
import provider.Track2;
import text.LogFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class TrackListAdapter extends ListAdapter {
    public SwitchableDelegate loader;
    /**
     * Selected track ids in insertion order; a row shows as selected when its trackId is here.
     */
    public final LinkedHashSet<Long> selectedIds = new LinkedHashSet<>();
    /** Track holders created by this adapter, laid out or not, so their maps can be released. */
    private final HashSet<RecyclerView.ViewHolder> trackHolders = new HashSet<>();

    /**
     * Stable ids require getItemId to give each item an id that depends on its content, not its
     * position.
     */
    public TrackListAdapter() {
        super(TrackDiffCallback.INSTANCE);
        setHasStableIds(true);
    }

    // Flattens payload objects (strings or nested iterables of them) into the given set
    public static void collectStrings(Object obj, LinkedHashSet<String> strings) {
        if (obj == null) {
            return;
        }
        if (obj instanceof String) {
            strings.add((String) obj);
            return;
        }
        // Iterables are walked recursively, so nesting of any depth is flattened; other objects
        // are skipped. For example, "payload_title" next to a list holding "payload_sync" and null
        // yields {payload_title, payload_sync}.
        if (obj instanceof Iterable) {
            for (Object element : (Iterable) obj) {
                collectStrings(element, strings);
            }
        }
    }

    /**
     * Headers and footers still advance the index, so the result is an adapter position; -1 means
     * no track row has that id.
     */
    public final int findPositionOfId(long mapId) {
        int index = 0;
        List<Object> displayItems = getCurrentList();
        for (Object item : displayItems) {
            if ((item instanceof TrackMapKey) && ((TrackMapKey) item).trackId == mapId) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Ids of zero or below are ignored, as is an id not in the list; otherwise the whole row
     * rebinds with no payload.
     */
    public final void notifyItemChangedById(long mapId) {
        if (mapId > 0) {
            int index = findPositionOfId(mapId);
            if (index != -1) {
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Month headers get bit 60 (0x1000000000000000) set and day headers bit 59
     * (0x0800000000000000). Track rows keep their trackId, the two marker items get fixed values
     * just above Long.MIN_VALUE, and anything else gets -1.
     */
    @Override 
    public final long getItemId(int position) {
        TrackListItem item = (TrackListItem) getItem(position);
        boolean isSummary = item instanceof TrackSummary;
        long itemId = 0L;
        if (isSummary) {
            // Month headers are keyed "year-month"
            String header = ((TrackSummary) item).dateKey;
            int year;
            int month;
            try {
                // A missing or non-numeric part, or a null key, throws a RuntimeException and
                // leads to the hash-based id.
                String[] parts = header.split("-");
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
            } catch (RuntimeException e) {
                // The key's hash is cut to 31 non-negative bits (0 for null), masked to the low 60
                // bits and tagged. For example, hashCode -5 gives 0x7FFFFFFB, returned as
                // 0x100000007FFFFFFB.
                return (header != null ? header.hashCode() & 0x7fffffffL : itemId) & 0x7ffffffffffffffL | 0x1000000000000000L;
            }
            // + binds tighter than |, so the flag is ORed onto the whole sum. For example,
            // "2024-03" gives 202403 with bit 60 set.
            return year * 100L + month | 0x1000000000000000L;
        }
        if (item instanceof DaySummaryItem) {
            // Day headers are keyed "year-month-day"
            String leading = ((DaySummaryItem) item).dateKey;
            int year;
            int month;
            int day;
            try {
                String[] parts = leading.split("-");
                year = Integer.parseInt(parts[0]);
                month = Integer.parseInt(parts[1]);
                day = Integer.parseInt(parts[2]);
            } catch (RuntimeException e) {
                return (leading != null ? leading.hashCode() & 0x7fffffffL : itemId) & 0x7ffffffffffffffL | 0x800000000000000L;
            }
            // For example, "2024-03-15" gives 20240315 with bit 59 set; a malformed key uses the
            // same hash rule with this flag.
            return month * 100L + year * 10000L + day | 0x800000000000000L;
        }
        if (item instanceof TrackMapKey) {
            return ((TrackMapKey) item).trackId;
        }
        if (item instanceof ClearMapEvent) {
            // Long.MIN_VALUE + 1 here and + 2 below stay apart from each other and from the header
            // ids, which are always positive.
            return -9223372036854775807L;
        }
        if (item instanceof HideMapEvent) {
            return -9223372036854775806L;
        }
        return -1L;
    }

    /**
     * Each number must match onCreateViewHolder: 1 month header, 2 day header, 3 track row, 5
     * HideMapEvent (paging footer). Everything else, ClearMapEvent included, gets 4, the download
     * footer.
     */
    @Override 
    public final int getItemViewType(int position) {
        Object item = getItem(position);
        boolean isSummary = item instanceof TrackSummary;
        if (isSummary) {
            return 1;
        }
        item = getItem(position);
        boolean isDayItem = item instanceof DaySummaryItem;
        if (isDayItem) {
            return 2;
        }
        item = getItem(position);
        boolean isTrack = item instanceof TrackMapKey;
        if (isTrack) {
            return 3;
        }
        item = getItem(position);
        boolean isPaging = item instanceof HideMapEvent;
        if (isPaging) {
            return 5;
        }
        return 4;
    }

    /**
     * The holder class chosen in onCreateViewHolder fixes the item type, so each branch's cast
     * matches its holder.
     */
    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackListItem item = (TrackListItem) getItem(position);
        if (holder instanceof ExpandableHeaderItemViewHolder) {
            Object[] args = new Object[4];
            ExpandableHeaderItemViewHolder h = (ExpandableHeaderItemViewHolder) holder;
            TrackSummary summaryItem = (TrackSummary) item;
            h.titleView.setText(summaryItem.title);
            boolean isMetric = PreferenceStore.isMetricUnits(h.itemView.getContext());
            String[] distParts = Units.distanceParts(h.itemView.getContext(), summaryItem.distance, isMetric);
            String summary = TrackFormatter.formatShortDuration(summaryItem.duration);
            Locale defaultLocale = Locale.getDefault();
            args[0] = summaryItem.trackCount;
            args[1] = distParts[0];
            args[2] = distParts[1];
            args[3] = summary;
            // With 3 tracks, distance parts "12.5" and "km", this gives " • 3 • 12.5 km • " plus
            // the duration text. A mileage of 1234.5 with unit "mi" then appends " • 1234.50 mi".
            String subtitleTemplate = " • %d • %s %s • %s";

            String subtitle = String.format(defaultLocale, subtitleTemplate, args);
            double mileage = summaryItem.mileage;
            String mileageUnit = summaryItem.mileageUnit;
            // Append the extra value with its unit when present
            String text = mileage > 0.0 && !TextUtils.isEmpty(mileageUnit)
                    ? subtitle.concat(String.format(Locale.getDefault(), " • %.2f %s", Double.valueOf(mileage), mileageUnit)) : subtitle;
            h.subtitleView.setText(text);
            return;
        }

        if (holder instanceof ExpandableHeaderViewHolder) {
            Object[] args2 = new Object[4];
            ExpandableHeaderViewHolder h2 = (ExpandableHeaderViewHolder) holder;
            DaySummaryItem dayItem = (DaySummaryItem) item;
            h2.titleView.setText(dayItem.label);
            boolean isMetric2 = PreferenceStore.isMetricUnits(h2.itemView.getContext());
            String[] distParts2 = Units.distanceParts(h2.itemView.getContext(), dayItem.distance, isMetric2);
            String durationStr = TrackFormatter.formatShortDuration(dayItem.durationMillis);
            Locale defaultLocale2 = Locale.getDefault();
            args2[0] = dayItem.tripCount;
            args2[1] = distParts2[0];
            args2[2] = distParts2[1];
            args2[3] = durationStr;
            String subtitleTemplate2 = " • %d • %s %s • %s";

            String subtitle2 = String.format(defaultLocale2, subtitleTemplate2, args2);
            // Add mileage/km value if present
            double mileage = dayItem.mileage;
            String mileageUnit = dayItem.mileageUnit;
            String text2 = mileage > 0.0 && !TextUtils.isEmpty(mileageUnit)
                    ? subtitle2.concat(String.format(Locale.getDefault(), " • %.2f %s", Double.valueOf(mileage), mileageUnit)) : subtitle2;
            h2.subtitleView.setText(text2);
            return;
        }

        // Every visible part of a track row is rewritten here, so a reused holder carries nothing
        // over from its previous track.
        if (holder instanceof TrackViewHolder) {
            TrackMapKey mapKey = (TrackMapKey) item;
            Long trackId = mapKey.trackId;
            boolean selected = selectedIds.contains(trackId);
            // Clears translation and alpha left on a reused view so the row starts at rest and
            // fully opaque.
            holder.itemView.setTranslationX(0f);
            holder.itemView.setTranslationY(0f);
            holder.itemView.setAlpha(1f);
            TrackViewHolder tvh = (TrackViewHolder) holder;
            Context ctx3 = tvh.context;
            SharedPreferences prefs = tvh.preferences;
            View cardView = tvh.cardView;
            // Kind 0 serves the tap and kind 1 the long press, both acting on this row's mapKey.
            TrackClickAction singleAction = new TrackClickAction(this, mapKey, 0);
            TrackClickAction longAction = new TrackClickAction(this, mapKey, 1);
            Track2 track = mapKey.track;
            tvh.itemView.setTranslationX(0f);
            tvh.itemView.setTranslationY(0f);
            tvh.itemView.setAlpha(1f);
            TrackMapHolder mapHolder = tvh.mapHolder;
            mapHolder.bindTrack(track);
            DispatchClickListener dispatchClick = new DispatchClickListener(singleAction, 7);
            RunnableLongClickListener longClick = new RunnableLongClickListener(longAction);
            // The card, item root, map row and touch overlay share the same two listeners, so a
            // tap anywhere on the row, the map area included, has one effect.
            cardView.setOnClickListener(dispatchClick);
            cardView.setOnLongClickListener(longClick);
            tvh.itemView.setOnClickListener(dispatchClick);
            tvh.itemView.setOnLongClickListener(longClick);
            View mapRow = mapHolder.rowView;
            View touchOverlay;
            if (mapRow != null) {
                touchOverlay = mapRow.findViewById(R.id.li_item_tracks_map_touch_overlay);
            } else {
                touchOverlay = null;
            }
            View mapView = mapHolder.mapView;
            Runnable[] pendingCallbacks = new Runnable[1];
            // Touch listeners are cleared on every bind, so none left from an earlier bind runs
            // before the click listeners.
            if (mapRow != null) {
                Runnable r = pendingCallbacks[0];
                if (r != null) mapRow.removeCallbacks(r);
                mapRow.setOnClickListener(dispatchClick);
                mapRow.setOnLongClickListener(longClick);
                mapRow.setClickable(true);
                mapRow.setLongClickable(true);
                mapRow.setOnTouchListener(null);
            }
            if (touchOverlay != null) {
                Runnable r2 = pendingCallbacks[0];
                if (r2 != null) touchOverlay.removeCallbacks(r2);
                touchOverlay.setOnClickListener(dispatchClick);
                touchOverlay.setOnLongClickListener(longClick);
                touchOverlay.setClickable(true);
                touchOverlay.setLongClickable(true);
                touchOverlay.setOnTouchListener(null);
            }
            // The MapView itself takes no clicks or touch listener, leaving clicks to the row and
            // overlay.
            if (mapView != null) {
                Runnable r3 = pendingCallbacks[0];
                if (r3 != null) mapView.removeCallbacks(r3);
                mapView.setOnTouchListener(null);
                mapView.setClickable(false);
                mapView.setLongClickable(false);
            }
            tvh.bindTitle(track);
            tvh.bindSyncState(track);
            ImageView view = tvh.recordingIcon;
            int keyRes = R.string.recording_track_key;
            // The recording track's id is read from preferences (-1 when absent). Only the
            // matching row shows the icon (0 is VISIBLE) and blinks; other rows clear the
            // animation and hide it (8 is GONE).
            long trackKey = prefs.getLong(ctx3.getString(keyRes), -1L);
            long id = track.trackId;
            int visibility = 8;
            if (id == trackKey) {
                view.setVisibility(0);
                view.clearAnimation();
                Context ctx4 = view.getContext();
                int animRes = R.anim.an_recording_blinking;
                Animation anim = AnimationUtils.loadAnimation(ctx4, animRes);
                view.startAnimation(anim);
            } else {
                view.clearAnimation();
                view.setVisibility(8);
            }
            boolean reviewEnabled = PreferenceStore.isManualCategoryReviewEnabled(prefs);
            int iconVis = 8;
            // Shown only while manual category review is enabled and track.reviewed is 0.
            if (reviewEnabled && track.reviewed == 0) {
                iconVis = 0;
            }
            tvh.notReviewedIcon.setVisibility(iconVis);
            tvh.bindCategory(track);
            tvh.bindDistanceTime(track);
            tvh.bindCarName(track);
            Date startDate = new Date(track.startTime);
            DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(ctx3);
            String startTime = dateFormat.format(startDate);
            tvh.startTimeView.setText(startTime);
            tvh.bindSaved(track);
            // The card's selected state and the check icon both follow selectedIds.
            cardView.setSelected(selected);
            ImageView selIcon = tvh.selectedIcon;
            int selVis = visibility;
            if (selected) {
                selVis = 0;
            }
            selIcon.setVisibility(selVis);
            return;
        }

        // Check for DownloadFooterViewHolder
        if (holder instanceof DownloadFooterViewHolder) {
            DownloadFooterViewHolder footerHolder = (DownloadFooterViewHolder) holder;
            footerHolder.downloadButton.setOnClickListener(new SyncHistoryClickListener());
            return;
        }

        // Check for PagingFooterViewHolder
        if (holder instanceof PagingFooterViewHolder) {
            PagingFooterViewHolder pagingHolder = (PagingFooterViewHolder) holder;
            // Bound footers always show a spinning indeterminate indicator; a null indicator is
            // skipped.
            CircularProgressIndicator indicator = pagingHolder.progressIndicator;
            if (indicator != null) {
                indicator.setVisibility(0);
                indicator.setIndeterminate(true);
            }
        }
    }

    /**
     * Types 1 and 2 share a layout, but the holder class decides which onBindViewHolder branch
     * runs.
     */
    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.li_item_tracks_expandable_header2, parent, false);
            ExpandableHeaderItemViewHolder itemHolder = new ExpandableHeaderItemViewHolder(view);
            return itemHolder;
        }
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.li_item_tracks_expandable_header2, parent, false);
            ExpandableHeaderViewHolder daysHolder = new ExpandableHeaderViewHolder(view);
            return daysHolder;
        }
        int itemViewType = 4;
        if (viewType == itemViewType) {
            View view = inflater.inflate(R.layout.li_track_footer_item, parent, false);
            DownloadFooterViewHolder downloadHolder = new DownloadFooterViewHolder(view);
            return downloadHolder;
        }
        if (viewType == 5) {
            View view = inflater.inflate(R.layout.li_track_paging_footer_item, parent, false);
            PagingFooterViewHolder pagingHolder = new PagingFooterViewHolder(view);
            return pagingHolder;
        }
        // Type 3 and any unmatched value become track rows. Each is kept in trackHolders so its
        // map can be destroyed later even if the holder is not on screen.
        View view = inflater.inflate(R.layout.li_item_tracks4, parent, false);
        TrackViewHolder trackHolder = new TrackViewHolder(view);
        trackHolders.add(trackHolder);
        return trackHolder;
    }

    /**
     * Keeps selectedIds limited to tracks in the new list; an empty selection needs no pruning.
     */
    @Override 
    public final void onCurrentListChanged(List previousList, List currentList) {
        super.onCurrentListChanged(previousList, currentList);
        if (selectedIds.isEmpty()) {
            return;
        }
        // Find which selected tracks still exist
        LinkedHashSet<Long> existingTrackIds = new LinkedHashSet<>();
        // For example, selection {4, 9} and a list holding tracks 4 and 7 give deletedIds [9] and
        // leave the selection as {4}.
        for (TrackListItem item : (List<TrackListItem>) currentList) {
            if (item instanceof TrackMapKey) {
                existingTrackIds.add(((TrackMapKey) item).trackId);
            }
        }

        // Identify deleted tracks
        List<Long> deletedIds = new ArrayList<>();
        LinkedHashSet<Long> selectedIds = this.selectedIds;

        // Stale ids are gathered first, because removing from selectedIds while iterating it would
        // throw ConcurrentModificationException.
        for (Long selectedId : selectedIds) {
            if (!existingTrackIds.contains(selectedId)) {
                deletedIds.add(selectedId);
            }
        }

        // Clean up deleted from selection and update UI
        if (!deletedIds.isEmpty()) {
            for (Long deletedId : deletedIds) {
                int position = findPositionOfId(deletedId);
                if (position != -1) {
                    notifyItemChanged(position, "payload_selection");
                }
            }
            selectedIds.removeAll(deletedIds);
        }
    }

    /**
     * Clears each map, then pauses, stops and destroys its MapView and drops every map reference.
     * boundTrackId goes back to -1, so a later bind starts from an uninitialized map.
     */
    @Override 
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Every track holder this adapter created is visited here, including cached and pooled ones.
        List<RecyclerView.ViewHolder> holders = new ArrayList<>(trackHolders);
        int i = 0;
        while (i < holders.size()) {
            RecyclerView.ViewHolder holder = holders.get(i);
            if (holder instanceof TrackViewHolder) {
                TrackMapHolder mapHolder = ((TrackViewHolder) holder).mapHolder;

                mapHolder.advanceVersion(true);
                mapHolder.hidePlaceholder();
                GoogleMap controller = mapHolder.googleMap;
                if (controller != null) {
                    // Map exceptions are swallowed so one failing holder does not stop the
                    // teardown of the rest.
                    try {
                        controller.clear();
                    } catch (Exception e2) {
                    }
                }
                MapView mv = mapHolder.mapView;
                if (mv != null) {
                    try {
                        mv.onPause();
                        mapHolder.mapView.onStop();
                        mapHolder.mapView.onDestroy();
                    } catch (Exception e2) {
                    }
                }
                mapHolder.mapInitialized = false;
                mapHolder.mapView = null;
                mapHolder.googleMap = null;
                mapHolder.rowView = null;
                mapHolder.placeholderView = null;
                mapHolder.boundTrackId = -1L;
                mapHolder.resetRenderedState();
            }
            i++;
        }
        // Emptied after teardown so holders created later start a fresh set.
        trackHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Only rows with a MapView are restarted, and only when "preference_track_map_in_list" is on
     * (true when never set). The flag is logged at debug level first.
     */
    @Override 
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof TrackViewHolder) {
            TrackMapHolder mapHolder = ((TrackViewHolder) holder).mapHolder;

            if (mapHolder.mapView != null) {
                SharedPreferences prefs = PreferenceStore.getPreferences(mapHolder.context);
                String mapKey = "preference_track_map_in_list";
                boolean enabled = prefs.getBoolean(mapKey, true);
                String msg = LogFormatter.concat("trackMapInListEnabled: ", enabled);
                Object[] logArgs = new Object[0];
                AppLog.logger.debug(msg, logArgs);
                if (enabled) {
                    try {
                        mapHolder.mapView.onStart();
                        mapHolder.mapView.onResume();
                        // The rendered state is reset only when a track is bound (id above 0) and
                        // a GoogleMap exists. Failures here are swallowed.
                        if (mapHolder.boundTrackId > 0L && mapHolder.googleMap != null) {
                            mapHolder.resetRenderedState();
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        }
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Pauses and stops without destroying, so onViewAttachedToWindow can start the same MapView
     * again. advanceVersion gets false here but true where the map is also cleared.
     */
    @Override 
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof TrackViewHolder) {
            TrackMapHolder mapHolder = ((TrackViewHolder) holder).mapHolder;

            mapHolder.advanceVersion(false);
            mapHolder.hidePlaceholder();
            MapView mv = mapHolder.mapView;
            if (mv != null) {
                try {
                    mv.onPause();
                    mapHolder.mapView.onStop();
                } catch (Exception e2) {
                }
            }
            mapHolder.resetRenderedState();
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Resets transforms, clears the map and stops the MapView while keeping it, so the holder can
     * serve another track.
     */
    @Override 
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationX(0f);
        holder.itemView.setTranslationY(0f);
        holder.itemView.setAlpha(1f);
        if (holder instanceof TrackViewHolder) {
            TrackMapHolder mapHolder = ((TrackViewHolder) holder).mapHolder;
            mapHolder.advanceVersion(true);
            mapHolder.hidePlaceholder();
            GoogleMap controller = mapHolder.googleMap;
            if (controller != null) {
                try {
                    controller.clear();
                } catch (Exception e2) {
                }
            }
            mapHolder.resetRenderedState();
            MapView mv = mapHolder.mapView;
            if (mv != null) {
                try {
                    mv.onPause();
                    mapHolder.mapView.onStop();
                } catch (Exception e2) {
                }
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Partial bind for track rows. With no payloads, another holder or item, or payloads holding
     * no string, super runs, which calls the two-argument onBindViewHolder for a full bind.
     */
    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (!payloads.isEmpty() && holder instanceof TrackViewHolder) {
            Object item = getItem(position);
            if (item instanceof TrackMapKey) {
                LinkedHashSet<String> types = new LinkedHashSet<>();
                for (Object payload : payloads) {
                    collectStrings(payload, types);
                }
                if (!types.isEmpty()) {
                    TrackMapKey mapKey = (TrackMapKey) item;
                    Long trackId = mapKey.trackId;
                    boolean selected = selectedIds.contains(trackId);
                    TrackViewHolder tvh = (TrackViewHolder) holder;
                    Track2 track = mapKey.track;
                    boolean needsMapRefresh = false;
                    tvh.itemView.setTranslationX(0f);
                    tvh.itemView.setTranslationY(0f);
                    tvh.itemView.setAlpha(1f);
                    HashSet typeSet = new HashSet();
                    TrackViewHolder.collectStrings(types, typeSet);
                    String preferenceKey = "payload_distance_time";
                    // For example, ["payload_sync"] rebinds only the sync state. ["payload_title",
                    // "payload_selection"] rebinds the title, updates the selection and rebinds
                    // the map once.
                    if (typeSet.contains("payload_title")) {
                        tvh.bindTitle(track);
                        needsMapRefresh = true;
                    }
                    if (typeSet.contains("payload_sync")) {
                        tvh.bindSyncState(track);
                    }
                    if (typeSet.contains("payload_reviewed")) {
                        boolean reviewEnabled = PreferenceStore.isManualCategoryReviewEnabled(tvh.preferences);
                        int iconVis = 8;
                        if (reviewEnabled && track.reviewed == 0) {
                            iconVis = 0;
                        }
                        tvh.notReviewedIcon.setVisibility(iconVis);
                    }
                    if (typeSet.contains("payload_category")) {
                        tvh.bindCategory(track);
                        needsMapRefresh = true;
                    }
                    if (typeSet.contains(preferenceKey)) {
                        tvh.bindDistanceTime(track);
                        needsMapRefresh = true;
                    }
                    if (typeSet.contains("payload_car")) {
                        tvh.bindCarName(track);
                        needsMapRefresh = true;
                    }
                    if (typeSet.contains("payload_start_time")) {
                        Date formatter = new Date(track.startTime);
                        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(tvh.context);
                        String t = timeFormat.format(formatter);
                        tvh.startTimeView.setText(t);
                        needsMapRefresh = true;
                    }
                    // A category change refreshes the saved state too.
                    if (typeSet.contains("payload_saved") || typeSet.contains("payload_category")) {
                        tvh.bindSaved(track);
                    }
                    if (typeSet.contains("payload_selection")) {
                        tvh.cardView.setSelected(selected);
                        int selVis = 8;
                        if (selected) {
                            selVis = 0;
                        }
                        tvh.selectedIcon.setVisibility(selVis);
                    }
                    if (typeSet.contains("payload_map_color")) {
                        needsMapRefresh = true;
                    }
                    // The map is rebound at most once, however many map-affecting payloads arrive.
                    if (needsMapRefresh) {
                        TrackMapHolder mapHolder = tvh.mapHolder;
                        mapHolder.bindTrack(track);
                    }
                    return;
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    /** notifyItemChangedById under the name that the tracks page calls. */
    public final void notifyTrackChanged(long trackId) {
        notifyItemChangedById(trackId);
    }
}
