package provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * {@link BaseColumns} for Car table
 * 
 */
public interface CarContract extends BaseColumns {
	/**
	 * Car content URI
	 */
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/cars");

	/**
	 * Columns for Car table
	 */
	static final String[] COLUMNS = { BaseColumns._ID, "name", "description",
			"shareTo", "color", "sync", "serverId", "owner",
			"enabled", "odometerStart", "deviceFilter" };

	/**
	 * Column types for Car table
	 */
	static final byte[] COLUMN_TYPES = { 1, 5, 5,
			5, 2, 2, 1,
			5, 2, 4, 5 };
}
