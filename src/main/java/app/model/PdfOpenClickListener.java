package app.model;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.URLUtil;

import com.treasure.browser.MainActivity;

import app.work.scheduling.DownloadTask;

import kotlin.concurrent.ThreadsKt;

// -------------------------------------------------------------------------
//  MARK: - Dialog click listener
// -------------------------------------------------------------------------

/**
 * Handles the user's choice in the PDF dialog.
 *
 * Action 0 opens the PDF in the built-in viewer; any other action only
 * saves the PDF to the Downloads folder.
 *
 * @param activity    The host activity, used for UI work and the download.
 * @param pdfAssetUrl The PDF URL to open in the viewer or to download.
 * @param action      Which choice this listener handles.
 */
public final class PdfOpenClickListener implements DialogInterface.OnClickListener
{
    /**
     * onClick never reads which. Each listener instance is bound to one choice through action.
     */
    public final int action;
    public final MainActivity activity;
    public final String pdfAssetUrl;

    public PdfOpenClickListener(MainActivity activity, String pdfAssetUrl, int action)
    {
        this.action = action;
        this.activity = activity;
        this.pdfAssetUrl = pdfAssetUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(this.action)
        {
            case 0 ->
            {
                // Both branches start with this same enqueueDownloadWithDefaults call, using the PDF MIME
                // type and the WebView's current user agent.
                MainActivity.enqueueDownloadWithDefaults(this.activity, this.pdfAssetUrl, this.activity.webView.getSettings().getUserAgentString(), null, "application/pdf", 112);

                // The name shown in the viewer title is guessed from the URL and the PDF MIME
                // type.
                final String fileName = URLUtil.guessFileName(this.pdfAssetUrl, null, "application/pdf");

                // Other panels and the address-bar keyboard are hidden first, so only the PDF
                // viewer remains on screen.
                this.activity.hidePdfViewerIfVisible();
                this.activity.hideSessionPanel();
                this.activity.hideAddressBarKeyboard();

                this.activity.pdfViewerPanel.setVisibility(View.VISIBLE);
                this.activity.pdfViewerTitle.setText(fileName);
                this.activity.pdfPageLabel.setText("Loading PDF...");
                this.activity.pdfViewerStatus.setText("Opening PDF in scavnj...");
                this.activity.pdfViewerStatus.setVisibility(View.VISIBLE);
                // The previous page image is cleared and the scroll reset to the top, so no stale
                // page shows while the task loads.
                this.activity.pdfPageImage.setImageDrawable(null);
                this.activity.pdfScrollView.scrollTo(0, 0);

                // Set before the control and back-button updates just below run.
                this.activity.activePdfUrl = this.pdfAssetUrl;

                this.activity.updatePdfControls();
                this.activity.updateBackButton();

                final String userAgentString = this.activity.webView.getSettings().getUserAgentString();
                // Load the PDF on a background thread.
                ThreadsKt.thread(true, false, null, null, -1, new DownloadTask(this.activity, this.pdfAssetUrl, userAgentString, fileName, 4));
            }

            // Any action other than 0 only starts the download and shows a message. The viewer is
            // left untouched.
            default ->
            {
                MainActivity.enqueueDownloadWithDefaults(this.activity, this.pdfAssetUrl, this.activity.webView.getSettings().getUserAgentString(), null, "application/pdf", 112);
                this.activity.showMessage("The PDF is being saved to your Downloads folder.");
            }
        }
    }
}
