/*
 * Background egg claim for a page, run as a Kotlin Function0. invoke checks that the client is
 * ready, fetches a challenge for the page token, posts a form that echoes the challenge and device
 * values plus a signed query, and parses the JSON reply into a ShowRequest. Whatever happens,
 * callback is invoked exactly once, with null for any early exit or exception, and invoke returns
 * Unit.
 */
package app.model;

import android.content.Context;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * Claims the egg of a matched page (kind 1, the only kind callers use): fetches a server
 * challenge for the page token, then posts the signed claim. The callback gets a ShowRequest with
 * the issued reward (or null) and the server's message, or null when no claim could be made.
 */
public final class PairingFetchTask extends Lambda implements Function0 {
    public final Function1 callback;
    public final int kind;
    public final String pageToken;

    public PairingFetchTask(Function1 callback, int kind, String pageToken) {
        // Lambda arity 0, matching Function0.
        super(0);
        this.callback = callback;
        this.kind = kind;
        this.pageToken = pageToken;
    }

    @Override
    public final Object invoke() {
        // Stays null unless a challenge was obtained and the reply parsed.
        ShowRequest request = null;
        try {
            Context context = ApiClient.appContext;
            // All four checks must pass, in this order: a stored context, a non-blank fingerprint,
            // a passing signature check, then enrollment; any failure skips the request and leaves
            // request null.
            if (context != null && !StringsKt.isBlank(ApiClient.deviceFingerprint) && ApiClient.verifySignature()
                    && ApiClient.ensureEnrolled(context)) {
                ServerChallenge challenge = ApiClient.fetchChallenge(pageToken);
                // No challenge means no claim; the callback still gets null.
                if (challenge != null) {
                    // Every form value is URL-encoded; signedQuery gets the claim action and four
                    // of the same fields in fixed order, since linkedMapOf builds an
                    // insertion-ordered map.
                    String payload = "page_token=" + ApiClient.urlEncode(pageToken)
                            + "&challenge_id=" + ApiClient.urlEncode(challenge.id)
                            + "&challenge_sig=" + ApiClient.urlEncode(challenge.signature)
                            + "&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint)
                            + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                            + "&install_id=" + ApiClient.urlEncode(ApiClient.installId)
                            + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                            + ApiClient.signedQuery(
                                    "claim",
                                    MapsKt.linkedMapOf(new Pair[] {
                                            new Pair("page_token", pageToken),
                                            new Pair("challenge_id", challenge.id),
                                            new Pair("install_id", ApiClient.installId),
                                            new Pair("device_profile", ApiClient.deviceProfile)
                                    })
                            );
                    // A reply that is not a JSON object makes the constructor throw, which ends up
                    // in the catch below.
                    JSONObject json = new JSONObject(ApiClient.postForm("https://hunt.example/backend/claim.php", payload));
                    JSONObject rewardJson = json.optJSONObject("reward");
                    RewardCode reward = null;
                    // A reward is built only when ok is true, a reward object exists and its code
                    // is non-blank; otherwise reward stays null but the message is still returned.
                    if (json.optBoolean("ok") && rewardJson != null && !StringsKt.isBlank(rewardJson.optString("code"))) {
                        // A missing or non-positive expires_ts becomes null rather than a zero
                        // time.
                        long expiresTs = rewardJson.optLong("expires_ts", 0L);
                        // The code is trimmed; an empty expires_at becomes null; other missing
                        // strings become empty strings and a missing issued_ts becomes 0.
                        reward = new RewardCode(
                                StringsKt.trim(rewardJson.optString("code")).toString(),
                                rewardJson.optString("reward_title", ""),
                                rewardJson.optString("game_title", ""),
                                rewardJson.optString("campaign_key", ""),
                                rewardJson.optString("issued_at", ""),
                                rewardJson.optLong("issued_ts", 0L),
                                rewardJson.optString("expires_at", "").isEmpty() ? null : rewardJson.optString("expires_at"),
                                expiresTs > 0L ? Long.valueOf(expiresTs) : null,
                                rewardJson.optString("validation_url", ""),
                                rewardJson.optString("receipt_url", ""));
                    }
                    // A blank message becomes null, so ShowRequest holds either real text or none.
                    String message = StringsKt.trim(json.optString("message", "")).toString();
                    request = new ShowRequest(reward, StringsKt.isBlank(message) ? null : message);
                }
            }
        } catch (Exception e) {
            // No claim was made: the callback gets null and the tap shows plain progress.
            request = null;
        }
        // Called outside the try, so an exception thrown by the callback itself propagates out of
        // invoke.
        callback.invoke(request);
        return Unit.INSTANCE;
    }
}
