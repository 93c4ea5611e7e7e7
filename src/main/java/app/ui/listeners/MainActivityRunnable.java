/*
 * Refreshes the main activity held as the preference listener's target. Kinds 0, 1 and 2 rebuild
 * the main view, while every other kind updates only the cars component; the target must be a
 * MainActivity2 or the cast fails.
 */
package app.ui.listeners;

import com.synovia.mycartracks.activity.MainActivity2;

import app.tracking.PreferenceChangeListener;

public final class MainActivityRunnable implements Runnable {
  public final int kind;
  public final PreferenceChangeListener listener;

  public MainActivityRunnable( PreferenceChangeListener listener, int kind ) {
    this.kind = kind;
    this.listener = listener;
  }
  
  @Override
  public final void run() {
    switch( kind ) {
      case 0:
        MainActivity2 activity = (MainActivity2)listener.target;
        activity.updateMainView3();
        return;
      case 1:
        MainActivity2 activityTwo = (MainActivity2)listener.target;
        activityTwo.updateMainView3();
        return;
      case 2:
        MainActivity2 activityThree = (MainActivity2)listener.target;
        activityThree.updateMainView3();
        return;
      default:
        MainActivity2 activityFour = (MainActivity2)listener.target;
        // Negative kinds also land here.
        activityFour.updateCarsComponent3();
        return;
    }
  }
}
