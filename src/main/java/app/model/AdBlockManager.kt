/*
 * Keeps a process-wide set of blocked hosts that callers fill from bundled assets, from a cached
 * file in app storage, or from a download. Each path parses text through parseHosts and then
 * publishes blockedHosts, hostsVersion, ruleCount and loaded. Downloads go through fetchPinnedUrl,
 * which checks the SHA-256 of a server certificate's public key whenever the backend host is
 * contacted. checkForUpdate reads a JSON manifest, optionally verifies a hash, requires at least
 * 16 hosts, then writes the cache file and saved version before swapping the live set.
 */
package app.model

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import org.json.JSONException
import org.json.JSONObject

object AdBlockManager {
	@JvmField @Volatile var blockedHosts = HostSet(emptySet())
	@JvmField @Volatile var loaded = false
	@JvmField @Volatile var hostsVersion = ""
	@JvmField @Volatile var ruleCount = 0
	@JvmField @Volatile var appContext: Context? = null
	@JvmField @Volatile var cosmeticScript: String? = null
	/**
	 * Lets only one checkForUpdate run at a time; that method's finally block resets it.
	 */
	@JvmField val updateRunning = AtomicBoolean(false)

	@JvmStatic @Throws(IOException::class, NoSuchAlgorithmException::class)
	fun fetchPinnedUrl(url: String): String {
		val target = URL(url)
		val connection = target.openConnection() as HttpURLConnection
		connection.requestMethod = "GET"
		// Redirects are not followed, so a 3xx response reaches the status check below and fails
		// as an HTTP error.
		connection.instanceFollowRedirects = false
		connection.connectTimeout = 7000
		connection.readTimeout = 10000
		connection.setRequestProperty("Accept", "application/json, text/plain, text/hosts;q=0.9, */*;q=0.8")
		connection.setRequestProperty("Cache-Control", "no-cache")
		if (connection is HttpsURLConnection) {
			// Connecting here runs the TLS handshake, so serverCertificates can be read before any
			// body is requested.
			connection.connect()
			if (target.host.equals("rules.example", ignoreCase = true)) {
				// The backend host must present a certificate whose public key matches this SHA-256 pin
				val expectedPin = "919c0df7a787b597ed056ace654b1de9c0387acf349f73734a4fd7b58cf612a4".trim().lowercase(Locale.ROOT)
				// A malformed pin constant fails the request instead of silently skipping the
				// check.
				if (!Regex("^[0-9a-f]{64}$").matches(expectedPin)) {
					throw SSLPeerUnverifiedException("Pinned backend public key hash missing")
				}
				val pinMatched = try {
					// Passes if any certificate in the chain hashes to the pin; each digest byte
					// becomes two lowercase hex digits, e.g. 0x0a gives "0a".
					connection.serverCertificates.any { certificate ->
						MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded)
							.joinToString("") { "%02x".format(it) } == expectedPin
					}
				} catch (_: SSLPeerUnverifiedException) {
					// A handshake that exposes no peer certificates counts as a mismatch.
					false
				}
				if (!pinMatched) throw SSLPeerUnverifiedException("Pinned backend certificate mismatch")
			}
		} else if (target.host.equals("rules.example", ignoreCase = true)) {
			// Plain HTTP to the pinned host is refused before any request is sent.
			throw IOException("Pinned host requires HTTPS")
		}
		try {
			val responseCode = connection.responseCode
			// For non-2xx codes the error stream is read, or the input stream when there is none,
			// and only then is the IOException thrown.
			val stream: InputStream? = if (responseCode in 200..299) connection.inputStream else connection.errorStream ?: connection.inputStream
			val body = stream!!.use { it.readBytes() }
			if (responseCode !in 200..299) throw IOException("HTTP $responseCode")
			return String(body, Charsets.UTF_8)
		} finally {
			// Runs on success and on every exception.
			connection.disconnect()
		}
	}

	@JvmStatic @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
	fun fetchUpdateInfo(): RemoteManifest? {
		val json = JSONObject(fetchPinnedUrl("https://rules.example/backend/adblock/version.json"))
		val version = json.optString("version", "")
		// A manifest without a version means no update is available.
		if (version.isBlank()) return null
		// Takes the snake_case key first, then the camelCase one, then the default list URL.
		val hostsUrl = json.optString("hosts_url", "").ifBlank { json.optString("hostsUrl", "") }.trim()
			.ifBlank { "https://rules.example/backend/adblock/hosts.txt" }
		// Lowercased to compare with the lowercase hex built in checkForUpdate; empty disables the
		// hash check.
		val sha256 = json.optString("sha256", "").lowercase(Locale.ROOT)
		return RemoteManifest(version, hostsUrl, sha256)
	}

	/**
	 * Enabled by default when no context is set or the preference was never written.
	 */
	@JvmStatic fun isEnabled(): Boolean = appContext?.getSharedPreferences("adblock_rules", Context.MODE_PRIVATE)?.getBoolean("enabled", true) ?: true

	@JvmStatic fun loadBundledHosts(context: Context) {
		// A missing asset or an empty parse leaves the current state untouched.
		val bundledText = try { context.assets.open("adblock_hosts.txt").bufferedReader(Charsets.UTF_8).use { it.readText() } } catch (_: Exception) { return }
		val parsedHosts = parseHosts(bundledText)
		if (parsedHosts.isEmpty()) return
		// The version asset is optional; missing or blank yields "bundled".
		val version = (try { context.assets.open("adblock_hosts.version").bufferedReader(Charsets.UTF_8).use { it.readText() } } catch (_: Exception) { "" }).trim().ifBlank { "bundled" }
		blockedHosts = HostSet(parsedHosts)
		hostsVersion = version
		ruleCount = parsedHosts.size
		loaded = true
	}

	@JvmStatic fun loadCosmeticScript(context: Context) {
		cosmeticScript = try { context.assets.open("adblock_cosmetic.js").bufferedReader(Charsets.UTF_8).use { it.readText() } } catch (_: Exception) { null }
	}

	@JvmStatic fun loadCachedHosts(context: Context) {
		val prefs = context.getSharedPreferences("adblock_rules", Context.MODE_PRIVATE)
		val savedVersion = prefs.getString("rules_version", "")?.trim().orEmpty()
		// The cache file is read only when a saved version exists, since checkForUpdate saves both
		// together.
		val cachedText = File(context.filesDir, "adblock_hosts.txt").takeIf { savedVersion.isNotBlank() && it.exists() }?.let { file ->
			try { file.reader(Charsets.UTF_8).use { it.readText() } } catch (_: Exception) { null }
		}
		if (!cachedText.isNullOrBlank()) {
			val cachedRules = parseHosts(cachedText)
			// Caches under 16 rules, the minimum checkForUpdate needs before saving, are ignored.
			if (cachedRules.size >= 16) {
				blockedHosts = HostSet(cachedRules)
				hostsVersion = savedVersion
				ruleCount = cachedRules.size
				loaded = true
			}
		}
	}

	@JvmStatic fun normalizeHost(raw: String?): String? {
		// Example: " Ads.Example.COM. " becomes "ads.example.com".
		val candidate = raw?.trim()?.trim('.')?.lowercase(Locale.ROOT) ?: return null
		if (candidate.isBlank() || candidate.length > 255 || candidate.contains("..")) return null
		val labels = candidate.split('.')
		// Single-label names such as "localhost" are rejected.
		if (labels.size < 2) return null
		// Each label must be 1 to 63 characters of a-z, 0-9 or hyphen, not starting or ending with
		// a hyphen; one bad label rejects the host.
		if (!labels.all { label ->
				label.isNotBlank() && label.length <= 63 &&
				!label.startsWith('-') && !label.endsWith('-') &&
				label.all { char -> char in 'a'..'z' || char in '0'..'9' || char == '-' }
			}) return null
		return candidate
	}

	// Accepts hosts-file lines (a sink address followed by hosts) as well as plain or "||host^" rules
	@JvmStatic fun parseHosts(text: String): LinkedHashSet<String> {
		val hosts = LinkedHashSet<String>()
		text.lines().forEach { rawLine ->
			val line = rawLine.substringBefore('#').trim()
			if (line.isEmpty() || line.startsWith("!")) return@forEach
			val tokens = line.split(Regex("\\s+")).map { it.trim() }.filter { it.isNotEmpty() }
			if (tokens.isEmpty()) return@forEach
			val candidates = if (tokens.size == 1) {
				listOf(tokens[0])
			} else if (tokens[0] == "0.0.0.0" || tokens[0] == "127.0.0.1" || tokens[0] == "::" || tokens[0] == "::1") {
				tokens.drop(1)
			} else {
				listOf(tokens[0])
			}
			candidates.forEach { candidate ->
				val hostFromRule = candidate.removePrefix("||").substringBefore('^').substringBefore('/').trim()
				val normalized = normalizeHost(hostFromRule)
				if (normalized != null && normalized != "localhost" && !normalized.endsWith(".local")) {
					// The LinkedHashSet drops duplicates and keeps first-seen order.
					hosts += normalized
				}
			}
		}
		return hosts
	}

	@JvmStatic fun checkForUpdate(context: Context, force: Boolean): Boolean {
		val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
		val network = connectivityManager.activeNetwork ?: return false
		val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
		if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return false
		val prefs = context.getSharedPreferences("adblock_rules", Context.MODE_PRIVATE)
		val lastCheckMillis = prefs.getLong("last_check_ms", 0L)
		val now = System.currentTimeMillis()
		// Unless forced, checks run at most once per 30 days (2,592,000,000 ms); a stored 0 means
		// never checked.
		if (!force && lastCheckMillis > 0L && now - lastCheckMillis < 30L * 24L * 60L * 60L * 1000L) return false
		// This return comes before the try, so the running update's flag and timestamp are left
		// alone.
		if (!updateRunning.compareAndSet(false, true)) return false
		return try {
			val manifest = fetchUpdateInfo() ?: return false
			// An unchanged version counts as success without downloading.
			if (manifest.version == hostsVersion) return true
			val responseText = fetchPinnedUrl(manifest.hostsUrl)
			val textBytes = responseText.toByteArray(Charsets.UTF_8)
			if (manifest.sha256.isNotBlank()) {
				val digest = MessageDigest.getInstance("SHA-256").digest(textBytes)
				val actualSha256 = digest.joinToString("") { "%02x".format(it) }
				// The hash covers the UTF-8 encoding of the decoded response text.
				if (actualSha256 != manifest.sha256) return false
			}
			val parsedHosts = parseHosts(responseText)
			if (parsedHosts.size < 16) return false
			// The file is written before the version preference, and the live set is swapped last.
			File(context.filesDir, "adblock_hosts.txt").writeText(responseText, Charsets.UTF_8)
			prefs.edit().putString("rules_version", manifest.version).apply()
			blockedHosts = HostSet(parsedHosts)
			hostsVersion = manifest.version
			ruleCount = parsedHosts.size
			loaded = true
			return true
		} catch (_: Exception) {
			// Any failure, including a pin mismatch or bad JSON, keeps the current set.
			return false
		} finally {
			// Recorded on every path through the try, so failed attempts also wait out the
			// interval unless forced.
			prefs.edit().putLong("last_check_ms", System.currentTimeMillis()).apply()
			updateRunning.set(false)
		}
	}

}

/** The ad-block host list; a host or any parent domain in `domains` is blocked. */
class HostSet(@JvmField val domains: Set<String>)
