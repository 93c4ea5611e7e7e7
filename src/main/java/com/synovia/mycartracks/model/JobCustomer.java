package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.JobCustomerCreator;

/**
 * The customer of a job; the columns of JobCustomerContract.
 */
public class JobCustomer implements Parcelable {

    public long id = -1;
    public String companyName;
    public String personName;
    public String phone;
    public String email;
    public String address;
    public String remark;

    public static final JobCustomerCreator
            CREATOR     = new JobCustomerCreator();

    public final String toString() {
        return "JobCustomer{id=" + this.id + ", companyName='" + this.companyName + '\'' + ", personName='" + this.personName + '\'' + ", phone='" + this.phone + '\'' + ", email='" + this.email + '\'' + ", address='" + this.address + '\'' + ", remark='" + this.remark + '\'' + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeString(this.companyName);
        paramParcel.writeString(this.personName);
        paramParcel.writeString(this.phone);
        paramParcel.writeString(this.email);
        paramParcel.writeString(this.address);
        paramParcel.writeString(this.remark);
    }

    public final int describeContents() {
        return 0;
    }

}
