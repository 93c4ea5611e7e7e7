/*
 * Rebuilds a JobCustomer from a Parcel by reading one long id and then six strings, in the same
 * order as JobCustomerContract's columns.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.JobCustomer;

public final class JobCustomerCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		JobCustomer jobCustomer = new JobCustomer();
		jobCustomer.id = parcel.readLong();
		// The six strings share one type, so a changed write order would swap values without any
		// error.
		jobCustomer.companyName = parcel.readString();
		jobCustomer.personName = parcel.readString();
		jobCustomer.phone = parcel.readString();
		jobCustomer.email = parcel.readString();
		jobCustomer.address = parcel.readString();
		jobCustomer.remark = parcel.readString();

		return jobCustomer;
	}

	@Override
	public final Object[] newArray(int size) {
		return new JobCustomer[size];
	}
}
