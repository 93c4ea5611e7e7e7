/*
 * Holds the content URI, column names and type codes for job customer rows.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface JobCustomerContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri.parse("content://com.synovia.mycartracks/jobcustomers");

	static final String[] COLUMNS = { BaseColumns._ID, "companyname",
			"personname", "phone", "email",
			"address", "remark", };

	/**
	 * Every column after _ID has the same type code.
	 */
	static final byte[] COLUMN_TYPES = { 1, 5, 5,
			5, 5, 5, 5, };
}
