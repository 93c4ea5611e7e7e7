package app.callbacks;

/**
 * Implemented by the host of MileageCountryFragment (MileageRatesConfigActivity); the fragment
 * checks it when attached and keeps the host as its listener to hand the chosen country over.
 */
public interface CountrySelectionListener {
}
