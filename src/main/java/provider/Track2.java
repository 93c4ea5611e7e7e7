package provider;

/**
 * One row of the track list: the track's shown fields with its car and the mileage saved for it.
 */
public final class Track2 {
    public long trackId = -1L;
    public String name;
    public String description;
    public int category;
    public int reviewed;
    public int syncStatus;
    public long startTime;
    public long durationMillis;
    public double distance;
    public long carId = -1L;
    public String carBrand;
    public String carModel;
    public int carYear;
    public Double mileage;
    public String mileageUnit;
}
