/*
 * Row holder for the paging footer of the track list, keeping the circular progress indicator
 * found once in the row view so binding code reaches it directly.
 */
package app.tracklist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.synovia.mycartracks.R;

public final class PagingFooterViewHolder extends RecyclerView.ViewHolder {
    public final CircularProgressIndicator progressIndicator;

    public PagingFooterViewHolder(View view) {
        super(view);
        this.progressIndicator = (CircularProgressIndicator) view.findViewById(R.id.li_track_paging_footer_progress);
    }
}
