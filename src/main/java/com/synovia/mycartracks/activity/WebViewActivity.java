/*
 * Opens a web page in an in-app WebView, taking the address from the intent's data URI or else
 * from the "extra_url" extra, and finishes with an error message when neither gives a usable
 * address. Before loading, it adds a mav=1 query parameter when that parameter is absent. It picks
 * the toolbar title from "extra_title", or else from the URL path prefix via applyTitleForUrl and
 * lowerCasePath. onResume rebuilds the toolbar menu on every resume and shows an optional custom
 * item described by intent extras.
 */
package com.synovia.mycartracks.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;
import app.ui.listeners.ReportDownloadListener;
import app.ui.listeners.WebPageClient;
import app.ui.listeners.CallbackDispatcher;

/**
 * Activity used to show web page.
 *
 */
public class WebViewActivity extends BaseToolbarActivity {

	public static final int DEFAULT_RES = 0;

	/** Used to display progress. */
	public ProgressBar	progressBar;
	/** Current url string. */
	public String currentUrl = null;

	public static String lowerCasePath(String urlString) {
		try {
			Uri u = Uri.parse(urlString);
			String p = u.getPath();
			return (p == null) ? "" : p.toLowerCase(java.util.Locale.ROOT);
		} catch (Exception e) {
			AppLog.logger.e(e, "Failed to parse path from url=%s", urlString);
			return "";
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.MainTheme_WebView);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_web_view);

		// A null title is passed here, so the title comes from "extra_title" or from the URL
		// below.
		setupToolbar(null, R.menu.web_view_menu);

		boolean customTitleSet = false;

		// Title (optional)
		{
			String extraTitle = getIntent().getStringExtra("extra_title");
			if (extraTitle != null) {
				setTitle(extraTitle);
				customTitleSet = true;
				AppLog.logger.i("WebView title from EXTRA_TITLE: %s", extraTitle);
			}
		}

		WebView web = (WebView) findViewById(R.id.webview);

		// WebView config
		{
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(web, true);

			android.webkit.WebSettings settings = web.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(false);
			settings.setAllowContentAccess(false);
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(false);
		}

		// Cookie settings
		{
			// This block runs after the one above, so third-party cookies end up refused for this
			// WebView while first-party cookies are accepted.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(web, false);
		}

		// URL (either extra or deep link)
		String urlToLoad = null;
		{
			android.net.Uri deepLink = getIntent().getData();
			// The intent's data URI takes precedence: when it is present, "extra_url" is never
			// read.
			if (deepLink != null) {
				AppLog.logger.i("WebView deepLink: %s", deepLink);
				android.net.Uri toLoad = deepLink;
				// A URL that already carries mav keeps its own value; otherwise "…/mileageReports"
				// becomes "…/mileageReports?mav=1".
				if (toLoad.getQueryParameter("mav") == null) {
					toLoad = toLoad.buildUpon().appendQueryParameter("mav", "1").build();
				}
				urlToLoad = toLoad.toString();

				customTitleSet = applyTitleForUrl(toLoad, customTitleSet, "deepLink");
			} else {
				String extraUrl = getIntent().getStringExtra("extra_url");
				if (extraUrl != null && !extraUrl.trim().isEmpty()) {
					android.net.Uri toLoad = android.net.Uri.parse(extraUrl);
					if (toLoad != null && toLoad.getQueryParameter("mav") == null) {
						toLoad = toLoad.buildUpon().appendQueryParameter("mav", "1").build();
					}
					urlToLoad = toLoad.toString();
					AppLog.logger.i("WebView EXTRA_URL: %s", urlToLoad);
					customTitleSet = applyTitleForUrl(toLoad, customTitleSet, "extra");
				}
			}
		}

		// On a null or blank URL the activity finishes and returns before progressBar and the
		// WebView listeners are set up.
		if (urlToLoad != null && !urlToLoad.trim().isEmpty()) {
			// Safety net: if title wasn't set (e.g. deep link or different extras), infer from URL.
			if (!customTitleSet && urlToLoad != null) {
				android.net.Uri u = android.net.Uri.parse(urlToLoad);
				customTitleSet = applyTitleForUrl(u, customTitleSet, "final");
			}
			AppLog.logger.i("WebView loading url: %s, customTitleSet=%s, currentTitle=%s", urlToLoad, customTitleSet, getTitle());
			web.loadUrl(urlToLoad);
			currentUrl = urlToLoad;
		} else {
			AppUtils.showMessage(getApplicationContext(), getString(R.string.invalid_url));
			finish();
			return;
		}

		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		web.setWebViewClient(new WebPageClient(this));
		web.setDownloadListener(new ReportDownloadListener(this));

		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The menu is cleared and inflated again so that the custom item's state is rebuilt from
		// the current intent each time.
		Toolbar t = toolbar;
		t.getMenu().clear();
		t.inflateMenu(R.menu.web_view_menu);

		String customMenuName = getIntent().getStringExtra("extra_custom_menu_name");
		String customMenuUrl = getIntent().getStringExtra("extra_custom_menu_url");
		int customMenuIconResId = getIntent().getIntExtra("extra_custom_menu_icon_res_id", 0);
		// The custom item is shown only when both a name and a non-blank URL are given; a nonzero
		// icon resource id also turns on SHOW_AS_ACTION_IF_ROOM.
		if (customMenuName != null && customMenuUrl != null && !customMenuUrl.trim().isEmpty()) {
			android.view.MenuItem item = t.getMenu().findItem(R.id.menu_custom);
			if (item != null) {
				item.setTitle(customMenuName);
				item.setVisible(true);
				if (customMenuIconResId != 0) {
					item.setIcon(customMenuIconResId);
					item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
				}
			}
		}

		t.setOnMenuItemClickListener(new CallbackDispatcher(this, 4));
	}

	/**
	 * Returns the incoming flag unchanged when a title is already set or the URI is null.
	 * Otherwise it compares the lower-cased path against three prefixes and returns true once one
	 * of them sets the title; source is used only in log lines.
	 */
	public final boolean applyTitleForUrl(android.net.Uri u, boolean customTitleSet, String source) {
		if (customTitleSet || u == null) return customTitleSet;

		String path = u.getPath();
		if (path == null) path = "";
		String lower = path.toLowerCase(java.util.Locale.ROOT);

		String settingsPath = lowerCasePath("https://www.reports.example/mileageReportSetting");
		String reportsPath = lowerCasePath("https://www.reports.example/mileageReports");
		String reportPath = lowerCasePath("https://www.reports.example/mileageReport");

		// The order matters because "/mileagereport" is a prefix of both "/mileagereports" and
		// "/mileagereportsetting". Testing the longer prefixes first keeps, for example,
		// "/mileageReports/list" from being titled as a single report.
		if (!settingsPath.isEmpty() && lower.startsWith(settingsPath)) {
			setTitle(getString(R.string.mileage_report_settings));
			AppLog.logger.i("WebView title set (%s, settings) path=%s", source, lower);
			return true;
		}
		if (!reportsPath.isEmpty() && lower.startsWith(reportsPath)) {
			setTitle(getString(R.string.manage_reports));
			AppLog.logger.i("WebView title set (%s, reports) path=%s", source, lower);
			return true;
		}
		if (!reportPath.isEmpty() && lower.startsWith(reportPath)) {
			setTitle(getString(R.string.download_report));
			AppLog.logger.i("WebView title set (%s, single report) path=%s", source, lower);
			return true;
		}

		AppLog.logger.i("WebView title not set (%s) path=%s host=%s", source, lower, u.getHost());
		return customTitleSet;
	}
}
