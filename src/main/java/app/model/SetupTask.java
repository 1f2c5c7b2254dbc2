/*
 * Both branches of invoke call initialize and return Unit, so the behavior is decided only by the
 * switch in initialize. In mode 0, the cached hosts load on the calling thread, then a refresh
 * runs on a separate thread. In any other mode, identity setup runs in order on the calling
 * thread. Each step writes static ApiClient fields that later steps and other code read, so the
 * order of the steps matters.
 */
package app.model;

import android.content.Context;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Mode 0 loads cached ad-block hosts and queues a refresh. Other modes build the ApiClient
 * identity.
 */
public final class SetupTask extends Lambda implements Function0 {
    /**
     * initialize tests only 0. Any other value runs identity setup.
     */
    public final int mode;
    public final Context context;

    public SetupTask(Context context, int mode) {
        super(0);
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Unit done = Unit.INSTANCE;
        switch (mode) {
            case 0:
                initialize();
                return done;
            default:
                initialize();
                return done;
        }
    }

    public final void initialize() {
        switch (mode) {
            case 0:
                Context appContext = context;
                Intrinsics.checkNotNullParameter(appContext, "$appContext");
                AdBlockManager.loadCachedHosts(appContext);
                // Arguments: start at once, daemon thread (so it does not keep the process alive),
                // no context class loader, the name "adblock-refresh", and priority -1, which
                // leaves the default priority.
                ThreadsKt.thread(true, true, null, "adblock-refresh", -1, new AdBlockUpdateCheck(appContext));
                break;
            default:
                // A failure at any step skips every later step, leaving the remaining ApiClient
                // fields as they were.
                try {
                    Signature[] signatures = ApiClient.getAppSignatures(context);
                    // Only the first signing certificate counts. An empty array is treated the
                    // same as a missing certificate.
                    Signature signature = signatures.length == 0 ? null : signatures[0];
                    if (signature == null) {
                        throw new IllegalStateException("App signing certificate missing");
                    }
                    // NO_WRAP keeps line breaks out of the hashed string.
                    String encoded = Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP);
                    // The chained assignment stores the hash in ApiClient and keeps a local copy
                    // for the fingerprint below.
                    String appSignature = ApiClient.appSignature = ApiClient.sha256HexOfString(encoded);
                    String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    // The fingerprint is the SHA-256 hex of the Android ID followed by the
                    // app-signature hash. If the ID is null, "unknown" takes its place.
                    ApiClient.deviceFingerprint = ApiClient.sha256HexOfString(
                            (androidId == null ? "unknown" : androidId).concat(appSignature));
                    // The key must be generated before getIdentityPublicKey reads it.
                    ApiClient.generateIdentityKey(null, false);
                    ApiClient.publicKey = ApiClient.getIdentityPublicKey();
                    ApiClient.installId = ApiClient.loadInstallId(context);
                    ApiClient.username = ApiClient.loadUsername(context);
                    ApiClient.deviceProfile = ApiClient.buildDeviceProfile();
                    // Enrollment runs last, after every identity field above has been filled in.
                    ApiClient.ensureEnrolled(context);
                } catch (Exception e) {
                    // Setup failures are ignored.
                }
                break;
        }
    }
}
