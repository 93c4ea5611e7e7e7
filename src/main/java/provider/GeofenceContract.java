/*
 * Holds the content URI, column names and type codes for geofence rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GeofenceContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/geofences");

	static final String[] COLUMNS = { BaseColumns._ID, "latitude", "longitude",
			"radius", "expirationduration", "transitiontype" };

	/**
	 * Entry i here describes COLUMNS[i], and both arrays hold six entries.
	 */
	static final byte[] COLUMN_TYPES = { 1, 4, 4,
			3, 1, 2 };
}
