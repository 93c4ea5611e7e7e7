/*
 * Holds the content URI, column names and type codes for geofence transition rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GeofenceTransitionContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/geofencetransitions");

	static final String[] COLUMNS = { BaseColumns._ID, "geofenceid",
			"geofencetype", "transitiontime",
			"transitiontype", "sync",
			"carid", };

	/**
	 * These seven codes line up by index with the seven COLUMNS entries.
	 */
	static final byte[] COLUMN_TYPES = { 1, 1, 5,
			1, 2, 2, 1, };
}
