/*
 * Fetches a daily shape document and a version document from one backend host, and checks the
 * server's public key against a pinned SHA-256 hash before any status or body is read. Both
 * fetches use the same sequence: no redirects, fixed timeouts, no-cache headers, the pin check, a
 * status check, then reading the body. loadDailyShape builds shape info from SharedPreferences. It
 * always uses the stored or default motion scales, but it uses the stored shape id and label only
 * when the stored check date equals today's local date. The version comparison, shape-id
 * normalization and JSON scale parsing are pure helpers.
 */
package app.model

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.LocalDate
import java.time.ZoneId
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException

object BubbleShapeRepository {
    /**
     * Read timeout for both fetches; the connect timeout is set separately to 7 seconds.
     */
    private const val FETCH_TIMEOUT_MS = 10_000

    private const val SHAPE_OF_DAY_URL = "https://www.shapes-backend.example/public/bubble_shape_of_day.json"
    private const val VERSION_DOCUMENT_URL = "https://www.shapes-backend.example/public/version.json"
    private const val PINNED_HOST = "www.shapes-backend.example"

    // SHA-256 of the backend's public key, as lowercase hex.
    private const val PINNED_PUBLIC_KEY_SHA256_HEX =
        "919c0df7a787b597ed056ace654b1de9c0387acf349f73734a4fd7b58cf612a4"

    private const val SHAPE_OF_DAY_PREFS = "bubble_shape_of_day"
    private const val KEY_LAST_CHECK_LOCAL_DATE = "last_check_local_date"
    private const val KEY_MOTION_SPEED_SCALE = "looterman_motion_speed_scale"
    private const val KEY_MOTION_DISTANCE_SCALE = "looterman_motion_distance_scale"
    private const val KEY_ESCAPE_SPEED_SCALE = "looterman_escape_speed_scale"
    private const val KEY_SHAPE_ID = "shape_id"
    private const val KEY_SHAPE_LABEL = "shape_label"
    /**
     * Used when the matching preference key has never been written.
     */
    private const val DEFAULT_MOTION_SPEED_SCALE = 1.0f
    private const val DEFAULT_MOTION_DISTANCE_SCALE = 3.0f
    private const val DEFAULT_ESCAPE_SPEED_SCALE = 36.0f
    private const val FALLBACK_SHAPE_ID = "double_hole"
    private const val FALLBACK_LABEL = "Looterman"

    @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
    @JvmStatic
    fun fetchShapeOfDay(): JSONObject? {
        val url = URL(SHAPE_OF_DAY_URL)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        // A 3xx response is not followed to another location; it lands in the non-2xx branch and
        // is thrown as an IOException.
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 7_000
        connection.readTimeout = FETCH_TIMEOUT_MS
        connection.setRequestProperty("Accept", "application/json, text/plain, */*")
        connection.setRequestProperty("Cache-Control", "no-cache")
        // This must run before responseCode, because it opens the connection and rejects a
        // mismatched key before any status or body is read.
        verifyPinnedPublicKeyIfNeeded(connection, url)
        try {
            val responseCode = connection.responseCode
            val stream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                // errorStream can be null. The fallback to inputStream may itself throw for error
                // statuses.
                connection.errorStream ?: connection.inputStream
            }
            val text = stream.use { it.readBytes().toString(Charsets.UTF_8).trim() }
            // The body is read before the status check, so the stream is always consumed and
            // closed, even when the request then fails.
            if (responseCode !in 200..299) {
                throw IOException("HTTP $responseCode")
            }
            // A blank body yields null instead of a parse error; non-blank text that is not a JSON
            // object throws JSONException.
            return if (text.isBlank()) null else JSONObject(text)
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    @JvmStatic
    fun fetchVersionJson(): String {
        val url = URL(VERSION_DOCUMENT_URL)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 7_000
        connection.readTimeout = FETCH_TIMEOUT_MS
        connection.setRequestProperty("Accept", "application/json, text/plain, */*")
        connection.setRequestProperty("Cache-Control", "no-cache")
        verifyPinnedPublicKeyIfNeeded(connection, url)
        val bytes = try {
            val responseCode = connection.responseCode
            val stream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream ?: connection.inputStream
            }
            val body = stream.use { it.readBytes() }
            if (responseCode !in 200..299) {
                throw IOException("HTTP $responseCode")
            }
            body
        } finally {
            connection.disconnect()
        }
        // The bytes are decoded after disconnect, and the text is returned unparsed, so callers
        // must validate the JSON themselves.
        return bytes.toString(Charsets.UTF_8)
    }

    @JvmStatic
    fun JSONObject?.readScaleValue(vararg keys: String): Float? {
        if (this == null) return null
        for (key in keys) {
            if (!has(key)) continue
            val raw = opt(key)
            val value = when (raw) {
                is Number -> raw.toFloat()
                is String -> raw.trim().toFloatOrNull()
                else -> null
            } ?: continue
            return value
                .takeIf { it.isFinite() }
                ?.coerceIn(0.5f, 10.0f)
                ?: 1.0f
        }
        return null
    }

