/*
 * Shows the license terms from a bundled HTML asset in a WebView. Spanish-language locales get
 * license-es.html and all others get license.html. Accept and decline share one
 * CheckRowClickListener. The up arrow acts as back. onStop and onDestroy both set result code
 * 2001.
 */
package com.synovia.mycartracks.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.CheckRowClickListener;

import com.synovia.mycartracks.R;

import java.util.Locale;

/**
 * App License Activity.
 *
 */
@Deprecated
public class LicenseActivity extends AppCompatActivity {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		setTheme(R.style.MainTheme);
		super.onCreate(savedInstanceState);
		setTitle(R.string.terms_and_privacy);
		// Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise.
		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.a_license);
		final WebView terms = findViewById(R.id.a_license_webview);
		terms.setHorizontalScrollBarEnabled(false);
		final Locale locale = getResources().getConfiguration().locale;
		// For example, a locale language of "es" loads the Spanish page, and "en" falls through to
		// the default page.
		if (locale.getLanguage().startsWith("es")) {
			terms.loadUrl("file:///android_asset/license-es.html");
		} else {
			terms.loadUrl("file:///android_asset/license.html");
		}

		// Both buttons use the same buttonClickListener instance.
		final Button declineButton = findViewById(R.id.button1);
		declineButton.setText(R.string.decline);
		declineButton.setOnClickListener(buttonClickListener);
		final Button acceptButton = findViewById(R.id.button2);
		acceptButton.setText(R.string.accept);
		acceptButton.setOnClickListener(buttonClickListener);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.license_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		// Sets the same 2001 result as onStop.
		setResult(2001);
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves like back; other items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public final void onStop() {
		setResult(2001);
		super.onStop();

	}

	/**
	 * Listener for the accept and decline button.
	 */
	public final CheckRowClickListener buttonClickListener = new CheckRowClickListener(3);

}
