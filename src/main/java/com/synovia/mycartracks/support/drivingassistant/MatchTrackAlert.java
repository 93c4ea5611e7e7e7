/*
 * Carries one alert tied to a matched track: its kind, position, several distances, a description
 * and three display flags. Identity rests only on uuid, because equals and hashCode both ignore
 * every other field. Two alerts with the same uuid therefore count as one in sets and maps, even
 * when their positions or distances differ. The full constructor fills everything except
 * currentDistance and the three flags, which callers set afterwards.
 */
package com.synovia.mycartracks.support.drivingassistant;

public class MatchTrackAlert {

    private String uuid;
    private String type;
    private String subtype;
    private Double latitude;
    private Double longitude;
    /**
     * The constructor leaves this null; a caller that knows the current position fills it in
     * later.
     */
    private Double currentDistance;
    private Double distance;
    private Double shortestDistance;
    private String description;
    /**
     * The three line flags start as false rather than null, so a fresh alert reports false from
     * its getters until a setter changes them.
     */
    private Boolean firstLineShow = false;
    private Boolean secondLineShow = false;
    private Boolean thirdLineShow = false;

    public MatchTrackAlert() {
    }

    /**
     * Latitude comes before longitude here. A caller holding x/y values must pass y as latitude
     * and x as longitude.
     */
    public MatchTrackAlert(String uuid, String type, String subtype, Double latitude,
                           Double longitude, Double distance, Double shortestDistance, String description) {
        this.uuid = uuid;
        this.type = type;
        this.subtype = subtype;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.shortestDistance = shortestDistance;
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MatchTrackAlert that = (MatchTrackAlert) o;

        // Comparing uuid alone keeps equals consistent with hashCode, which also uses only uuid.
        if (!uuid.equals(that.uuid)) return false;

        return true;
    }

    public Double getCurrentDistance() {
        return currentDistance;
    }

    public String getDescription() {
        return description;
    }

    public Double getDistance() {
        return distance;
    }

    public Boolean isFirstLineShow() {
        return firstLineShow;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Boolean isSecondLineShow() {
        return secondLineShow;
    }

    public Double getShortestDistance() {
        return shortestDistance;
    }

    public String getSubtype() {
        return subtype;
    }

    public Boolean isThirdLineShow() {
        return thirdLineShow;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Hashing only uuid matches equals, so alerts that are equal always land in the same hash
        // bucket.
        return uuid.hashCode();
    }

    public void setCurrentDistance(Double currentDistance) {
        this.currentDistance = currentDistance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setFirstLineShow(Boolean firstLineShow) {
        this.firstLineShow = firstLineShow;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setSecondLineShow(Boolean secondLineShow) {
        this.secondLineShow = secondLineShow;
    }

    public void setShortestDistance(Double shortestDistance) {
        this.shortestDistance = shortestDistance;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setThirdLineShow(Boolean thirdLineShow) {
        this.thirdLineShow = thirdLineShow;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "MatchTrackAlert{" +
                "uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", currentDistance=" + currentDistance +
                ", distance=" + distance +
                ", shortestDistance=" + shortestDistance +
                ", description=" + description +
                ", firstLineShow=" + firstLineShow +
                ", secondLineShow=" + secondLineShow +
                ", thirdLineShow=" + thirdLineShow +
                '}';
    }
}