    @JvmStatic
    fun loadDailyShape(context: Context): BubbleShapeInfo {
        val appContext = context.applicationContext
        val shapeOfDayPrefs = appContext.getSharedPreferences(SHAPE_OF_DAY_PREFS, Context.MODE_PRIVATE)
        // This is the ISO yyyy-MM-dd form in the device zone, compared as a string with the stored
        // date.
        val today = LocalDate.now(ZoneId.systemDefault()).toString()
        val lastCheckLocalDate = shapeOfDayPrefs.getString(KEY_LAST_CHECK_LOCAL_DATE, "")?.trim().orEmpty()
        val motionSpeedScale = shapeOfDayPrefs.getFloat(KEY_MOTION_SPEED_SCALE, DEFAULT_MOTION_SPEED_SCALE)
        val motionDistanceScale = shapeOfDayPrefs.getFloat(KEY_MOTION_DISTANCE_SCALE, DEFAULT_MOTION_DISTANCE_SCALE)
        val escapeSpeedScale = shapeOfDayPrefs.getFloat(KEY_ESCAPE_SPEED_SCALE, DEFAULT_ESCAPE_SPEED_SCALE)
        // The scales above apply in both branches; only the shape id and label depend on the date
        // matching.
        return if (lastCheckLocalDate != today) {
            // Nothing stored for today yet: fall back to the default shape.
            BubbleShapeInfo(
                today,
                FALLBACK_SHAPE_ID,
                FALLBACK_LABEL,
                motionSpeedScale,
                motionDistanceScale,
                escapeSpeedScale,
            )
        } else {
            // A missing or unknown stored id becomes the fallback shape.
            val shapeId = normalizeShapeId(shapeOfDayPrefs.getString(KEY_SHAPE_ID, null))
            // Unlike the fallback branch, the label here can be null when it is missing or blank.
            val shapeLabel = shapeOfDayPrefs.getString(KEY_SHAPE_LABEL, null)
                ?.trim()
                ?.takeIf { it.isNotBlank() }
            BubbleShapeInfo(
                today,
                shapeId,
                shapeLabel,
                motionSpeedScale,
                motionDistanceScale,
                escapeSpeedScale,
            )
        }
    }

    /**
     * Out-of-range bounds are checked before ordering. With size 5, (-1, 0) throws
     * IndexOutOfBoundsException, (3, 2) throws IllegalArgumentException, and (2, 2) passes as an
     * empty range.
     */
    fun checkFromToIndex(
        fromIndex: Int,
        toIndex: Int,
        size: Int,
    ) {
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }

    @JvmStatic
    fun compareVersions(
        packagedVersion: String,
        remoteVersion: String,
    ): Int {
        // Non-numeric parts count as 0, so "1.2.beta" equals "1.2.0".
        val packagedParts = packagedVersion.split('.').map { it.toIntOrNull() ?: 0 }
        val remoteParts = remoteVersion.split('.').map { it.toIntOrNull() ?: 0 }
        // Missing trailing parts count as 0, so "1.2" equals "1.2.0"; a negative result means the
        // packaged version is older. For example, "1.10" against "1.9" compares 10 with 9 and
        // returns a positive value.
        val size = maxOf(packagedParts.size, remoteParts.size)
        for (index in 0 until size) {
            val packaged = packagedParts.getOrElse(index) { 0 }
            val remote = remoteParts.getOrElse(index) { 0 }
            if (packaged != remote) {
                return packaged.compareTo(remote)
            }
        }
        return 0
    }

    // Maps a stored shape id to a known one, falling back to the default shape.
    @JvmStatic
    fun normalizeShapeId(rawId: String?): String {
        // For example, " Candy-Corn " becomes "candy_corn"; null or blank input becomes the
        // fallback before the lookup.
        val normalized = rawId
            ?.trim()
            ?.lowercase()
            ?.replace("-", "_")
            ?.takeIf { it.isNotBlank() }
            ?: FALLBACK_SHAPE_ID
        // The set is rebuilt on every call; an id must match an entry exactly after normalization.
        val knownShapeIds = setOf(
            "double_hole", "circle", "heart", "egg", "bell", "shamrock", "star", "hexagon",
            "two_tone", "square", "plus", "multi_section", "leaf", "crescent", "gift", "stocking", "tree",
            "pumpkin", "candy_corn", "ornament", "ghost", "candle", "acorn", "bunny_head", "reindeer_head",
            "snowman", "santa_hat", "candy_cane", "tulip", "angel",
        )
        return if (knownShapeIds.contains(normalized)) normalized else FALLBACK_SHAPE_ID
    }

    private fun verifyPinnedPublicKeyIfNeeded(
        connection: HttpURLConnection,
        url: URL,
    ) {
        // For plain HTTP, only the pinned host is rejected; other hosts pass without any check.
        if (connection is HttpsURLConnection) {
            // This forces the TLS handshake so that serverCertificates is available below.
            connection.connect()
            val isPinnedHost = url.host.equals(PINNED_HOST, ignoreCase = true)
            if (isPinnedHost) {
                val expectedHash = PINNED_PUBLIC_KEY_SHA256_HEX.trim().lowercase()
                // Rejects a pin constant that is not exactly 64 lowercase hex digits, so a
                // malformed pin fails closed.
                if (!Regex("^[0-9a-f]{64}$").matches(expectedHash)) {
                    throw SSLPeerUnverifiedException("Pinned backend public key hash missing")
                }

                val matchesPinnedKey = try {
                    @Suppress("DEPRECATION")
                    connection.serverCertificates.any { certificate ->
                        val publicKeyBytes = certificate.publicKey.encoded
                        // The hash covers the certificate's encoded public key, not the whole
                        // certificate, so a reissued certificate with the same key still matches.
                        val actualHash = MessageDigest.getInstance("SHA-256")
                            .digest(publicKeyBytes)
                            .joinToString("") { "%02x".format(it) }
                        actualHash == expectedHash
                    }
                } catch (_: SSLPeerUnverifiedException) {
                    // An unverified peer is treated as a mismatch and reported by the exception
                    // below.
                    false
                }

                if (!matchesPinnedKey) {
                    throw SSLPeerUnverifiedException("Pinned backend certificate mismatch")
                }
            }
        } else {
            val isPinnedHost = url.host.equals(PINNED_HOST, ignoreCase = true)
            if (isPinnedHost) {
                throw IOException("Pinned host requires HTTPS")
            }
        }
    }
}
