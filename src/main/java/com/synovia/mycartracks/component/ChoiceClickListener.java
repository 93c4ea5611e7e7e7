/*
 * Handles a dialog click, with the behavior picked by the mode given at construction. Modes 0 and
 * 1 take the entry at the clicked index from the CharSequence array payload and offer its text to
 * the owning preference. The preference stores the value only if its change listener accepts it,
 * and the dialog is then dismissed. Any other mode treats the payload as a content Uri and opens a
 * chooser that shares it as plain text from the PreferencesReset host activity.
 */
package com.synovia.mycartracks.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.geofence.PreferencesReset;

import com.synovia.mycartracks.R;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    /**
     * owner is the preference or PreferencesReset being acted on; payload is the entry array or
     * the Uri, depending on mode.
     */
    public final Object owner, payload;
    public final int mode;


    public ChoiceClickListener(int mode, Object owner, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        switch(this.mode) {
            case 0:
                CustomIntegerListPreference customIntegerListPreference = (CustomIntegerListPreference) this.owner;
                CharSequence[] integerEntries = (CharSequence[]) this.payload;
                String value = integerEntries[index].toString();
                // A false result from callChangeListener vetoes the value, but the dialog below
                // still closes either way.
                if (customIntegerListPreference.callChangeListener(value)) {
                    customIntegerListPreference.setValue(value);
                }
                dialogInterface.dismiss();
                return;
            case 1:
                CustomListPreference customListPreference = (CustomListPreference) this.owner;
                CharSequence[] entries = (CharSequence[]) this.payload;
                String value2 = entries[index].toString();
                if (customListPreference.callChangeListener(value2)) {
                    customListPreference.setValue(value2);
                }
                dialogInterface.dismiss();
                return;
            default:
                PreferencesReset preferencesReset = (PreferencesReset) this.owner;
                Uri payload = (Uri) this.payload;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setDataAndType(payload, "text/plain");
                // The host must be an Activity; any other type fails this cast.
                Activity activity = (Activity) preferencesReset.host;
                intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.share_settings_subject));
                intent.putExtra("android.intent.extra.STREAM", payload);
                // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving
                // app read the shared Uri.
                intent.addFlags(1);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_link)));
                return;
        }
    }
}
