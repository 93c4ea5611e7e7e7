/*
 * Row holder for the download footer of the track list: the button is looked up once from the row
 * view and kept for binding code.
 */
package app.tracklist;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.synovia.mycartracks.R;

public final class DownloadFooterViewHolder extends RecyclerView.ViewHolder {
    public final Button downloadButton;

    public DownloadFooterViewHolder(View view) {
        super(view);
        this.downloadButton = (Button) view.findViewById(R.id.li_track_footer_item_download_button);
    }
}
