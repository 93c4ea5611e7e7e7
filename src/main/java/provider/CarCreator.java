/*
 * Rebuilds a Car from a Parcel by reading its fields in a fixed order, and newArray gives
 * Parcelable a typed array of the requested size.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.Car;

public final class CarCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		Car car = new Car();
		// A Parcel carries no field names, so these reads must stay in the exact order the Car was
		// written in.
		car.id = parcel.readLong();
		car.brand = parcel.readString();
		car.model = parcel.readString();
		car.licensePlate = parcel.readString();
		car.year = parcel.readInt();
		car.sync = parcel.readInt();
		car.lastUpdate = parcel.readLong();
		car.color = parcel.readString();
		car.state = parcel.readInt();
		car.fuelConsumption = parcel.readDouble();
		car.note = parcel.readString();

		return car;
	}

	@Override
	public final Object[] newArray(int size) {
		return new Car[size];
	}
}
