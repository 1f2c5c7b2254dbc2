package app.work.scheduling;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.work.impl.WorkDatabase;

import com.treasure.browser.MainActivity;

import java.io.File;
import java.util.List;
import java.util.Objects;

import app.model.InspectablePageState;
import app.model.OverlayPlan;
import app.model.PageCheckResult;
import app.work.core.WorkerConfiguration;
import app.work.model.WorkGenerationalId;

import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * A {@link Runnable} that runs one of several deferred tasks, selected by {@link #kind}:
 * <ul>
 *     <li>{@code 0}: cancels pending work and reschedules workers based on scheduler limits</li>
 *     <li>{@code 1}: applies a checked page state to a {@link MainActivity}</li>
 *     <li>any other value: opens a downloaded PDF in the viewer of a {@link MainActivity}</li>
 * </ul>
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Argument meaning depends on kind. Each branch casts first to fourth to fixed types, so a
     * wrong order fails with ClassCastException when run, not here.
     */
    public TaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                List<Scheduler> schedulers = (List<Scheduler>) first;
                WorkGenerationalId workGenerationalId = (WorkGenerationalId) second;
                WorkerConfiguration workerConfiguration = (WorkerConfiguration) third;
                WorkDatabase workDatabase = (WorkDatabase) fourth;

                // Cancel pending work before rescheduling, If work has been finished, there won't me any
                // pending work.
                for (Scheduler scheduler : schedulers) {
                    // Only the spec id is passed, so the generation in the id plays no part in
                    // cancelling.
                    scheduler.cancel(workGenerationalId.workSpecId);
                }

                Schedulers.scheduleWork(
                        workerConfiguration,
                        workDatabase,
                        schedulers);
                return;
            }
            case 1: {
                InspectablePageState pageState = (InspectablePageState) first;
                PageCheckResult checkResult = (PageCheckResult) second;
                MainActivity activity = (MainActivity) third;
                Function0 refreshInboxAndRender = (Function0) fourth;

                // A null check result gives a null value to the plan. The plan uses the url,
                // decorative-bubble flag and bubble color of the incoming state.
                OverlayPlan overlayPlan = MainActivity.buildOverlayPlanWithDefaults(activity, pageState.url,
                        checkResult != null ? checkResult.pageMatch : null, null,
                        pageState.showsDecorativeBubbles, pageState.decorativeBubbleColor, 36);
                String title = pageState.pageContext;
                boolean showsBubbles = pageState.showsDecorativeBubbles;
                Integer bubbleColor = pageState.decorativeBubbleColor;
                String bubbleShapeId = pageState.decorativeBubbleShapeId;
                String url = pageState.url;
                // A new state is built instead of changing pageState. It adds the check result and
                // overlay plan to the old fields.
                InspectablePageState updatedState =
                        new InspectablePageState(url, title, checkResult, overlayPlan, showsBubbles, bubbleColor, bubbleShapeId);

                // Render right away when the page is still the one on screen, else keep it for later.
                if (MainActivity.isHttpUrl(activity.currentUrl)
                        && Objects.equals(activity.currentUrl, url)) {
                    // A null title is rendered as an empty string. A non-null title goes through
                    // StringsKt.trim first.
                    String trimmedTitle = null;
                    if (title != null) {
                        trimmedTitle = StringsKt.trim(title).toString();
                    }
                    MainActivity.renderPageCheck(activity, url, trimmedTitle == null ? "" : trimmedTitle,
                            checkResult);
                } else {
                    // Overwrites any earlier pending state, so only the latest one is kept.
                    activity.pendingPageState = updatedState;
                }
                // Runs in both branches, after the state has been rendered or stored.
                refreshInboxAndRender.invoke();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) first;
                String pdfUrl = (String) second;
                File pdfFile = (File) third;
                String pdfTitle = (String) fourth;

                // Ignore results for a PDF that is no longer the requested one.
                if (Objects.equals(activity.activePdfUrl, pdfUrl)) {
                    // A missing or zero-length file goes straight to the failure message, and no
                    // descriptor is opened.
                    if (pdfFile != null && pdfFile.exists() && pdfFile.length() > 0L) {
                        // A null title throws here, outside the catch, before the current renderer
                        // is closed.
                        Objects.requireNonNull(pdfTitle);
                        // Closes the previous document before its descriptor and renderer fields
                        // are overwritten.
                        activity.closePdfRenderer();
                        try {
                            // Opening the file or building the renderer can throw, for example on
                            // a file that is not a valid PDF. The catch then closes whatever was
                            // opened.
                            activity.pdfFileDescriptor =
                                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            activity.pdfRenderer = new PdfRenderer(Objects.requireNonNull(activity.pdfFileDescriptor));
                            activity.pdfViewerTitle.setText(pdfTitle);
                            activity.pdfViewerStatus.setVisibility(View.GONE);
                            // A newly opened document always starts at the first page.
                            activity.showPdfPage(0);
                        } catch (Exception e) {
                            activity.closePdfRenderer();
                            activity.pdfViewerStatus.setText(
                                    "Unable to render this PDF in scavnj. A copy is still saved to Downloads.");
                            activity.pdfViewerStatus.setVisibility(View.VISIBLE);
                            activity.pdfPageLabel.setText("PDF unavailable");
                            activity.updatePdfControls();
                        }
                    } else {
                        activity.pdfViewerStatus.setText(
                                "Unable to open this PDF in scavnj. A copy is still being saved to Downloads.");
                        activity.pdfViewerStatus.setVisibility(View.VISIBLE);
                        activity.pdfPageLabel.setText("PDF unavailable");
                        activity.updatePdfControls();
                    }
                }
                return;
            }
        }
    }
}
