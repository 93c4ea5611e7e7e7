/*
 * Rebuilds a Job from a Parcel by reading its seventeen fields in the same order as JobContract's
 * columns, and newArray supplies typed arrays.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.Job;

public final class JobCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		Job job = new Job();
		job.id = parcel.readLong();
		job.geofenceId = parcel.readLong();
		job.customerId = parcel.readLong();
		job.serverId = parcel.readLong();
		job.serverCreated = parcel.readLong();
		job.serverChanged = parcel.readLong();
		// sync is the only int read, and every other non-text field is a long.
		job.sync = parcel.readInt();
		job.description = parcel.readString();
		job.createUser = parcel.readString();
		job.assignedUsers = parcel.readString();
		job.startTime = parcel.readLong();
		job.endTime = parcel.readLong();
		job.dueDate = parcel.readLong();
		job.durationEstimated = parcel.readLong();
		// state stays a raw string, and JobState.fromLabel can map it to an enum value, giving
		// null for an unknown label.
		job.state = parcel.readString();
		job.realStartTime = parcel.readLong();
		job.realEndTime = parcel.readLong();

		return job;
	}

	@Override
	public final Object[] newArray(int size) {
		return new Job[size];
	}
}
