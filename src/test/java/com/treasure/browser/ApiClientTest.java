/*
 * Exercises ApiClient's static request, probe and enrollment helpers under Robolectric, checking
 * that each failure path yields a result or reason string instead of an exception. Asynchronous
 * launches report through a callback, so each test stores the result in an AtomicReference and
 * blocks on a CountDownLatch for at most 10 seconds. ApiClient keeps identity and enrollment in
 * static fields, so the @Before method resets them and no test leaks state into another.
 */
package com.treasure.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.model.ApiClient;
import app.model.ConnectionMutationResult;
import app.model.DeveloperSnapshot;
import app.model.GraffitiMarker;
import app.model.HttpFailureException;
import app.model.PageCheckResult;
import app.model.RemoteManifest;
import app.model.ReportPageTargetDiagnostics;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of ApiClient that the backend jobs rest on: each request ends in its error result, never a crash. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Static fields outlive a single test in the same JVM, so without this reset a fingerprint or
     * attempt time left by one test would change the path another test takes.
     */
    @Before
    public void resetIdentity() {
        ApiClient.deviceFingerprint = "";
        ApiClient.appSignature = "";
        ApiClient.publicKey = "";
        ApiClient.enrolled = false;
        ApiClient.lastEnrollAttemptMillis = 0L;
        ApiClient.enrollmentState = "enrollment_not_attempted";
        ApiClient.appContext = context;
    }

    /**
     * With an empty fingerprint the request stops at the identity check, so the callback gets ok
     * false and the reason identity_missing_device_fp instead of a network error.
     */
    @Test
    public void signedRequestWithoutIdentityEndsInItsErrorReason() throws Exception {
        AtomicReference<ConnectionMutationResult> got = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("policy", "open");
        ApiClient.launchConnectionsRequest(context, "policy", fields, result -> {
            got.set(result);
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(got.get().ok);
        assertEquals("identity_missing_device_fp", got.get().reason);
    }

    /**
     * Fingerprint and signature are set so the identity check passes, yet signedQuery must still
     * throw, and errorReason must turn that exception into non-empty text.
     */
    @Test
    public void signedQueryFailsBeforeAnythingIsSent() {
        ApiClient.deviceFingerprint = "fp";
        ApiClient.appSignature = "sig";
        try {
            ApiClient.signedQuery("connections", new LinkedHashMap<>());
            throw new AssertionError("signedQuery must fail: its algorithm is blanked");
        } catch (Exception expected) {
            assertFalse(ApiClient.errorReason(expected, "fallback").isEmpty());
        }
    }

    /**
     * A failed probe still returns a result with no page match and unmatched debug info, and it
     * hands back the very list that was passed in, which assertSame checks as identity rather than
     * equality.
     */
    @Test
    public void pageProbeFailureKeepsKnownMarkers() throws Exception {
        List<GraffitiMarker> markers = Collections.singletonList(
                new GraffitiMarker("g1", "ann", "hi", 0.5f, 0.5f, 1L, false, false));
        AtomicReference<PageCheckResult> got = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        ApiClient.launchProbeTask(context, "https://www.example.com/", markers, "", "normal_page_load", result -> {
            got.set(result);
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(got.get().pageMatch);
        assertFalse(got.get().debugInfo.matched);
        assertSame(markers, got.get().graffitiMarkers);
    }

    /**
     * Setting the last attempt to now puts enrollment inside its backoff window, so ensureEnrolled
     * returns false and prefixes the prior state with enrollment_backoff_active:.
     */
    @Test
    public void enrollmentBacksOffFor15Seconds() {
        ApiClient.lastEnrollAttemptMillis = System.currentTimeMillis();
        ApiClient.enrollmentState = "salt_request_failed:x";
        assertFalse(ApiClient.ensureEnrolled(context));
        assertEquals("enrollment_backoff_active:salt_request_failed:x", ApiClient.enrollmentState);
    }

    /**
     * Three cases are checked. A JSON body with a reason field wins, giving username_taken. A
     * non-JSON body falls back to the exception message, giving http_500. A blank message falls
     * back to the default, giving fb.
     */
    @Test
    public void errorReasonPrefersServerReason() {
        assertEquals("username_taken", ApiClient.errorReason(
                new HttpFailureException(409, "http_409", "{\"reason\":\"username_taken\"}"), "fb"));
        assertEquals("http_500", ApiClient.errorReason(new HttpFailureException(500, "http_500", "oops"), "fb"));
        assertEquals("fb", ApiClient.errorReason(new IllegalStateException(" "), "fb"));
    }

    /**
     * Each model is built with nulls and empty strings in its optional slots, and a set size of 3
     * shows that hashing does not throw and that the three values stay distinct.
     */
    @Test
    public void valuesWithUnsetOptionalFieldsStillHash() {
        DeveloperSnapshot snapshot = new DeveloperSnapshot("fp", "", "", "", "", "", true, false, false, false, false, false, false,
                null, "", 0L, 0L, 0L, "", 0, null, 0L, null, 0L, null, Collections.emptyList(), "", 0L, 0L);
        ReportPageTargetDiagnostics target = new ReportPageTargetDiagnostics(true, "https", "a.org", "/", "a.org", "/", "https://a.org/", "/", "https://a.org/", null);
        assertEquals(3, new HashSet<>(List.of(snapshot, target, new RemoteManifest("1", null, null))).size());
    }
}
