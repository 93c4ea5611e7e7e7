/*
 * Holds the content URI, column names and per-column type codes for geofence alert rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GeofenceAlertContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/geofencealerts");

	static final String[] COLUMNS = { BaseColumns._ID, "geofenceid",
			"serverid", "validto",
			"servercreated", "serverchanged", };

	/**
	 * Each code pairs with the column at the same index in COLUMNS, so both arrays must keep six
	 * entries in the same order.
	 */
	static final byte[] COLUMN_TYPES = { 1, 1, 1,
			1, 1, 1, };
}
