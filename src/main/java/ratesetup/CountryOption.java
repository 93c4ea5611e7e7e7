package ratesetup;

/**
 * One entry of the country dropdown of the mileage-rate setup: the country code from
 * R.array.country_ids and the name from R.array.country_names at the same index. The dropdown's
 * ArrayAdapter shows toString(), so it returns the name.
 */
public final class CountryOption {
    public final String countryCode;
    public final String countryName;

    public CountryOption(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    @Override
    public final String toString() {
        return this.countryName;
    }
}
