/*
 * Declares only the content URI for trackpoint sensor rows, with no column or type arrays.
 */
package provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TrackpointSensorContract extends BaseColumns {
	static final Uri CONTENT_URI = Uri
			.parse("content://com.synovia.mycartracks/trackpointsensors");
}
