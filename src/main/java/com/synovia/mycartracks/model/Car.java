package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.CarCreator;

/**
 * One vehicle. The field names follow CarCreator: brand is the car's name, model its description,
 * licensePlate the comma-joined e-mails it is shared to, year its colour, lastUpdate the server's
 * id of the car, color the owner's e-mail, state 1 when the car is enabled and fuelConsumption the
 * odometer start.
 */
public class Car implements Parcelable {

    public long id = -1;
    public String brand;
    public String model;
    public String licensePlate;
    public int year;
    public int sync;
    public long lastUpdate = -1;
    public String color;
    public int state = 1;
    public double fuelConsumption;
    public String note;

    public static final CarCreator
            CREATOR     = new CarCreator();

    public int getSync() {
        return this.sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public final String toString() {
        return "Car{id=" + this.id + ", brand='" + this.brand + '\'' + ", model='" + this.model + '\'' + ", licensePlate='" + this.licensePlate + '\'' + ", year=" + this.year + ", sync=" + this.sync + ", lastUpdate=" + this.lastUpdate + ", color='" + this.color + '\'' + ", state=" + this.state + ", fuelConsumption=" + this.fuelConsumption + ", note='" + this.note + '\'' + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeString(this.brand);
        paramParcel.writeString(this.model);
        paramParcel.writeString(this.licensePlate);
        paramParcel.writeInt(this.year);
        paramParcel.writeInt(this.sync);
        paramParcel.writeLong(this.lastUpdate);
        paramParcel.writeString(this.color);
        paramParcel.writeInt(this.state);
        paramParcel.writeDouble(this.fuelConsumption);
        paramParcel.writeString(this.note);
    }

    public final int describeContents() {
        return 0;
    }

}
