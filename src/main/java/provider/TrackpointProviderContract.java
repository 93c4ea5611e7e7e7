package provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * {@link BaseColumns} for Trackpoint table
 */
public interface TrackpointProviderContract extends BaseColumns {
	/**
	 * Trackpoint content URI
	 */
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/trackpoints");
}
