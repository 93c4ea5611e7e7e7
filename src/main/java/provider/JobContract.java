/*
 * Holds the content URI, the seventeen column names and their type codes for job rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface JobContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/jobs");

	static final String[] COLUMNS = { BaseColumns._ID, "geofenceid", "customerid",
			"serverid", "servercreated", "serverchanged", "sync",
			"description", "createuser", "assignedusers", "starttime",
			"endtime", "duedate", "durationestimated", "state",
			"realstarttime", "realendtime", };

	/**
	 * Codes match COLUMNS by position, so a column inserted into one array but not the other
	 * misaligns every column after it.
	 */
	static final byte[] COLUMN_TYPES = { 1, 1, 1,
			1, 1, 1, 2,
			5, 5, 5, 1,
			1, 1, 1, 5,
			1, 1, };
}
