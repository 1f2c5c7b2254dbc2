/*
 * Connects the WebView's navigation callbacks to the hosting MainActivity, reading and changing
 * its fields and helpers throughout. Before each load, onPageStarted clears per-page state. When
 * the load finishes, onPageFinished records history in SharedPreferences, injects scripts and
 * sends the URL and title to ApiClient.checkPage. That check uses the pendingProbeSource that
 * shouldOverrideUrlLoading set when the link was followed. With ad blocking on,
 * shouldInterceptRequest answers subresource requests to listed hosts with an empty 204.
 * shouldOverrideUrlLoading turns custom-scheme links from the app's own pages into activity
 * actions, downloads .apk and .pdf links, upgrades http to https and hands other schemes to an
 * intent.
 */
package app.model

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.InputType
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout
import android.app.AlertDialog
import com.treasure.browser.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Handles all WebView navigation and lifecycle events.
 */
class BrowserWebViewClient(private val activity: MainActivity) : WebViewClient() {

    /**
     * Runs at the start of every navigation. Per-page state is cleared first, so overlays,
     * treasures, sounds and the page check from the previous page cannot carry over to the new
     * URL.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        with(activity) {
            progressBar.visibility = View.VISIBLE
            // currentUrl is set here and set again in onPageFinished, because redirects can change
            // the URL between the two callbacks.
            currentUrl = url
            rememberWebUrl(url)
            // Cleared before maybeShowTreasure runs, so any claimable state left from the prior
            // page is gone before the new URL is examined.
            eggClaimable = false
            currentPage = null
            resetSoundState()
            lastPageCheck = null
            currentOverlayPlan = null
            // onPageFinished falls back to currentTitle when the WebView reports no title.
            // Clearing it here stops an old page's title from being reused.
            currentTitle = null
            maybeShowTreasure(url)
            resetPageState()
            // Cancels an overlay recheck that was queued on delayHandler for the old page. The let
            // skips the removal when nothing is queued, and nulling the field afterwards means the
            // same task is never removed twice.
            overlayRecheckTask?.let(delayHandler::removeCallbacks)
            overlayRecheckTask = null
            updateToolbarState(true)
            hideDebugStatus()
            updateAddressBar(url)
            updateBackButton()
        }
    }

    /**
     * Runs when a load completes, in this order: address bar, back button and tab are refreshed;
     * history is written only for external pages; local file pages return early; scripts are
     * injected; finally the page check is sent.
     */
    override fun onPageFinished(view: WebView, url: String) {
        with(activity) {
            progressBar.visibility = View.GONE
            currentUrl = url
            // A reset clears the back stack once the start page has loaded, so the old page is gone too.
            if (clearHistoryOnLoad && url.startsWith(MainActivity.START_PAGE_URL)) {
                clearHistoryOnLoad = false
                view.clearHistory()
            }

            rememberWebUrl(url)
            updateAddressBar(url)
            updateBackButton()
            // The tab gets the raw WebView title, which may be empty. The history entry below
            // falls back to a host-based title instead.
            updateCurrentTab(url, view.title ?: "")

            val finishedTitle = view.title ?: ""
            // When the page reports a blank title, hostWithoutWww(url) is used, so a history entry
            // never has an empty title.
            val displayTitle = if (finishedTitle.isBlank()) MainActivity.hostWithoutWww(url) else finishedTitle
            // Excludes blank URLs, local file pages, the app's own site sections (bookmarks,
            // history, rewards, messages, developer) and any host isInternalHost accepts. Opening
            // those screens therefore never adds a visit to the log.
            val skipHistory = url.isBlank() || url.startsWith("file://") ||
                url.startsWith("https://www.trovana.example/bookmarks/") ||
                url.startsWith("https://www.trovana.example/history/") ||
                url.startsWith("https://www.trovana.example/rewards/") ||
                url.startsWith("https://www.trovana.example/messages/") ||
                url.startsWith("https://www.trovana.example/developer/") ||
                isInternalHost(url)
            if (skipHistory) {
                // don't log internal pages or empty urls
            } else {
                val historyHost = getHostLowercase(url)
                // Matches the bare domain and any subdomain. For example, "html.duckduckgo.com"
                // ends with ".duckduckgo.com" and is skipped, while "notduckduckgo.com" is still
                // logged, because the suffix check includes the leading dot.
                val isDuckDuckGoHistory = historyHost == "duckduckgo.com" || historyHost.endsWith(".duckduckgo.com")
                if (isDuckDuckGoHistory) {
                    // Skip DuckDuckGo search-engine pages from recorded history.
                } else {
                    val prefs = getSharedPreferences("browser_history", Context.MODE_PRIVATE)
                    // The "[]" default and the parse fallback on the next line mean a missing or
                    // corrupt stored value gives an empty list instead of an exception.
                    val historyJson = prefs.getString("history_json", "[]").orEmpty()
                val history = try { JSONArray(historyJson) } catch (_: Exception) { JSONArray() }
                val entry = JSONObject().apply {
                    put("url", url)
                    put("title", displayTitle.takeIf { !it.isBlank() } ?: MainActivity.hostWithoutWww(url))
                    put("visited_at", System.currentTimeMillis())
                }
                // Rebuilds the list newest first: the new entry goes at index 0, and older entries
                // follow in their stored order.
                val updatedHistory = JSONArray()
                updatedHistory.put(entry)
                for (i in 0 until history.length()) {
                    // Caps the log at 200 entries including the new one, so at most 199 older
                    // entries survive. Older entries beyond that are dropped on this write.
                    if (updatedHistory.length() >= 200) break
                    val item = history.optJSONObject(i) ?: continue
                    // Drops any earlier visit to the exact same URL, so each URL appears once,
                    // moved to the top with a fresh visited_at. The comparison is on the exact
                    // string, so URLs that differ only in scheme or a trailing slash stay
                    // separate.
                    if (item.optString("url") == url) continue
                    updatedHistory.put(item)
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. writeBackupBundle runs right after the edit.
                prefs.edit().putString("history_json", updatedHistory.toString()).apply()
                writeBackupBundle()
                }
            }

            // Local file pages, meaning the start page and generated screens, stop here. They get
            // no overlay, cosmetic or branding scripts and no server page check.
            if (url.startsWith("file://")) {
                // showMenuAfterLoad is a one-shot flag. Clearing it before showSessionPanel means
                // the panel opens on the first qualifying load only.
                if (showMenuAfterLoad && (MainActivity.isWebPageUrl(url) || url.startsWith("file:///android_asset/start.html"))) {
                    showMenuAfterLoad = false
                    showSessionPanel()
                }
                updateToolbarState(true)
                hideDebugStatus()
                return
            }

            // The overlay asset is read again on every finished web page. If it is missing or
            // unreadable, the overlay script is skipped and the rest of the method still runs.
            val overlayJs = try {
                assets.open("overlay.js").bufferedReader().use { it.readText() }
            } catch (_: Exception) {
                null
            }
            overlayJs?.let { webView.evaluateJavascript(it, null) }
            // Cosmetic filtering is injected only while ad blocking is enabled. Request-level
            // blocking happens separately in shouldInterceptRequest.
            val cosmeticScript = if (AdBlockManager.isEnabled()) AdBlockManager.cosmeticScript else null
            cosmeticScript?.let { webView.evaluateJavascript(it, null) }
            val pageHost = getHostLowercase(url)
            // Uses the same bare-domain-or-subdomain rule as the history skip above.
            if (pageHost == "duckduckgo.com" || pageHost.endsWith(".duckduckgo.com")) {
                // The script exits at once on pages whose text looks like a human-verification or
                // captcha screen, leaving them untouched. It also exits when its own style or
                // badge id already exists, so running it twice changes nothing. Otherwise it hides
                // at most one element within 320 px of the top whose whole text is the
                // search-engine name, then adds a style and a badge as the body's first child. All
                // errors are swallowed.
                val hideAndMarkJs = """
                    (function() {
                      try {
                        var pageText = '';
                        try {
                          pageText = String((document.body && document.body.innerText) || document.documentElement.textContent || '').toLowerCase();
                        } catch (inner) {}
                        if (/human verification|verify you are human|prove you(?:'| a)re human|captcha|select all|i am not a robot|robot check/.test(pageText)) {
                          return;
                        }
                        if (document.getElementById('scavnj-ddg-branding-style') || document.getElementById('scavnj-ddg-branding-badge')) {
                          return;
                        }
                        var hiddenAny = false;
                        Array.prototype.forEach.call(document.querySelectorAll('body *'), function(node) {
                          try {
                            if (hiddenAny) {
                              return;
                            }
                            var text = (node.textContent || '').replace(/\s+/g, ' ').trim().toUpperCase();
                            if (!text) {
                              return;
                            }
                            if (text === 'DUCKDUCKGO' || text === 'DUCKDUCKGO SEARCH') {
                              var rect = node.getBoundingClientRect();
                              if (rect.top < 320 && rect.height > 0) {
                                node.style.setProperty('display', 'none', 'important');
                                hiddenAny = true;
                              }
                            }
                          } catch (e) {}
                        });
                        var style = document.createElement('style');
                        style.id = 'scavnj-ddg-branding-style';
                        style.textContent = [
                          '#scavnj-ddg-branding-badge {',
                          '  display: block;',
                          '  font: 700 12px/1.4 sans-serif;',
                          '  color: #18A957;',
                          '  letter-spacing: 0.02em;',
                          '  margin: 8px 12px 2px;',
                          '}'
                        ].join('');
                        (document.head || document.documentElement).appendChild(style);
                        var badge = document.createElement('div');
                        badge.id = 'scavnj-ddg-branding-badge';
                        badge.textContent = 'Powered by DuckDuckGo';
                        if (document.body.firstChild) {
                          document.body.insertBefore(badge, document.body.firstChild);
                        } else {
                          document.body.appendChild(badge);
                        }
                      } catch (e) {}
                    })();
                """.trimIndent()
                webView.evaluateJavascript(hideAndMarkJs, null)
            }

            // Prefers the WebView's trimmed title and falls back to currentTitle. Since
            // onPageStarted nulls that field, the fallback can only hold a value set after this
            // load began.
            var pageTitle = view.title?.trim().orEmpty()
            if (pageTitle.isBlank()) {
                pageTitle = currentTitle?.trim().orEmpty()
            }

            // Stores null instead of an empty string, so a later fallback sees "no title" rather
            // than a blank one.
            currentTitle = pageTitle.takeIf { !it.isBlank() }
            // pendingProbeSource is consumed here. It is used only when isWebPageUrl accepts the
            // URL, and it is reset to "normal_page_load" so a later load without a tracked link
            // tap does not inherit the old source.
            val probeSource = if (MainActivity.isWebPageUrl(url)) pendingProbeSource else "normal_page_load"
            pendingProbeSource = "normal_page_load"
            // The URL, trimmed title and probe source go to ApiClient.checkPage. Its result is
            // delivered through an OwnedGameRowRenderer built with the same URL and title.
            ApiClient.checkPage(url, pageTitle, probeSource, OwnedGameRowRenderer(activity, url, pageTitle, 3)::invoke)
        }
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        // Keeps pageScale at 0.1 or above. For example, a reported scale of 0.05 is stored as 0.1.
        activity.pageScale = newScale.coerceAtLeast(0.1f)
        // Re-places treasures on roughly 15% of zoom changes.
        val roll = activity.secureRandom.nextInt(100)
        // nextInt(100) returns 0 through 99, so rolls 0 to 14 (15 of 100) re-place treasures at
        // the current scale and scroll offsets. All other zoom changes leave them where they are.
        if (roll < 15) {
            val scrollX = view.scrollX
            val scrollY = view.scrollY
            activity.placeTreasures(activity.pageScale, scrollX, scrollY)
        }
    }

    /**
     * Only http and https subresource requests are checked; main-frame navigations are never
     * blocked here. Returning the super result, normally null, lets the WebView load the request
     * as usual.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        if (AdBlockManager.isEnabled()) {
            val scheme = request.url.scheme?.lowercase(Locale.ROOT)
            if ((scheme == "http" || scheme == "https") && !request.isForMainFrame) {
                val normalizedHost = AdBlockManager.normalizeHost(request.url.host)
                // A host that normalizeHost cannot turn into a value is not checked, and the
                // request proceeds.
                if (normalizedHost != null) {
                    var domain: String = normalizedHost
                    // Checks the host, then each parent domain, against the block list.
                    while (true) {
                        if (AdBlockManager.blockedHosts.domains.contains(domain)) {
                            // The MIME type is guessed from the URL's file extension so the empty
                            // answer has the type the page expects. No extension, or an extension
                            // with no known type, falls back to text/plain.
                            val extension = MimeTypeMap.getFileExtensionFromUrl(request.url.toString())?.lowercase(Locale.ROOT)?.takeIf { !it.isBlank() }
                            val mimeType = extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) } ?: "text/plain"
                            // A 204 with an empty stream ends the request with no content.
                            // no-store keeps that empty answer out of the cache, and the wildcard
                            // CORS header lets cross-origin fetches receive it instead of failing
                            // a CORS check.
                            return WebResourceResponse(
                                mimeType,
                                "utf-8",
                                204,
                                "No Content",
                                mapOf(
                                    "Cache-Control" to "no-store",
                                    "Access-Control-Allow-Origin" to "*"
                                ),
                                ByteArrayInputStream(ByteArray(0))
                            )
                        }
                        // Each pass strips the leftmost label. "a.ads.example.net" is checked,
                        // then "ads.example.net", "example.net" and "net", and the loop stops once
                        // no dot remains. A listed parent domain therefore blocks all its
                        // subdomains.
                        val dotIndex = domain.indexOf('.')
                        if (dotIndex < 0) break
                        domain = domain.substring(dotIndex + 1)
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning true means the app handled or swallowed the navigation; false lets the WebView
     * load it. Checks run in a fixed order: local search queries, custom schemes, .apk/.pdf
     * downloads, http upgrade, https/file, and finally an external intent.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri: Uri = request.url
        val uriString = uri.toString()
        // A form on a local file page that submits q has its query passed to navigateTo instead of
        // loading the file URL. If "?q=" appears but no q parameter can be read, false lets the
        // WebView load the URL as it is.
        if (uriString.startsWith("file://") && uriString.contains("?q=")) {
            val query = uri.getQueryParameter("q") ?: return false
            return with(activity) {
                navigateTo(query)
                true
            }
        }
        // The scheme is lowercased before the set lookup, so upper-case variants of the app's
        // schemes also match.
        if (uri.scheme?.lowercase(Locale.ROOT) in setOf("scavnj", "trailhunt", "trailfind", "huntportal")) {
            // App links act only from the app's own pages: assets, and generated pages on .example
            // bases, which a device may report as about:blank since they load with no history URL.
            val source = view.url.orEmpty()
            // Custom-scheme links from any other page return true without acting, so a remote site
            // cannot trigger these actions. They are still blocked from loading.
            if (!source.startsWith("file://") && source != "about:blank" && !activity.isInternalHost(source)) return true
            return with(activity) {
                // The action is chosen by the lowercased host. Every branch returns true,
                // including the else branch for unknown hosts, so the WebView never tries to load
                // a custom-scheme URL.
                when (uri.host?.lowercase(Locale.ROOT)) {
                    "messages-refresh" -> {
                        showMessagesPage()
                        true
                    }
                    "messages-diagnostics" -> {
                        promptDeveloperCode()
                        true
                    }
                    "messages-diagnostics-refresh" -> {
                        refreshDiagnostics(true, true)
                        true
                    }
                    "messages-open" -> {
                        // A missing, non-numeric or non-positive id becomes 0. In that case the
                        // messages list is shown instead of a single message.
                        val notificationId = uri.getQueryParameter("id")?.toLongOrNull() ?: 0L
                        if (notificationId > 0L) {
                            hidePdfViewerIfVisible()
                            hideSessionPanel()
                            // Any PDF viewer and the session panel are closed before the inbox
                            // loads. A MessageOpenFunction built with the message id is passed to
                            // loadInbox as the callback.
                            loadInbox(MessageOpenFunction(activity, notificationId, 1), true)
                        } else {
                            showMessagesPage()
                        }
                        true
                    }
                    "messages-delete" -> {
                        val notificationId = uri.getQueryParameter("id")?.toLongOrNull() ?: 0L
                        if (notificationId > 0L) {
                            hideSessionPanel()
                            val deletedCallback = MessageOpenFunction(activity, notificationId, 0)
                            // The delete request runs on a new thread, off the UI thread.
                            // MessageActionTask receives the id, the action "delete" and a
                            // MessageOpenFunction as its callback.
                            thread(block = MessageActionTask(notificationId, "delete", deletedCallback)::invoke)
                        } else {
                            showMessagesPage()
                        }
                        true
                    }
                    "username-submit" -> {
                        // A missing value parameter becomes an empty string; any checking of the
                        // name is left to saveUsername.
                        saveUsername(uri.getQueryParameter("value") ?: "")
                        true
                    }
                    "username-refresh" -> {
                        showProfilePage()
                        true
                    }
                    "username-copy" -> {
                        copyUsername()
                        true
                    }
                    "username-share" -> {
                        shareUsername()
                        true
                    }
                    "profile" -> {
                        showProfilePage()
                        true
                    }
                    "profile-refresh" -> {
                        showProfilePage()
                        true
                    }
                    "profile-submit" -> {
                        saveUsername(uri.getQueryParameter("value") ?: "")
                        true
                    }
                    "developer" -> {
                        promptDeveloperCode()
                        true
                    }
                    "developer-submit" -> {
                        // developerReportText stays blank until diagnostics have been collected.
                        // The ifBlank fallback text then doubles as a marker: when the report
                        // equals it, the prompt is shown and nothing is sent.
                        val developerReport = developerReportText.ifBlank { "Open the Developer page first so Trovana can collect the latest diagnostics." }
                        if (developerReport == "Open the Developer page first so Trovana can collect the latest diagnostics.") {
                            showMessage(developerReport)
                            true
                        } else {
                            // The report, with its reasons, source URL and version fields, is sent
                            // on a background thread. The outcome is shown through a CardRenderer.
                            thread(block = ServerRequestTask(CardRenderer(activity, 21), developerReport, "Trovana developer report", developerReportReasons, developerReportUrl, developerReportVersion, 0)::invoke)
                            true
                        }
                    }
                    "developer-refresh" -> {
                        refreshDiagnostics(true, true)
                        true
                    }
                    "install-assistant" -> {
                        showInstallDialog()
                        true
                    }
                    "install-check" -> {
                        checkInstallerStatus()
                        true
                    }
                    "install-open-settings" -> {
                        openUnknownSourcesSettings()
                        true
                    }
                    "install-open-download-page" -> {
                        navigateTo("https://www.trovana.example/public/html/download.html")
                        true
                    }
                    "install-open-downloads" -> {
                        openDownloads()
                        true
                    }
                    "bookmark-open" -> {
                        val target = uri.getQueryParameter("url").orEmpty()
                        if (!target.isBlank()) navigateTo(target)
                        true
                    }
                    "bookmark-delete" -> {
                        val target = uri.getQueryParameter("url").orEmpty()
                        // Bookmarks are removed locally first, then the server is told through
                        // ApiClient.bookmarkRequest. Every stored entry with that exact URL is
                        // dropped, not just the first one.
                        if (!target.isBlank()) {
                            val savedBookmarks = loadBookmarksJson()
                            val remainingBookmarks = JSONArray()
                            for (i in 0 until savedBookmarks.length()) {
                                val entry = savedBookmarks.optJSONObject(i) ?: continue
                                if (entry.optString("url") != target) {
                                    remainingBookmarks.put(entry)
                                }
                            }
                            saveBookmarks(remainingBookmarks)
                            ApiClient.bookmarkRequest(activity, "delete", target, null, CardRenderer(activity, 2))
                        }
                        true
                    }
                    "history-open" -> {
                        val target = uri.getQueryParameter("url").orEmpty()
                        if (!target.isBlank()) navigateTo(target)
                        true
                    }
                    "history-delete" -> {
                        val target = uri.getQueryParameter("url").orEmpty()
                        // Uses the same read, filter and write pattern as the history recording in
                        // onPageFinished. Every entry with the exact URL is removed, then the
                        // history page is redrawn.
                        if (!target.isBlank()) {
                            val prefs = getSharedPreferences("browser_history", Context.MODE_PRIVATE)
                            val historyJson = prefs.getString("history_json", "[]").orEmpty()
                            val history = try { JSONArray(historyJson) } catch (_: Exception) { JSONArray() }
                            val filtered = JSONArray()
                            for (i in 0 until history.length()) {
                                val item = history.optJSONObject(i) ?: continue
                                if (item.optString("url") != target) {
                                    filtered.put(item)
                                }
                            }
                            prefs.edit().putString("history_json", filtered.toString()).apply()
                            writeBackupBundle()
                            loadHistoryPage()
                        }
                        true
                    }
                    "history-clear" -> {
                        // Writes an empty array instead of removing the key. This reads back the
                        // same as the "[]" default used when loading.
                        getSharedPreferences("browser_history", Context.MODE_PRIVATE).edit().putString("history_json", "[]").apply()
                        writeBackupBundle()
                        loadHistoryPage()
                        true
                    }
                    "feedback" -> {
                        showFeedbackPage()
                        true
                    }
                    "feedback-send" -> {
                        val category = uri.getQueryParameter("category").orEmpty()
                        val contact = uri.getQueryParameter("contact").orEmpty()
                        val message = uri.getQueryParameter("message").orEmpty()
                        sendFeedback(category, contact, message)
                        true
                    }
                    "browser-return" -> {
                        loadInitialPage()
                        true
                    }
                    "menu-open" -> {
                        hidePdfViewerIfVisible()
                        // developerUnlocked is reset to false every time the menu opens.
                        developerUnlocked = false
                        showSessionPanel()
                        true
                    }
                    "pairing-refresh" -> {
                        showProfilePage()
                        true
                    }
                    "pairing-create" -> {
                        thread(block = PairingStateTask(activity, CardRenderer(activity, 1), 0)::invoke)
                        true
                    }
                    "pairing-redeem" -> {
                        // Both values are trimmed. A blank pairing code is rejected with a
                        // message, and no background task is started.
                        val pairingCode = uri.getQueryParameter("pairing_code").orEmpty().trim()
                        val expectedUsername = uri.getQueryParameter("expected_username").orEmpty().trim()
                        if (pairingCode.isBlank()) {
                            showMessage("Enter the full pairing code.")
                        } else {
                            // The pairing redeem runs on a new thread, with the expected username
                            // passed alongside the code.
                            thread(block = PairingConnectionTask(activity, CardRenderer(activity, 7), pairingCode, expectedUsername)::invoke)
                        }
                        true
                    }
                    "connections" -> {
                        showConnectionsPage(null)
                        true
                    }
                    "connections-refresh" -> {
                        showConnectionsPage(null)
                        true
                    }
                    "connections-share" -> {
                        shareUsername()
                        true
                    }
                    "connections-copy" -> {
                        copyUsername()
                        true
                    }
                    "connections-add" -> {
                        updateLinkedUser("add", uri.getQueryParameter("username").orEmpty(), "")
                        true
                    }
                    "connections-remove" -> {
                        updateLinkedUser("remove", uri.getQueryParameter("username").orEmpty(), uri.getQueryParameter("install_id").orEmpty())
                        true
                    }
                    "connections-policy" -> {
                        // Anything other than "approval" or "disabled", including a missing
                        // parameter, becomes "open".
                        val policy = when (uri.getQueryParameter("policy").orEmpty().trim().lowercase(Locale.ROOT)) {
                            "approval" -> "approval"
                            "disabled" -> "disabled"
                            else -> "open"
                        }
                        val requestedPolicy = when (policy.trim().lowercase(Locale.ROOT)) {
                            "disabled" -> "disabled"
                            "approval" -> "approval"
                            else -> "open"
                        }
                        // The chosen policy is sent under the key "policy". The same value goes to
                        // AudienceRowLambda for rendering the reply.
                        ApiClient.launchConnectionsRequest(activity, "policy", linkedMapOf("policy" to requestedPolicy), AudienceRowLambda(activity, policy, 3))
                        true
                    }
                    "connections-request-accept" -> {
                        val requestId = uri.getQueryParameter("id").orEmpty()
                        // The request id is passed through without a blank check, so
                        // sendRequestAction receives an empty string when the parameter is
                        // missing.
                        sendRequestAction(requestId, "accept")
                        true
                    }
                    "connections-request-decline" -> {
                        val requestId = uri.getQueryParameter("id").orEmpty()
                        sendRequestAction(requestId, "decline")
                        true
                    }
                    "connections-request-cancel" -> {
                        val requestId = uri.getQueryParameter("id").orEmpty()
                        sendRequestAction(requestId, "cancel")
                        true
                    }
                    "connections-owned-games" -> {
                        showConnectionsPage(null, true)
                        true
                    }
                    "connections-copy-audience" -> {
                        val audience = uri.getQueryParameter("usernames").orEmpty()
                        val usernames = splitUniqueLines(audience)
                        if (usernames.isEmpty()) {
                            showMessage("Select at least one linked user first.")
                        } else {
                            // The deduplicated names are copied to the clipboard one per line.
                            val copiedText = usernames.joinToString("\n")
                            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                .setPrimaryClip(ClipData.newPlainText("Trovana audience", copiedText))
                            showMessage("Audience copied")
                        }
                        true
                    }
                    "connections-share-audience" -> {
                        val audience = uri.getQueryParameter("usernames").orEmpty()
                        val usernames = splitUniqueLines(audience)
                        if (usernames.isEmpty()) {
                            showMessage("Select at least one linked user first.")
                        } else {
                            val shareText = "Trovana private audience:\n" + usernames.joinToString(", ") + "\n\nUse this list when you want to keep a private game limited to these linked users."
                            sendEmailShare("Trovana private audience", shareText, "Share audience")
                        }
                        true
                    }
                    "connections-open-editor" -> {
                        val audience = uri.getQueryParameter("usernames").orEmpty()
                        val usernames = splitUniqueLines(audience)
                        if (usernames.isEmpty()) {
                            showMessage("Select at least one linked user first.")
                        } else {
                            val identity = ApiClient.currentState()
                            // The dashboard needs both the install id and the device profile hash;
                            // if either is blank, a message is shown instead. Each value is passed
                            // through Uri.encode, so newlines in the audience list are sent as
                            // %0A.
                            val installId = identity.installId.trim()
                            val deviceProfile = identity.deviceProfileHash.trim()
                            if (!installId.isBlank() && !deviceProfile.isBlank()) {
                                val audienceLines = splitUniqueLines(usernames.joinToString("\n")).joinToString("\n")
                                val dashboardUrl = "https://www.trovana.example/backend/private_game_dashboard.php?install_id=" +
                                    Uri.encode(installId) + "&device_profile=" + Uri.encode(deviceProfile) +
                                    "&audience_usernames=" + Uri.encode(audienceLines)
                                navigateTo(dashboardUrl)
                            } else {
                                showMessage("Your identity is not ready yet.")
                            }
                        }
                        true
                    }
                    "share-app" -> {
                        // trimIndent removes the common indentation but keeps the blank lines
                        // between paragraphs.
                        val shareText = """
                            Hi,

                            I wanted to share Trovana browser with you.

                            Get it here:
                            https://www.trovana.example/index.html

                            Download the APK, install it on your Android device, and open it to start browsing with Trovana.
                            """.trimIndent()
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, "Try Trovana browser")
                            putExtra(Intent.EXTRA_TEXT, shareText)
                        }
                        // Going through a chooser lets the user pick the share target. If no app
                        // can handle the intent, ActivityNotFoundException is caught and a message
                        // is shown instead.
                        try {
                            startActivity(Intent.createChooser(intent, "Share Trovana"))
                        } catch (_: ActivityNotFoundException) {
                            showMessage("No app is available to share Trovana right now.")
                        }
                        true
                    }
                    "connections-send-hint" -> {
                        val gameTitle = uri.getQueryParameter("game_title").orEmpty()
                        val rawAudienceIds = uri.getQueryParameter("audience_install_ids").orEmpty()
                        val audienceNames = uri.getQueryParameter("audience_usernames").orEmpty()
                        // Install ids are split on any run of CR, LF, comma or semicolon, then
                        // trimmed, lowercased and stripped of blanks. linkedSetOf removes
                        // duplicates and keeps first-seen order. For example, "AB, ab;\ncd"
                        // becomes ["ab", "cd"].
                        val audienceInstallIds = rawAudienceIds.split(Regex("[\\r\\n,;]+"))
                            .map { it.trim().lowercase(Locale.ROOT) }
                            .filter { !it.isBlank() }
                            .toCollection(linkedSetOf())
                            .toList()
                        if (audienceInstallIds.isEmpty()) {
                            showMessage("Add linked players first.")
                        } else {
                            val usernames = splitUniqueLines(audienceNames)
                            val titleInput = EditText(activity).apply {
                                hint = "Hint title"
                                setText(if (gameTitle.isBlank()) "Hint" else "Hint: $gameTitle")
                                // Places the cursor after the prefilled title so typing extends
                                // it.
                                setSelection(text?.length ?: 0)
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                setSingleLine(true)
                                setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10))
                            }
                            val bodyInput = EditText(activity).apply {
                                hint = "Write a private hint for the linked players"
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                minLines = 4
                                maxLines = 8
                                setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10))
                            }
                            val formLayout = LinearLayout(activity).apply {
                                orientation = LinearLayout.VERTICAL
                                val padding = dpToPx(4)
                                setPadding(padding, padding, padding, padding)
                                val titleParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                titleParams.bottomMargin = dpToPx(10)
                                addView(titleInput, titleParams)
                                addView(bodyInput, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                            }
                            // Falls back to a count when no names were passed. For example, three
                            // install ids and no usernames give "3 linked player(s)".
                            val audienceLabel = if (usernames.isEmpty()) "${audienceInstallIds.size} linked player(s)" else usernames.joinToString(", ")
                            // show() returns at once, so this branch returns true before anything
                            // is sent. The send happens in HintSubmitListener, which reads both
                            // fields when the button is tapped; Cancel just closes the dialog.
                            AlertDialog.Builder(activity)
                                .setTitle("Send a Private Hint")
                                .setMessage("This hint will go to: $audienceLabel")
                                .setView(formLayout)
                                .setPositiveButton("Send Hint", HintSubmitListener(titleInput, bodyInput, activity, audienceInstallIds))
                                .setNegativeButton("Cancel", null)
                                .show()
                        }
                        true
                    }
                    "rewards-refresh" -> {
                        loadRewardsPage()
                        true
                    }
                    "rewards-share" -> {
                        val code = uri.getQueryParameter("code").orEmpty()
                        if (!code.isBlank()) {
                            // The return inside the branch leaves shouldOverrideUrlLoading with
                            // true when no saved reward matches the code, so nothing else happens.
                            val entry = findEntryByCode(code) ?: return true
                            val displayCode = entry.optString("code").trim()
                            // A blank reward title falls back to a fixed label. The validation
                            // line is appended only when a validation URL exists.
                            val title = entry.optString("reward_title").trim().ifBlank { "Trovana reward" }
                            val validation = entry.optString("validation_url").trim()
                            val message = buildString {
                                append(title)
                                append("\n\nReward code: ")
                                append(displayCode)
                                if (!validation.isBlank()) {
                                    append("\nValidate here: ")
                                    append(validation)
                                }
                            }
                            sendEmailShare(title, message, "Share reward")
                        }
                        true
                    }
                    "rewards-download" -> {
                        val code = uri.getQueryParameter("code").orEmpty()
                        if (!code.isBlank()) {
                            val entry = findEntryByCode(code) ?: return true
                            val receiptUrl = entry.optString("receipt_url").trim()
                            if (receiptUrl.isBlank()) {
                                showMessage("Reward receipt unavailable")
                            } else {
                                // The receipt is downloaded as application/pdf using the WebView's
                                // user agent string.
                                MainActivity.enqueueDownloadWithDefaults(activity, receiptUrl, webView.settings.userAgentString, null, "application/pdf", 112)
                            }
                        }
                        true
                    }
                    "rewards-download-pdf" -> {
                        val code = uri.getQueryParameter("code").orEmpty()
                        if (!code.isBlank()) {
                            val entry = findEntryByCode(code) ?: return true
                            val pdfUrl = entry.optString("treasure_pdf_url").trim()
                            if (pdfUrl.isBlank()) {
                                showMessage("No treasure PDF is attached to this reward")
                            } else {
                                // The treasure PDF opens in a dialog rather than being downloaded
                                // directly.
                                showPdfDialog(pdfUrl, "This reward includes a PDF file.")
                            }
                        }
                        true
                    }
                    "rewards-delete" -> {
                        val code = uri.getQueryParameter("code").orEmpty()
                        if (!code.isBlank()) {
                            // The requested code and each stored code both pass through
                            // MainActivity.toAlphanumericUpper before comparison. Entries
                            // therefore match on the normalized form, and every matching entry is
                            // removed.
                            val normalizedDeleteCode = MainActivity.toAlphanumericUpper(code)
                            val rewards = loadRewardsJson()
                            val remaining = JSONArray()
                            for (i in 0 until rewards.length()) {
                                val entry = rewards.optJSONObject(i) ?: continue
                                val entryCode = MainActivity.toAlphanumericUpper(entry.optString("code"))
                                if (entryCode != normalizedDeleteCode) {
                                    remaining.put(entry)
                                }
                            }
                            // The filtered list replaces the stored rewards, the backup bundle is
                            // rewritten and the rewards page is redrawn.
                            getSharedPreferences("reward_codes", Context.MODE_PRIVATE).edit().putString("rewards_json", remaining.toString()).apply()
                            writeBackupBundle()
                            loadRewardsPage()
                        }
                        true
                    }
                    "rewards-copy" -> {
                        val code = uri.getQueryParameter("code").orEmpty()
                        if (!code.isBlank()) copyRewardCode(code)
                        true
                    }
                    "rewards-open" -> {
                        val code = uri.getQueryParameter("code").orEmpty()
                        if (!code.isBlank()) {
                            // A blank code shows the rewards list instead of a single code.
                            showRewardCode(code)
                        } else {
                            loadRewardsPage()
                        }
                        true
                    }
                    "graffiti-send" -> {
                        val rawUsernames = uri.getQueryParameter("usernames").orEmpty()
                        val notifyParam = uri.getQueryParameter("notify").orEmpty()
                        // notify is true unless the parameter is missing, "0", "false", "off" or
                        // "no". The comparison is case-sensitive, so "False" counts as true.
                        val notify = notifyParam !in setOf("", "0", "false", "off", "no")
                        val selectedAudience = splitUniqueLines(rawUsernames)
                        if (selectedAudience.isEmpty()) {
                            showMessage("Select at least one linked user first.")
                        } else {
                            // Graffiti is attached to the URL from buildPageState. A null state, a
                            // blank URL or a local file page is refused with a message.
                            val pageState = buildPageState()
                            val pageUrl = pageState?.url?.trim().orEmpty()
                            if (pageUrl.isBlank() || pageUrl.startsWith("file://")) {
                                showMessage("Open a web page first.")
                            } else {
                                // The graffiti is sent on a new thread with the page URL, the
                                // selected audience and the notify flag.
                                thread(block = GraffitiSendTask(activity, pageUrl, selectedAudience, CardRenderer(activity, 23), notify)::invoke)
                            }
                        }
                        true
                    }
                    "graffiti-delete" -> {
                        val graffitiId = uri.getQueryParameter("id").orEmpty().trim()
                        if (graffitiId.isBlank()) {
                            showMessage("Graffiti delete failed: missing id.")
                        } else {
                            // The delete runs on a new thread, with the trimmed id passed to
                            // BackendTask.
                            thread(block = BackendTask(CardRenderer(activity, 3), graffitiId, activity, 1)::invoke)
                        }
                        true
                    }
                    else -> true
                }
            }
        }

        // Runs after custom schemes are handled and before any scheme check, so a .apk or .pdf
        // link is downloaded whatever its scheme. lastPathSegment excludes the query, so
        // "file.pdf?x=1" still matches.
        val lastSegment = uri.lastPathSegment?.lowercase(Locale.ROOT).orEmpty()
        if (lastSegment.endsWith(".apk") || lastSegment.endsWith(".pdf")) {
            MainActivity.enqueueDownloadWithDefaults(activity, uri.toString(), null, null, null, 120)
            return true
        }

        // http links are never loaded as they are: the WebView loads the URL that toHttpsUrl
        // returns, and if that is null the navigation is dropped. The probe source is classified
        // from the current page before onPageStarted replaces currentUrl.
        if (uri.scheme.equals("http", ignoreCase = true)) {
            activity.toHttpsUrl(uri)?.let {
                activity.pendingProbeSource = activity.classifyLinkSource(activity.currentUrl)
                view.loadUrl(it)
            }
            return true
        }

        if (uri.scheme.equals("https", ignoreCase = true) || uri.scheme.equals("file", ignoreCase = true)) {
            // Only main-frame navigations record a probe source. Navigations in sub-frames load
            // without changing it.
            if (request.isForMainFrame) {
                activity.pendingProbeSource = activity.classifyLinkSource(activity.currentUrl)
            }
            return false
        }

        // Any other scheme goes to openViewIntent. Its return value decides whether the WebView
        // also tries to load the URL.
        return activity.openViewIntent(uri)
    }
}
