/*
 * Runnable that hides one of two MaterialToolbar views held by a GeofenceHelper. toolbarIndex 0
 * hides host.holder, and any other value hides host.handle.
 */
package com.synovia.mycartracks.support;

import android.view.View;

import com.google.android.material.appbar.MaterialToolbar;

import app.geofence.GeofenceHelper;

public final class ToolbarHider implements Runnable
{
   public final int toolbarIndex;
   public final GeofenceHelper host;

   public ToolbarHider(final GeofenceHelper host, final int toolbarIndex)
   {
      super();
      this.toolbarIndex = toolbarIndex;
      this.host = host;
   }

   @Override
   public void run()
   {
      // Both fields are cast to MaterialToolbar, so each must hold one when this runs.
      switch (toolbarIndex)
      {
      case 0:
      ((MaterialToolbar) host.holder).setVisibility(View.GONE);
      break;
      default:
      ((MaterialToolbar) host.handle).setVisibility(View.GONE);
      break;
      }
   }
}
