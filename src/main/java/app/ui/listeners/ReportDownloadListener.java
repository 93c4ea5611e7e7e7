/*
 * Turns a download started in the web view activity into a system DownloadManager request. The
 * request saves the file to the public Downloads folder and shows a notification while it runs and
 * after it completes. A toast then reports that the download has begun. The file name is guessed
 * from the URL, the Content-Disposition header and the MIME type, with a timestamped report name
 * as fallback.
 */
package app.ui.listeners;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.WebViewActivity;
import com.synovia.mycartracks.support.AppUtils;

public final class ReportDownloadListener implements DownloadListener {
    public final WebViewActivity activity;

    public ReportDownloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        WebViewActivity context = activity;
        final int i = WebViewActivity.DEFAULT_RES;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // A null, blank or "<Untitled>" result is replaced by report_ followed by the current time
        // in milliseconds. That name carries no file extension.
        if (fileName == null || fileName.trim().isEmpty() || fileName.equals("<Untitled>")) {
            String timestamp = "report_" + System.currentTimeMillis();
            fileName = timestamp;
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        // enqueue returns at once and the system service performs the download, so the toast only
        // says the download has started.
        downloadManager.enqueue(request);

        java.lang.String downloadingMessage = context.getString(R.string.downloading_file);
        AppUtils.showToast(context.getApplicationContext(), downloadingMessage);
    }
}
