/*
 * Computes mileage totals for the summary screen off the UI thread, then fills the pie chart, the
 * distance and time labels and the saved-amount panel. onPreExecute shows the status view, and
 * doInBackground loads the tracks, turns the chosen period into day, month and year filters, and
 * totals personal and business tracks separately. onPostExecute renders the result and hides the
 * status view again. The per-category distances are converted to kilometers or miles in the
 * background step, while the combined total stays in meters for the display helper.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.SummaryActivity;
import com.synovia.mycartracks.support.MileageRateUtils;

import logging.AppLog;
import app.ui3.Units;

import java.util.ArrayList;
import java.util.Calendar;

public final class SummaryMileageTask extends AsyncTask<Void,Void,MileageTotals> {
  public final SummaryActivity activity;
  /**
   * Index of the chosen interval: 0 today, 1 yesterday, 2 this month, 3 last month, 4 this year, 5
   * last year; any other value applies no date filter.
   */
  public final int period;
  /**
   * When not -1, only tracks returned by getCarTracks for this value are loaded; -1 loads all
   * tracks.
   */
  public final long startTime;
  
  public SummaryMileageTask( SummaryActivity activity, int period, long startTime ) {
    this.activity = activity;
    this.period = period;
    this.startTime = startTime;
  }
  
  @Override
  public final MileageTotals doInBackground( Void... params ) {
    AppLog.logger.log( "intevalPosition: " + period );
    // The track list is loaded once and shared by both category computations.
    ArrayList allTracks = startTime != -1L
        ? activity.trackDao.getCarTracks( startTime )
        : activity.trackDao.getAllTracks();
    
    // -1 leaves the corresponding date part unrestricted
    int dayFrom = -1;
    int monthFrom = -1;
    int yearFrom = -1;
    // Each period fills only the date parts it needs. For example, period 3 moves the calendar
    // back one month, so the filters become the previous month and its year, rolling into the
    // prior year when the current month is January, while the day stays -1.
    if( period == 0 ) {
      // today
      Calendar calendarFrom = Calendar.getInstance();
      yearFrom = calendarFrom.get( Calendar.YEAR );
      monthFrom = calendarFrom.get( Calendar.MONTH );
      dayFrom = calendarFrom.get( Calendar.DAY_OF_MONTH );
    } else if( period == 1 ) {
      // yesterday
      Calendar calendarFrom = Calendar.getInstance();
      // Adding -1 day lets Calendar cross month and year boundaries, so on the first of a month
      // yesterday resolves to the last day of the previous month.
      calendarFrom.add( Calendar.DAY_OF_MONTH, -1 );
      yearFrom = calendarFrom.get( Calendar.YEAR );
      monthFrom = calendarFrom.get( Calendar.MONTH );
      dayFrom = calendarFrom.get( Calendar.DAY_OF_MONTH );
    } else if( period == 2 ) {
      // this month
      Calendar calendarFrom = Calendar.getInstance();
      yearFrom = calendarFrom.get( Calendar.YEAR );
      monthFrom = calendarFrom.get( Calendar.MONTH );
    } else if( period == 3 ){
      // last month
      Calendar calendarFrom = Calendar.getInstance();
      calendarFrom.add( Calendar.MONTH, -1 );
      yearFrom = calendarFrom.get( Calendar.YEAR );
      monthFrom = calendarFrom.get( Calendar.MONTH );
    } else if( period == 4 ) {
      // this year
      Calendar calendarFrom = Calendar.getInstance();
      yearFrom = calendarFrom.get( Calendar.YEAR );
    } else if( period == 5 ) {
      // last year
      Calendar calendarFrom = Calendar.getInstance();
      calendarFrom.add( Calendar.YEAR, -1 );
      yearFrom = calendarFrom.get( Calendar.YEAR );
    }
    AppLog.logger.log( "i: " + monthFrom );
    
    // compute values for personal category (1)
    MileageTotals personalMileage = SummaryActivity.computeTotals( dayFrom,
                                                                   monthFrom,
                                                                   yearFrom,
                                                                   allTracks,
                                                                   1,
                                                                   activity.trackDao );
    AppLog.logger.log( "personalMileage: " + personalMileage );
    // The distance stays 0.0 unless the total is positive; a positive value in meters is divided
    // by 1000, so 12500 m becomes 12.5 km.
    Double personalDistance = 0.0;
    if( personalMileage.totalDistance > 0 ) {
      // convert distance from meters to kilometers
      personalDistance = personalMileage.totalDistance / 1000;
    }
    // convert distances to set units
    if( !activity.metricUnits ) {
      // 0.621371192 miles per kilometer turns 12.5 km into about 7.77 miles.
      personalDistance = personalDistance * 0.621371192;
    }
    AppLog.logger.log( "i: " + monthFrom );
    
    // compute values for business category (0)
    MileageTotals businessMileage = SummaryActivity.computeTotals( dayFrom,
                                                                   monthFrom,
                                                                   yearFrom,
                                                                   allTracks,
                                                                   0,
                                                                   activity.trackDao );
    AppLog.logger.log( "businessMileage: " + businessMileage );
    Double businessDistance = 0.0;
    if( businessMileage.totalDistance > 0 ) {
      // convert distance from meters to kilometers
      businessDistance = businessMileage.totalDistance / 1000;
    }
    // convert distances to set units
    if( !activity.metricUnits ) {
      businessDistance = businessDistance * 0.621371192;
    }
    
    // compute values for both categories
    MileageTotals totalMileage = new MileageTotals();
    // The combined distance below is kept in raw meters from both categories, while these
    // per-category fields hold converted kilometers or miles for the chart.
    totalMileage.personalDistance = personalDistance;
    totalMileage.businessDistance = businessDistance;
    totalMileage.totalDistance = businessMileage.totalDistance + personalMileage.totalDistance;
    totalMileage.totalTime = personalMileage.totalTime + businessMileage.totalTime;
    // Time and track counts are plain sums of the two category results.
    totalMileage.trackCount = personalMileage.trackCount + businessMileage.trackCount;
    
    return totalMileage;
  }
  
  @Override
  public final void onPostExecute( MileageTotals computedTotals ) {
    activity.chart.setHoleRadius( 10f );
    activity.chart.setTransparentCircleRadius( 20f );
    activity.chart.setDrawHoleEnabled( false );
    
    // ---- display computed saved results from the tracks ----
    if( !activity.savedVisible || computedTotals == null ||
        computedTotals.businessDistance == null || computedTotals.businessDistance <= 0 ) {
      activity.savedParentView.setVisibility( View.GONE );
    } else {
      // The rate lookup time is now, moved back one day, month or year for periods 1, 3 and 5 so
      // the rate matches the period; other periods use the current time.
      Calendar calendarFrom = Calendar.getInstance();
      switch( period ) {
        case 3:
          // last month
          calendarFrom.add( Calendar.MONTH, -1 );
          break;
        case 5:
          // last year
          calendarFrom.add( Calendar.YEAR, -1 );
          break;
        case 1:
          // yesterday
          calendarFrom.add( Calendar.DAY_OF_MONTH, -1 );
          break;
      }
      int yearFrom = calendarFrom.get( Calendar.YEAR );
      long timeFrom = calendarFrom.getTimeInMillis();
      
      // Meters per display unit, 1000 for kilometers or 1609.344 for miles, passed to the
      // reimbursement helper with the lookup time.
      double lengthMultiplayer = activity.metricUnits ? 1000 : 1609.344;
      Pair<Double, String> computedReimbursement = MileageRateUtils.computeReimbursement( timeFrom,
                                                                                         lengthMultiplayer,
                                                                                         0.0,
                                                                                         activity,
                                                                                         activity.preferences );
      
      if( computedReimbursement == null ||
          computedReimbursement.first == null ||
          computedReimbursement.second == null )
      {
        activity.savedParentView.setVisibility( View.GONE );
      } else {
        Double businessDistance = computedTotals.businessDistance;
        // first acts as a per-unit rate on the business distance in the selected unit, so a rate
        // of 0.5 and 40 km gives 20, formatted with the activity's number format; second supplies
        // the unit label.
        double saved = computedReimbursement.first * businessDistance;
        String savedString = activity.numberFormat.format( saved );
        activity.savedValueText.setText( savedString );
        activity.savedUnitText.setText( computedReimbursement.second );
        activity.savedParentView.setVisibility( View.VISIBLE );
      }
    }
    
    // ---- display computed mileage results from the tracks ----
    if( computedTotals == null || computedTotals.totalDistance == 0 ) {
      // show the chart and hide the "nothing to display" text
      activity.chart.setVisibility( View.VISIBLE );
      // A zero total still shows the chart, with zeroed labels and two equal placeholder slices of
      // 100 each, so both category labels appear at the same size.
      activity.noDataText.setVisibility( View.GONE );
      
      // make the distance label display 0 value
      String[] distanceParts = Units.distanceParts( activity, 0.0, activity.metricUnits );
      activity.totalDistanceValue.setText( distanceParts[ 0 ] );
      activity.totalDistanceUnit.setText( distanceParts[ 1 ] );
      // also display 0 time
      String stringMileageTime = Units.formatDuration( 0L );
      activity.totalTimeValue.setText( stringMileageTime );
      activity.totalTimeUnit.setText( "" );
      
      // add placeholder data
      ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
      entries.add( new PieEntry( 100f, activity.getString( R.string.category_personal_upercase_label ) ) );
      entries.add( new PieEntry( 100f, activity.getString( R.string.category_business_upercase_label ) ) );
      PieDataSet dataSet = new PieDataSet( entries, "" );
      
      // style data
      dataSet.setValueFormatter( activity.chartSelectListenerAlt );
      int color1 = Color.parseColor( "#9e9e9e" );
      int color2 = Color.parseColor( "#ebebeb" );
      dataSet.setColors( new int[]{ color1, color2} );
      PieData data = new PieData( dataSet );
      data.setValueTextSize( 12f );
      data.setValueTypeface( activity.typeface );
      int whiteColor = activity.getResources().getColor( R.color.white );
      data.setValueTextColor( whiteColor );
      
      activity.chart.setData( data );
      
      // update chart
      activity.chart.getData().notifyDataChanged();
      activity.chart.notifyDataSetChanged();
      activity.chart.invalidate();
    } else {
      // display result of the compute operation
      // convert meters to selected unit
      String[] distanceParts = Units.distanceParts( activity, computedTotals.totalDistance, activity.metricUnits );
      AppLog.logger.log( "parts[0]: " + distanceParts[ 0 ] );
      AppLog.logger.log( "parts[1]: " + distanceParts[ 1 ] );
      activity.totalDistanceValue.setText( distanceParts[ 0 ] );
      activity.totalDistanceUnit.setText( distanceParts[ 1 ] );
      
      String stringMileageTime = null;
      // A total time of -1 leaves the time label empty through setText(null).
      if( computedTotals.totalTime == -1 ) {
        stringMileageTime = null;
      } else {
        stringMileageTime = Units.formatDuration( computedTotals.totalTime );
      }
      
      activity.totalTimeValue.setText( stringMileageTime );
      activity.totalTimeUnit.setText( "" );
      
      Legend legend = activity.chart.getLegend();
      // The legend sits below the chart, left-aligned, in a horizontal row outside the drawing
      // area.
      legend.setVerticalAlignment( Legend.LegendVerticalAlignment.BOTTOM );
      legend.setHorizontalAlignment( Legend.LegendHorizontalAlignment.LEFT );
      legend.setOrientation( Legend.LegendOrientation.HORIZONTAL );
      legend.setDrawInside( false );
      legend.setFormSize( 10 );
      legend.setXEntrySpace( 8 );
      
      // add data
      ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
      // Slices use the per-category distances already converted to kilometers or miles, so their
      // proportions match the displayed units.
      entries.add( new PieEntry( computedTotals.personalDistance.floatValue(),
                                 activity.getString( R.string.category_personal_upercase_label ) ) );
      entries.add( new PieEntry( computedTotals.businessDistance.floatValue(),
                                 activity.getString( R.string.category_business_upercase_label ) ) );
      PieDataSet dataSet = new PieDataSet( entries, "" );
      
      // format data and piechart
      dataSet.setValueFormatter( activity.chartSelectListener );
      int color1 = activity.getResources().getColor( R.color.personal_green_100 );
      int color2 = activity.getResources().getColor( R.color.business_gold_100 );
      dataSet.setColors( new int[]{ color1, color2} );
      PieData data = new PieData( dataSet );
      data.setValueTextSize( 12f );
      data.setValueTypeface( activity.typeface );
      int whiteColor = activity.getResources().getColor( R.color.white );
      data.setValueTextColor( whiteColor );
      
      activity.chart.setData( data );
      
      // update chart
      activity.chart.getData().notifyDataChanged();
      activity.chart.notifyDataSetChanged();
      activity.chart.invalidate();
    }
    
    // The status view is crossfaded away only after the chart and labels are filled, then a 2500
    // ms Y animation reveals the slices.
    SummaryActivity.crossfadeStatus( activity, false );
    activity.chart.animateY( 2500 );
  }
  
  @Override
  public final void onPreExecute() {
    // Shows the status view before background work starts; onPostExecute reverses this.
    SummaryActivity.crossfadeStatus( activity, true );
  }
}
