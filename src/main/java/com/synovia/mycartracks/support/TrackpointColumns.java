package com.synovia.mycartracks.support;

import android.database.Cursor;

/**
 * The indices of the properties of a trackpoint.
 */
public final class TrackpointColumns {

  public final int idColumn;
  public final int longitudeColumn;
  public final int latitudeColumn;
  public final int timeColumn;
  public final int elevationColumn;
  public final int accuracyColumn;
  public final int speedColumn;
  public final int bearingColumn;

  /**
   * Creates a set of columns indices for a cursor.
   *
   * @param cursor a cursor over trackpoints
   */
  public TrackpointColumns(Cursor cursor) {
    // "_id" is optional and yields -1 when absent. Every other column is required, and
    // getColumnIndexOrThrow throws IllegalArgumentException if one is missing. The indices are
    // valid only for cursors with the same projection.
    idColumn = cursor.getColumnIndex("_id");
    longitudeColumn = cursor.getColumnIndexOrThrow("longitude");
    latitudeColumn = cursor.getColumnIndexOrThrow("latitude");
    timeColumn = cursor.getColumnIndexOrThrow("time");
    elevationColumn = cursor.getColumnIndexOrThrow("elevation");
    accuracyColumn = cursor.getColumnIndexOrThrow("accuracy");
    speedColumn = cursor.getColumnIndexOrThrow("speed");
    bearingColumn = cursor.getColumnIndexOrThrow("bearing");
  }

}
