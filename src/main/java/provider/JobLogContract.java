/*
 * Holds the content URI, column names and type codes for job log rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface JobLogContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/joblogs");

	static final String[] COLUMNS = { BaseColumns._ID, "jobid", "serverid",
			"servercreated", "serverchanged", "sync",
			"createuser", "starttime", "endtime",
			"description", };

	/**
	 * These ten codes line up by index with COLUMNS, so both arrays must change together.
	 */
	static final byte[] COLUMN_TYPES = { 1, 1, 1,
			1, 1, 2, 5,
			1, 1, 5, };
}
