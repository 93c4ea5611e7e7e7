package provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * {@link BaseColumns} for Track table
 */
public interface TrackProviderContract extends BaseColumns {
	/**
	 * Track content URI
	 */
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/tracks");
}
