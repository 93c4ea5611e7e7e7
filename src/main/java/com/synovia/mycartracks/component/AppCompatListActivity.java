/*
 * Gives AppCompat activities a ListView that is looked up once and then cached.
 */
package com.synovia.mycartracks.component;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AppCompatListActivity extends AppCompatActivity {
  public ListView listView;

  /**
   * Found by android.R.id.list after setContentView. It stays null, and the lookup is tried again,
   * while the id is absent.
   */
  public final ListView getListView() {
    if (listView == null) {
      listView = (ListView) findViewById(android.R.id.list);
    }

    return listView;
  }
}
