/*
 * A long press empties the Bluetooth module data buffer by overwriting its shared-preferences
 * entry with an empty string, using the activity's preferences.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.View;

import com.synovia.mycartracks.activity.BTModuleActivity;

public final class BtBufferClearListener implements View.OnLongClickListener {
  
  public final BTModuleActivity activity;
  
  public BtBufferClearListener( BTModuleActivity activity ) {
    this.activity = activity;
  }
  
  @Override
  public final boolean onLongClick( View view ) {
    // empty the shared preferences entry used as BT module data buffer
    SharedPreferences.Editor editor = activity.preferences.edit();
    String btModuleBuffer = "";
    editor.putString( "preference_bt_module_data_buffer", btModuleBuffer );
    editor.commit();
    // Returning true marks the long press as consumed.
    return true;
  }
}
