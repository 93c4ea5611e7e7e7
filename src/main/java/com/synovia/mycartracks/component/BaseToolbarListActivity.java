/*
 * Adds a cached ListView lookup to the toolbar base activity.
 */
package com.synovia.mycartracks.component;

import android.widget.ListView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;

public abstract class BaseToolbarListActivity extends BaseToolbarActivity {
  public ListView listView;

  /**
   * Uses the app's own R.id.list rather than android.R.id.list, and stays null until the content
   * view contains that id.
   */
  public final ListView getListView() {
    if (listView == null) {
      listView = (ListView) findViewById(R.id.list);
    }

    return listView;
  }
}
