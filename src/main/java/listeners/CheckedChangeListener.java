package listeners;

import android.widget.CompoundButton;

import com.synovia.mycartracks.activity.mileage.MileageRatesActivity;
import com.synovia.mycartracks.support.PreferenceStore;

/**
 * Checked-change listener shared by several screens; the kind picks the screen. Kind 2 is the
 * master switch of MileageRatesActivity: it stores the enabled flag, enables or disables the rate
 * cards with it and refreshes the rate status.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 2: {
                MileageRatesActivity activity = (MileageRatesActivity) this.target;
                PreferenceStore.setMileageRatesEnabled(isChecked, activity.preferences);
                activity.cardRate1.setEnabled(isChecked);
                activity.cardRate2.setEnabled(isChecked);
                activity.cardRate3.setEnabled(isChecked);
                activity.refreshRateStatus();
                break;
            }
        }
    }
}
