/*
 * Carries per-user account state: whether cars may be added, edited or deleted, package activity
 * flags, the active package's id, price, currency and name, and two main-usage flags. It converts
 * to and from JSON through JsonConverter. toJson serialises this object, and the String
 * constructor parses into a temporary UserDetails and copies each field across. The public
 * constants seed the field initialisers, so the no-arg constructor and an empty or null JSON
 * string both yield the same defaults.
 */
package com.synovia.mycartracks.model;

import android.text.TextUtils;

import json.JsonConverter;

public class UserDetails {

    /**
     * These constants are the field initialisers below, so changing one changes the default seen
     * by both constructors when no JSON is parsed.
     */
    public static final boolean ACCOUNT_ID_USER_DEFAULT = false;
    public static final boolean ADD_CAR_ALLOWED_DEFAULT = true;
    public static final boolean EDIT_CAR_ALLOWED_DEFAULT = true;
    public static final boolean DELETE_CAR_ALLOWED_DEFAULT = true;
    public static final boolean ACTIVE_PACKAGE_DEFAULT = false;
    public static final boolean POTENTIALLY_ACTIVE_PACKAGE_DEFAULT = false;

    private boolean accountIdUser = ACCOUNT_ID_USER_DEFAULT;

    private boolean addCarAllowed = ADD_CAR_ALLOWED_DEFAULT;
    private boolean editCarAlllowed = EDIT_CAR_ALLOWED_DEFAULT;
    private boolean deleteCarAlllowed = DELETE_CAR_ALLOWED_DEFAULT;

    private boolean activePackage = ACTIVE_PACKAGE_DEFAULT;

    private boolean potentiallyActivePackage = POTENTIALLY_ACTIVE_PACKAGE_DEFAULT;

    /**
     * Package fields start at id -1, price 0, currency "USD" and an empty name, so the string
     * getters return non-null values until a setter or parsed JSON replaces them.
     */
    private long activePackageId = -1;
    private double activePackagePrice = 0;
    private String activePackageCurrency = "USD";
    private String activePackageName = "";

    /**
     * Both main-usage flags default to false and have no public constant, unlike the flags above.
     */
    private boolean mileageTrackingMainUsage = false;
    private boolean vehicleTrackingMainUsage = false;

    public UserDetails() {
    }

    public String getActivePackageCurrency() {
        return activePackageCurrency;
    }

    public long getActivePackageId() {
        return activePackageId;
    }

    public String getActivePackageName() {
        return activePackageName;
    }

    public double getActivePackagePrice() {
        return activePackagePrice;
    }

    public boolean isAccountIdUser() {
        return accountIdUser;
    }

    public boolean isActivePackage() {
        return activePackage;
    }

    public boolean isAddCarAllowed() {
        return addCarAllowed;
    }

    public boolean isDeleteCarAlllowed() {
        return deleteCarAlllowed;
    }

    public boolean isEditCarAlllowed() {
        return editCarAlllowed;
    }

    public boolean isMileageTrackingMainUsage() {
        return mileageTrackingMainUsage;
    }

    public boolean isPotentiallyActivePackage() {
        return potentiallyActivePackage;
    }

    public boolean isVehicleTrackingMainUsage() {
        return vehicleTrackingMainUsage;
    }

    public void setAccountIdUser(boolean accountId_user) {
        this.accountIdUser = accountId_user;
    }

    public void setActivePackage(boolean activePackage) {
        this.activePackage = activePackage;
    }

    public void setActivePackageCurrency(String activePackageCurrency) {
        this.activePackageCurrency = activePackageCurrency;
    }

    public void setActivePackageId(long activePackageId) {
        this.activePackageId = activePackageId;
    }

    public void setActivePackageName(String activePackageName) {
        this.activePackageName = activePackageName;
    }

    public void setActivePackagePrice(double activePackagePrice) {
        this.activePackagePrice = activePackagePrice;
    }

    public void setAddCarAllowed(boolean vehicle_add) {
        this.addCarAllowed = vehicle_add;
    }

    public void setDeleteCarAlllowed(boolean vehicle_delete) {
        this.deleteCarAlllowed = vehicle_delete;
    }

    public void setEditCarAlllowed(boolean vehicle_edit) {
        this.editCarAlllowed = vehicle_edit;
    }

    public void setMileageTrackingMainUsage(boolean mileageTrackingMainUsage) {
        this.mileageTrackingMainUsage = mileageTrackingMainUsage;
    }

    public void setPotentiallyActivePackage(boolean potentiallyActivePackage) {
        this.potentiallyActivePackage = potentiallyActivePackage;
    }

    public void setVehicleTrackingMainUsage(boolean vehicleTrackingMainUsage) {
        this.vehicleTrackingMainUsage = vehicleTrackingMainUsage;
    }

    /**
     * Uses a new JsonConverter on each call; the String constructor is the matching reverse path.
     */
    public String toJson() {
        return new JsonConverter().toJson(this);
    }

    @Override
    public String toString() {
        // Lists all twelve fields; keep it in step when a field is added.
        return "UserDetails{" + "accountIdUser=" + this.accountIdUser + ", addCarAllowed=" + this.addCarAllowed + ", editCarAlllowed=" + this.editCarAlllowed + ", deleteCarAlllowed=" + this.deleteCarAlllowed + ", activePackage=" + this.activePackage + ", potentiallyActivePackage=" + this.potentiallyActivePackage + ", activePackageId=" + this.activePackageId + ", activePackagePrice=" + this.activePackagePrice + ", activePackageCurrency='" + this.activePackageCurrency + '\'' + ", activePackageName='" + this.activePackageName + '\'' + ", mileageTrackingMainUsage=" + this.mileageTrackingMainUsage + ", vehicleTrackingMainUsage=" + this.vehicleTrackingMainUsage + '}';
    }

    public UserDetails(String jsonString) {
        super();
        // TextUtils.isEmpty is true for null and "", so either one skips parsing and keeps every
        // default.
        if (!TextUtils.isEmpty((CharSequence) jsonString)) {

            // The explicit cast throws ClassCastException if fromJson returns another type, and a
            // null result throws NullPointerException on the first getter call below.
            UserDetails userDetailsTemporal = (UserDetails) new JsonConverter().fromJson(UserDetails.class, jsonString);
            // A constructor cannot replace this, so all twelve fields are copied one by one; a new
            // field needs its own line here or it keeps its default after parsing.
            this.addCarAllowed = userDetailsTemporal.isAddCarAllowed();
            this.editCarAlllowed = userDetailsTemporal.isEditCarAlllowed();
            this.deleteCarAlllowed = userDetailsTemporal.isDeleteCarAlllowed();
            this.activePackage = userDetailsTemporal.isActivePackage();
            this.potentiallyActivePackage = userDetailsTemporal.isPotentiallyActivePackage();
            this.activePackageId = userDetailsTemporal.getActivePackageId();
            this.activePackagePrice = userDetailsTemporal.getActivePackagePrice();
            // The strings are copied as references, so a null currency or name in the parsed
            // object becomes null here despite the non-null defaults.
            this.activePackageCurrency = userDetailsTemporal.getActivePackageCurrency();
            this.activePackageName = userDetailsTemporal.getActivePackageName();
            this.accountIdUser = userDetailsTemporal.isAccountIdUser();
            this.mileageTrackingMainUsage = userDetailsTemporal.isMileageTrackingMainUsage();
            this.vehicleTrackingMainUsage = userDetailsTemporal.isVehicleTrackingMainUsage();
        }
    }

}
