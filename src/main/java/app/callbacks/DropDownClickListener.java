package app.callbacks;

import android.view.View;

/** Click listener that opens the autocomplete dropdown of the country field.
 * <p>
 * Every mode shows the dropdown.
 */
public final class DropDownClickListener implements View.OnClickListener {
    public final MileageCountryFragment owner;
    /**
     * The mode is stored but every value opens the same dropdown.
     */
    public final int mode;

    public DropDownClickListener(MileageCountryFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            default:
                owner.countryDropdown.showDropDown();
                break;
        }
    }
}
