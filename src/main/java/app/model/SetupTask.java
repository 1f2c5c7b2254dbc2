package app.model;

import android.content.Context;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import j1.Checks;

import a3.Done;

import l3.ButtonAction;

import m3.SuspendTask;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mode 0 loads cached ad-block hosts and queues a refresh. Other modes build the HuntClient
 * identity.
 */
public final class SetupTask extends SuspendTask implements ButtonAction {
    public final int mode;
    public final Context context;

    public SetupTask(Context context, int mode) {
        super(0);
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Done done = Done.INSTANCE;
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
                AtomicBoolean updateRunning = AdBlockManager.updateRunning;
                Checks.requireValue(appContext, "$appContext");
                // Cached hosts load before the refresh job is queued, so a list exists while the
                // refresh runs.
                AdBlockManager.loadCachedHosts(appContext);
                Checks.enqueueJob(false, true, "adblock-refresh", new StartupTask(appContext), 21);
                break;
            default:
                // A failure at any step skips every later step, leaving the remaining HuntClient
                // fields as they were.
                try {
                    String fingerprint = HuntClient.deviceFingerprint;
                    Signature[] signatures = HuntClient.getAppSignatures(context);
                    // Only the first signer counts. Having none aborts the rest of setup.
                    Signature signature = signatures.length == 0 ? null : signatures[0];
                    if (signature == null) {
                        throw new IllegalStateException("App signing certificate missing");
                    }
                    // Flag 2 is NO_WRAP, so no line breaks enter the hashed string.
                    String encoded = Base64.encodeToString(signature.toByteArray(), 2);
                    Checks.requireValue(encoded, "encodeToString(...)");
                    String appSignature = HuntClient.appSignature = HuntClient.sha256Base64OfString(encoded);
                    String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    // appSignature must already be set here. The fingerprint hashes android_id, or
                    // "unknown", followed by it.
                    HuntClient.deviceFingerprint = HuntClient.sha256Base64OfString(
                            (androidId == null ? "unknown" : androidId).concat(appSignature));
                    // The key is generated before its public key is read. ensureEnrolled runs
                    // last, after every identity field is filled.
                    HuntClient.generateIdentityKey(null, false);
                    HuntClient.publicKey = HuntClient.getIdentityPublicKey();
                    HuntClient.installId = HuntClient.loadInstallId(context);
                    HuntClient.username = HuntClient.loadUsername(context);
                    HuntClient.deviceProfile = HuntClient.buildDeviceFingerprint();
                    HuntClient.ensureEnrolled(context);
                } catch (Exception e) {
                    // Setup failures are ignored.
                }
                break;
        }
    }
}
