package com.synovia.mycartracks.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.BoxedTypefaceSpan;

import logging.AppLog;

import java.util.Calendar;

/**
 * Shows information about the application.
 */
public class AboutActivity extends BaseToolbarActivity {

  public static final int NO_FLAGS = 0;

  /**
   * Click listener set on the OK button.
   */
  public final androidx.appcompat.app.c_2 backClickListener = new androidx.appcompat.app.c_2(this, 15);

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    // The theme is set before super.onCreate so the inflated views use it.
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_about);
    setupToolbar(null, R.menu.about_menu);
    setTitle(R.string.about);

    // The app name is lowercased and its whole length is drawn with the boxed typeface span.
    final String appName = getString(R.string.app_name).toLowerCase();

    SpannableString s = new SpannableString(appName);
    s.setSpan(new BoxedTypefaceSpan(this), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    TextView title = findViewById(R.id.a_about_title);
    title.setText(s);

    Object[] objArray = new Object[1];
    Calendar calendar = Calendar.getInstance();
    objArray[0] = calendar.get(Calendar.YEAR);
    TextView copyright = findViewById(R.id.a_about_copyright);
    copyright.setText(getString(R.string.about_copyright_message, objArray));

    // If the package lookup fails, the version view keeps its layout text and the error is only
    // logged.
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
          PackageManager.GET_META_DATA);
      TextView version = findViewById(R.id.a_about_version_register);
      String versionText = getString(R.string.about_version) + " " + packageInfo.versionName;
      version.setText(versionText);
    } catch (PackageManager.NameNotFoundException e) {
      AppLog.logger.error(e, "Failed to get version info.");
    }

    // Only the second button is shown; the first button and the divider are hidden.
    Button btnInfo = findViewById(R.id.button1);
    btnInfo.setVisibility(View.GONE);

    View dividerView = findViewById(R.id.divider);
    dividerView.setVisibility(View.GONE);

    Button btnOk = findViewById(R.id.button2);
    btnOk.setText(R.string.ok);
    btnOk.setOnClickListener(backClickListener);
  }

  @Override
  public final boolean handleMenuItem(MenuItem item) {
    // Returns true only for the reset item, which opens TourActivity; any other item is left
    // unhandled.
    if (item.getItemId() == R.id.menu_reset_default) {
      Intent intent = new Intent(AboutActivity.this, TourActivity.class);
      startActivity(intent);
      return true;
    }

    return false;
  }

}
