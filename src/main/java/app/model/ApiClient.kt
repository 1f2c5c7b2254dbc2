/*
 * Keeps one device identity in shared mutable fields and sends signed form POSTs to the backend on
 * its behalf. The identity is a device fingerprint, an app signature digest, a keystore key pair,
 * an install id and a hashed device profile. Entry points such as launchProbeTask, checkPage and
 * launchConnectionsRequest start a worker thread. The thread checks the identity, runs
 * ensureEnrolled (a salt request, retried once with a freshly attested key), then appends the
 * signedQuery trailer to a form body and sends it through postForm, which pins one backend host
 * and records clock and error diagnostics. Page checks canonicalize the URL with parsePageTarget
 * and canonicalQuery, try a fingerprint probe, fall back to a host/path lookup and turn each JSON
 * reply into a PageCheckResult. deviceFingerprint, appSignature and appContext must be set before
 * any signed request; the keystore key is created by generateIdentityKey.
 */
package app.model

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.treasure.browser.MainActivity
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.ECGenParameterSpec
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.TreeMap
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    /**
     * Keystore alias of the identity key pair. generateIdentityKey, getIdentityPublicKey,
     * signedQuery and requestSalt all resolve it, so regenerating under this alias makes any
     * previously cached publicKey stale.
     */
    private const val KEY_ALIAS = "treasure_hunt_identity"
    /**
     * Private shared-preferences file that holds the install id, the username and the app version
     * last reported at enrollment.
     */
    private const val PREFS_NAME = "hunt_cache"
    private const val KEY_INSTALL_ID = "install_id"
    private const val KEY_USERNAME = "username"
    private const val KEY_LAST_REPORTED_APP_VERSION = "last_reported_app_version"
    /**
     * Both backup file names are looked up in MediaStore Downloads on Android Q and later, matched
     * through matchesDownloadName. Earlier releases use app-private files with the same names.
     */
    private const val BACKUP_BUNDLE_FILENAME = "scavnj_backup_bundle.json"
    private const val LEGACY_INSTALL_ID_FILENAME = "scavnj_install_id.json"
    /**
     * enrollmentState is a free-form string and is also returned to callers as an error reason, so
     * these values and prefixes appear in results. A prefixed value gets the server reason or
     * exception message appended, e.g. "salt_rejected:" plus the response's reason.
     */
    private const val ENROLLMENT_READY = "enrollment_ready"
    /**
     * ensureEnrolled refuses a new attempt within 15000 ms of the last one and reports a backoff
     * state instead.
     */
    private const val ENROLL_RETRY_INTERVAL_MS = 15000L
    private const val ENROLL_SALT_OK = "salt_ok"
    private const val ENROLL_SALT_REJECTED_PREFIX = "salt_rejected:"
    private const val ENROLL_SALT_REQUEST_FAILED_PREFIX = "salt_request_failed:"
    private const val ENROLL_CHALLENGE_FAILED_PREFIX = "enroll_challenge_failed:"
    private const val ENROLL_CHALLENGE_REJECTED_PREFIX = "enroll_challenge_rejected:"
    private const val ENROLL_CHALLENGE_INVALID = "enroll_challenge_invalid_payload"
    private const val ENROLL_CHALLENGE_OK = "enroll_challenge_ok"

    /**
     * Must be set from outside before any request: a blank value makes identityNotReadyReason,
     * signedQuery and fetchPageOverlay refuse to proceed.
     */
    @JvmField var deviceFingerprint: String = ""
    @JvmField var appSignature: String = ""
    /**
     * Base64 encoding of the identity public key, filled lazily from the keystore and reloaded
     * after ensureEnrolled regenerates the key.
     */
    @JvmField var publicKey: String = ""
    /**
     * Filled lazily by ensureEnrolled through loadInstallId. A freshly generated id is a UUID with
     * its dashes removed, so 32 lowercase hex characters.
     */
    @JvmField var installId: String = ""
    @JvmField var username: String = ""
    /**
     * SHA-256 hex of Build properties from buildDeviceProfile, filled lazily in ensureEnrolled.
     */
    @JvmField var deviceProfile: String = ""
    /**
     * Needed by verifySignature and fetchPageOverlay. While it is null, the first returns false
     * and the second returns a "missing_context" result.
     */
    @JvmField var appContext: Context? = null
    /**
     * Once true, ensureEnrolled returns immediately without any network call; setInstallId is the
     * only method here that clears it.
     */
    @JvmField @Volatile var enrolled: Boolean = false
    /**
     * Wall-clock time of the last salt attempt; 0 means none, which disables the backoff check.
     */
    @JvmField @Volatile var lastEnrollAttemptMillis: Long = 0L
    @JvmField @Volatile var enrollmentState: String = "enrollment_not_attempted"
    @JvmField @Volatile var enrolledAtMillis: Long = 0L
    @JvmField @Volatile var lastRefreshMillis: Long = 0L
    @JvmField @Volatile var lastErrorPath: String = ""
    @JvmField @Volatile var lastErrorCode: Int = 0
    @JvmField @Volatile var lastErrorMessage: String = ""
    @JvmField @Volatile var lastErrorMillis: Long = 0L
    /**
     * Server Date header minus local clock, in milliseconds; null until a response carrying a
     * parseable Date header has been seen.
     */
    @JvmField @Volatile var serverClockOffsetMillis: Long? = null
    @JvmField @Volatile var serverClockSampleMillis: Long = 0L
    @JvmField @Volatile var lastResponsePath: String = ""
    @JvmField @Volatile var identityStatus: String = "unknown"
    /**
     * The pairing fields are exposed through currentState.
     */
    @JvmField @Volatile var pairingCode: String = ""
    @JvmField @Volatile var pairingExpiresTs: Long = 0L
    @JvmField @Volatile var pairingTtlSeconds: Long = 0L
    @JvmField @Volatile var pairedDevices: List<PairedDeviceEntry> = emptyList()

    /**
     * Runs one connections mutation on a new thread and delivers the result on that thread, not
     * the main thread. The body is "action=" plus the encoded type, then every field in insertion
     * order, then the signature trailer. Only the fields map is signed, not the type. Any failure,
     * including an unready identity, reaches the callback as a result with ok=false rather than as
     * an exception.
     */
    @JvmStatic
    fun launchConnectionsRequest(
        context: Context,
        type: String,
        fields: LinkedHashMap<String, String>,
        callback: (ConnectionMutationResult) -> Any?
    ) {
        thread {
            val result = runCatching {
                // Throwing the reason string lets errorReason below report it as the message, e.g.
                // "identity_missing_device_fp". The last check may enroll over the network, which
                // is fine on this worker thread.
                identityNotReadyReason(context)?.let { throw IllegalStateException(it) }
                val body = buildString {
                    append("action=")
                    append(urlEncode(type))
                    // The same map goes to signConnectionsQuery, so every signed key/value pair
                    // also appears in the body for the server to check against.
                    fields.forEach { (key, value) -> append("&${urlEncode(key)}=${urlEncode(value)}") }
                    append(signConnectionsQuery(fields))
                }
                JSONObject(postConnections(body))
            }
            // On success, a blank username or install_id becomes null, a missing reason defaults
            // to "ok" and a missing ok flag reads as false. On failure, a non-Exception Throwable
            // is wrapped so errorReason can take it, with "connections_request_failed" as the last
            // fallback.
            callback(result.fold(
                { ConnectionMutationResult(it.optString("username", "").ifBlank { null }, it.optString("install_id", "").ifBlank { null }, it.optString("reason", "ok"), it.optBoolean("ok")) },
                { ConnectionMutationResult(null, null, errorReason(it as? Exception ?: Exception(it), "connections_request_failed"), false) }
            ))
        }
    }

    // Bookmarks request (bookmarks.php): ServerRequestTask mode 2; callback gets ActionResult(ok, bookmarks, reason).
    @JvmStatic
    fun bookmarkRequest(context: Context, action: String, url: String?, title: String?, callback: (ActionResult) -> Any?) {
        // The task runs synchronously on this new thread; null url and title are passed as empty
        // strings and no existing bookmarks are supplied.
        thread { ServerRequestTask(context, action, url ?: "", title ?: "", emptyList<BookmarkEntry>(), callback).invoke() }
    }

    /**
     * Runs a page check on a new thread and always calls the listener exactly once. A failed
     * enrollment yields errorResult(enrollmentState); any exception becomes errorResult with its
     * message, or its class simple name when the message is blank. The markers argument is a
     * fallback set of graffiti markers, used only when the server returns none.
     */
    @JvmStatic
    fun launchProbeTask(
        context: Context,
        pageUrl: String,
        markers: List<GraffitiMarker> = emptyList(),
        marker: String = "",
        probeSource: String = "",
        listener: (PageCheckResult) -> Unit
    ) {
        thread {
            val result = try {
                if (ensureEnrolled(context)) {
                    fetchPageOverlay(pageUrl, marker, probeSource)
                } else {
                    errorResult(enrollmentState)
                }
            } catch (error: Exception) {
                errorResult(errorReason(error, error.javaClass.simpleName))
            }
            // If the server returned no markers, the caller's list is kept with the server's
            // match, refresh and debug data. For example, an empty server list plus three cached
            // markers gives the listener those three.
            listener(if (result.graffitiMarkers.isEmpty()) PageCheckResult(result.pageMatch, markers, result.autoRefreshOverlay, result.nextRecheckAtEpochSeconds, result.debugInfo) else result)
        }
    }

    /**
     * Like launchProbeTask, but it adds no enrollment step of its own beyond the one inside
     * fetchPageOverlay, and it reports any exception as a null result.
     */
    @JvmStatic
    fun checkPage(url: String, marker: String?, probeSource: String, callback: (PageCheckResult?) -> Unit) {
        thread {
            val result = try {
                fetchPageOverlay(url, marker, probeSource)
            } catch (_: Exception) {
                null
            }
            callback(result)
        }
    }

    @JvmStatic
    fun refreshPage(pageUrl: String, marker: String?, callback: (PageCheckResult?) -> Unit) {
        // Uses "normal_page_load" as the probe source, the same label parseOverlayResponse assumes
        // when the server omits one.
        checkPage(pageUrl, marker, "normal_page_load", callback)
    }

    /**
     * Creates the identity signing key in the Android keystore unless one exists and regenerate is
     * false; in that case it only records "existing_keystore". With regenerate the old entry is
     * deleted first, which invalidates the public key the server already holds. A challenge makes
     * the keystore attach an attestation certificate chain, which requestSalt later uploads.
     */
    @JvmStatic
    fun generateIdentityKey(challenge: ByteArray?, regenerate: Boolean) {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        if (regenerate && keyStore.containsAlias(KEY_ALIAS)) {
            keyStore.deleteEntry(KEY_ALIAS)
        } else if (keyStore.containsAlias(KEY_ALIAS)) {
            identityStatus = "existing_keystore"
            return
        }
        val generator = KeyPairGenerator.getInstance("", "AndroidKeyStore")
        val builder = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec(""))
            .setDigests(KeyProperties.DIGEST_SHA256)
        // The challenge bytes come from fetchEnrollChallenge. The attestation certificate produced
        // for this key embeds them, so the server can tie the chain to its own request.
        challenge?.let { builder.setAttestationChallenge(it) }
        generator.initialize(builder.build())
        generator.generateKeyPair()
        // regenerate with a challenge gives "regenerated_with_attestation" and regenerate alone
        // gives "regenerated". Without regenerate the result is "freshly_generated", even when a
        // challenge was passed.
        identityStatus = if (regenerate && challenge != null) {
            "regenerated_with_attestation"
        } else {
            if (regenerate) "regenerated" else "freshly_generated"
        }
    }

    /**
     * Compares the SHA-256 hex of each app signing certificate with one expected lowercase digest
     * and succeeds if any matches. It returns false without appContext, when the expected digest
     * fails its format check, or when reading package info throws.
     */
    @JvmStatic
    fun verifySignature(): Boolean {
        val context = appContext ?: return false
        val expected = "".trim().lowercase()
        if (!Regex("").matches(expected)) {
            return false
        }
        return try {
            getAppSignatures(context).any { sha256Hex(it.toByteArray()) == expected }
        } catch (_: Exception) {
            false
        }
    }

    @JvmStatic
    fun buildDeviceProfile(): String {
        // Joins the fields with "|" and hashes the result to 64 hex characters. Because SDK_INT
        // and RELEASE are included, the profile changes after an OS update.
        return sha256HexOfString(
            listOf(
                Build.BRAND,
                Build.MANUFACTURER,
                Build.DEVICE,
                Build.MODEL,
                Build.PRODUCT,
                Build.VERSION.SDK_INT.toString(),
                Build.VERSION.RELEASE.orEmpty()
            ).joinToString("|")
        )
    }

    @JvmStatic
    fun getIdentityPublicKey(): String {
        // The public key's standard X.509 encoding, Base64 without line breaks. It throws while no
        // key exists under KEY_ALIAS, so callers must have run generateIdentityKey first.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val certificate = keyStore.getCertificate(KEY_ALIAS)
            ?: throw IllegalStateException("Device identity certificate missing")
        return Base64.encodeToString(certificate.publicKey.encoded, Base64.NO_WRAP)
    }

    @JvmStatic
    fun getAppSignatures(context: Context): Array<Signature> {
        val packageName = context.packageName
        val packageManager = context.packageManager
        // Three lookups by API level. The deprecated GET_SIGNATURES path is used only before P. A
        // null signingInfo or signatures array becomes an empty array, which makes verifySignature
        // return false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())).signingInfo?.apkContentsSigners ?: emptyArray()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners ?: emptyArray()
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
        }
    }

    /**
     * Resolves the install id in this order: a well-formed value from preferences, then the id in
     * the backup bundle, then the id in the legacy file, then a new random id. Every value read is
     * trimmed, lowercased and checked against one pattern before use. A recovered id is written
     * back to preferences, and on Q and later the backup bundle rows and the legacy files are
     * deleted afterwards.
     */
    @JvmStatic
    fun loadInstallId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var current = prefs.getString(KEY_INSTALL_ID, "").orEmpty().trim().lowercase()
        val uuidRegex = Regex("")
        if (uuidRegex.matches(current)) {
            // Re-saving on every successful load rewrites the legacy Downloads copy (or private
            // file), keeping the copy outside the preferences in step with the stored id.
            saveInstallId(context, current)
            return current
        }
        var backupInstallId: String? = null
        try {
            val raw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // findDownloadUris sorts by date_modified descending, so firstOrNull picks the
                // most recently modified matching file.
                findDownloadUris(context, BACKUP_BUNDLE_FILENAME).firstOrNull()?.let { uri ->
                    context.contentResolver.openInputStream(uri)?.use { String(it.readBytes(), Charsets.UTF_8) }
                }
            } else {
                context.openFileInput(BACKUP_BUNDLE_FILENAME).use { String(it.readBytes(), Charsets.UTF_8) }
            }
            if (raw != null) {
                backupInstallId = JSONObject(raw).optString(KEY_INSTALL_ID, "")
                    .trim().lowercase().takeIf { uuidRegex.matches(it) }
            }
        } catch (_: Exception) { }
        // The legacy file is consulted only when the bundle yielded no valid id.
        if (backupInstallId == null) {
            try {
                val raw = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    findDownloadUris(context, LEGACY_INSTALL_ID_FILENAME).firstOrNull()?.let { uri ->
                        context.contentResolver.openInputStream(uri)?.use { String(it.readBytes(), Charsets.UTF_8) }
                    }
                } else {
                    context.openFileInput(LEGACY_INSTALL_ID_FILENAME).use { String(it.readBytes(), Charsets.UTF_8) }
                }
                if (raw != null) {
                    backupInstallId = JSONObject(raw).optString(KEY_INSTALL_ID, "")
                        .trim().lowercase().takeIf { uuidRegex.matches(it) }
                }
            } catch (_: Exception) { }
        }
        if (backupInstallId != null) {
            current = backupInstallId
            prefs.edit().putString(KEY_INSTALL_ID, current).apply()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    for (uri in findDownloadUris(context, BACKUP_BUNDLE_FILENAME)) {
                        context.contentResolver.delete(uri, null, null)
                    }
                } catch (_: Exception) { }
            }
            clearInstallIdFiles(context)
            return current
        }
        // Dashes are removed, so "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123e4567e89b12d3a456426614174000".
        val generated = UUID.randomUUID().toString().replace("-", "").lowercase()
        prefs.edit().putString(KEY_INSTALL_ID, generated).apply()
        saveInstallId(context, generated)
        return generated
    }

    @JvmStatic
    fun setInstallId(context: Context, value: String) {
        val normalized = value.trim().lowercase()
        if (!Regex("").matches(normalized)) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_INSTALL_ID, normalized).apply()
        installId = normalized
        saveInstallId(context, normalized)
        enrolled = false
        lastEnrollAttemptMillis = 0L
        enrollmentState = "enrollment_not_attempted"
        enrolledAtMillis = 0L
    }

    @JvmStatic
    fun getUsername(): String = username.trim()

    @JvmStatic
    fun applyUsername(context: Context, value: String) {
        val normalized = value.trim()
        if (!Regex("").matches(normalized)) return
        saveUsername(context, normalized)
    }

    @JvmStatic
    fun currentState(): DeveloperSnapshot {
        if (publicKey.isBlank()) {
            try {
                publicKey = getIdentityPublicKey()
            } catch (_: Exception) {
            }
        }
        val signatureOk = if (appSignature.isBlank()) {
            false
        } else {
            try {
                verifySignature()
            } catch (_: Exception) {
                false
            }
        }
        val savedUsername = appContext?.let { loadUsername(it) } ?: username
        return DeveloperSnapshot(
            deviceFingerprint,
            appSignature,
            publicKey,
            installId,
            savedUsername,
            deviceProfile,
            deviceFingerprint.isNotBlank(),
            signatureOk,
            publicKey.isNotBlank(),
            installId.isNotBlank(),
            savedUsername.isNotBlank(),
            deviceProfile.isNotBlank(),
            enrolled && enrollmentState == ENROLLMENT_READY,
            identityStatus,
            enrollmentState,
            lastEnrollAttemptMillis,
            enrolledAtMillis,
            lastRefreshMillis,
            lastErrorPath,
            lastErrorCode,
            lastErrorMessage,
            lastErrorMillis,
            serverClockOffsetMillis,
            serverClockSampleMillis,
            lastResponsePath,
            pairedDevices,
            pairingCode,
            pairingExpiresTs,
            pairingTtlSeconds
        )
    }

    @JvmStatic
    fun identityNotReadyReason(context: Context): String? {
        if (deviceFingerprint.isBlank()) return "identity_missing_device_fp"
        if (appSignature.isBlank()) return "identity_missing_app_signature"
        if (!verifySignature()) return "identity_signature_verification_failed"
        if (!ensureEnrolled(context)) return enrollmentState
        return null
    }

    @JvmStatic
    fun errorReason(error: Exception, fallback: String): String {
        if (error is HttpFailureException) {
            val reason = error.detail?.let { extractErrorReason(it) }.orEmpty()
            if (reason.isNotBlank()) return reason
            return if (error.failureReason.isNotBlank()) error.failureReason else fallback
        }
        return error.message?.trim()?.takeIf { it.isNotBlank() } ?: fallback
    }

    @JvmStatic
    fun hexDigitValue(char: Char): Int = when (char) {
        in '0'..'9' -> char - '0'
        in 'a'..'f' -> char - 'a' + 10
        in 'A'..'F' -> char - 'A' + 10
        else -> -1
    }

    // Accepts the exact name or the variants MediaStore creates for duplicates, e.g. "name (1).json".
    @JvmStatic
    fun matchesDownloadName(expected: String, actual: String): Boolean {
        if (actual == expected) return true
        // The name is split at the last dot: "name.json" gives base "name" and extension ".json".
        // "name (1).json" then passes the prefix/suffix test below, as does any "name (…).json".
        val dotIndex = expected.lastIndexOf('.')
        val baseName = if (dotIndex >= 0) expected.substring(0, dotIndex) else expected
        val extension = if (dotIndex >= 0) expected.substring(dotIndex) else ""
        if (actual.startsWith("$baseName (") && actual.endsWith(extension)) return true
        return Regex("^" + Regex.escape(baseName) + "" + Regex.escape(extension) + "$").matches(actual)
    }

    @JvmStatic
    fun findDownloadUris(context: Context, fileName: String): List<Uri> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return emptyList()
        val baseName = fileName.substringBeforeLast('.')
        val extension = fileName.substringAfterLast('.', "")
        // "a.json" becomes "a%.json" and a name without extension becomes "a%". An underscore is
        // also a LIKE wildcard, which is why each row is rechecked with matchesDownloadName.
        val namePattern = if (extension.isBlank()) "$baseName%" else "$baseName%.$extension"
        val expectedPath = "".trimEnd('/') + "/"
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val projection = arrayOf("", "_display_name", "relative_path")
        val uris = ArrayList<Uri>()
        context.contentResolver.query(
            collection,
            projection,
            "_display_name LIKE ?",
            arrayOf(namePattern),
            "date_modified DESC"
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow("")
            val nameColumn = cursor.getColumnIndexOrThrow("_display_name")
            val pathColumn = cursor.getColumnIndexOrThrow("relative_path")
            while (cursor.moveToNext()) {
                val displayName = cursor.getString(nameColumn)?.trim().orEmpty()
                val relativePath = cursor.getString(pathColumn)?.trim().orEmpty()
                if (!matchesDownloadName(fileName, displayName) ||
                    (relativePath.isNotBlank() && expectedPath != relativePath.trimEnd('/') + "/")
                ) {
                    continue
                }
                // The content Uri is the collection Uri with the row id appended, the form that
                // openInputStream and delete accept.
                uris.add(Uri.withAppendedPath(collection, cursor.getLong(idColumn).toString()))
            }
        }
        return uris
    }

    // Returns 0 for the scheme's default port, null when the port is out of range.
    @JvmStatic
    fun normalizePort(scheme: String, port: Int): Int? {
        // URI.port is -1 when the URL names no port, so both -1 and 0 map to 0. For example,
        // "https" with 443 gives 0, "http" with 8080 gives 8080, and 70000 gives null.
        if (port < -1 || port > 65535) return null
        if (port <= 0) return 0
        if (scheme == "http" && port == 80 || scheme == "https" && port == 443) return 0
        return port
    }

    @JvmStatic
    fun canonicalQuery(rawQuery: String): String? {
        val trimmed = rawQuery.trim()
        if (trimmed.isEmpty()) return ""
        val pairs = ArrayList<Pair<String, String>>()
        for (part in trimmed.split(*charArrayOf())) {
            if (part.isEmpty()) continue
            val pieces = part.split(*charArrayOf(), limit = 2)
            val key = percentDecode(pieces.getOrElse(0) { "" }) ?: return null
            val value = percentDecode(pieces.getOrElse(1) { "" }) ?: return null
            if (containsDisallowedChars(key) || containsDisallowedChars(value)) return null
            pairs.add(key to value)
        }
        pairs.sortWith(compareBy<Pair<String, String>>({ it.first }, { it.second }))
        return pairs.joinToString("&") { "${encodeRfc3986(it.first)}=${encodeRfc3986(it.second)}" }
    }

    @JvmStatic
    fun parsePageTarget(url: String): PublicPageTarget? {
        val uri = try {
            URI(url.trim())
        } catch (_: Exception) {
            null
        } ?: return null
        val scheme = uri.scheme?.trim()?.lowercase()?.takeIf { it == "http" || it == "https" } ?: return null
        val host = (uri.host ?: "").trim().lowercase().removeSuffix("").let { candidate ->
            when {
                candidate.isBlank() || candidate.length > 255 -> null
                !Regex("").matches(candidate) || !candidate.contains('.') || candidate == "localhost" ||
                    candidate.endsWith(".local") || candidate.endsWith(".internal") -> null
                Regex("").matches(candidate) -> null
                else -> candidate
            }
        } ?: return null
        if (normalizePort(scheme, uri.port) == null) return null
        val rawPath = uri.rawPath ?: uri.path
        // Decoded, dot-segment free path without index files or trailing slash.
        val path = run {
            // Backslashes in the raw path are turned into slashes before decoding, so they count
            // as separators.
            val decoded = percentDecode((rawPath ?: "/").trim().ifBlank { "/" }.replace('\\', '/'))
                ?: return@run null
            if (decoded.isBlank()) return@run "/"
            val absolute = if (!decoded.startsWith("/")) "/$decoded" else decoded
            val segments = ArrayList<String>()
            for (segment in absolute.split(*charArrayOf())) {
                when (segment) {
                    "", "." -> continue
                    ".." -> return@run null
                }
                // Control characters or DEL inside a decoded segment reject the URL, as in
                // canonicalQuery.
                if (segment.any { it < ' ' || it == '\u007f' }) return@run null
                segments.add(segment)
            }
            var joined = "/" + segments.joinToString("/")
            if (joined.equals("/index.html", ignoreCase = true) || joined.equals("/index.htm", ignoreCase = true)) {
                joined = "/"
            } else {
                // A joined path of "/docs/index.html" becomes "/docs", and any case of "index.htm"
                // is stripped the same way; an empty prefix falls back to "/".
                Regex("^(.*)/index\\.html?$", RegexOption.IGNORE_CASE).matchEntire(joined)?.let { match ->
                    val prefix = match.groupValues.getOrElse(1) { "" }
                    joined = prefix.ifBlank { "/" }
                }
            }
            if (joined.length > 2048) return@run null
            // "/docs/" becomes "/docs", while the root "/" is kept as is.
            if (joined.length > 1 && joined.endsWith("/")) {
                joined = joined.removeSuffix("/")
            }
            joined.ifBlank { "/" }
        } ?: return null
        // The query only has to be valid here; URLs that differ only in their query map to the
        // same target.
        if (canonicalQuery(uri.rawQuery ?: "") == null) return null
        return PublicPageTarget(host, path)
    }

    @JvmStatic
    fun recordServerClock(url: URL, connection: HttpURLConnection) {
        val header = connection.getHeaderField("Date")?.trim().orEmpty()
        if (header.isBlank()) return
        val serverMillis = try {
            ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
        } catch (_: Exception) {
            return
        }
        val now = System.currentTimeMillis()
        serverClockOffsetMillis = serverMillis - now
        serverClockSampleMillis = now
        lastResponsePath = url.path.ifBlank { url.toString() }
    }

    @JvmStatic
    fun salvageErrorPage(error: HttpFailureException): PageCheckResult? {
        val detail = error.detail?.trim().orEmpty()
        if (detail.isBlank()) return null
        return try {
            parseOverlayResponse(JSONObject(detail))
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun parseOverlayResponse(json: JSONObject): PageCheckResult {
        val markers = buildList {
            val markerArray = json.optJSONArray("graffiti_markers") ?: JSONArray()
            for (i in 0 until markerArray.length()) {
                // Entries that are not objects or lack a graffiti_id are skipped. Missing
                // coordinates default to 0.5, the centre of the page.
                val item = markerArray.optJSONObject(i) ?: continue
                val graffitiId = item.optString("graffiti_id", "")
                if (graffitiId.isBlank()) continue
                add(
                    GraffitiMarker(
                        graffitiId,
                        item.optString("sender_username", ""),
                        item.optString("label_text", ""),
                        item.optDouble("x_fraction", 0.5).toFloat(),
                        item.optDouble("y_fraction", 0.5).toFloat(),
                        item.optLong("created_ts", 0L),
                        item.optBoolean("is_sender", false),
                        item.optBoolean("is_read", false)
                    )
                )
            }
        }
        val autoRefresh = json.optBoolean("auto_refresh_overlay", false)
        val activeUntil = json.optLong("active_until_ts", 0L).takeIf { it > 0L }
        val nextActiveAt = json.optLong("next_active_at", 0L).takeIf { it > 0L }
        // When "match" is true the next recheck time is active_until_ts, otherwise next_active_at;
        // in both cases a value of 0 or below becomes null.
        val refreshAfter = (if (json.optBoolean("match")) {
            activeUntil ?: 0L
        } else {
            nextActiveAt ?: 0L
        }).takeIf { it > 0L }
        // A blank reason is later replaced with "active_match" or "no_match", depending on the
        // match flag.
        val stateReason = json.optString("debug_reason", json.optString("reason", "")).trim()
        val markerMode = if (
            json.optString("debug_marker_mode", json.optString("marker_mode", "existing_dot"))
                .trim().lowercase() == "custom_marker"
        ) {
            "custom_marker"
        } else {
            "existing_dot"
        }
        val markerAssetUrl = json.optString("debug_marker_asset_url", json.optString("marker_asset_url", ""))
            .trim().ifBlank { null }
        val audioAssetUrl = json.optString("debug_audio_asset_url", json.optString("audio_asset_url", ""))
            .trim().ifBlank { null }
        // Clamped to 0.25–2.0, so a server gain of 3.0 becomes 2.0 and 0.1 becomes 0.25.
        val audioGain = json.optDouble("debug_audio_gain", json.optDouble("audio_gain", 1.0)).toFloat()
            .coerceIn(0.25f, 2.0f)
        val pdfAssetUrl = json.optString("debug_pdf_asset_url", json.optString("pdf_asset_url", ""))
            .trim().ifBlank { null }
        val eggX = json.optDouble("", Double.NaN).takeUnless { it.isNaN() }?.toFloat()
        val eggY = json.optDouble("debug_egg_y", Double.NaN).takeUnless { it.isNaN() }?.toFloat()
        val retryAfter = json.optLong("debug_page_probe_retry_after", json.optLong("retry_after", 0L))
            .takeIf { it > 0L }
        val probeSourceName = json.optString("debug_page_probe_source", "")
        val probeSourceGroup = json.optString("debug_page_probe_source_group", "")
        val blockedReason = json.optString("reason", "").trim() == "page_probe_blocked"
        // Probe debug info is built only when the reply carries a probe source, either probe score
        // key, or the "page_probe_blocked" reason; otherwise it stays null.
        val pageProbe = if (
            probeSourceName.isBlank() && probeSourceGroup.isBlank() &&
            !json.has("debug_page_probe_device_score") && !json.has("debug_page_probe_ip_score") &&
            !blockedReason
        ) {
            null
        } else {
            PageProbeDebugInfo(
                probeSourceName.ifBlank { "normal_page_load" },
                probeSourceGroup.ifBlank { "normal_page_load" },
                json.optBoolean("debug_page_probe_request_satisfied", false),
                json.optInt("debug_page_probe_device_score", 0),
                json.optString("debug_page_probe_device_disposition", "clear").ifBlank { "clear" },
                json.optInt("debug_page_probe_device_distinct_pages", 0),
                json.optInt("debug_page_probe_device_distinct_hosts", 0),
                json.optInt("debug_page_probe_device_unmatched_checks", 0),
                json.optInt("debug_page_probe_ip_score", 0),
                json.optString("debug_page_probe_ip_disposition", "clear").ifBlank { "clear" },
                json.optInt("debug_page_probe_ip_distinct_pages", 0),
                json.optInt("debug_page_probe_ip_distinct_hosts", 0),
                json.optInt("debug_page_probe_ip_unmatched_checks", 0),
                retryAfter,
                json.optBoolean("debug_page_probe_blocked", json.optString("reason", "").trim() == "page_probe_blocked")
            )
        }
        val debugInfo = PageDebugInfo(
            json.optBoolean("match"),
            stateReason.ifBlank { if (json.optBoolean("match")) "active_match" else "no_match" },
            markerMode,
            markerAssetUrl,
            audioAssetUrl,
            audioGain,
            eggX,
            eggY,
            activeUntil,
            nextActiveAt,
            pageProbe
        )
        if (json.optBoolean("") && json.optBoolean("match")) {
            val token = json.optString("page_token", "")
            // A match without a page token is downgraded to "no match", but the markers and debug
            // info are kept.
            if (token.isBlank()) {
                return PageCheckResult(null, markers, autoRefresh, refreshAfter, debugInfo)
            }
            val xFraction = json.optDouble("", -1.0).toFloat()
            val yFraction = json.optDouble("", -1.0).toFloat()
            // Both fractions must lie strictly between 0 and 1; the -1.0 defaults make absent
            // values fail this test.
            if (xFraction <= 0f || xFraction >= 1f || yFraction <= 0f || yFraction >= 1f) {
                return PageCheckResult(null, markers, autoRefresh, refreshAfter, debugInfo)
            }
            // Default size is 56 px for custom markers and 22 px for existing dots; any value is
            // clamped to 16–512.
            val markerSize = json.optInt("marker_size_px", if (markerMode == "custom_marker") 56 else 22)
                .coerceIn(16, 512)
            return PageCheckResult(
                PageMatch(
                    token,
                    xFraction,
                    yFraction,
                    markerMode,
                    markerAssetUrl,
                    audioAssetUrl,
                    audioGain,
                    pdfAssetUrl,
                    markerSize,
                    json.optString("restart_token", "").ifBlank { null }
                ),
                markers,
                autoRefresh,
                refreshAfter,
                debugInfo
            )
        }
        return PageCheckResult(null, markers, autoRefresh, refreshAfter, debugInfo)
    }

    @JvmStatic
    fun signConnectionsQuery(signedFields: LinkedHashMap<String, String>): String {
        return signedQuery("connections", signedFields)
    }

    @JvmStatic
    fun postConnections(body: String): String {
        return postForm("https://hunt.example/backend/connections.php", body)
    }

    @JvmStatic
    fun percentDecode(value: String): String? {
        val output = ByteArrayOutputStream(value.length)
        var index = 0
        while (index < value.length) {
            val char = value[index]
            if (char == '%' && index + 2 < value.length) {
                val hi = hexDigitValue(value[index + 1])
                val lo = hexDigitValue(value[index + 2])
                if (hi >= 0 && lo >= 0) {
                    output.write((hi shl 4) or lo)
                    index += 3
                    continue
                }
            }
            output.write(char.toString().toByteArray(StandardCharsets.UTF_8))
            index += 1
        }
        return try {
            output.toString(StandardCharsets.UTF_8.name())
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun encodeRfc3986(value: String): String {
        return URLEncoder.encode(value, "UTF-8")
            .replace("+", "%20")
            .replace("*", "")
            .replace("", "~")
    }

    @JvmStatic
    fun sha256Hex(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Formatting a signed byte with %02x adds 256 to negative values, so -1 prints as "ff" and
        // the 32-byte digest becomes 64 lowercase hex characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun sha256HexOfString(value: String): String = sha256Hex(value.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun signedQuery(
        route: String,
        fields: LinkedHashMap<String, String>
    ): String {
        if (deviceFingerprint.isBlank() || appSignature.isBlank()) {
            throw IllegalStateException("Device identity not initialized")
        }
        if (publicKey.isBlank()) {
            publicKey = getIdentityPublicKey()
        }
        // Whole seconds, so 1234567 ms gives "1234"; the same string is both signed and sent as
        // req_ts.
        val requestTimestamp = (System.currentTimeMillis() / 1000L).toString()
        // TreeMap orders the keys, so the canonical string does not depend on the caller's
        // insertion order. A caller field with the same key as one of the identity entries
        // replaces it.
        val canonicalFields = TreeMap<String, String>()
        canonicalFields["device"] = deviceFingerprint
        canonicalFields[""] = appSignature
        fields.forEach { (key, value) -> canonicalFields[key] = value }
        // Keys and values go in raw, not URL-encoded as in the body.
        val canonicalQuery = canonicalFields.entries.joinToString("&") { "${it.key}=${it.value}" }

        // Six lines joined by newline: route, "POST", fingerprint, app signature, timestamp and
        // the canonical field string. A route of "page" therefore starts the payload with
        // "page\nPOST\n".
        val payload = listOf(
            route,
            "POST",
            deviceFingerprint,
            appSignature,
            requestTimestamp,
            canonicalQuery
        ).joinToString("\n")

        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val privateKey = keyStore.getKey(KEY_ALIAS, null) as? PrivateKey
            ?: throw IllegalStateException("Device identity private key missing")
        val signature = java.security.Signature.getInstance("").apply {
            initSign(privateKey)
            update(payload.toByteArray(StandardCharsets.UTF_8))
        }.sign()
        val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)
        return "&req_ts=${urlEncode(requestTimestamp)}" +
            "${urlEncode(signatureBase64)}"
    }

    @JvmStatic
    fun loadUsername(context: Context): String {
        val existing = username.trim()
        if (existing.isNotBlank()) return existing
        val loaded = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_USERNAME, "")
            ?.trim()
            .orEmpty()
        if (loaded.isNotBlank()) {
            username = loaded
        }
        return loaded
    }

    @JvmStatic
    fun parseBookmarks(array: JSONArray): List<BookmarkEntry> {
        val links = ArrayList<BookmarkEntry>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val urlValue = item.optString("url", "")
            if (urlValue.isBlank()) continue
            val updatedTs = item.optLong("updated_ts", 0L).takeIf { it > 0L } ?: System.currentTimeMillis()
            links += BookmarkEntry(
                item.optString("", ""),
                urlValue,
                item.optString("normalized_url", urlValue).ifBlank { urlValue },
                item.optString("title", "").ifBlank { urlValue },
                item.optLong("created_ts", updatedTs),
                updatedTs
            )
        }
        return links.sortedWith(compareByDescending { it.updatedTs })
    }

    @JvmStatic
    fun parseConnections(array: JSONArray): ArrayList<PairedDeviceEntry> {
        val connections = ArrayList<PairedDeviceEntry>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val peerInstallId = item.optString("peer_install_id", "")
            val peerUsername = item.optString("peer_username", "")
            if (peerInstallId.isBlank() && peerUsername.isBlank()) continue
            connections += PairedDeviceEntry(
                peerInstallId,
                peerUsername,
                item.optString("peer_client_type", ""),
                item.optString("link_type", "paired_device").ifBlank { "paired_device" },
                item.optLong("created_ts", 0L),
                item.optLong("updated_ts", 0L)
            )
        }
        return connections
    }

    @JvmStatic
    fun saveInstallId(context: Context, value: String) {
        val payload = runCatching {
            JSONObject().apply {
                put(KEY_INSTALL_ID, value)
                put("saved_at", System.currentTimeMillis())
            }.toString()
        }.getOrElse { return }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val resolver = context.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, LEGACY_INSTALL_ID_FILENAME)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/json")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "")
                    // IS_PENDING 1 keeps the new row hidden until the write completes; the update
                    // below clears it whether or not the write succeeded.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val uri = resolver.insert(collection, values)
                // written is true only when openOutputStream returned a stream and the write did
                // not throw.
                val written = uri?.let {
                    runCatching {
                        resolver.openOutputStream(it, "")?.use { output ->
                            output.write(payload.toByteArray(Charsets.UTF_8))
                        } != null
                    }.getOrDefault(false)
                } ?: false
                runCatching { uri?.let { resolver.update(it, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null) } }
                // After a successful write, every older legacy file is deleted and the new one
                // kept; after a failed write only the new row is removed, so older copies survive.
                if (written) {
                    clearInstallIdFiles(context, uri)
                } else {
                    uri?.let { runCatching { resolver.delete(it, null, null) } }
                }
            } else {
                context.openFileOutput(LEGACY_INSTALL_ID_FILENAME, Context.MODE_PRIVATE).use { stream ->
                    stream.write(payload.toByteArray(Charsets.UTF_8))
                }
            }
        } catch (_: Exception) { }
    }

    @JvmStatic
    fun clearInstallIdFiles(context: Context, keep: Uri? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        try {
            for (uri in findDownloadUris(context, LEGACY_INSTALL_ID_FILENAME)) {
                // Compared by row id: the inserted Uri may name the volume differently from the query's.
                if (uri.lastPathSegment != keep?.lastPathSegment) context.contentResolver.delete(uri, null, null)
            }
        } catch (_: Exception) { }
    }

    @JvmStatic
    fun clearBackupFiles(context: MainActivity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (uri in findDownloadUris(context, BACKUP_BUNDLE_FILENAME)) {
                    context.contentResolver.delete(uri, null, null)
                }
                for (uri in findDownloadUris(context, LEGACY_INSTALL_ID_FILENAME)) {
                    context.contentResolver.delete(uri, null, null)
                }
            } else {
                context.deleteFile(BACKUP_BUNDLE_FILENAME)
                context.deleteFile(LEGACY_INSTALL_ID_FILENAME)
            }
        } catch (_: Exception) { }
    }

    @JvmStatic
    fun saveUsername(context: Context, value: String) {
        val trimmed = value.trim()
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_USERNAME, trimmed)
            .apply()
        username = trimmed
    }

    @JvmStatic
    fun urlEncode(value: String): String {
        return URLEncoder.encode(value, Charsets.UTF_8.name())
    }

    @JvmStatic
    fun containsDisallowedChars(value: String): Boolean {
        return value.any { it < ' ' || it == '\u007f' }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun postForm(url: String, body: String): String {
        val fallbackReason = "unknown"
        val origin = URL(url)
        val path = origin.path.ifBlank { origin.toString() }
        val connection = (origin.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            instanceFollowRedirects = false
            connectTimeout = 10000
            readTimeout = 10000
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            setRequestProperty("Accept", "application/json")
        }
        if (connection is HttpsURLConnection) {
            // Connecting first makes the server certificates available for the pin check before
            // any body is written.
            connection.connect()
            if (origin.host.equals("", ignoreCase = true)) {
                val expectedPin = "".trim().lowercase()
                if (!Regex("").matches(expectedPin)) {
                    throw SSLPeerUnverifiedException("Pinned backend public key hash missing")
                }
                val pins = try {
                    // Each certificate in the presented chain is hashed, so a match on any of them
                    // satisfies the pin.
                    connection.serverCertificates.map { sha256Hex(it.publicKey.encoded) }
                } catch (_: SSLPeerUnverifiedException) {
                    emptyList()
                }
                // Pin failures are thrown before the try below, so they do not update the
                // lastError* fields.
                if (pins.none { it == expectedPin }) {
                    throw SSLPeerUnverifiedException(
                        "Pinned backend certificate mismatch:" +
                            "expected=$expectedPin:actual=${if (pins.isEmpty()) "none" else pins.joinToString(",")}"
                    )
                }
            }
        } else if (origin.host.equals("", ignoreCase = true)) {
            throw IOException("Pinned backend requires HTTPS")
        }
        try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val responseCode = connection.responseCode
            // The server clock is sampled for error replies too, as soon as the status is known.
            recordServerClock(origin, connection)
            // When errorStream is null, reading inputStream for an error status throws an
            // IOException, which is handled by the catch below.
            val stream = if (responseCode in 200..299) connection.inputStream else (connection.errorStream ?: connection.inputStream)
            val text = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
            if (responseCode !in 200..299) {
                val reason = extractErrorReason(text)
                val retryAfter = connection.getHeaderField("Retry-After")?.trim().orEmpty()
                if (retryAfter.isNotBlank()) {
                    retryAfter.toLongOrNull()
                }
                lastErrorPath = path
                lastErrorCode = responseCode
                lastErrorMessage = (reason ?: "http_$responseCode").trim().ifBlank { "unknown" }
                lastErrorMillis = System.currentTimeMillis()
                throw HttpFailureException(responseCode, reason ?: "http_$responseCode", text)
            }
            return text
        } catch (error: IOException) {
            // Keep an already recorded error for the same path.
            if (lastErrorMillis == 0L || lastErrorPath != path) {
                // This branch records only the first IOException per path; for example, after an
                // HTTP 503 on the salt path, a later timeout on that path leaves code 503.
                lastErrorPath = path
                lastErrorCode = 0
                lastErrorMessage = (error.message ?: error.javaClass.simpleName).trim().ifBlank { fallbackReason }
                lastErrorMillis = System.currentTimeMillis()
            }
            throw error
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun extractErrorReason(body: String): String? {
        return try {
            JSONObject(body).optString("reason", "").trim().ifBlank { null }
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun requestPairing(action: String, pairingCode: String, expectedUsername: String): JSONObject {
        val expected = expectedUsername.trim()
        val fields = linkedMapOf(
            "action" to action,
            "client_type" to "android",
            "install_id" to installId,
            "device_profile" to deviceProfile
        )
        if (action == "redeem") {
            fields["pairing_code"] = pairingCode
            if (expected.isNotBlank()) {
                fields["expected_username"] = expected
            }
        }
        val body = buildString {
            append("action=")
            append(urlEncode(action))
            if (action == "redeem") {
                append("&pairing_code=")
                append(urlEncode(pairingCode))
                if (expected.isNotBlank()) {
                    append("&expected_username=")
                    append(urlEncode(expected))
                }
            }
            append("&client_type=")
            append(urlEncode("android"))
            append("&device=")
            append(urlEncode(deviceFingerprint))
            append("")
            append(urlEncode(appSignature))
            append("&install_id=")
            append(urlEncode(installId))
            append("&device_profile=")
            append(urlEncode(deviceProfile))
            append(signedQuery("pairing", fields))
        }
        return JSONObject(postForm("https://hunt.example/backend/pairing.php", body))
    }

    @JvmStatic
    fun fetchChallenge(pageToken: String): ServerChallenge? {
        val body = buildString {
            append("device=")
            append(urlEncode(deviceFingerprint))
            append("&page_token=")
            append(urlEncode(pageToken))
            append("")
            append(urlEncode(appSignature))
            append("&install_id=")
            append(urlEncode(installId))
            append("&device_profile=")
            append(urlEncode(deviceProfile))
            append(
                signedQuery(
                    route = "challenge",
                    fields = linkedMapOf(
                        "page_token" to pageToken,
                        "install_id" to installId,
                        "device_profile" to deviceProfile
                    )
                )
            )
        }
        val raw = postForm("https://hunt.example/backend/challenge.php", body)
        val json = JSONObject(raw)
        return if (json.optBoolean("")) {
            val challengeId = json.optString("challenge_id", "")
            val challengeSig = json.optString("challenge_sig", "")
            if (challengeId.isNotBlank() && challengeSig.isNotBlank()) ServerChallenge(challengeId, challengeSig) else null
        } else {
            null
        }
    }

    @JvmStatic
    fun probePageFingerprint(target: HighStakesPageTarget, probeSource: String): PageCheckResult {
        val body = buildString {
            append("device=")
            append(urlEncode(deviceFingerprint))
            append("")
            append(urlEncode(appSignature))
            append("&fingerprint=")
            append(urlEncode(target.fingerprint))
            append("&fingerprint_version=")
            append(urlEncode(target.fingerprintVersion))
            append("&install_id=")
            append(urlEncode(installId))
            append("&device_profile=")
            append(urlEncode(deviceProfile))
            append("&probe_source=")
            append(urlEncode(probeSource))
            append(
                signedQuery(
                    "page_fingerprint",
                    linkedMapOf(
                        "fingerprint" to target.fingerprint,
                        "fingerprint_version" to target.fingerprintVersion,
                        "install_id" to installId,
                        "device_profile" to deviceProfile,
                        "probe_source" to probeSource
                    )
                )
            )
        }
        return try {
            val raw = postForm("https://hunt.example/backend/page_fingerprint.php", body)
            parseOverlayResponse(JSONObject(raw))
        } catch (error: HttpFailureException) {
            salvageErrorPage(error) ?: throw error
        }
    }

    @JvmStatic
    fun fetchPageOverlay(pageUrl: String, marker: String?, probeSource: String): PageCheckResult {
        if (deviceFingerprint.isBlank() || appSignature.isBlank() || !verifySignature()) {
            return errorResult("identity_not_ready")
        }
        val context = appContext ?: return errorResult("missing_context")
        if (!ensureEnrolled(context)) {
            return errorResult(enrollmentState)
        }
        // An unacceptable URL is rejected here, before any network call.
        val pageTarget = parsePageTarget(pageUrl) ?: return errorResult("invalid_page_target")
        // The fingerprint probe hashes the canonical URL together with the normalized page marker.
        val fingerprintTarget = parsePageTarget(pageUrl)?.let { target ->
            val rawMarker = marker ?: ""
            // A null, blank, over-512-character or control-character marker yields no fingerprint
            // target, so only the host/path lookup runs.
            val normalizedMarker = (if (containsDisallowedChars(rawMarker)) {
                null
            } else {
                Regex("").replace(rawMarker.trim(), " ").takeUnless { it.isBlank() || it.length > 512 }
            }) ?: return@let null
            val scheme = (try { URI(pageUrl.trim()) } catch (_: Exception) { null })
                ?.scheme?.trim()?.lowercase()?.takeIf { it == "http" || it == "https" }
                ?: return@let null
            // normalizePort turns the default port into 0, so "https" on 443 adds no port to the
            // canonical URL while "http" on 8080 appends ":8080".
            val port = (try { URI(pageUrl.trim()) } catch (_: Exception) { null })
                ?.let { normalizePort(it.scheme?.trim()?.lowercase() ?: "", it.port) }
                ?: return@let null
            val query = (try { URI(pageUrl.trim()) } catch (_: Exception) { null })
                ?.let { canonicalQuery(it.rawQuery ?: "") }
                ?: return@let null
            val canonicalUrl = buildString {
                append(scheme)
                append("://")
                append(target.host)
                if (port > 0) {
                    append(':')
                    append(port)
                }
                append(target.path)
                if (query.isNotEmpty()) {
                    append('?')
                    append(query)
                }
            }
            // The page hash is the SHA-256 hex of the canonical URL, a newline and the normalized
            // marker.
            HighStakesPageTarget(canonicalUrl, normalizedMarker, sha256HexOfString(canonicalUrl + "\n" + normalizedMarker))
        }
        var result: PageCheckResult? = null
        var probeFailure: String? = null
        if (fingerprintTarget != null) {
            try {
                result = probePageFingerprint(fingerprintTarget, probeSource)
                probeFailure = null
            } catch (error: Exception) {
                // Newlines become spaces, so the merged debug reason stays on one line.
                val reason = (error.message?.trim() ?: "").replace('\n', ' ')
                probeFailure = if (reason.isBlank()) {
                    "high_stakes_probe_failed:${error.javaClass.simpleName}"
                } else {
                    "high_stakes_probe_failed:$reason"
                }
            }
        }
        // The host/path lookup runs when there is no fingerprint target, when the probe threw, or
        // when the probe reported "hunt_not_found".
        if (result == null || result.debugInfo.reason == "hunt_not_found") {
            val body = buildString {
                append("device=")
                append(urlEncode(deviceFingerprint))
                append("")
                append(urlEncode(appSignature))
                append("&host=")
                append(urlEncode(pageTarget.host))
                append("&path=")
                append(urlEncode(pageTarget.path))
                append("&install_id=")
                append(urlEncode(installId))
                append("&device_profile=")
                append(urlEncode(deviceProfile))
                append("&probe_source=")
                append(urlEncode(probeSource))
                append(
                    signedQuery(
                        route = "page",
                        fields = linkedMapOf(
                            "host" to pageTarget.host,
                            "path" to pageTarget.path,
                            "install_id" to installId,
                            "device_profile" to deviceProfile,
                            "probe_source" to probeSource
                        )
                    )
                )
            }
            // An unsalvageable HTTP failure here propagates to the caller: launchProbeTask turns
            // it into errorResult and checkPage into null.
            result = try {
                val raw = postForm("https://hunt.example/backend/page.php", body)
                parseOverlayResponse(JSONObject(raw))
            } catch (error: HttpFailureException) {
                salvageErrorPage(error) ?: throw error
            }
            // The probe failure is appended to the fallback reason, e.g. "no_match" becomes
            // "no_match|high_stakes_probe_failed:timeout". A probe that succeeded with
            // "hunt_not_found" leaves nothing to merge.
            if (probeFailure != null) {
                val mergedReason = listOf(result.debugInfo.reason, probeFailure)
                    .filter { it.isNotBlank() }
                    .joinToString("|")
                val debugInfo = result.debugInfo
                result = PageCheckResult(
                    result.pageMatch, result.graffitiMarkers, result.autoRefreshOverlay, result.nextRecheckAtEpochSeconds,
                    PageDebugInfo(debugInfo.matched, mergedReason, debugInfo.markerMode, debugInfo.markerAssetUrl, debugInfo.audioAssetUrl, debugInfo.audioGain,
                        debugInfo.eggXFraction, debugInfo.eggYFraction, debugInfo.activeUntilEpochSeconds, debugInfo.nextActiveAtEpochSeconds, debugInfo.pageProbe)
                )
            }
        }
        return result
    }

    @JvmStatic
    fun requestSalt(versionName: String, challenge: EnrollmentChallenge?): Boolean {
        if (publicKey.isBlank()) {
            publicKey = getIdentityPublicKey()
        }
        val safeAndroidVersion = Build.VERSION.RELEASE?.trim().orEmpty().ifBlank { "Unknown" }
        // Combines the release name and SDK level, e.g. "13 (SDK 33)", or "Unknown (SDK …)" when
        // the release is blank.
        val androidVersion = "$safeAndroidVersion (SDK ${Build.VERSION.SDK_INT})"
        val body = buildString {
            append("device=")
            append(urlEncode(deviceFingerprint))
            append("")
            append(urlEncode(appSignature))
            append("&pubkey=")
            append(urlEncode(publicKey))
            append("&install_id=")
            append(urlEncode(installId))
            append("&device_profile=")
            append(urlEncode(deviceProfile))
            append("&app_version=")
            append(urlEncode(versionName))
            append("&android_version=")
            append(urlEncode(androidVersion))
        }
        val signedFields = linkedMapOf(
            "pubkey" to publicKey,
            "install_id" to installId,
            "device_profile" to deviceProfile,
            "app_version" to versionName,
            "android_version" to androidVersion
        )
        val unsignedBody = challenge?.let { enrollChallenge ->
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            val certificates = keyStore.getCertificateChain(KEY_ALIAS)
                ?: throw IllegalStateException("Device identity certificate chain missing")
            // A key generated without an attestation challenge has a single self-signed
            // certificate, so at least two certificates are required here.
            if (certificates.size < 2) {
                throw IllegalStateException("Device identity attestation chain missing")
            }
            // The chain is sent as a JSON array of Base64 certificates in keystore order, which
            // starts with the identity key's own certificate.
            val chain = JSONArray().apply {
                certificates.forEach { certificate ->
                    put(Base64.encodeToString(certificate.encoded, Base64.NO_WRAP))
                }
            }.toString()
            signedFields["enroll_challenge_id"] = enrollChallenge.enrollmentId
            signedFields["attestation_chain"] = chain
            body + "&enroll_challenge_id=" + urlEncode(enrollChallenge.enrollmentId) +
                "&attestation_chain=" + urlEncode(chain)
        } ?: body
        val signedBody = unsignedBody + signedQuery("salt", signedFields)
        return try {
            val raw = postForm("https://hunt.example/backend/salt.php", signedBody)
            val json = JSONObject(raw)
            json.optBoolean("").also { ok ->
                enrollmentState = if (ok) {
                    ENROLL_SALT_OK
                } else {
                    ENROLL_SALT_REJECTED_PREFIX + json.optString("reason", "unknown")
                }
            }
        } catch (error: Exception) {
            enrollmentState = ENROLL_SALT_REQUEST_FAILED_PREFIX + (error.message ?: error.javaClass.simpleName)
            false
        }
    }

    @JvmStatic
    fun messageFetchError(reason: String, signatureVerified: Boolean): MessageInbox {
        val message = reason.trim().ifBlank { "unknown_message_fetch_failure" }
        return MessageInbox(
            0,
            emptyList<InboxMessage>(),
            "error",
            message,
            deviceFingerprint.isNotBlank(),
            signatureVerified,
            installId.isNotBlank(),
            deviceProfile.isNotBlank(),
            enrolled && enrollmentState == ENROLLMENT_READY
        )
    }

    @JvmStatic
    fun errorResult(reason: String): PageCheckResult {
        return PageCheckResult(
            null,
            emptyList<GraffitiMarker>(),
            false,
            null,
            PageDebugInfo(false, reason, "existing_dot", null, null, 1.0f, null, null, null, null, null)
        )
    }

    @JvmStatic
    fun fetchEnrollChallenge(): EnrollmentChallenge {
        val body = buildString {
            append("device=")
            append(urlEncode(deviceFingerprint))
            append("")
            append(urlEncode(appSignature))
            append("&install_id=")
            append(urlEncode(installId))
            append("&device_profile=")
            append(urlEncode(deviceProfile))
        }
        val raw = try {
            postForm("https://hunt.example/backend/enroll_challenge.php", body)
        } catch (error: Exception) {
            enrollmentState = ENROLL_CHALLENGE_FAILED_PREFIX + (error.message ?: error.javaClass.simpleName)
            throw error
        }
        val json = JSONObject(raw)
        if (!json.optBoolean("")) {
            val reason = json.optString("reason", "unknown")
            enrollmentState = ENROLL_CHALLENGE_REJECTED_PREFIX + reason
            throw IOException("Enrollment challenge rejected:$reason")
        }
        val enrollmentId = json.optString("challenge_id", "")
        val challengeBytes = try {
            Base64.decode(json.optString("challenge_b64", ""), Base64.DEFAULT)
        } catch (_: IllegalArgumentException) {
            // Invalid Base64 is reported as a missing challenge without changing enrollmentState.
            null
        } ?: throw IOException("Enrollment challenge missing")
        // Challenges shorter than 16 bytes, or without an id, are rejected.
        if (enrollmentId.isBlank() || challengeBytes.size < 16) {
            enrollmentState = ENROLL_CHALLENGE_INVALID
            throw IOException("Enrollment challenge invalid")
        }
        enrollmentState = ENROLL_CHALLENGE_OK
        return EnrollmentChallenge(enrollmentId, challengeBytes)
    }

    @JvmStatic
    fun ensureEnrolled(context: Context): Boolean {
        if (enrolled) {
            enrollmentState = ENROLLMENT_READY
            return true
        }
        val now = System.currentTimeMillis()
        // For example, a last attempt at 100000 ms and now 110000 ms give 10000 < 15000, so this
        // returns false with "enrollment_backoff_active:" prefixed once to the previous state.
        if (lastEnrollAttemptMillis > 0L && now - lastEnrollAttemptMillis < ENROLL_RETRY_INTERVAL_MS) {
            if (!enrollmentState.startsWith("enrollment_backoff_active")) {
                enrollmentState = "enrollment_backoff_active:$enrollmentState"
            }
            return false
        }
        // These run before the try, so a missing keystore certificate throws out of this method
        // instead of returning false.
        if (publicKey.isBlank()) {
            publicKey = getIdentityPublicKey()
        }
        if (installId.isBlank()) {
            installId = loadInstallId(context)
        }
        if (deviceProfile.isBlank()) {
            deviceProfile = buildDeviceProfile()
        }
        return try {
            val versionName = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName?.trim().orEmpty()
            } catch (_: Exception) {
                ""
            }.ifBlank { "Unknown" }
            // Set before any network call, so a failed attempt still starts the backoff window.
            lastEnrollAttemptMillis = now
            val ok = requestSalt(versionName, null)
            if (!ok) {
                // Retry once with a fresh key carrying the server's attestation challenge.
                enrollmentState = "salt_rejected_without_attestation"
                val challenge = fetchEnrollChallenge()
                try {
                    // Deletes and replaces the key under KEY_ALIAS, so the cached publicKey must
                    // be reloaded before the retry.
                    generateIdentityKey(challenge.challengeBytes, regenerate = true)
                } catch (error: Exception) {
                    enrollmentState = "attestation_keygen_failed:${error.javaClass.simpleName}"
                    return false
                }
                publicKey = getIdentityPublicKey()
                val retried = requestSalt(versionName, challenge)
                if (!retried) {
                    if (enrollmentState == "salt_rejected_without_attestation") {
                        enrollmentState = "salt_rejected_with_attestation"
                    }
                    return false
                }
            }
            enrolled = true
            enrollmentState = ENROLLMENT_READY
            enrolledAtMillis = System.currentTimeMillis()
            // The version is stored under KEY_LAST_REPORTED_APP_VERSION only after a successful
            // enrollment.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LAST_REPORTED_APP_VERSION, versionName.trim())
                .apply()
            true
        } catch (error: Exception) {
            // More specific states set by requestSalt or fetchEnrollChallenge are kept. Only the
            // generic ones are replaced by the exception message, e.g. a failure from
            // fetchEnrollChallenge leaves "enroll_challenge_failed:…" in place.
            if (
                enrollmentState == "enrollment_not_attempted" ||
                enrollmentState == "salt_rejected_without_attestation"
            ) {
                enrollmentState = "enrollment_exception:${error.message ?: error.javaClass.simpleName}"
            }
            false
        }
    }

}
