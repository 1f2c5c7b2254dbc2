/*
 * Holds a kind number plus a target and an argument, and on run() casts both to the types that
 * kind expects and performs one deferred step. The steps are: advancing a SerialExecutor's queue,
 * posting a delayed profile-install task to the main looper, notifying local table observers,
 * forwarding or cancelling work futures, stopping timed work, notifying listeners, or applying a
 * server result to MainActivity's UI and stored state. Kinds 0 and 4 both run a queued command and
 * then call scheduleNext in a finally block, so the executor moves on even when a command throws.
 * Any throwable from a case leaves run() as the same object, through a generic helper.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.collections.EntryIterator;
import app.debug.InvalidationTracker;
import app.debug.ObserverKey;
import app.debug.ObserverWrapper;
import app.debug.TableObserver;
import app.futures.CancelledState;
import app.futures.ResultFuture;
import app.logging.Tags;
import app.model.BubbleShapeInfo;
import app.model.DeveloperReportSubmitResult;
import app.model.DevicePairResult;
import app.model.DialogCancelListener;
import app.model.DialogDismissClearer;
import app.model.FeedbackSubmitResult;
import app.model.GraffitiDeleteResult;
import app.model.GraffitiSubmitResult;
import app.model.MainMenuAction;
import app.model.PageCheckResult;
import app.model.PageMatch;
import app.model.PairingCodeResult;
import app.model.RewardActionListener;
import app.model.RewardCode;
import app.model.ShowRequest;
import app.model.UpdateDownloadAction;
import app.model.UpdateInfo;
import app.model.UsernameSubmitResult;
import app.tracking.ListenerHolder;
import app.tracking.callbacks.Listener;
import app.work.errors.WorkStoppedException;
import app.work.runners.ResultHandler;
import app.work.scheduling.WorkGenerationalIdHolder;
import app.work.scheduling.WorkRunner;
import app.work.timing.WorkTimer;
import com.google.common.util.concurrent.ListenableFuture;
import com.treasure.browser.MainActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

// Runs one of several deferred actions, chosen by kind, on the target and argument it was built with.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 through 18 have their own cases, and every other
     * value, including negatives, falls to the username-result default.
     */
    public final int kind;
    /**
     * The roles of argument and target swap by kind. For 11, 12, 14, 16, 17, 18 and the default,
     * target is the result object and argument the MainActivity, while 10, 13 and 15 take the
     * MainActivity as target.
     */
    public final Object argument;
    public final Object target;

    @Override
    public final void run() {
        // Both fields are read once, so each case casts the same two objects. A type that does not
        // fit the kind raises ClassCastException, which the outer catch rethrows.
        Object target = this.target;
        Object argument = this.argument;
        try {
            switch (this.kind) {
                case 0: {
                    SerialExecutor serialExecutor = (SerialExecutor) target;
                    Runnable command = (Runnable) argument;
                    // scheduleNext sits in the finally block, so the next queued task is handed
                    // off even if command throws, including the NullPointerException from a null
                    // command; the exception still propagates afterwards.
                    try {
                        command.run();
                    } finally {
                        serialExecutor.scheduleNext();
                    }
                    return;
                }
                case 1:
                    ((HostSet) target).applyTypeface((Typeface) argument);
                    return;
                case 2: {
                    ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) target;
                    Context context = (Context) argument;
                    // getClass() only throws for a null initializer; its result is unused.
                    profileInstallerInitializer.getClass();
                    // Handler.createAsync needs API 28 (P); older versions fall back to a plain
                    // Handler on the main looper.
                    Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                    Random random = new Random();
                    // Math.max(1000, 1) is 1000, so nextInt yields 0 to 999 and the delay is 5000
                    // to 5999 ms. For example, a draw of 250 posts the task 5250 ms from now.
                    handler.postDelayed(new ProfileInstallTask(context, 1), ((long) random.nextInt(Math.max(1000, 1))) + 5000);
                    return;
                }
                case 3: {
                    TableObserver tableObserver = (TableObserver) target;
                    String[] tables = (String[]) argument;
                    Intrinsics.checkNotNullParameter(tableObserver, "this$0");
                    Intrinsics.checkNotNullParameter(tables, "$tables");
                    InvalidationTracker invalidationTracker = tableObserver.tracker;
                    // Observers receive a copy, so anything they do to the array leaves the
                    // caller's tables untouched.
                    String[] copy = Arrays.copyOf(tables, tables.length);
                    invalidationTracker.getClass();
                    Intrinsics.checkNotNullParameter(copy, "tables");
                    // The walk holds the observers lock, so code that also locks on observers
                    // cannot change the map mid-walk. notifyByTableNames is therefore called under
                    // that lock.
                    synchronized (invalidationTracker.observers) {
                        Iterator iterator = invalidationTracker.observers.iterator();
                        while (true) {
                            EntryIterator entries = (EntryIterator) iterator;
                            if (!entries.hasNext()) {
                                // Running out of entries returns from run() itself; control never
                                // reaches case 4.
                                return;
                            } else {
                                Map.Entry entry = (Map.Entry) entries.next();
                                Intrinsics.checkNotNullExpressionValue(entry, "(observer, wrapper)");
                                ObserverKey key = (ObserverKey) entry.getKey();
                                ObserverWrapper wrapper = (ObserverWrapper) entry.getValue();
                                // Remote observers stand for other processes; the change came from there.
                                if (!key.isRemote) {
                                    wrapper.notifyByTableNames(copy);
                                }
                            }
                        }
                    }
                }
                // Same work as case 0, built by the two-argument constructor. The null checks fail
                // fast, and the finally block still advances the queue when runnable throws.
                case 4: {
                    Runnable runnable = (Runnable) argument;
                    SerialExecutor serialExecutor = (SerialExecutor) target;
                    Intrinsics.checkNotNullParameter(runnable, "$command");
                    Intrinsics.checkNotNullParameter(serialExecutor, "this$0");
                    try {
                        runnable.run();
                        return;
                    } finally {
                        serialExecutor.scheduleNext();
                    }
                }
                case 5: {
                    WorkRunner workRunner = (WorkRunner) target;
                    Future future = (ListenableFuture) argument;
                    // Only a cancellation of the runner's own future is forwarded, and
                    // cancel(true) may interrupt the given future's running task. A pending or
                    // completed runner future leaves it untouched.
                    if (workRunner.resultFuture.value instanceof CancelledState) {
                        future.cancel(true);
                        return;
                    }
                    return;
                }
                case 6: {
                    WorkTimer workTimer = (WorkTimer) target;
                    WorkGenerationalIdHolder token = (WorkGenerationalIdHolder) argument;
                    Intrinsics.checkNotNullParameter(workTimer, "this$0");
                    Intrinsics.checkNotNullParameter(token, "$token");
                    workTimer.launcher.stopWork(token, 3);
                    return;
                }
                case 7: {
                    List listeners = (List) target;
                    ListenerHolder holder = (ListenerHolder) argument;
                    Intrinsics.checkNotNullParameter(listeners, "$listenersList");
                    Intrinsics.checkNotNullParameter(holder, "this$0");
                    // Each listener gets holder.currentState as read at its own call, so a
                    // listener that changes that state changes what later listeners receive.
                    // Listeners are called in list order.
                    for (Listener listener : (Iterable<Listener>) listeners) {
                        listener.onChanged(holder.currentState);
                    }
                    return;
                }
                case 8: {
                    ResultHandler resultHandler = (ResultHandler) target;
                    ResultFuture future = (ResultFuture) argument;
                    // If the handler's own future was cancelled, the result future is cancelled
                    // without asking the worker. Otherwise it follows whatever future
                    // requestResult returns.
                    if (!(resultHandler.resultFuture.value instanceof CancelledState)) {
                        future.setFromFuture(resultHandler.worker.requestResult());
                        return;
                    } else {
                        future.cancel(true);
                        return;
                    }
                }
                case 9: {
                    ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) target;
                    ListenableFuture innerFuture = (ListenableFuture) argument;
                    Intrinsics.checkNotNullParameter(constraintTrackingWorker, "this$0");
                    Intrinsics.checkNotNullParameter(innerFuture, "$innerFuture");
                    // Holding the worker's lock makes the flag check and the completion of future
                    // one step relative to code that changes areConstraintsUnmet under the same
                    // lock. Unmet constraints fail the future with WorkStoppedException; otherwise
                    // it takes innerFuture's outcome.
                    synchronized (constraintTrackingWorker.lock) {
                        if (constraintTrackingWorker.areConstraintsUnmet) {
                            ResultFuture future = constraintTrackingWorker.future;
                            Intrinsics.checkNotNullExpressionValue(future, "future");
                            String tag = Tags.TAG;
                            future.setFailure(new WorkStoppedException());
                        } else {
                            constraintTrackingWorker.future.setFromFuture(innerFuture);
                        }
                    }
                    return;
                }
                case 10: {
                    MainActivity mainActivity = (MainActivity) target;
                    UpdateInfo updateInfo = (UpdateInfo) argument;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    // A finishing or destroyed activity is skipped with no change at all, not even
                    // to the previous dialog.
                    if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        AlertDialog previousDialog = mainActivity.activeDialog;
                        if (previousDialog != null) {
                            previousDialog.dismiss();
                        }
                        float density = mainActivity.getResources().getDisplayMetrics().density;
                        LinearLayout dialogLayout = new LinearLayout(mainActivity);
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);
                        // Sizes are dp multiplied by density and truncated to int. At density 2.0
                        // the padding is 44 px on the left, top and right, and 24 px at the
                        // bottom.
                        int padding = (int) (22.0f * density);
                        dialogLayout.setPadding(padding, padding, padding, (int) (density * 12.0f));
                        TextView titleView = new TextView(mainActivity);
                        titleView.setText(updateInfo.title);
                        titleView.setTextColor(Color.parseColor("#173225"));
                        titleView.setTextSize(22.0f);
                        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                        dialogLayout.addView(titleView);
                        TextView messageView = new TextView(mainActivity);
                        messageView.setText(updateInfo.message + "\n\nDownloading the update does not install it yet. Android still needs you to open the Downloads folder, tap the APK, confirm the protection scan, confirm the install or upgrade, and then tap Open.");
                        messageView.setTextColor(Color.parseColor("#294236"));
                        messageView.setTextSize(15.0f);
                        messageView.setLineSpacing(0.0f, 1.2f);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // At density 2.0 the message gets 28 px of space above and 36 px below.
                        layoutParams.topMargin = (int) (14.0f * density);
                        layoutParams.bottomMargin = (int) (18.0f * density);
                        dialogLayout.addView(messageView, layoutParams);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                        dialogBuilder.setView(dialogLayout);
                        dialogBuilder.setCancelable(true);
                        // The buttons are added after create() but into dialogLayout, which is
                        // already the dialog's view, so they still appear in it.
                        mainActivity.activeDialog = dialogBuilder.create();
                        // Buttons appear in the order added. The same UpdateInfo goes to three
                        // UpdateDownloadAction instances, told apart only by their int argument.
                        MainActivity.addStyledButton(mainActivity, dialogLayout, density, "Download Update", new UpdateDownloadAction(mainActivity, updateInfo, 0));
                        MainActivity.addStyledButton(mainActivity, dialogLayout, density, "Show the Steps", new UpdateDownloadAction(mainActivity, updateInfo, 1));
                        MainActivity.addStyledButton(mainActivity, dialogLayout, density, "Remind Me Later", new MainMenuAction(mainActivity, 4));
                        MainActivity.addStyledButton(mainActivity, dialogLayout, density, "Skip This Version", new UpdateDownloadAction(mainActivity, updateInfo, 2));
                        Dialog dialog = mainActivity.activeDialog;
                        if (dialog != null) {
                            dialog.setOnCancelListener(new DialogCancelListener());
                        }
                        Dialog dialogForDismiss = mainActivity.activeDialog;
                        if (dialogForDismiss != null) {
                            dialogForDismiss.setOnDismissListener(new DialogDismissClearer(mainActivity, 1));
                        }
                        // show() comes last, so the layout, buttons and both listeners are in
                        // place before the dialog appears.
                        Dialog dialogToShow = mainActivity.activeDialog;
                        if (dialogToShow != null) {
                            dialogToShow.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 11: {
                    PairingCodeResult pairingCodeResult = (PairingCodeResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(pairingCodeResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    // On success a null code is shown as empty, and "soon" is passed to
                    // formatTimestamp with the expiry. On failure the reason is turned into a
                    // message. The profile page is shown in both cases.
                    if (pairingCodeResult.ok) {
                        String pairingCode = pairingCodeResult.pairingCode;
                        // For a code of "A1B2" the text starts "Pairing code: A1B2", then a blank
                        // line and "Expires: " with whatever formatTimestamp returns.
                        String shownCode = pairingCode == null ? "" : pairingCode;
                        mainActivity.showMessage("Pairing code: " + shownCode + "\n\nExpires: " + MainActivity.formatTimestamp(pairingCodeResult.expiresTs, "soon"));
                    } else {
                        mainActivity.showMessage(MainActivity.pairingErrorMessage(mainActivity, pairingCodeResult.reason));
                    }
                    mainActivity.showProfilePage();
                    return;
                }
                case 12: {
                    GraffitiDeleteResult graffitiDeleteResult = (GraffitiDeleteResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(graffitiDeleteResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    // Both outcomes reopen the connections page. Only success passes banner text,
                    // and the two calls also differ in their last argument.
                    if (graffitiDeleteResult.ok) {
                        mainActivity.showMessage("Graffiti deleted.");
                        MainActivity.showConnectionsPage(mainActivity, "Graffiti removed.", false, 4);
                        return;
                    }
                    // The reason is concatenated as is, so a null reason shows as "null"; the same
                    // holds for the other failure messages below.
                    String failure = "Graffiti delete failed: " + graffitiDeleteResult.reason;
                    mainActivity.showMessage(failure);
                    MainActivity.showConnectionsPage(mainActivity, null, false, 6);
                    return;
                }
                case 13: {
                    MainActivity mainActivity = (MainActivity) target;
                    ShowRequest showRequest = (ShowRequest) argument;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    // pdfAssetUrl is captured before currentPage is cleared below, so the saved
                    // reward and the path without a reward can still use the PDF of the page.
                    PageMatch pageMatch = mainActivity.currentPage;
                    String pdfAssetUrl = pageMatch != null ? pageMatch.pdfAssetUrl : null;
                    String savedPdfUrl = "";
                    // A null request skips this whole block, leaving currentPage, the claim flag,
                    // sound and overlay as they were. It then ends on the progress or PDF path
                    // below with a null message.
                    if (showRequest != null) {
                        // Keys come from the current URL, the title and the page's restart token,
                        // if any. An empty list leaves the stored keys untouched, but the page is
                        // still cleared below.
                        List<String> restartKeys = MainActivity.buildRestartKeys(mainActivity.currentUrl, mainActivity.currentTitle, pageMatch != null ? pageMatch.restartToken : null);
                        if (!restartKeys.isEmpty()) {
                            LinkedHashSet<String> claimedKeys = mainActivity.loadClaimedKeys();
                            // add alone would keep an existing key where it was. Removing it first
                            // moves it to the end of the LinkedHashSet, so the most recently
                            // claimed keys are last.
                            for (String restartKey : restartKeys) {
                                claimedKeys.remove(restartKey);
                                claimedKeys.add(restartKey);
                            }
                            // Caps the set at 300 by dropping from the front, where the least
                            // recently touched keys sit. For example, 302 keys after the loop
                            // above lose their first two.
                            while (claimedKeys.size() > 300) {
                                Iterator<String> keyIterator = claimedKeys.iterator();
                                Intrinsics.checkNotNullExpressionValue(keyIterator, "iterator(...)");
                                if (!keyIterator.hasNext()) {
                                    break;
                                }
                                keyIterator.next();
                                keyIterator.remove();
                            }
                            JSONArray keysJson = new JSONArray();
                            for (String claimedKey : claimedKeys) {
                                // Blank keys are left out of the saved JSON, although they still
                                // counted toward the 300 above.
                                if (!StringsKt.isBlank(claimedKey)) {
                                    keysJson.put(claimedKey);
                                }
                            }
                            // apply() updates the in-memory preferences at once and writes to disk
                            // asynchronously.
                            mainActivity.getSharedPreferences("claimed_page_state", Context.MODE_PRIVATE).edit().putString("claimed_page_keys_json", keysJson.toString()).apply();
                        }
                        // The page match is dropped only after its restart token has been used for
                        // the keys above.
                        mainActivity.currentPage = null;
                        mainActivity.eggClaimable = false;
                        // Sound state is reset unless a player exists and egg audio is playing. In
                        // that case the status is kept as playing, with the audio URL as label, or
                        // empty if it is null.
                        if (mainActivity.mediaPlayer == null || !mainActivity.eggAudioPlaying) {
                            mainActivity.resetSoundState();
                        } else {
                            mainActivity.resetSoundAfterPlayback = true;
                            mainActivity.audioStatus = "playing";
                            String audioUrl = mainActivity.audioUrl;
                            mainActivity.audioLabel = audioUrl != null ? audioUrl : "";
                        }
                        String currentUrl = mainActivity.currentUrl;
                        PageCheckResult pageCheckResult = mainActivity.lastPageCheck;
                        List graffitiMarkers = pageCheckResult != null ? pageCheckResult.graffitiMarkers : null;
                        // A missing page check or markers list is passed as an empty list, not null.
                        mainActivity.currentOverlayPlan = MainActivity.buildOverlayPlanWithDefaults(mainActivity, currentUrl, null, graffitiMarkers == null ? CollectionsKt.emptyList() : graffitiMarkers, false, null, 56);
                        mainActivity.scheduleOverlayDraw(mainActivity.currentUrl, mainActivity.currentOverlayPlan);
                        mainActivity.refreshOverlay();
                    }
                    // The reward path runs only when the request carries a reward. Otherwise,
                    // including a null request, the PDF or progress path below runs.
                    RewardCode pendingReward = showRequest != null ? showRequest.reward : null;
                    if (pendingReward != null) {
                        RewardCode reward = showRequest.reward;
                        String message = showRequest.message;
                        if (reward == null) {
                            mainActivity.showTreasureProgress(message);
                        } else {
                            // The whole stored reward list is loaded, changed and written back.
                            // The new entry holds every RewardCode field plus the page's PDF URL
                            // and a saved_at time in epoch milliseconds.
                            JSONArray rewardsJson = mainActivity.loadRewardsJson();
                            String alphanumericKey = MainActivity.toAlphanumericUpper(reward.code);
                            JSONObject rewardJson = new JSONObject();
                            rewardJson.put("code", reward.code);
                            rewardJson.put("reward_title", reward.rewardTitle);
                            rewardJson.put("game_title", reward.gameTitle);
                            rewardJson.put("campaign_key", reward.campaignKey);
                            rewardJson.put("issued_at", reward.issuedAt);
                            rewardJson.put("issued_ts", reward.issuedTs);
                            String expiresAt = reward.expiresAt;
                            // A null expiry is saved as "" and a null expiry timestamp as 0, so
                            // both keys are always present in the entry.
                            if (expiresAt == null) {
                                expiresAt = "";
                            }
                            rewardJson.put("expires_at", expiresAt);
                            Long expiresTs = reward.expiresTs;
                            rewardJson.put("expires_ts", expiresTs != null ? expiresTs.longValue() : 0L);
                            rewardJson.put("validation_url", reward.validationUrl);
                            rewardJson.put("receipt_url", reward.receiptUrl);
                            // treasure_pdf_url is "" when the page had no PDF. A blank but
                            // non-null URL is stored as it is.
                            if (pdfAssetUrl != null) {
                                savedPdfUrl = pdfAssetUrl;
                            }
                            rewardJson.put("treasure_pdf_url", savedPdfUrl);
                            rewardJson.put("saved_at", System.currentTimeMillis());
                            // Compares codes after toAlphanumericUpper on both sides and skips
                            // entries that are not JSON objects. The first match is overwritten in
                            // place and the scan stops; with no match the entry is appended. For
                            // example, with three stored rewards and a match at index 1, index 1
                            // is replaced and index 2 is never checked; with no match the array
                            // grows to four.
                            int index = 0;
                            boolean replaced = false;
                            while (true) {
                                if (replaced) {
                                    break;
                                } else if (index >= rewardsJson.length()) {
                                    rewardsJson.put(rewardJson);
                                    break;
                                } else {
                                    JSONObject existingReward = rewardsJson.optJSONObject(index);
                                    if (existingReward != null) {
                                        String existingCode = existingReward.optString("code");
                                        if (Intrinsics.areEqual(MainActivity.toAlphanumericUpper(existingCode), alphanumericKey)) {
                                            rewardsJson.put(index, rewardJson);
                                            replaced = true;
                                        }
                                    }
                                    index++;
                                }
                            }
                            mainActivity.getSharedPreferences("reward_codes", Context.MODE_PRIVATE).edit().putString("rewards_json", rewardsJson.toString()).apply();
                            mainActivity.writeBackupBundle();
                            StringBuilder textBuilder = new StringBuilder();
                            // The message is trimmed. A blank message, or one that contains "You
                            // found treasure!" in any letter case, is dropped; otherwise it leads
                            // the text, followed by a blank line. For example, "  Nice find  "
                            // becomes "Nice find", a blank line, then "Reward code: ...".
                            if (message != null) {
                                String trimmed = StringsKt.trim(message).toString();
                                String nonBlank = !StringsKt.isBlank(trimmed) ? trimmed : null;
                                if (nonBlank != null) {
                                    if (StringsKt.contains(nonBlank, "You found treasure!", true)) {
                                        message = null;
                                    } else {
                                        message = nonBlank;
                                    }
                                    if (message != null) {
                                        textBuilder.append(message);
                                        textBuilder.append("\n\n");
                                    }
                                }
                            }
                            textBuilder.append("Reward code: ");
                            textBuilder.append(reward.code);
                            textBuilder.append("\n\nThis reward has been saved in Rewards on this device.");
                            // The PDF note needs a non-blank URL, while treasure_pdf_url above
                            // keeps even a blank one.
                            if (pdfAssetUrl != null && !StringsKt.isBlank(pdfAssetUrl)) {
                                textBuilder.append("\nA treasure PDF is also attached to this reward.");
                            }
                            String dialogText = textBuilder.toString();
                            AlertDialog.Builder rewardDialog = new AlertDialog.Builder(mainActivity);
                            rewardDialog.setTitle("Reward unlocked");
                            rewardDialog.setMessage(dialogText);
                            // The positive and neutral buttons share the reward and differ only in
                            // RewardActionListener's int. "Later" has no listener, so it just
                            // closes the dialog.
                            rewardDialog.setPositiveButton("Open reward", new RewardActionListener(mainActivity, reward, 0));
                            RewardActionListener copyListener = new RewardActionListener(mainActivity, reward, 1);
                            rewardDialog.setNeutralButton("Copy code", copyListener);
                            rewardDialog.setNegativeButton("Later", null);
                            rewardDialog.show();
                        }
                    } else {
                        String message;
                        if (showRequest != null) {
                            message = showRequest.message;
                        } else {
                            message = null;
                        }
                        // Without a usable PDF URL the raw request message goes to
                        // showTreasureProgress. With one, the message is cleaned as in the reward
                        // path, so the PDF dialog gets null for a blank message or one containing
                        // "You found treasure!".
                        if (pdfAssetUrl == null || StringsKt.isBlank(pdfAssetUrl)) {
                            mainActivity.showTreasureProgress(message);
                        } else {
                            String pdfMessage = null;
                            if (message != null) {
                                String trimmed = StringsKt.trim(message).toString();
                                String nonBlank = !StringsKt.isBlank(trimmed) ? trimmed : null;
                                if (nonBlank != null && !StringsKt.contains(nonBlank, "You found treasure!", true)) {
                                    pdfMessage = nonBlank;
                                }
                            }
                            mainActivity.showPdfDialog(pdfAssetUrl, pdfMessage);
                        }
                    }
                    // Runs on every path of this case, with or without a request or reward.
                    mainActivity.pulseSessionsButton();
                    return;
                }
                case 14: {
                    DevicePairResult devicePairResult = (DevicePairResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(devicePairResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    // On success the backup is written before the session is ensured. The profile
                    // page is shown in both cases.
                    if (devicePairResult.ok) {
                        mainActivity.writeBackupBundle();
                        mainActivity.ensureSession(true, false, null);
                        mainActivity.showMessage("Device paired.");
                    } else {
                        mainActivity.showMessage(MainActivity.pairingErrorMessage(mainActivity, devicePairResult.reason));
                    }
                    mainActivity.showProfilePage();
                    return;
                }
                case 15: {
                    MainActivity mainActivity = (MainActivity) target;
                    BubbleShapeInfo bubbleShapeInfo = (BubbleShapeInfo) argument;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(bubbleShapeInfo, "$shapeInfo");
                    // The loading flag is cleared first, and the old shape id and three scales are
                    // kept so the change test below can compare them.
                    mainActivity.bubbleShapeLoading = false;
                    String previousShapeId = mainActivity.bubbleShapeId;
                    float previousSpeedScale = mainActivity.motionSpeedScale;
                    float previousDistanceScale = mainActivity.motionDistanceScale;
                    float previousEscapeScale = mainActivity.escapeSpeedScale;
                    mainActivity.bubbleShapeId = bubbleShapeInfo.shapeId;
                    mainActivity.motionSpeedScale = bubbleShapeInfo.lootermanMotionSpeedScale;
                    mainActivity.motionDistanceScale = bubbleShapeInfo.lootermanMotionDistanceScale;
                    mainActivity.escapeSpeedScale = bubbleShapeInfo.lootermanEscapeSpeedScale;
                    if (!StringsKt.isBlank(mainActivity.currentUrl) && !StringsKt.startsWith(mainActivity.currentUrl, "file://", false) && mainActivity.bubblesOnPage && (!Intrinsics.areEqual(previousShapeId, bubbleShapeInfo.shapeId) || previousSpeedScale != bubbleShapeInfo.lootermanMotionSpeedScale || previousDistanceScale != bubbleShapeInfo.lootermanMotionDistanceScale || previousEscapeScale != bubbleShapeInfo.lootermanEscapeSpeedScale)) {
                        mainActivity.loadCurrentPage();
                    }
                    // The overlay is refreshed whether or not a reload happened.
                    mainActivity.refreshOverlay();
                    return;
                }
                case 16: {
                    DeveloperReportSubmitResult developerReportSubmitResult = (DeveloperReportSubmitResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(developerReportSubmitResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    if (developerReportSubmitResult.ok) {
                        Long reportId = developerReportSubmitResult.reportId;
                        String message;
                        // A report id of 42 gives "Developer report sent to admin. Report #42"; a
                        // null id drops the number. Neither outcome opens another page.
                        if (reportId != null) {
                            message = "Developer report sent to admin. Report #" + reportId;
                        } else {
                            message = "Developer report sent to admin.";
                        }
                        mainActivity.showMessage(message);
                        return;
                    }
                    String failure = "Developer report failed: " + developerReportSubmitResult.reason;
                    mainActivity.showMessage(failure);
                    return;
                }
                case 17: {
                    FeedbackSubmitResult feedbackSubmitResult = (FeedbackSubmitResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(feedbackSubmitResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    // Only success moves to the feedback page. A failure shows the reason and
                    // leaves the current page in place.
                    if (feedbackSubmitResult.ok) {
                        Long feedbackId = feedbackSubmitResult.feedbackId;
                        String message;
                        // An id of 7 gives "Feedback sent. Entry #7"; a null id leaves out the
                        // entry number.
                        if (feedbackId != null) {
                            message = "Feedback sent. Entry #" + feedbackId;
                        } else {
                            message = "Feedback sent.";
                        }
                        mainActivity.showMessage(message);
                        mainActivity.showFeedbackPage();
                        return;
                    }
                    String failure = "Feedback failed: " + feedbackSubmitResult.reason;
                    mainActivity.showMessage(failure);
                    return;
                }
                case 18: {
                    GraffitiSubmitResult graffitiSubmitResult = (GraffitiSubmitResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(graffitiSubmitResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    if (graffitiSubmitResult.ok) {
                        String labelText = graffitiSubmitResult.labelText;
                        // A null label counts as blank, and the text depends on notifySent and on
                        // whether the label is blank. For example, label "Hello" with notifySent
                        // false gives "Graffiti placed: Hello", and a blank label with notifySent
                        // true gives "Graffiti placed. Recipients were notified."
                        if (labelText == null) {
                            labelText = "";
                        }
                        String message = graffitiSubmitResult.notifySent
                                ? !StringsKt.isBlank(labelText)
                                        ? "Graffiti placed: " + labelText + ". Recipients were notified."
                                        : "Graffiti placed. Recipients were notified."
                                : !StringsKt.isBlank(labelText) ? "Graffiti placed: ".concat(labelText) : "Graffiti placed.";
                        mainActivity.showMessage(message);
                        MainActivity.showConnectionsPage(mainActivity, "Graffiti placed on the current page.", false, 4);
                        return;
                    }
                    // As with deletion, a failure reopens the connections page without banner
                    // text.
                    String failure = "Graffiti send failed: " + graffitiSubmitResult.reason;
                    mainActivity.showMessage(failure);
                    MainActivity.showConnectionsPage(mainActivity, null, false, 6);
                    return;
                }
                default: {
                    UsernameSubmitResult usernameSubmitResult = (UsernameSubmitResult) target;
                    MainActivity mainActivity = (MainActivity) argument;
                    Intrinsics.checkNotNullParameter(usernameSubmitResult, "$result");
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    String reason = usernameSubmitResult.reason;
                    // On success the backup is written before the message is shown. The reason
                    // picks the wording: "username_paired", "username_created", or anything else
                    // as an update. A null username shows as empty.
                    if (usernameSubmitResult.ok) {
                        mainActivity.writeBackupBundle();
                        String message;
                        if (Intrinsics.areEqual(reason, "username_paired")) {
                            message = "This device is paired with the existing username.";
                        } else if (Intrinsics.areEqual(reason, "username_created")) {
                            String username = usernameSubmitResult.username;
                            message = "Username saved: ".concat(username != null ? username : "");
                        } else {
                            String username = usernameSubmitResult.username;
                            message = "Username updated: ".concat(username != null ? username : "");
                        }
                        mainActivity.showMessage(message);
                        mainActivity.showProfilePage();
                        return;
                    }
                    String failure;
                    // The reason must be non-null here, since a switch on a null String throws
                    // NullPointerException. Unknown reasons fall to the default; for example,
                    // "server_down" gives "Username save failed: server_down".
                    switch (reason) {
                        case "username_taken":
                            failure = "That username already exists. If it is yours on another device, pair this device from the Profile page. Otherwise choose a different username.";
                            break;
                        case "profanity_username":
                            failure = "That username is not allowed.";
                            break;
                        case "identity_not_ready":
                            failure = "Device identity is not ready yet.";
                            break;
                        case "empty_username":
                            failure = "Please enter a username before saving it.";
                            break;
                        case "reserved_username":
                            failure = "That username is reserved.";
                            break;
                        case "invalid_username":
                            failure = "Use 3-24 letters, numbers, dashes, or underscores.";
                            break;
                        default:
                            failure = "Username save failed: ".concat(reason);
                            break;
                    }
                    mainActivity.showMessage(failure);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // The throw only satisfies the compiler, because rethrowUnchecked always throws the
            // caught object itself. Checked exceptions therefore leave run() unwrapped, and the
            // finally blocks of cases 0 and 4 have already run by then.
            throw rethrowUnchecked(thrown);
        }
    }

    // Lets checked exceptions (such as those from JSONObject.put) pass through run() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so the compiler accepts throwing any
        // Throwable. The cast is unchecked and erased, so it never fails at run time.
        throw (T) thrown;
    }

    /**
     * Used by SerialExecutor outside mode 0. Kind 4 runs runnable and then advances that
     * executor's queue.
     */
    public TaskRunnable(SerialExecutor serialExecutor, Runnable runnable) {
        this.kind = 4;
        this.argument = runnable;
        this.target = serialExecutor;
    }

    /**
     * General form for any kind. The caller must pass the target and argument types that kind's
     * case casts to; for kind 0, target is a SerialExecutor and argument is the queued command.
     */
    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
