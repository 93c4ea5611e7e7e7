/*
 * Holds the content URI, column names and type codes for geofence rewrite rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GeofenceRewriteContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/geofencerewrites");

	static final String[] COLUMNS = { BaseColumns._ID, "geofenceid",
			"serverid", "addressfrom",
			"addressto", "description",
			"servercreated", "serverchanged", };

	/**
	 * COLUMN_TYPES is index-aligned with COLUMNS at eight entries each, so a new column needs a
	 * code at the same position.
	 */
	static final byte[] COLUMN_TYPES = { 1, 1, 1,
			5, 5, 5, 1,
			1, };
}
