/*
 * Rebuilds a JobLog from a Parcel by reading ids, server created and changed values, an int, the
 * creating user, the start and end times and a description, in write order.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.JobLog;

public final class JobLogCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		JobLog jobLog = new JobLog();
		jobLog.id = parcel.readLong();
		jobLog.jobId = parcel.readLong();
		jobLog.serverId = parcel.readLong();
		jobLog.serverCreated = parcel.readLong();
		jobLog.serverChanged = parcel.readLong();
		// This int sits where JobLogContract has its sync column, and it is stored in visible.
		jobLog.visible = parcel.readInt();
		jobLog.createUser = parcel.readString();
		jobLog.startTime = parcel.readLong();
		jobLog.endTime = parcel.readLong();
		jobLog.description = parcel.readString();

		return jobLog;
	}

	@Override
	public final Object[] newArray(int size) {
		return new JobLog[size];
	}
}
