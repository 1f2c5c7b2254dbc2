/*
 * Handles a tap on a treasure bubble. A graffiti bubble with a non-blank id is disabled and handed
 * to a BackendTask on a new thread. Any other bubble is collected once: the activity's score is
 * bumped and persisted, the Settings row is refreshed, the backup bundle is written, and either
 * the egg clip or the default sound plays. A double-hole bubble then gets an escape path toward a
 * point beyond the visible area, which replaces its entry in the motion map, while every other
 * bubble fades and grows before removal. Last, either a pairing fetch starts or the progress view
 * updates.
 */
package app.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import app.debug.DebugPageTask;

import com.treasure.browser.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import kotlin.concurrent.ThreadsKt;
import kotlin.math.MathKt;
import kotlin.random.RandomKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class BubbleTapListener implements android.view.View.OnClickListener {

    /**
     * The tapped bubble's model. Its collected flag is the guard that makes collection happen once
     * per node.
     */
    public final TreasureNode node;

    public final MainActivity activity;

    public BubbleTapListener(final TreasureNode treasureNode, final MainActivity activity) {
        this.node = treasureNode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        View bubbleView = node.view;
        // A graffiti node whose id is null or blank skips this branch and goes on to the ordinary
        // collect path below.
        if (node.isGraffiti) {
            String graffitiId = node.graffitiId;
            if (graffitiId != null && !StringsKt.isBlank(graffitiId)) {
                String cleaned = StringsKt.trim(graffitiId).toString();
                if (cleaned == null) {
                    cleaned = "";
                }
                if (StringsKt.isBlank(cleaned)) return;
                // The view is disabled before the background thread starts, so a second tap cannot
                // launch another request. The collected flag is not set on this path.
                bubbleView.setEnabled(false);
                // The thread starts at once and is non-daemon. BackendTask receives a
                // DebugPageTask built with code 2, the trimmed id and the activity.
                ThreadsKt.thread(true, false, null, null, -1, new BackendTask(new DebugPageTask(activity, 2, node), cleaned, activity, 0));
                return;
            }
        }
        // A second or later tap returns here, so the score, sound and animation happen only for
        // the first collection.
        if (node.collected) { return; }
        node.collected = true;
        bubbleView.setEnabled(false);
        activity.bubbleScore++;
        // The score is persisted with apply(), which writes asynchronously, right after the
        // in-memory increment.
        activity.getSharedPreferences("bubble_score", Context.MODE_PRIVATE)
            .edit()
            .putInt("bubble_score_count", activity.bubbleScore)
            .apply();
        // The Settings row shows the new count.
        activity.mainHandler.post(new MainActivityTask(activity, 2));
        activity.writeBackupBundle();
        if (node.isEgg) {
            // The play time is recorded before the attempt, whether or not playback then succeeds.
            activity.eggAudioLastPlayAt = System.currentTimeMillis();
            MediaPlayer player = activity.mediaPlayer;
            boolean started = false;
            // Each branch records why playback did or did not start in eggPlayOutcome and eggPlayDetail.
            if (player == null) {
                activity.eggPlayOutcome = "player_missing";
                activity.eggPlayDetail = activity.audioStatus;
            } else {
                if (activity.audioPrepared) {
                    try {
                        activity.resetSoundAfterPlayback = false;
                        // Playback restarts from position 0, so a repeated clip begins from its
                        // start.
                        player.seekTo(0);
                        player.start();
                        activity.eggAudioPlaying = true;
                        activity.audioStatus = "playing";
                        String audioUrl = activity.audioUrl;
                        activity.audioLabel = audioUrl != null ? audioUrl : "";
                        activity.eggPlayOutcome = "started";
                        activity.eggPlayDetail = audioUrl != null ? audioUrl : "";
                        started = true;
                    } catch (Exception ex) {
                        activity.eggAudioPlaying = false;
                        activity.eggPlayOutcome = "play_exception";
                        String message = ex.getMessage();
                        // The detail keeps only the first line of the exception message. When
                        // there is no message, it falls back to the exception class's simple name.
                        String firstLine = (String) SequencesKt.firstOrNull(StringsKt.lineSequence(message == null ? ex.getClass().getSimpleName() : message));
                        if (firstLine == null) { firstLine = ""; }
                        activity.eggPlayDetail = firstLine;
                    }
                } else {
                    activity.eggPlayOutcome = "not_prepared";
                    activity.eggPlayDetail = activity.audioStatus;
                }
            }
            // playSound() runs only when the clip did not start
            if (!started) {
                activity.playSound();
            }
        } else {
            activity.playSound();
        }
        if (MainActivity.isDoubleHole(node)) {
            // Each dimension takes the larger of the treasure layer and the web view. If either
            // result is 0, the else branch hides the bubble and drops its motion and escape state
            // instead of animating it.
            int areaWidth = Math.max(activity.treasureLayer.getWidth(), activity.webView.getWidth());
            int areaHeight = Math.max(activity.treasureLayer.getHeight(), activity.webView.getHeight());
            Map escapes = activity.bubbleEscapes;
            LinkedHashMap motions = activity.bubbleMotions;
            String id = node.id;
            if (areaWidth > 0 && areaHeight > 0) {
                BubbleMotionState motion = (BubbleMotionState) motions.get(id);
                // If no motion state is found even after motionStateFor, the fixed 750 ms duration
                // set below is kept.
                if (motion == null) { motion = activity.motionStateFor(node); }
                int viewWidth = bubbleView.getWidth();
                Integer measuredWidth = viewWidth > 0 ? Integer.valueOf(viewWidth) : null;
                int sizePx = node.sizePx;
                // A view not yet measured, with a width or height of 0, falls back to node.sizePx
                // so the centre can still be estimated.
                int bubbleWidth = measuredWidth != null ? measuredWidth.intValue() : sizePx;
                int viewHeight = bubbleView.getHeight();
                Integer measuredHeight = viewHeight > 0 ? Integer.valueOf(viewHeight) : null;
                int bubbleHeight = measuredHeight != null ? measuredHeight.intValue() : sizePx;
                float cx = bubbleView.getX() + bubbleWidth / 2.0f;
                float cy = bubbleView.getY() + bubbleHeight / 2.0f;
                Random random = activity.secureRandom;
                // 6.2831855f is 2π, so the angle is uniform over a full turn and (dx, dy) is a
                // unit vector.
                double angle = random.nextFloat() * 6.2831855f;
                float dx = (float) Math.cos(angle);
                float dy = (float) Math.sin(angle);
                // The margin is at least 120dp or 1.25 × the bubble size. This keeps the end point
                // fully outside the area.
                float margin = Math.max(activity.dpToPx(120), sizePx * 1.25f);
                float left = -margin;
                float right = areaWidth + margin;
                float bottom = areaHeight + margin;
                ArrayList distances = new ArrayList();
                // These are the ray distances from the centre to each outer edge. A zero direction
                // component adds no distance, so there is never a division by zero. left equals
                // -margin, which is also the top edge.
                if (dx > 0.0f) { distances.add(((right - cx) / dx)); }
                else if (dx < 0.0f) { distances.add(((left - cx) / dx)); }
                if (dy > 0.0f) { distances.add(((bottom - cy) / dy)); }
                else if (dy < 0.0f) { distances.add(((left - cy) / dy)); }
                ArrayList hits = new ArrayList();
                // Only finite, strictly positive distances count as hits. A negative value would
                // be an edge behind the centre along the ray.
                for (Object candidate : distances) {
                    float distance = ((Number) candidate).floatValue();
                    if (!Float.isInfinite(distance) && !Float.isNaN(distance)) {
                        if (distance > 0.0f) { hits.add(candidate); }
                    }
                }
                // smallest positive distance to an edge
                Iterator hitIterator = hits.iterator();
                Float nearestHit = null;
                if (hitIterator.hasNext()) {
                    nearestHit = ((Number) hitIterator.next()).floatValue();
                    while (hitIterator.hasNext()) {
                        nearestHit = Math.min(nearestHit, ((Number) hitIterator.next()).floatValue());
                    }
                }
                // With no hit, max(areaWidth, areaHeight) is used. Example: areaWidth=400, margin=150,
                // cx=100, dx=1, dy=0. Then edgeDistance=(550−100)/1=450, travel=600 and targetX=700.
                float edgeDistance = nearestHit != null ? nearestHit.floatValue() : Math.max(areaWidth, areaHeight);
                float travel = edgeDistance + margin;
                float targetX = dx * travel + cx;
                float targetY = dy * travel + cy;
                long totalDuration = 750L;
                // Speed is the existing motion's path length divided by its scaled duration. The
                // escape then lasts travel divided by speed times escapeSpeedScale, where the
                // scale is at least 0.5, and never less than 450. Example: a 300px motion over a
                // scaled duration of 1000 gives a speed of 0.3; with travel 600 and scale 1, that
                // is 600/0.3 = 2000.
                if (motion != null) {
                    // Clamping the duration to 1 keeps the division nonzero, and clamping the
                    // distance to 1 keeps the speed positive.
                    long scaledDuration = Math.max(
                        activity.getScaledDuration(motion),
                        1L
                    );
                    float motionDx = motion.targetOffsetX - motion.startOffsetX;
                    float motionDy = motion.targetOffsetY - motion.startOffsetY;
                    float motionDistance = (float) Math.sqrt(motionDy * motionDy + motionDx * motionDx);
                    float speed = Math.max(motionDistance, 1.0f) / scaledDuration;
                    totalDuration = Math.max(
                        450L,
                        MathKt.roundToLong(
                            travel / (speed * Math.max(activity.escapeSpeedScale, 0.5f))
                        )
                    );
                }
                // The motion entry is removed as the escape entry is stored, so the node moves
                // from one map to the other. The escape gets its own Random, seeded from
                // secureRandom.
                motions.remove(id);
                escapes.put(id, new BubbleEscapeState(
                    cx,
                    cy,
                    targetX,
                    targetY,
                    System.currentTimeMillis(),
                    totalDuration,
                    RandomKt.Random(random.nextLong())
                ));
                // Scale and alpha are reset and the view is set to VISIBLE, so the escape starts
                // from the normal look.
                bubbleView.setAlpha(1.0f);
                bubbleView.setScaleX(1.0f);
                bubbleView.setScaleY(1.0f);
                bubbleView.setVisibility(View.VISIBLE);
            } else {
                bubbleView.setVisibility(View.GONE);
                motions.remove(id);
                escapes.remove(id);
            }
        } else {
            // A bubble that does not escape grows to 1.6× while fading out over 220 ms.
            // BubbleRemovalTask with code 17 runs when the animation ends.
            bubbleView.animate()
                .alpha(0.0f)
                .scaleX(1.6f)
                .scaleY(1.6f)
                .setDuration(220L)
                .withEndAction(new BubbleRemovalTask(17, node))
                .start();
        }
        // Only an egg with eggClaimable and a page token starts the pairing fetch. Every other
        // case shows progress and pulses the sessions button.
        if (node.isEgg) {
            if (activity.eggClaimable) {
                PageMatch pageMatch = activity.currentPage;
                String pageToken = pageMatch != null ? pageMatch.pageToken : null;
                if (pageToken == null) {
                    activity.showTreasureProgress(null);
                    activity.pulseSessionsButton();
                } else {
                    ThreadsKt.thread(true, false, null, null, -1, new PairingFetchTask(new CardRenderer(activity, 4), 1, pageToken));
                }
            } else {
                activity.showTreasureProgress(null);
                activity.pulseSessionsButton();
            }
        } else {
            activity.showTreasureProgress(null);
            activity.pulseSessionsButton();
        }
    }
}
