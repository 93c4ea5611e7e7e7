/*
 * Row holder for an expandable header item that looks up its title and subtitle text views once.
 * It uses the same view ids as ExpandableHeaderViewHolder, so both can bind rows whose layouts
 * carry those ids.
 */
package app.tracklist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.R;

public final class ExpandableHeaderItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public ExpandableHeaderItemViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.li_item_tracks_expandable_header_title);
        this.subtitleView = (TextView) view.findViewById(R.id.li_item_tracks_expandable_header_subtitle1);
    }
}
