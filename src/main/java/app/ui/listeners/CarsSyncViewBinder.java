/*
 * Binds rows of a cars cursor to list views for a SimpleCursorAdapter. The three configured column
 * indices get custom rendering, and every other column is shown as plain text that hides itself
 * when empty. The synchronization state picks both a label and a text color, the name falls back
 * to a default label, and the color column paints the view background. Each branch returns true,
 * which tells the adapter the binding is done.
 */
package app.ui.listeners;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.CarsActivity;

public final class CarsSyncViewBinder implements SimpleCursorAdapter.ViewBinder {
  
  public final CarsActivity activity;
  public final int stateColumn;
  public final int nameColumn;
  public final int colorColumn;
  
  public CarsSyncViewBinder( CarsActivity activity, int stateColumn, int nameColumn, int colorColumn ) {
    this.activity = activity;
    this.stateColumn = stateColumn;
    this.nameColumn = nameColumn;
    this.colorColumn = colorColumn;
  }
  
  @Override
  public final boolean setViewValue( View view, Cursor cursor, int columnIndex ) {
    
    // for car synchronization field we need to change both the value and color of the text
    
    // Map synchronization state column to TextView (1 = synchronized, -1 = synchronizing)
    if( columnIndex == stateColumn ) {
      // Only -1 means synchronizing and only 1 means synchronized; any other value, including 0,
      // shows not synchronized with the bad-state color.
      int syncState = cursor.getInt( stateColumn );
      String stateString = activity.getString( R.string.manage_cars_not_synchronized );
      if( syncState == -1 ) {
        stateString = activity.getString( R.string.manage_cars_synchronizing );
        ((TextView) view).setTextColor( activity.getResources()
                                             .getColor( R.color.state_very_good ) );
      } else if( syncState == 1 ) {
        stateString = activity.getString( R.string.manage_cars_synchronized );
        ((TextView) view).setTextColor( activity.getResources()
                                             .getColor( R.color.state_excelent ) );
      } else {
        ((TextView) view).setTextColor( activity.getResources()
                                             .getColor( R.color.state_bad ) );
      }
      ((TextView) view).setText( stateString );
      return true;
    }
    
    // Map car name column to TextView
    if( columnIndex == nameColumn ) {
      String carName = cursor.getString( nameColumn );
      // A null or empty name shows the default car label instead of a blank line.
      if( carName == null || carName.equals( "" ) ) {
        ((TextView) view).setText( R.string.manage_cars_my );
      } else {
        ((TextView) view).setText( carName );
      }
      return true;
    }
    
    // Map car color column to View
    if( columnIndex == colorColumn ) {
      // The column's integer is used directly as the background color value.
      view.setBackgroundColor( cursor.getInt( colorColumn ) );
      return true;
    }
    
    // Map (displayed) column IDs to TextViews
    ((TextView) view).setText( cursor.getString( columnIndex ) );
    
    // hide columns without data
    if( ((TextView) view).getText().length() < 1 ) {
      // Views are recycled, so visibility is set in both branches; a row hidden earlier becomes
      // visible again once its text is non-empty.
      view.setVisibility( View.GONE );
    } else {
      view.setVisibility( View.VISIBLE );
    }
    return true;
  }
}
