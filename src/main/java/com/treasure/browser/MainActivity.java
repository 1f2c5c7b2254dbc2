/*
 * Builds the browser's whole UI in code, then wires it to the WebView clients and to many small
 * listener classes that choose their behaviour from an integer id given at construction. The
 * generated pages (history, messages, feedback, rewards) are HTML strings loaded under base URLs
 * on the .example domain, which isInternalHost treats as the app's own. Network work runs on
 * background threads through task objects that report back through callbacks. Lists are kept as
 * JSON arrays in SharedPreferences, and bookmark and message saves also rewrite a single backup
 * bundle. Each page-check result goes through renderPageCheck, which builds an overlay plan;
 * drawTreasureMarkers turns the plan into views, and placeTreasures moves them in step with scroll
 * and zoom.
 */
package com.treasure.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfRenderer;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.debug.DebugPageTask;
import app.model.ActionClickListener;
import app.model.ActivityDownloadListener;
import app.model.ActivityLaunchAction;
import app.model.AdBlockManager;
import app.model.ApiClient;
import app.model.AudioDownloadTask;
import app.model.BackendTask;
import app.model.BackupDiscoveryItem;
import app.model.BackupDiscoverySnapshot;
import app.model.BookmarkEntry;
import app.model.BrowserChromeClient;
import app.model.BrowserSession;
import app.model.BrowserWebViewClient;
import app.model.BubbleEscapeState;
import app.model.BubbleMotionState;
import app.model.BubbleShapeInfo;
import app.model.BubbleShapeRepository;
import app.model.BubbleTapListener;
import app.model.CardRenderer;
import app.model.ContinuationRunner;
import app.model.DebugSnapshot;
import app.model.DeveloperCodeClickListener;
import app.model.DeveloperSnapshot;
import app.model.DeviceDiagnosticsSnapshot;
import app.model.DialogClickListener;
import app.model.DialogDismissClearer;
import app.model.DownloadBackupEntry;
import app.model.DownloadStatusSnapshot;
import app.model.EditorActionHandler;
import app.model.GraffitiMarker;
import app.model.HolidayIconDrawable;
import app.model.InboxMessage;
import app.model.InspectablePageState;
import app.model.ItemComparator;
import app.model.MainActivityTask;
import app.model.MainMenuAction;
import app.model.MessageDeleteCallback;
import app.model.MessageInbox;
import app.model.OverlayMarker;
import app.model.OverlayPlan;
import app.model.OverlayUtils;
import app.model.OwnedGameRowRenderer;
import app.model.PageCheckResult;
import app.model.PageConfigLoader;
import app.model.PageMatch;
import app.model.PairingStateTask;
import app.model.PdfOpenClickListener;
import app.model.PendingCheckRetry;
import app.model.PendingInstallerDownload;
import app.model.ReportRow;
import app.model.ReportSection;
import app.model.ResetDataClickListener;
import app.model.ScrollChangeListener;
import app.model.ServerRequestTask;
import app.model.SettingsClickListener;
import app.model.SetupTask;
import app.model.SoundLoadListener;
import app.model.ThemeColorCallback;
import app.model.TieBreakComparator;
import app.model.TreasureNode;
import app.model.UpdateCheckTask;
import app.model.UriResultHandler;
import app.model.UrlOpener;
import app.model.UsernameSubmitResult;

import storage.TimedEntry;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.RandomKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The browser's single screen: WebView, address bar, menu panel, PDF viewer and treasure overlay. */
public class MainActivity extends Activity {

    // region core: screen, browsing, history, menu panel, share, downloads, file chooser

    /** Request code of the page file chooser (BrowserChromeClient.onShowFileChooser). */
    public static final int FILE_CHOOSER_REQUEST_CODE = 7101;
    /**
     * Callers test against this URL with startsWith, so a start page that carries a query, such as
     * a ?q= search, also counts as the start page.
     */
    public static final String START_PAGE_URL = "file:///android_asset/start.html";

    /**
     * These view fields are assigned once, by buildScreen and its helpers during onCreate. Methods
     * that can run before or without them, such as updateUnreadBadges and updateAdBlockLabel,
     * null-check them first.
     */
    public WebView webView;
    public EditText addressBar;
    public View toolbar;
    public TextView backButton;
    public TextView goButton;
    public TextView sessionsButton;
    public View progressBar;
    public TextView debugStatus;
    public FrameLayout treasureLayer;
    public View treasurePopup;
    public TextView popupTitle;
    public TextView popupMessage;
    public TextView popupPrimaryAction;
    public TextView popupSecondaryAction;
    public View sessionPanel;
    public View sessionPanelMenu;
    public TextView sessionTitle;
    public LinearLayout pageSectionContent;
    public LinearLayout settingsSectionContent;
    public LinearLayout otherSectionContent;
    public TextView txtPageSectionArrow;
    public TextView txtSettingsSectionArrow;
    public TextView txtOtherSectionArrow;
    public TextView messagesMenuItem;
    public TextView connectionsMenuItem;
    public TextView rewardsMenuItem;
    public TextView adBlockToggle;
    public TextView bubblesToggle;
    public View pdfViewerPanel;
    public TextView pdfViewerTitle;
    public TextView pdfPageLabel;
    public TextView pdfViewerStatus;
    public ImageView pdfPageImage;
    public ScrollView pdfScrollView;

    /** URL of the page on screen, kept by BrowserWebViewClient. */
    public String currentUrl = "";
    /** Title of the page on screen, null while it has none. */
    public String currentTitle;
    /** Probe source of the pending navigation, sent with the next web page's check. */
    public String pendingProbeSource = "normal_page_load";
    /** Title the current page's check was started with (PageCheckRunnable kind 1 compares it). */
    public String currentPageContext = "";
    /** WebView scale, kept by BrowserWebViewClient.onScaleChanged. */
    public float pageScale = 1.0f;
    /** Show the menu panel once the next start page (or web page) has finished loading. */
    public boolean showMenuAfterLoad;
    /** Set by a data reset: BrowserWebViewClient clears the back stack once the start page has loaded. */
    public boolean clearHistoryOnLoad;
    /** The page's file input callback; UriResultHandler mode 0 answers it once. */
    public ValueCallback<Uri[]> fileCallback;
    /** Treasure popup buttons (ids 0 and 1). */
    public Function0<Unit> primaryAction;
    public Function0<Unit> secondaryAction;
    /** The APK download the install assistant follows. */
    public PendingInstallerDownload pendingInstallerDownload;
    /**
     * Both handlers post to the main looper. Keeping them separate lets removeCallbacks on one
     * cancel only its own runnables: here delayHandler carries the overlay recheck and mainHandler
     * the PDF follow-up task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    /** The one browser tab: last real page and its title, shown at the top of the menu panel. */
    public final BrowserSession currentTab = new BrowserSession();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context appContext = getApplicationContext();
        // The static contexts must be set before anything that may reach ApiClient or
        // AdBlockManager, which includes the setup tasks and the inbox and connections fetches
        // further down.
        ApiClient.appContext = appContext;
        AdBlockManager.appContext = appContext;
        // The bundled hosts and the cosmetic script load on the UI thread, so blocking rules
        // already exist when loadInitialPage starts the first page load below.
        AdBlockManager.loadBundledHosts(this);
        AdBlockManager.loadCosmeticScript(this);
        // Cached hosts load now; the list refresh and the device identity run on their own threads.
        new SetupTask(appContext, 0).invoke();
        // The thread is started at once, is a daemon, keeps the default class loader, is named
        // identity-setup, and priority -1 leaves its priority unchanged.
        ThreadsKt.thread(true, true, null, "identity-setup", -1, new SetupTask(appContext, 1));
        // buildScreen assigns the view fields, so it must run before loadInitialPage and the label
        // updates, which read those views.
        setContentView(buildScreen());
        setupOverlay();
        updateAdBlockLabel();
        updateBubblesToggle();
        loadInitialPage();
        // false marks this as an automatic check, which checkForAppUpdate skips when the last one
        // was less than a day ago.
        checkForAppUpdate(false);
        // Shown on every start until the restore_prompt_shown flag is set in restore_state.
        showRestorePrompt();
        // The inbox fetch behind the Messages badge (retried by PendingCheckRetry on failure).
        loadInbox(new PendingCheckRetry(0, 1, this), false);
        // Its connections twin behind the Connections badge.
        ensureSession(false, false, new PendingCheckRetry(0, 0, this));
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. After it, soundPool is null, so any later playSound call
        // does nothing.
        releaseOverlay();
        super.onDestroy();
    }

    private View buildScreen() {
        FrameLayout root = new FrameLayout(this);
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        // In this class, width and height of -1 mean MATCH_PARENT and -2 means WRAP_CONTENT.
        root.addView(main, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar = bar;
        // The integer is the click-action id handed to OverlayUtils.bindClickListener. The ids
        // used here must stay in step with the ids that listener dispatches on.
        backButton = toolbarButton(bar, "\u2190", 4);
        addressBar = new EditText(this);
        addressBar.setSingleLine(true);
        addressBar.setHint("Search or type a web address");
        addressBar.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressBar.setImeOptions(EditorInfo.IME_ACTION_GO);
        // EditorActionHandler receives the keyboard's Go action, because IME options are set to
        // IME_ACTION_GO just above.
        addressBar.setOnEditorActionListener(new EditorActionHandler(this));
        // Zero width with weight 1 lets the address bar take all the width the buttons leave free.
        bar.addView(addressBar, new LinearLayout.LayoutParams(0, -2, 1.0f));
        goButton = toolbarButton(bar, "Go", 3);
        sessionsButton = toolbarButton(bar, "\u2630", 5);
        main.addView(bar, new LinearLayout.LayoutParams(-1, -2));

        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        progressBar = progress;
        // The bar is 4dp tall and is created hidden (GONE), so it takes no room until something
        // makes it visible.
        main.addView(progress, new LinearLayout.LayoutParams(-1, dpToPx(4)));
        debugStatus = new TextView(this);
        debugStatus.setPadding(dpToPx(8), dpToPx(2), dpToPx(8), dpToPx(2));
        debugStatus.setVisibility(View.GONE);
        main.addView(debugStatus, new LinearLayout.LayoutParams(-1, -2));

        FrameLayout content = new FrameLayout(this);
        // Zero height with weight 1 makes the content frame fill everything below the toolbar, the
        // progress bar and the debug line.
        main.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Each client and listener gets this activity, and through it the public fields that track
        // the current page and overlay.
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setDownloadListener(new ActivityDownloadListener(this));
        webView.setOnScrollChangeListener(new ScrollChangeListener(this));
        content.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        treasureLayer = new FrameLayout(this);
        // Children of a FrameLayout are drawn in the order they are added. The treasure layer
        // therefore sits above the page, and the popup and PDF viewer, added next, sit above the
        // treasures.
        content.addView(treasureLayer, new FrameLayout.LayoutParams(-1, -1));
        content.addView(buildTreasurePopup(), new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        content.addView(buildPdfViewer(), new FrameLayout.LayoutParams(-1, -1));
        // The session panel is added to root rather than to content, so its scrim also covers the
        // toolbar.
        root.addView(buildSessionPanel(), new FrameLayout.LayoutParams(-1, -1));
        // At this point the WebView has no history and the PDF viewer is hidden, so the back arrow
        // starts disabled at 0.4 alpha.
        updateBackButton();
        return root;
    }

    private View buildTreasurePopup() {
        LinearLayout popup = new LinearLayout(this);
        popup.setOrientation(LinearLayout.VERTICAL);
        popup.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        // The colour is ARGB: a nearly opaque white, so the page shows through only faintly.
        popup.setBackgroundColor(0xF2FFFFFF);
        popup.setVisibility(View.GONE);
        // A tap on the popup itself dismisses it, unless it offers a second action.
        popup.setOnClickListener(new ActionClickListener(this, 2));
        popupTitle = new TextView(this);
        popupTitle.setTypeface(Typeface.DEFAULT_BOLD);
        popupTitle.setTextSize(18);
        popup.addView(popupTitle);
        popupMessage = new TextView(this);
        popup.addView(popupMessage);
        LinearLayout actions = new LinearLayout(this);
        popupPrimaryAction = toolbarButton(actions, "Open", 0);
        popupSecondaryAction = toolbarButton(actions, "More", 1);
        // The second button stays hidden until showTreasureProgress finds at least one saved
        // reward.
        popupSecondaryAction.setVisibility(View.GONE);
        popup.addView(actions);
        treasurePopup = popup;
        return popup;
    }

    private View buildPdfViewer() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // The panel is clickable so that taps on its empty areas are consumed rather than reaching
        // the WebView underneath.
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        pdfViewerTitle = new TextView(this);
        pdfViewerTitle.setTypeface(Typeface.DEFAULT_BOLD);
        pdfViewerTitle.setPadding(dpToPx(12), 0, 0, 0);
        header.addView(pdfViewerTitle, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The PDF navigation buttons are kept in fields, because updatePdfControls enables or
        // disables them after every page change.
        pdfPreviousButton = toolbarButton(header, "\u2039", 7);
        pdfPageLabel = new TextView(this);
        header.addView(pdfPageLabel);
        pdfNextButton = toolbarButton(header, "\u203A", 8);
        toolbarButton(header, "\u2715", 6);
        panel.addView(header, new LinearLayout.LayoutParams(-1, -2));
        pdfViewerStatus = new TextView(this);
        pdfViewerStatus.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        panel.addView(pdfViewerStatus, new LinearLayout.LayoutParams(-1, -2));
        pdfScrollView = new ScrollView(this);
        pdfPageImage = new ImageView(this);
        // Together with wrap-content height, adjustViewBounds lets the image grow to the rendered
        // page's aspect ratio inside the scroll view.
        pdfPageImage.setAdjustViewBounds(true);
        pdfScrollView.addView(pdfPageImage, new FrameLayout.LayoutParams(-1, -2));
        panel.addView(pdfScrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        pdfViewerPanel = panel;
        return panel;
    }

    private View buildSessionPanel() {
        FrameLayout scrim = new FrameLayout(this);
        // 0x66000000 is translucent black. A tap on the dimmed area uses action 19, the same id as
        // the ✕ close button in the header.
        scrim.setBackgroundColor(0x66000000);
        scrim.setVisibility(View.GONE);
        scrim.setOnClickListener(new ActionClickListener(this, 19));
        ScrollView menuScroll = new ScrollView(this);
        menuScroll.setBackgroundColor(Color.WHITE);
        // The menu itself is clickable, so taps inside it are consumed instead of reaching the
        // scrim's close listener.
        menuScroll.setClickable(true);
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menuScroll.addView(menu);
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        sessionTitle = new TextView(this);
        sessionTitle.setTypeface(Typeface.DEFAULT_BOLD);
        sessionTitle.setPadding(dpToPx(16), dpToPx(12), 0, dpToPx(12));
        sessionTitle.setText(currentTab.title);
        header.addView(sessionTitle, new LinearLayout.LayoutParams(0, -2, 1.0f));
        toolbarButton(header, "\u2715", 19);
        menu.addView(header);
        menuItem(menu, "Home", 24);
        menuItem(menu, "Bookmarks", 18);
        messagesMenuItem = menuItem(menu, "Messages", 10);
        connectionsMenuItem = menuItem(menu, "Connections", 11);
        rewardsMenuItem = menuItem(menu, "Rewards", 12);
        txtPageSectionArrow = sectionHeader(menu, "This page", 26);
        pageSectionContent = sectionContent(menu);
        menuItem(pageSectionContent, "Share page", 16);
        menuItem(pageSectionContent, "Bookmark this page", 17);
        menuItem(pageSectionContent, "History", 20);
        txtSettingsSectionArrow = sectionHeader(menu, "Settings", 27);
        settingsSectionContent = sectionContent(menu);
        // The -1 id is given to bindClickListener, but the SettingsClickListener set on the next
        // line replaces whatever listener that call attached.
        adBlockToggle = menuItem(settingsSectionContent, "Ad blocking", -1);
        adBlockToggle.setOnClickListener(new SettingsClickListener(this, 0));
        bubblesToggle = menuItem(settingsSectionContent, "Bubbles", -1);
        bubblesToggle.setOnClickListener(new SettingsClickListener(this, 1));
        menuItem(settingsSectionContent, "Turn bubbles on", 9);
        menuItem(settingsSectionContent, "Check for updates", 25);
        // Any id past 27 reaches the listener's default branch, the "other" section toggle.
        txtOtherSectionArrow = sectionHeader(menu, "More", 28);
        otherSectionContent = sectionContent(menu);
        menuItem(otherSectionContent, "Profile", 14);
        menuItem(otherSectionContent, "Feedback", 15);
        menuItem(otherSectionContent, "Developer", 13);
        menuItem(otherSectionContent, "Privacy", 21);
        menuItem(otherSectionContent, "About", 22);
        menuItem(otherSectionContent, "Reset local data", 23);
        // 280dp is only the starting width; showSessionPanel recomputes the width every time the
        // panel opens.
        scrim.addView(menuScroll, new FrameLayout.LayoutParams(dpToPx(280), -1, Gravity.END));
        sessionPanelMenu = menuScroll;
        sessionPanel = scrim;
        return scrim;
    }

    /**
     * Shared by the toolbar, the popup, the PDF header and the menu header. The returned view lets
     * callers keep a reference or change its visibility later.
     */
    private TextView toolbarButton(LinearLayout parent, String label, int action) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        OverlayUtils.bindClickListener(this, action, button);
        parent.addView(button);
        return button;
    }

    /**
     * Like toolbarButton, but full-width with smaller text. Menu rows are stacked in their parent,
     * so their order here is their order on screen.
     */
    private TextView menuItem(LinearLayout parent, String label, int action) {
        TextView item = new TextView(this);
        item.setText(label);
        item.setTextSize(16);
        item.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
        OverlayUtils.bindClickListener(this, action, item);
        parent.addView(item, new LinearLayout.LayoutParams(-1, -2));
        return item;
    }

    /** A section header row; label and arrow both toggle the section. Returns the arrow. */
    private TextView sectionHeader(LinearLayout parent, String label, int action) {
        LinearLayout row = new LinearLayout(this);
        TextView title = menuItem(row, label, action);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 pushes the arrow view to the end of the row.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView arrow = menuItem(row, "\u25B8", action);
        arrow.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        parent.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return arrow;
    }

    private LinearLayout sectionContent(LinearLayout parent) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(12), 0, 0, 0);
        // Every section starts collapsed, which matches the ▸ arrow that sectionHeader sets.
        content.setVisibility(View.GONE);
        parent.addView(content, new LinearLayout.LayoutParams(-1, -2));
        return content;
    }

    public int dpToPx(int dp) {
        // Rounds rather than truncates: for example, 4dp at density 2.625 is 10.5, which becomes
        // 11px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Static, so a section can be collapsed without toggling. The ▸ arrow means collapsed and ▾
     * means expanded.
     */
    public static void collapseSection(LinearLayout content, TextView arrow) {
        content.setVisibility(View.GONE);
        arrow.setText("\u25B8");
    }

    public void toggleSection(LinearLayout content, TextView arrow) {
        // The content's own visibility is the section state, so there is no separate flag that
        // could drift out of step with it.
        if (content.getVisibility() == View.VISIBLE) {
            collapseSection(content, arrow);
        } else {
            content.setVisibility(View.VISIBLE);
            arrow.setText("\u25BE");
        }
    }

    public void showSessionPanel() {
        // The keyboard is hidden before the panel opens, so it cannot cover the menu, and the
        // address bar loses focus.
        hideAddressBarKeyboard();
        // Menu width: half the screen, at least 220dp.
        new MainActivityTask(this, 3).run();
        // The title is re-read from currentTab on every open, so it reflects the latest
        // updateCurrentTab.
        sessionTitle.setText(currentTab.title);
        sessionPanel.setVisibility(View.VISIBLE);
    }

    public void hideSessionPanel() {
        sessionPanel.setVisibility(View.GONE);
    }

    public void hideTreasurePopup() {
        treasurePopup.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Home from the menu: the start page, with the menu shown again once it has loaded. */
    public static void loadInitialPage(MainActivity activity) {
        // The flag is set before the load starts, so it is already in place when that load
        // finishes.
        activity.showMenuAfterLoad = true;
        activity.loadInitialPage();
    }

    /**
     * Closes the PDF viewer and the menu so the start page is visible. Unlike the static form, it
     * leaves showMenuAfterLoad unchanged.
     */
    public void loadInitialPage() {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        webView.loadUrl(START_PAGE_URL);
    }

    /**
     * Opens typed text: http is upgraded to https, a start-page search (file://...?q=) opens its
     * query, a bare host gets https://, and any other text is searched on DuckDuckGo.
     */
    public void navigateTo(String input) {
        String text = StringsKt.trim(input).toString();
        if (text.isEmpty()) {
            return;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        // A start-page search recurses with just the q value. For example, a q of red fox
        // navigates to "red fox", which contains a space and so becomes a search. A missing q
        // becomes "" and stops at the empty check.
        if (lower.startsWith("file://") && text.contains("?q=")) {
            String query = Uri.parse(text).getQueryParameter("q");
            navigateTo(query == null ? "" : query);
            return;
        }
        String url;
        if (lower.startsWith("http://")) {
            url = "https://" + text.substring(7);
        } else if (lower.startsWith("https://") || lower.startsWith("file://") || lower.startsWith("about:")) {
            url = text;
        } else if (!text.contains(" ") && Patterns.WEB_URL.matcher(text).matches()) {
            url = "https://" + text;
        } else {
            // Uri.encode percent-encodes the whole text, spaces included, so the query survives as
            // one parameter.
            url = "https://duckduckgo.com/?q=" + Uri.encode(text);
        }
        hidePdfViewerIfVisible();
        hideSessionPanel();
        // The address bar is updated before the load, so the typed text is replaced by the
        // resolved URL straight away.
        updateAddressBar(url);
        webView.loadUrl(url);
    }

    public void hideAddressBarKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null. The null check still lets clearFocus below run.
        if (imm != null) {
            imm.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);
        }
        addressBar.clearFocus();
    }

    /** Back is live while the PDF viewer is open or the WebView has history. */
    public void updateBackButton() {
        boolean enabled = pdfViewerPanel.getVisibility() == View.VISIBLE || webView.canGoBack();
        backButton.setEnabled(enabled);
        // A disabled back arrow is drawn at 40% opacity, so its state is visible.
        backButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    public void onBackPressed() {
        // Back closes the PDF viewer first, then walks page history, and only then falls back to
        // the default action, which finishes the activity.
        if (pdfViewerPanel.getVisibility() == View.VISIBLE) {
            hidePdfViewer();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // The early return skips updateBackButton, which only matters when the app stayed on
            // screen.
            super.onBackPressed();
            return;
        }
        updateBackButton();
    }

    /** The start page and the app's own pages show an empty address bar. */
    public void updateAddressBar(String url) {
        // startsWith also blanks start-page searches, and any host on .example is blanked as well.
        addressBar.setText(url.startsWith(START_PAGE_URL) || isInternalHost(url) ? "" : url);
    }

    /** Keeps the tab on the last page that can be loaded again (not the app's generated pages). */
    public void rememberWebUrl(String url) {
        // Because the tab keeps the last real page, loadCurrentPage can go back to it from a
        // generated page.
        if (!StringsKt.isBlank(url) && !isInternalHost(url)) {
            currentTab.url = url;
        }
    }

    /** Title updates from the WebView; url is null when only the title or icon changed. */
    public void updateCurrentTab(String url, String title) {
        if (url != null) {
            rememberWebUrl(url);
        }
        String pageTitle = StringsKt.trim(title).toString();
        if (pageTitle.isEmpty() && currentTitle != null) {
            pageTitle = StringsKt.trim(currentTitle).toString();
        }
        // currentPageContext takes the resolved title, which may be empty; it never takes the host
        // fallback used for the tab title.
        currentPageContext = pageTitle;
        currentTab.title = pageTitle.isEmpty() ? hostWithoutWww(currentTab.url) : pageTitle;
        sessionTitle.setText(currentTab.title);
    }

    public void updateToolbarState(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Loads the tab's page again (after a bubbles change), leaving a generated page for it. */
    public void loadCurrentPage() {
        // Loads currentTab.url as stored; nothing here checks it for blank.
        webView.loadUrl(currentTab.url);
    }

    public void resetPageState() {
        // The page context is cleared and the popup hidden, so nothing from the previous page
        // lingers on screen.
        currentPageContext = "";
        hideTreasurePopup();
    }

    public void hideDebugStatus() {
        debugStatus.setVisibility(View.GONE);
    }

    /** The app's generated pages use base URLs on the reserved .example domain. */
    public boolean isInternalHost(String url) {
        String host = getHostLowercase(url);
        return host.equals("example") || host.endsWith(".example");
    }

    public String getHostLowercase(String url) {
        // Uri.getHost returns null for input without an authority, such as plain text. This
        // becomes "", so callers compare strings without null checks.
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    public String toHttpsUrl(Uri uri) {
        if (uri.getHost() == null || StringsKt.isBlank(uri.getHost())) {
            return null;
        }
        // Keeps the host, path and query and only swaps the scheme. Hostless input such as a
        // mailto link gives null.
        return uri.buildUpon().scheme("https").build().toString();
    }

    /** Probe source of a link followed from the given page. */
    public String classifyLinkSource(String url) {
        if (StringsKt.isBlank(url)) {
            return "normal_page_load";
        }
        // The checks run from most to least specific: the start page first, then the search host
        // and its subdomains, then internal or file pages, then anything else.
        if (url.startsWith(START_PAGE_URL)) {
            return "start_page_link";
        }
        String host = getHostLowercase(url);
        if (host.equals("duckduckgo.com") || host.endsWith(".duckduckgo.com")) {
            return "search_result_link";
        }
        return isInternalHost(url) || url.startsWith("file://") ? "app_page_link" : "page_link";
    }

    /** Opens a link of another scheme in the app that handles it; true when it is handled here. */
    public boolean openViewIntent(Uri uri) {
        try {
            // CATEGORY_BROWSABLE limits the match to apps that accept links from a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException e) {
            showMessage("No app can open this link.");
        }
        // Both paths return true, so a link that no app can open ends in the toast rather than a
        // page load.
        return true;
    }

    /** A real web page (http or https, not one of the app's generated pages). */
    public static boolean isWebPageUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        return !host.isEmpty() && !host.equals("example") && !host.endsWith(".example");
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = StringsKt.trim(url).toString().toLowerCase(Locale.ROOT);
        return lower.startsWith("https://") || lower.startsWith("http://");
    }

    /** Host without "www." for a title, or the URL itself when it has no host. */
    public static String hostWithoutWww(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || StringsKt.isBlank(host)) {
            return url;
        }
        return StringsKt.removePrefix(host, "www.");
    }

    public static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first; replacing it later would turn the &lt; produced for < into
        // &amp;lt;. Null gives "", so optional fields can be passed directly.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Default-argument form of enqueueDownload; mask bit 8 drops the MIME type, bits 16-64 the rest. */
    public static void enqueueDownloadWithDefaults(MainActivity activity, String url, String userAgent, String contentDisposition, String mimeType, int mask) {
        // fileName, version and isAppUpdate always take their defaults here, whatever the mask
        // holds.
        activity.enqueueDownload(url, userAgent, contentDisposition, (mask & 8) != 0 ? null : mimeType, null, null, false);
    }

    /** Hands a download to Android's DownloadManager (saved in Downloads). */
    public void enqueueDownload(String url, String userAgent, String contentDisposition, String mimeType, String fileName, String version, boolean isAppUpdate) {
        // A null or blank fileName falls back to URLUtil.guessFileName, which works from the URL,
        // the Content-Disposition header and the MIME type.
        String name = fileName != null && !StringsKt.isBlank(fileName) ? fileName : URLUtil.guessFileName(url, contentDisposition, mimeType);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (mimeType != null) {
                request.setMimeType(mimeType);
            }
            if (userAgent != null) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            request.setTitle(name);
            // An app update with a version shows "Version x" under the title in the notification;
            // every other download shows its URL.
            request.setDescription(isAppUpdate && version != null ? "Version " + version : url);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            long downloadId = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            // Any .apk download becomes the pending installer download, not only an app update. A
            // later one replaces the earlier one, so checkInstallerStatus follows the most recent.
            if (isAppUpdate || name.toLowerCase(Locale.ROOT).endsWith(".apk")) {
                pendingInstallerDownload = new PendingInstallerDownload(downloadId, name, version, url, isAppUpdate, false);
            }
            showMessage("Downloading " + name);
        } catch (Exception e) {
            // Failures are shown as a toast and nothing is recorded. One such failure is a
            // non-http(s) URL, which DownloadManager.Request rejects.
            showMessage("Download failed: " + e.getMessage());
        }
    }

    /** Visited pages, newest first (prefs browser_history / history_json, written by BrowserWebViewClient). */
    public List<JSONObject> loadHistory() {
        List<JSONObject> entries = new ArrayList<>();
        // Entries that are not JSON objects are skipped, so a single bad entry does not empty the
        // page.
        JSONArray array = readJsonArray("browser_history", "history_json");
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    public void loadHistoryPage() {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        List<JSONObject> history = loadHistory();
        // Empty history shows a placeholder. Otherwise each entry becomes a CardRenderer kind 17
        // card, joined by newlines with no truncation (limit -1).
        String body = history.isEmpty()
                ? "<div class=\"empty\"><h2>No history yet</h2><p>Pages you visit are listed here, newest first.</p></div>"
                : "<p><a class=\"delete\" href=\"scavnj://history-clear\">Clear history</a></p>"
                        + CollectionsKt.joinToString(history, "\n", "", "", -1, "...", new CardRenderer(this, 17));
        String html = "<!doctype html><html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>History</title><style>"
                + "body{margin:0;font-family:sans-serif;background:#eff4f1;color:#173225}"
                + ".shell{max-width:780px;margin:0 auto;padding:28px 18px 42px}"
                + ".card,.empty{background:#fff;border:1px solid #dce9e0;border-radius:18px;padding:16px;margin-bottom:12px}"
                + ".title{font-size:17px;font-weight:700;margin-bottom:6px}.url,.meta{color:#5f786b;word-break:break-word;font-size:13px}"
                + ".actions{display:flex;gap:10px;margin-top:14px}"
                + "a{text-decoration:none;border-radius:999px;padding:10px 14px;font-weight:700;font-size:14px;display:inline-block}"
                + "a.open,a.nav{background:#18a957;color:#fff}a.delete{background:#edf3ef;color:#25453a}"
                + "</style></head><body><div class=\"shell\">"
                + "<p><a class=\"nav\" href=\"scavnj://browser-return\">Back to Browser</a> "
                + "<a class=\"delete\" href=\"scavnj://menu-open\">Back to Menu</a></p>"
                + "<h1>History</h1>" + body + "</div></body></html>";
        // The .example base URL makes this an internal page: updateAddressBar shows an empty bar
        // and rememberWebUrl ignores it.
        webView.loadDataWithBaseURL("https://www.trovana.example/history/", html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data gives null, which is still handed on, so the handler
        // also hears about a cancelled pick.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Other request codes are ignored apart from the super call.
            new UriResultHandler(this, 0).onActivityResult(picked);
        } else if (requestCode == RESTORE_FOLDER_REQUEST_CODE) {
            new UriResultHandler(this, 1).onActivityResult(picked);
        }
    }

    // endregion core

    // region messages: bookmarks, messages, profile, username, feedback, developer page

    /** The latest inbox fetch (ok or failed); null until the first fetch. The debug page reuses it. */
    public MessageInbox lastInbox;
    /** The queued inbox retry (DelayedRunnable kind 1), posted on actionHandler by PendingCheckRetry mode 1. */
    public Runnable inboxRetryTask;
    public final Handler actionHandler = new Handler(Looper.getMainLooper());
    /** Developer report inputs kept by the debug page (DebugPageTask kind 3) for scavnj://developer-submit. */
    public String developerReportText = "";
    public String developerReportReasons = "";
    public String developerReportUrl = "";
    public String developerReportVersion = "";
    /** Set once the developer code was accepted; scavnj://menu-open locks the debug page again. */
    public boolean developerUnlocked;

    // Bookmarks (prefs browser_bookmarks / bookmarks_json: {url, title, saved_at, created_ts, updated_ts}).

    /** A JSON array kept as text in prefs; unreadable text counts as empty. */
    public JSONArray readJsonArray(String prefsName, String key) {
        try {
            // A missing key reads as "[]". Only JSONException is caught, so every list stored
            // through this pair degrades to empty rather than failing.
            return new JSONArray(getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void writeJsonArray(String prefsName, String key, JSONArray array) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after sees the new array.
        getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, array.toString()).apply();
    }

    public JSONArray loadBookmarksJson() {
        return readJsonArray("browser_bookmarks", "bookmarks_json");
    }

    public void saveBookmarks(JSONArray bookmarks) {
        writeJsonArray("browser_bookmarks", "bookmarks_json", bookmarks);
        // Every bookmark save also rewrites the backup bundle, so the bundle follows local edits
        // without a separate step.
        writeBackupBundle();
    }

    /** The local bookmarks, most recently updated first. */
    public List<JSONObject> getBookmarks() {
        JSONArray array = loadBookmarksJson();
        ArrayList<JSONObject> bookmarks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null && !StringsKt.isBlank(entry.optString("url"))) {
                bookmarks.add(entry);
            }
        }
        // Sorted by updated_ts, newest first; an entry missing it counts as 0 and goes last.
        // Collections.sort is stable, so ties keep their stored order.
        Collections.sort(bookmarks, (a, b) -> Long.compare(b.optLong("updated_ts", 0L), a.optLong("updated_ts", 0L)));
        return bookmarks;
    }

    /**
     * Merges the server's bookmark list into the local one: an entry with the same url is replaced
     * when the server's copy is newer (updated_ts), a new url is appended, and local-only entries stay.
     */
    public static void mergeServerBookmarks(MainActivity activity, List<BookmarkEntry> entries) {
        JSONArray local = activity.loadBookmarksJson();
        try {
            for (BookmarkEntry entry : entries) {
                JSONObject item = new JSONObject();
                item.put("url", entry.url);
                item.put("title", entry.title);
                // saved_at takes the server's updatedTs, so a merged entry's saved time is its
                // last server update, not its creation.
                item.put("saved_at", entry.updatedTs);
                item.put("created_ts", entry.createdTs);
                item.put("updated_ts", entry.updatedTs);
                int found = -1;
                // A linear scan per server entry. Server entries appended earlier in this loop are
                // scanned too, so a url repeated by the server is not added twice.
                for (int i = 0; i < local.length(); i++) {
                    JSONObject existing = local.optJSONObject(i);
                    if (existing != null && existing.optString("url").equals(entry.url)) {
                        found = i;
                        break;
                    }
                }
                // Only a strictly newer copy replaces the local one. With local updated_ts 100, a
                // server copy at 100 keeps the local entry, while one at 101 replaces it at the
                // same index.
                if (found < 0) {
                    local.put(item);
                } else if (local.optJSONObject(found).optLong("updated_ts", 0L) < entry.updatedTs) {
                    local.put(found, item);
                }
            }
        } catch (JSONException e) {
            // Any JSON error abandons the whole merge before saving, so the stored list stays
            // exactly as it was.
            return;
        }
        // Saved even when nothing changed, which also rewrites the backup bundle.
        activity.saveBookmarks(local);
    }

    // Messages (local copy in prefs browser_connections / messages_json; deleted_ts and read_ts are epoch seconds).

    public JSONArray loadMessagesJson() {
        return readJsonArray("browser_connections", "messages_json");
    }

    public void saveMessages(JSONArray messages) {
        writeJsonArray("browser_connections", "messages_json", messages);
        // Like bookmarks, each message save rewrites the backup bundle.
        writeBackupBundle();
    }

    /** Messages page (menu id 10, scavnj://messages-refresh): fetches the inbox, then CardRenderer kind 5 shows it. */
    public void showMessagesPage() {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        new ActivityLaunchAction(this, true, new CardRenderer(this, 5)).invoke();
    }

    /**
     * Fetches the inbox on a background thread and hands it to callback on the UI thread (DebugPageTask
     * default kind). lastInbox and the unread badge follow every fetch. Without refresh, a fetched
     * inbox is handed over as it is.
     */
    public void loadInbox(Function1 callback, boolean refresh) {
        // Both the cached and the fetched path hand over through this single delivery task.
        DebugPageTask delivery = new DebugPageTask(this, 5, callback);
        MessageInbox cached = lastInbox;
        // lastInbox also holds failed fetches, so without refresh a stored error inbox is handed
        // out again rather than retried.
        if (!refresh && cached != null) {
            delivery.invoke(cached);
            return;
        }
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            MessageInbox inbox = requestInbox();
            // lastInbox and the badge are set inside a post to the UI thread because the badge is
            // a view. delivery is called from the worker and does its own hand-off.
            runOnUiThread(() -> {
                lastInbox = inbox;
                updateUnreadBadges(inbox);
            });
            delivery.invoke(inbox);
            return Unit.INSTANCE;
        });
    }

    /** messages.php "list", merged with the local copy (deleted messages stay hidden, local reads count). */
    private MessageInbox requestInbox() {
        boolean signatureVerified = false;
        try {
            // Signature status is worked out up front and carried into every result, errors
            // included; an exception here counts as not verified.
            signatureVerified = !StringsKt.isBlank(ApiClient.appSignature) && ApiClient.verifySignature();
        } catch (Exception e) {
        }
        Context context = ApiClient.appContext;
        if (context == null) {
            return ApiClient.messageFetchError("missing_context", signatureVerified);
        }
        try {
            // A non-null result names what is still missing from the identity, and the request is
            // not sent.
            String blocker = ApiClient.identityNotReadyReason(context);
            if (blocker != null) {
                return ApiClient.messageFetchError(blocker, signatureVerified);
            }
            // Only action, install_id and device_profile are signed; device and sig travel in the
            // body alone.
            LinkedHashMap<String, String> fields = new LinkedHashMap<>();
            fields.put("action", "list");
            fields.put("install_id", ApiClient.installId);
            fields.put("device_profile", ApiClient.deviceProfile);
            // The signed query is appended last, after the plain form fields.
            String body = "action=list&device=" + ApiClient.urlEncode(ApiClient.deviceFingerprint)
                    + "&sig=" + ApiClient.urlEncode(ApiClient.appSignature)
                    + "&install_id=" + ApiClient.urlEncode(ApiClient.installId)
                    + "&device_profile=" + ApiClient.urlEncode(ApiClient.deviceProfile)
                    + ApiClient.signedQuery("messages", fields);
            JSONObject response = new JSONObject(ApiClient.postForm("https://www.trailmark.example/backend/messages.php", body));
            if (!response.optBoolean("ok")) {
                return ApiClient.messageFetchError(response.optString("reason", "messages_not_ok"), signatureVerified);
            }
            JSONArray local = loadMessagesJson();
            JSONArray server = response.optJSONArray("messages");
            JSONArray merged = new JSONArray();
            ArrayList<InboxMessage> messages = new ArrayList<>();
            int unread = 0;
            // A missing messages array skips the loop, which gives an empty inbox and an empty
            // stored copy.
            for (int i = 0; server != null && i < server.length(); i++) {
                JSONObject item = server.optJSONObject(i);
                long id = item == null ? 0L : item.optLong("id", 0L);
                // Entries that are not objects read as id 0. Those, and any id at or below 0, are
                // dropped completely, even from the stored copy.
                if (id <= 0L) {
                    continue;
                }
                for (int k = 0; k < local.length(); k++) {
                    JSONObject old = local.optJSONObject(k);
                    if (old != null && old.optLong("id", 0L) == id) {
                        // Taking the maximum means the server can never undo a local delete or
                        // read. A server read_ts of 0 against a local one of 1700000000 keeps
                        // 1700000000.
                        item.put("deleted_ts", Math.max(item.optLong("deleted_ts", 0L), old.optLong("deleted_ts", 0L)));
                        item.put("read_ts", Math.max(item.optLong("read_ts", 0L), old.optLong("read_ts", 0L)));
                        break;
                    }
                }
                // Deleted messages stay in the merged copy, so their deleted_ts survives the next
                // fetch, but they are left out of the visible list and the unread count.
                merged.put(item);
                if (item.optLong("deleted_ts", 0L) > 0L) {
                    continue;
                }
                long readTs = item.optLong("read_ts", 0L);
                if (readTs <= 0L) {
                    unread++;
                }
                // The last argument flags the message as unread when read_ts is 0 or less.
                messages.add(new InboxMessage(id, item.optString("title", ""), item.optString("body", ""),
                        item.optString("created_at", ""), item.optLong("created_ts", 0L), readTs, readTs <= 0L));
            }
            // The merged array replaces the stored one, so messages the server no longer lists are
            // dropped locally.
            saveMessages(merged);
            // Set only on the success path; failed fetches leave the last refresh time as it was.
            ApiClient.lastRefreshMillis = System.currentTimeMillis();
            return new MessageInbox(unread, messages, "ok", "ok", true, signatureVerified, true, true, true);
        } catch (Exception e) {
            // ApiClient.errorReason turns the exception into the reason, with
            // messages_request_failed passed as the fallback.
            return ApiClient.messageFetchError(ApiClient.errorReason(e, "messages_request_failed"), signatureVerified);
        }
    }

    /** The unread count on the Messages menu row. */
    public void updateUnreadBadges(MessageInbox inbox) {
        // A null inbox counts as no unread messages, which resets the row to plain Messages.
        int unread = inbox == null ? 0 : inbox.unreadCount;
        if (messagesMenuItem != null) {
            messagesMenuItem.setText(unread > 0 ? "Messages (" + unread + ")" : "Messages");
        }
    }

    /**
     * Shared by the message list, the single-message page and the feedback page. showFeedbackPage
     * extends it by replacing the closing </style> tag, so that tag must appear only once, at the
     * end.
     */
    private static final String MESSAGES_STYLE = "<style>"
            + "body{margin:0;font-family:-apple-system,BlinkMacSystemFont,\"Segoe UI\",sans-serif;background:#eff4f1;color:#173225}"
            + ".shell{max-width:780px;margin:0 auto;padding:28px 18px 42px}h1{margin:0 0 8px;font-size:30px}.sub{margin:0 0 18px;color:#5f786b}"
            + ".card,.empty,.notice{background:#fff;border:1px solid #dce9e0;border-radius:18px;padding:16px;margin-bottom:12px}"
            + ".warn{background:#fff6ea;border-color:#f0ddbf}.card-top{display:flex;justify-content:space-between;gap:10px}"
            + ".title{font-size:17px;font-weight:700;margin-bottom:6px}.meta{color:#5f786b;font-size:13px}"
            + ".badge{background:#18a957;color:#fff;border-radius:999px;padding:2px 10px;font-size:12px;height:18px}"
            + ".preview,.body{margin-top:10px;line-height:1.5;word-break:break-word}.actions{display:flex;gap:10px;margin-top:14px;flex-wrap:wrap}"
            + "a{text-decoration:none;border-radius:999px;padding:10px 14px;font-weight:700;font-size:14px;display:inline-block}"
            + "a.open,a.primary{background:#18a957;color:#fff}a.delete,a.secondary{background:#edf3ef;color:#25453a}"
            + "</style>";

    private static final String PAGE_NAV = "<div class=\"actions\"><a class=\"secondary\" href=\"scavnj://share-app\">Like SCAVNJ? Share it!</a>"
            + "<a class=\"primary\" href=\"scavnj://browser-return\">Back to Browser</a>"
            + "<a class=\"secondary\" href=\"scavnj://menu-open\">Back to Menu</a></div>";

    /** The Messages page: notice, fetch status when it failed, then one CardRenderer kind 18 card per message. */
    public static String buildMessagesPage(MainActivity activity, MessageInbox inbox, String notice) {
        StringBuilder html = new StringBuilder("<!doctype html><html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>scavnj Messages</title>");
        html.append(MESSAGES_STYLE).append("</head><body><div class=\"shell\">").append(PAGE_NAV);
        // A null inbox shows 0 unread.
        html.append("<h1>Messages</h1><p class=\"sub\">").append(inbox == null ? 0 : inbox.unreadCount).append(" unread</p>");
        html.append("<div class=\"actions\"><a class=\"primary\" href=\"scavnj://messages-refresh\">Refresh</a>"
                + "<a class=\"secondary\" href=\"scavnj://messages-diagnostics\">Diagnostics</a></div><br>");
        if (notice != null && !StringsKt.isBlank(notice)) {
            html.append("<div class=\"notice\">").append(escapeHtml(notice)).append("</div>");
        }
        // A failed fetch adds a warning but still lists whatever messages the inbox carries. No
        // inbox at all shows messages_not_checked_yet.
        if (inbox == null || !"ok".equals(inbox.debugStatus)) {
            html.append("<div class=\"notice warn\">Messages could not be refreshed: ")
                    .append(escapeHtml(inbox == null ? "messages_not_checked_yet" : inbox.debugReason)).append("</div>");
        }
        List messages = inbox == null ? CollectionsKt.emptyList() : inbox.messages;
        if (messages.isEmpty()) {
            html.append("<div class=\"empty\"><h2>No messages yet</h2><p>Messages sent to this device appear here.</p></div>");
        } else {
            // One CardRenderer kind 18 card per message, joined by newlines with no truncation.
            html.append(CollectionsKt.joinToString(messages, "\n", "", "", -1, "...", new CardRenderer(activity, 18)));
        }
        return html.append("</div></body></html>").toString();
    }

    /** One message in full, with its Delete link. */
    public static void renderMessagePage(MainActivity activity, InboxMessage message) {
        // A blank title shows as Untitled message, both in the page title and on the card.
        String title = StringsKt.isBlank(message.title) ? "Untitled message" : message.title;
        // The body is escaped before newlines become <br>, so those tags are the only markup in
        // it. The message id is numeric and goes into the Delete link's query as it is.
        String html = "<!doctype html><html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escapeHtml(title) + "</title>"
                + MESSAGES_STYLE + "</head><body><div class=\"shell\">" + PAGE_NAV
                + "<div class=\"card\"><div class=\"title\">" + escapeHtml(title) + "</div>"
                + "<div class=\"meta\">" + escapeHtml(formatTimestamp(message.createdTs, message.createdAt)) + "</div>"
                + "<div class=\"body\">" + escapeHtml(message.body).replace("\n", "<br>") + "</div>"
                + "<div class=\"actions\"><a class=\"open\" href=\"scavnj://messages-refresh\">All messages</a>"
                + "<a class=\"delete\" href=\"scavnj://messages-delete?id=" + message.id + "\">Delete</a></div></div>"
                + "</div></body></html>";
        // Another .example base URL, so the address bar stays empty and the tab keeps its last
        // real page.
        activity.webView.loadDataWithBaseURL("https://www.trailhunt.example/messages/", html, "text/html", "UTF-8", null);
    }

    // Profile and username.

    /** Profile page (menu id 14, scavnj://profile): refreshes the pairing status, then MainActivityTask kind 9 renders it. */
    public void showProfilePage() {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        ThreadsKt.thread(true, false, null, null, -1, new PairingStateTask(this, new CardRenderer(this, 6), 2));
    }

    /** Reserves the username (BackendTask kind 2); the result text comes from TaskRunnable through CardRenderer kind 24. */
    public void saveUsername(String value) {
        CardRenderer callback = new CardRenderer(this, 24);
        // Blank input never reaches the network: the callback gets an empty_username failure
        // straight away, on the calling thread.
        if (StringsKt.isBlank(value)) {
            callback.invoke(new UsernameSubmitResult(false, null, "empty_username", false));
            return;
        }
        ThreadsKt.thread(true, false, null, null, -1, new BackendTask(callback, value, this, 2));
    }

    public void copyUsername() {
        // The username is read from ApiClient's stored value. The copy happens only when it is not
        // blank.
        String username = ApiClient.loadUsername(this);
        if (StringsKt.isBlank(username)) {
            showMessage("Save a username first.");
            return;
        }
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Username", username));
        showMessage("Username copied");
    }

    public void shareUsername() {
        String username = ApiClient.loadUsername(this);
        if (StringsKt.isBlank(username)) {
            showMessage("Save a username first.");
            return;
        }
        // Goes through the same share sheet as other text shares, with a fixed subject and the
        // username in the text.
        sendEmailShare("My scavnj username", "Link with me on scavnj: " + username, "Share username");
    }

    // Feedback.

    /** Feedback page (menu id 15, scavnj://feedback); its Send link is scavnj://feedback-send. */
    public void showFeedbackPage() {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        String html = "<!doctype html><html lang=\"en\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>scavnj Feedback</title>"
                + MESSAGES_STYLE.replace("</style>", "label{display:block;margin:12px 0 6px;color:#5f786b}"
                        + "select,input,textarea{box-sizing:border-box;width:100%;border:1px solid #dce9e0;border-radius:14px;padding:11px 12px;font:inherit}"
                        + "textarea{min-height:160px}</style>")
                + "</head><body><div class=\"shell\">" + PAGE_NAV
                + "<h1>Feedback</h1><p class=\"sub\">Tell us what works, what breaks and what you would like to see.</p>"
                + "<div class=\"card\"><label for=\"category\">Category</label><select id=\"category\">"
                + "<option>General feedback</option><option>Bug report</option><option>Feature idea</option><option>Treasure hunt</option></select>"
                + "<label for=\"contact\">Reply contact (optional)</label><input id=\"contact\" type=\"text\" autocomplete=\"email\">"
                + "<label for=\"message\">Message</label><textarea id=\"message\"></textarea>"
                + "<div class=\"actions\"><a class=\"primary\" href=\"#\" onclick=\"window.location.href='scavnj://feedback-send?category='"
                + " + encodeURIComponent(document.getElementById('category').value) + '&contact=' + encodeURIComponent(document.getElementById('contact').value)"
                + " + '&message=' + encodeURIComponent(document.getElementById('message').value); return false;\">Send Feedback</a></div></div>"
                + "</div></body></html>";
        // Internal .example base URL, like the other generated pages.
        webView.loadDataWithBaseURL("https://www.trovana.example/feedback/", html, "text/html", "UTF-8", null);
    }

    /** Sends feedback (ServerRequestTask mode 1); TaskRunnable 17 shows the result through CardRenderer kind 22. */
    public void sendFeedback(String category, String contact, String message) {
        // The current tab URL and the app version are sent with the feedback; the version is ""
        // when package info cannot be read.
        ThreadsKt.thread(true, false, null, null, -1,
                new ServerRequestTask(new CardRenderer(this, 22), message, category, contact, currentTab.url, appVersionName(), 1));
    }

    // Developer page.

    public static void promptDeveloperCode(MainActivity activity) {
        // Static form for callers that hold the activity instead of calling it.
        activity.promptDeveloperCode();
    }

    /** Asks for the developer code (menu id 13, scavnj://developer); DeveloperCodeClickListener checks it. */
    public void promptDeveloperCode() {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("Developer code");
        // A numeric keypad with masked digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Runs only once the listener accepts the code. It sets the unlock flag first, so
        // refreshDiagnostics renders instead of prompting again, then asks for a fresh inbox and a
        // page re-probe.
        Function0<Unit> openReport = () -> {
            developerUnlocked = true;
            refreshDiagnostics(true, true);
            return Unit.INSTANCE;
        };
        // A null negative listener simply dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Developer page")
                .setMessage("Enter the developer code to open the debugging page.")
                .setView(input)
                .setPositiveButton("Open", new DeveloperCodeClickListener(input, openReport, this))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Renders the debug page (DebugPageTask kind 3), after a fresh inbox fetch when fetchInbox is
     * set, else from lastInbox; with refresh the current page is probed again first. Before the
     * code was accepted it asks for the code instead.
     */
    public void refreshDiagnostics(boolean fetchInbox, boolean refresh) {
        // While locked, this call becomes the code prompt, whose success comes back here with both
        // flags set.
        if (!developerUnlocked) {
            promptDeveloperCode();
            return;
        }
        hidePdfViewerIfVisible();
        hideSessionPanel();
        // The page state is built when render runs, not now, so a re-probe result applied by
        // ContinuationRunner first is included.
        Function0<Unit> render = () -> {
            DebugPageTask page = new DebugPageTask(this, 3, buildPageState());
            if (fetchInbox) {
                new ActivityLaunchAction(this, refresh, page).invoke();
            } else {
                page.invoke(null);
            }
            return Unit.INSTANCE;
        };
        InspectablePageState state = buildPageState();
        // Without any page state, neither a current page nor a kept one, the probe is skipped and
        // the page renders as it is.
        if (refresh && state != null) {
            // Probes the current page again; ContinuationRunner kind 0 applies the result, then renders.
            PageCheckResult check = state.pageCheckResult;
            // The current graffiti markers go with the probe, or an empty list when there is no
            // earlier check.
            ApiClient.launchProbeTask(this, state.url, check != null ? check.graffitiMarkers : CollectionsKt.emptyList(),
                    state.pageContext != null ? state.pageContext : "", pendingProbeSource, new ContinuationRunner(this, state, render, 0));
        } else {
            render.invoke();
        }
    }

    /** The debug page's extra sections: audio, bubbles, display and WebView. */
    public DeviceDiagnosticsSnapshot buildDeviceReport() {
        ArrayList<ReportSection> sections = new ArrayList<>();
        // Blank string values show as "-", so empty rows stay readable in the report.
        sections.add(new ReportSection("Audio", CollectionsKt.listOf(new ReportRow[]{
                new ReportRow("Status", StringsKt.isBlank(audioStatus) ? "-" : audioStatus, true),
                new ReportRow("Label", StringsKt.isBlank(audioLabel) ? "-" : audioLabel, false),
                new ReportRow("Asset URL", audioUrl == null || StringsKt.isBlank(audioUrl) ? "-" : audioUrl, true),
                new ReportRow("Prepared", yesNo(audioPrepared), false),
                new ReportRow("Playing", yesNo(eggAudioPlaying), false),
                new ReportRow("Pop sound loaded", yesNo(soundLoaded), false)}), null));
        sections.add(new ReportSection("Bubbles", CollectionsKt.listOf(new ReportRow[]{
                new ReportRow("Bubbles enabled", yesNo(isBubblesEnabled()), false),
                new ReportRow("Bubble score", String.valueOf(bubbleScore), false),
                new ReportRow("Shape of the day", StringsKt.isBlank(bubbleShapeId) ? "-" : bubbleShapeId, true),
                new ReportRow("Page scale", String.valueOf(pageScale), false)}), null));
        // Screen size in pixels and density come from the display metrics; the WebView size is its
        // current laid-out size.
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Only this section carries a note for the reader; the others pass null.
        sections.add(new ReportSection("Display and WebView", CollectionsKt.listOf(new ReportRow[]{
                new ReportRow("Screen", metrics.widthPixels + " x " + metrics.heightPixels + " px", false),
                new ReportRow("Density", String.valueOf(metrics.density), false),
                new ReportRow("WebView size", webView.getWidth() + " x " + webView.getHeight() + " px", false),
                new ReportRow("User agent", webView.getSettings().getUserAgentString(), true),
                new ReportRow("Locale", Locale.getDefault().toString(), false)}),
                "Compare these rows with a phone that behaves differently."));
        return new DeviceDiagnosticsSnapshot(sections);
    }

    /** The plain-text developer report sent by scavnj://developer-submit (same values as the debug page). */
    public String buildDeveloperReport(String versionName, long versionCode, MessageInbox inbox, InspectablePageState pageState,
            DeveloperSnapshot identity, DebugSnapshot adBlock, DeviceDiagnosticsSnapshot device, int bookmarkCount,
            int historyCount, int rewardCount, int cachedMessages, int unreadCachedMessages, String currentViewUrl,
            BackupDiscoverySnapshot backups) {
        // A null pageState gives no_browser_page_captured. identity, inbox, adBlock, device and
        // backups are used without null checks, so callers must pass all of them.
        PageCheckResult check = pageState == null ? null : pageState.pageCheckResult;
        StringBuilder report = new StringBuilder();
        report.append("App: ").append(versionName).append(" (").append(versionCode).append(")\n");
        report.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append("), ")
                .append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        report.append("Current view URL: ").append(currentViewUrl).append('\n');
        report.append("Username: ").append(identity.username).append(", install ID: ").append(identity.installId).append('\n');
        report.append("Identity: device ").append(yesNo(identity.deviceReady)).append(", signature ").append(yesNo(identity.signatureReady))
                .append(", key ").append(yesNo(identity.identityKeyReady)).append(", install ID ").append(yesNo(identity.installIdReady))
                .append(", profile ").append(yesNo(identity.deviceProfileReady)).append(", enrollment ").append(yesNo(identity.enrollmentReady)).append('\n');
        report.append("Identity key source: ").append(identity.identityKeyStatus).append(", last enrollment reason: ")
                .append(identity.lastEnrollmentFailureReason).append('\n');
        // Unset or zero times print as "-" through formatOptionalTime.
        report.append("Last enrollment attempt: ").append(formatOptionalTime(identity.lastEnrollmentAttemptAtMs))
                .append(", last success: ").append(formatOptionalTime(identity.lastSuccessfulEnrollmentAtMs)).append('\n');
        report.append("Messages: ").append(inbox.debugStatus).append(" / ").append(inbox.debugReason).append(", unread ")
                .append(inbox.unreadCount).append(", count ").append(inbox.messages.size()).append(", last fetch ")
                .append(formatOptionalTime(identity.lastSuccessfulInboxFetchAtMs)).append('\n');
        report.append("Storage: bookmarks ").append(bookmarkCount).append(", history ").append(historyCount).append(", rewards ")
                .append(rewardCount).append(", cached messages ").append(cachedMessages).append(" (unread ").append(unreadCachedMessages).append(")\n");
        report.append("Ad block: enabled ").append(yesNo(adBlock.enabled)).append(", loaded ").append(yesNo(adBlock.initialized))
                .append(", version ").append(adBlock.activeVersion).append(", hosts ").append(adBlock.activeHostCount)
                .append(", last check ").append(formatOptionalTime(adBlock.lastCheckAtMs)).append(", refreshing ")
                .append(yesNo(adBlock.refreshInFlight)).append('\n');
        report.append("Page: ").append(pageState == null ? "no_browser_page_captured" : pageState.url).append(", match ")
                .append(yesNo(check != null && check.pageMatch != null)).append(", reason ")
                .append(check == null || check.debugInfo == null ? "-" : check.debugInfo.reason).append('\n');
        report.append("Last failed request: ").append(identity.lastFailedRequestEndpoint).append(' ')
                .append(identity.lastFailedRequestStatus).append(' ').append(identity.lastFailedRequestReason).append(" at ")
                .append(formatOptionalTime(identity.lastFailedRequestAtMs)).append('\n');
        report.append("Server clock delta: ").append(formatSignedSeconds(identity.serverClockDeltaMs)).append('\n');
        // Each device section becomes one line of label and value pairs, each followed by "; ",
        // e.g. "Audio: Status idle; Label -; ".
        for (Object item : device.sections) {
            ReportSection section = (ReportSection) item;
            report.append(section.title).append(": ");
            for (Object value : section.rows) {
                ReportRow row = (ReportRow) value;
                report.append(row.label).append(' ').append(row.value).append("; ");
            }
            report.append('\n');
        }
        // The backup line summarises the found bundle files, their duplicates, whether the unified
        // bundle and a restore folder exist, and the bundle's save time.
        report.append("Backups: ").append(backups.totalFiles).append(" files (").append(backups.duplicateFiles)
                .append(" duplicates), bundle ").append(yesNo(backups.unifiedBundlePresent)).append(", restore tree ")
                .append(yesNo(backups.restoreTreeConfigured)).append(", saved ").append(formatOptionalTime(backups.unifiedSavedAt)).append('\n');
        return report.toString();
    }

    private String appVersionName() {
        try {
            // A null versionName, or any failure to read package info, gives "".
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    // Formatting helpers for the generated pages.

    public static String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    /** A time as local date and time; values below 10^11 are epoch seconds, larger ones milliseconds. "-" when unset. */
    public static String formatOptionalTime(Long value) {
        if (value == null || value <= 0L) {
            return "-";
        }
        // 1700000000 is below 10^11, so it is taken as seconds and multiplied by 1000;
        // 1700000000000 is taken as milliseconds as it is.
        long millis = value < 100_000_000_000L ? value * 1000L : value;
        // A new formatter on every call, because SimpleDateFormat is not thread-safe and these
        // helpers may run off the UI thread. It uses the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** An epoch-seconds time as medium date and short time, or fallback when it is not set. */
    public static String formatTimestamp(long epochSeconds, String fallback) {
        if (epochSeconds <= 0L) {
            return fallback;
        }
        // Same seconds-or-milliseconds rule as formatOptionalTime, then formatted in the device's
        // locale.
        long millis = epochSeconds < 100_000_000_000L ? epochSeconds * 1000L : epochSeconds;
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(new Date(millis));
    }

    /** Milliseconds as signed seconds, e.g. "+1.5 s". */
    public static String formatSignedSeconds(Long millis) {
        // %+ always prints a sign: -2000 gives -2.0 s and 0 gives +0.0 s.
        return millis == null ? "-" : String.format(Locale.US, "%+.1f s", millis / 1000.0);
    }

    public static String formatColorHex(Integer color) {
        // The mask drops alpha and keeps six RGB digits: 0xFF18A957 gives #18A957.
        return color == null ? "-" : String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

    // endregion messages

    // region connections: connections page, pairing, graffiti, hints

    /** The last successfully loaded connections session (linked users, requests, games, graffiti); null until loaded. */
    public app.model.ConnectionListResult lastConnectionList;
    /** The queued connections retry (DelayedRunnable kind 0), posted on mainHandler (core) by PendingCheckRetry mode 0. */
    public Runnable connectionsRetryTask;

    /** Shows the Connections page (Kotlin callers: the default-args forms). */
    public void showConnectionsPage(String message) {
        // Delegates with scrollToOwned false.
        showConnectionsPage(message, false);
    }

    public void showConnectionsPage(String message, boolean scrollToOwned) {
        app.model.InspectablePageState pageState = buildPageState();
        String pageUrl = pageState != null && pageState.url != null ? pageState.url.trim() : "";
        showConnectionsPage(message, scrollToOwned, !pageUrl.isEmpty() && !pageUrl.startsWith("file://"));
    }

    /**
     * Reloads the connections session, then renders the Connections page with an optional success
     * message. scrollToOwned scrolls to the owned games; graffitiReady says whether a web page is
     * open to leave graffiti on.
     */
    public void showConnectionsPage(String message, boolean scrollToOwned, boolean graffitiReady) {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        // The identity snapshot is taken before the reload, so the page shows the identity as it
        // was at this call.
        app.model.DeveloperSnapshot snapshot = ApiClient.currentState();
        ensureSession(true, true, new app.model.ResultToUiPoster(this, snapshot, message, scrollToOwned, graffitiReady));
    }

    /** Default-args bridge: mask bit 2 defaults scrollToOwned to false, bit 4 defaults graffitiReady. */
    public static void showConnectionsPage(MainActivity activity, String message, boolean scrollToOwned, int mask) {
        // The two-argument form recomputes graffitiReady, so the caller never supplies it here.
        activity.showConnectionsPage(message, (mask & 2) != 0 ? false : scrollToOwned);
    }

    /**
     * Loads the connections list on a background thread (PairingStateTask mode 1). The result is
     * applied on the UI thread (lastConnectionList, seen games, unread badge) and then handed to
     * callback, which may be null. Without refresh, a loaded session is handed over as it is.
     */
    public void ensureSession(boolean refresh, boolean markSeen, kotlin.jvm.functions.Function1 callback) {
        app.model.ConnectionListResult session = lastConnectionList;
        // A cached session is still delivered through runOnUiThread, which runs it immediately
        // when already on the UI thread and posts it otherwise.
        if (!refresh && session != null) {
            runOnUiThread(new app.model.ResultDeliveryTask(session, this, markSeen, callback));
            return;
        }
        app.model.ConnectionListCallback dispatcher = new app.model.ConnectionListCallback(this, markSeen, callback);
        // A refresh, or the first load, always goes to the network on a new thread.
        ThreadsKt.thread(true, false, null, null, -1, new app.model.PairingStateTask(this, dispatcher));
    }

    /** Remembers the newest incoming-game time the user has seen (prefs browser_connections). */
    public void markIncomingGamesSeen(long latestIncomingGameTs) {
        SharedPreferences prefs = getSharedPreferences("browser_connections", Context.MODE_PRIVATE);
        // Only moves forward: with 500 already seen, 400 is ignored, while 600 replaces it.
        if (latestIncomingGameTs > prefs.getLong("incoming_games_seen_ts", 0L)) {
            prefs.edit().putLong("incoming_games_seen_ts", latestIncomingGameTs).apply();
        }
    }

    /** Shows the number of pending incoming link requests plus unseen incoming games on the Connections menu row. */
    public void updateConnectionsUnread(app.model.ConnectionListResult result) {
        int unread = 0;
        if (result != null) {
            long seenTs = getSharedPreferences("browser_connections", Context.MODE_PRIVATE).getLong("incoming_games_seen_ts", 0L);
            // Every pending incoming request counts. Games count only when they were published
            // after the seen mark: two requests and games at 300 and 600 with the mark at 500 give
            // 3.
            unread = result.incomingConnectionRequests.size();
            for (Object game : result.incomingGames) {
                if (((app.model.IncomingGameEntry) game).publishedTs > seenTs) {
                    unread++;
                }
            }
        }
        if (connectionsMenuItem != null) {
            connectionsMenuItem.setText(unread > 0 ? "Connections (" + unread + ")" : "Connections");
        }
    }

    /** Adds (action "add") or removes ("remove") a linked user; the result is shown by LinkStatusRunnable kind 1. */
    public void updateLinkedUser(String action, String username, String installId) {
        app.model.AudienceRowLambda callback = new app.model.AudienceRowLambda(this, action, 2);
        // Only "remove" uses the install-id constructor. Any other action, add included, builds
        // the username-only task.
        app.model.PairingConnectionTask task = "remove".equals(action)
                ? new app.model.PairingConnectionTask(callback, username, installId, this)
                : new app.model.PairingConnectionTask(callback, username, this);
        ThreadsKt.thread(true, false, null, null, -1, task);
    }

    /** Accepts, declines or cancels a link request; the result is shown by LinkStatusRunnable kind 0. */
    public void sendRequestAction(String requestId, String action) {
        java.util.LinkedHashMap<String, String> fields = new java.util.LinkedHashMap<>();
        // A null request id becomes "", and the id is trimmed.
        fields.put("request_id", requestId == null ? "" : requestId.trim());
        // The server action is "request_" followed by the action as given.
        ApiClient.launchConnectionsRequest(this, "request_" + action, fields, new app.model.AudienceRowLambda(this, action, 1));
    }

    /** Splits text into trimmed non-blank lines, keeping the first spelling of names that differ only in case. */
    public List<String> splitUniqueLines(String text) {
        List<String> lines = new ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Splits on \n, \r\n or a lone \r: "Ann\r\nann\n\nBob " gives [Ann, Bob].
        for (String line : (text == null ? "" : text).split("\\r?\\n|\\r")) {
            String value = line.trim();
            // HashSet.add returns false for a repeat, so the lower-cased key drops later spellings
            // that differ only in case.
            if (!value.isEmpty() && seen.add(value.toLowerCase(Locale.ROOT))) {
                lines.add(value);
            }
        }
        return lines;
    }

    /** Opens the share sheet (e-mail and other apps) with a subject and a text. */
    public void sendEmailShare(String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // createChooser always shows the picker, even when the user has set a default app.
            startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException exception) {
            showMessage("No app is available to share right now.");
        }
    }

    /** User text for a failed pairing-code create or redeem. */
    public static String pairingErrorMessage(MainActivity activity, String reason) {
        // The reason is trimmed before matching. An unknown reason, including "", falls through to
        // "Pairing failed: " followed by the trimmed value.
        String value = reason == null ? "" : reason.trim();
        switch (value) {
            case "invalid_pairing_code":
                return "Enter the full pairing code.";
            case "identity_missing_device_fp":
            case "identity_missing_app_signature":
            case "identity_signature_verification_failed":
            case "identity_not_ready":
                return "Device identity is not ready yet.";
            default:
                return "Pairing failed: " + value;
        }
    }
    // endregion connections

    // region overlay: treasure overlay, bubbles, sounds, eggs, shape, rewards, PDF viewer

    /** Hides the treasure popup a few seconds after showTreasureProgress (MainActivityTask 6). */
    public Runnable popupHideTask;

    /** Bubbles collected so far; saved in prefs bubble_score / bubble_score_count. */
    public int bubbleScore;
    public int currentIndex;
    /** The page's treasure match (null: none, or already claimed) and the last page-check result. */
    public PageMatch currentPage;
    public PageCheckResult lastPageCheck;
    /** The overlay plan drawn on the current page. */
    public OverlayPlan currentOverlayPlan;
    /** True while the page's egg can be claimed (a match is armed). */
    public boolean eggClaimable;
    /** True when this page shows decorative bubbles (bubbles on, web page). */
    public boolean bubblesOnPage;
    /** The decorative bubble colour of this page, derived from the page colours (ThemeColorCallback). */
    public Integer bubbleColor;
    /** Page state kept for a page that was not on screen when its check finished. */
    public InspectablePageState pendingPageState;
    /**
     * Drives all overlay randomness: bubble count, position, size, colour and rotation, and the
     * seed of each wandering bubble's own generator.
     */
    public Random secureRandom = new SecureRandom();
    /**
     * One node per drawn marker. placeTreasures removes finished or detached nodes while
     * iterating.
     */
    public final ArrayList<TreasureNode> treasureNodes = new ArrayList<>();
    /** Escaping bubbles and wandering bubbles, by node id. */
    public final Map<String, BubbleEscapeState> bubbleEscapes = new LinkedHashMap<>();
    /**
     * Keyed by marker id (egg-, graffiti- or bubble- plus an index or token), so ids must be
     * unique within a plan.
     */
    public final LinkedHashMap<String, BubbleMotionState> bubbleMotions = new LinkedHashMap<>();
    /** The pending treasure-loop task (MainActivityTask 4). */
    public Runnable treasureLoopTask;
    /** The pending overlay recheck on delayHandler (cancelled on page start by BrowserWebViewClient). */
    public Runnable overlayRecheckTask;

    // Pop sound
    public SoundPool soundPool;
    /**
     * The id returned by SoundPool.load. It can be played only once SoundLoadListener has set
     * soundLoaded.
     */
    public int soundId;
    public boolean soundLoaded;

    // Egg audio.
    public MediaPlayer mediaPlayer;
    public String audioStatus = "idle";
    public String audioLabel = "";
    public boolean audioPrepared;
    public boolean eggAudioPlaying;
    public boolean resetSoundAfterPlayback;
    public File eggAudioFile;
    public String audioUrl;
    /**
     * prepareEggAudio passes the current value to its download and resetSoundState increments it,
     * so a download started before a reset carries an id that no longer matches.
     */
    public int audioRequestId;
    /**
     * Clamped to 0..1 from the match's gain in prepareEggAudio.
     */
    public float eggAudioVolume = 1.0f;
    public long eggAudioPreparedAt;
    public long eggAudioLastPlayAt;
    public String eggPlayOutcome = "";
    public String eggPlayDetail = "";

    // Shape of the day.
    public String bubbleShapeId = "double_hole";
    /**
     * Values from the shape of the day. motionStateFor copies the speed and distance scales into
     * each new BubbleMotionState.
     */
    public float motionSpeedScale = 1.0f;
    public float motionDistanceScale = 3.0f;
    public float escapeSpeedScale = 36.0f;
    /**
     * Set before the daily fetch starts, so another loadBubbleShape call meanwhile does not start
     * a second fetch.
     */
    public boolean bubbleShapeLoading;

    // PDF viewer (views built in core). activePdfUrl is the PDF being opened or shown.
    public TextView pdfPreviousButton;
    public TextView pdfNextButton;
    public ParcelFileDescriptor pdfFileDescriptor;
    public PdfRenderer pdfRenderer;
    public int currentPdfPageIndex;
    public String activePdfUrl;

    /** Loads the bubble score, the pop sound and the shape of the day (called by onCreate). */
    public void setupOverlay() {
        // pageScale starts at the display density and is replaced by the WebView's own scale once
        // it reports one.
        pageScale = getResources().getDisplayMetrics().density;
        bubbleScore = getSharedPreferences("bubble_score", Context.MODE_PRIVATE).getInt("bubble_score_count", 0);
        // Up to four pops can play at once, on the game usage stream as sonification.
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        // SoundPool.load is asynchronous. soundLoaded is set by SoundLoadListener, and until then
        // playSound does nothing.
        soundId = soundPool.load(this, R.raw.bubble_pop, 1);
        loadBubbleShape();
    }

    /** Releases the sound pool, the egg-audio player and the PDF renderer. */
    public void releaseOverlay() {
        if (soundPool != null) {
            // Cleared after release, so a second call skips it and playSound sees no pool.
            soundPool.release();
            soundPool = null;
        }
        resetSoundState();
        closePdfRenderer();
    }

    /**
     * Applies the stored (or default) shape of the day and, once a day, fetches today's shape on a
     * thread (PageConfigLoader, result through CardRenderer 8 / TaskRunnable 15).
     */
    public void loadBubbleShape() {
        BubbleShapeInfo shape = BubbleShapeRepository.loadDailyShape(this);
        bubbleShapeId = shape.shapeId;
        motionSpeedScale = shape.lootermanMotionSpeedScale;
        motionDistanceScale = shape.lootermanMotionDistanceScale;
        escapeSpeedScale = shape.lootermanEscapeSpeedScale;
        SharedPreferences prefs = getSharedPreferences("bubble_shape_of_day", Context.MODE_PRIVATE);
        // The fetch runs only when the stored last_check_local_date differs from the shape's
        // localDate and no fetch is already running.
        if (!bubbleShapeLoading && !shape.localDate.equals(prefs.getString("last_check_local_date", ""))) {
            bubbleShapeLoading = true;
            // A daemon thread named bubble-shape. It gets the shape's date, the current scales and
            // the prefs, and reports through CardRenderer kind 8.
            ThreadsKt.thread(true, true, null, "bubble-shape", -1, new PageConfigLoader(shape.localDate,
                    motionSpeedScale, motionDistanceScale, escapeSpeedScale, prefs, new CardRenderer(this, 8)));
        }
    }

    public boolean isBubblesEnabled() {
        // Bubbles are on unless the user turned them off; a missing key counts as enabled.
        return getSharedPreferences("browser_bubbles", Context.MODE_PRIVATE).getBoolean("bubbles_enabled", true);
    }

    /**
     * On page start (and when bubbles are turned on): clears the previous page's overlay and decides
     * whether this page shows decorative bubbles; their colour is derived anew from the page.
     */
    public void maybeShowTreasure(String url) {
        if (treasureLoopTask != null && treasureLayer != null) {
            // The loop step was posted on treasureLayer in scheduleTreasureCheck, so it must be
            // removed from that same view.
            treasureLayer.removeCallbacks(treasureLoopTask);
        }
        // Clearing the task lets scheduleTreasureCheck queue a fresh loop for the new page.
        treasureLoopTask = null;
        clearTreasureViews();
        // Bubbles need the setting on, an http(s) URL and a non-.example host, so the start page
        // and generated pages never show them.
        bubblesOnPage = isBubblesEnabled() && isHttpUrl(url) && !isInternalHost(url);
        // The colour is reset so the new page's ThemeColorCallback result is used, not the last
        // page's.
        bubbleColor = null;
    }

    /** Removes every drawn treasure view and its motion and escape state, before a plan is (re)drawn. */
    public void clearTreasureViews() {
        if (treasureLayer != null) {
            // The layer may be missing, yet the node, escape and motion collections are cleared
            // either way.
            treasureLayer.removeAllViews();
        }
        treasureNodes.clear();
        bubbleEscapes.clear();
        bubbleMotions.clear();
    }

    /**
     * Applies a page-check result (null when the probe failed): keeps the match unless the page
     * was already claimed, builds and draws the overlay plan, prepares the egg audio, asks the page
     * for its colours and schedules the recheck the server asked for.
     */
    public static void renderPageCheck(MainActivity activity, String url, String title, PageCheckResult result) {
        activity.lastPageCheck = result;
        activity.currentPageContext = title;
        PageMatch match = result != null ? result.pageMatch : null;
        if (match != null) {
            // Any matching claimed key voids the match. The same page under a new restart token
            // yields new keys and can be claimed again.
            LinkedHashSet<String> claimed = activity.loadClaimedKeys();
            for (String key : buildRestartKeys(url, title, match.restartToken)) {
                if (claimed.contains(key)) {
                    match = null;
                    break;
                }
            }
        }
        activity.currentPage = match;
        // The egg is claimable exactly when a match survived the claimed-key check.
        activity.eggClaimable = match != null;
        List graffiti = result != null && result.graffitiMarkers != null ? result.graffitiMarkers : CollectionsKt.emptyList();
        // The plan uses the current bubbleColor, which is still null right after page start until
        // the page colours arrive.
        activity.currentOverlayPlan = activity.buildOverlayPlan(url, match, graffiti, activity.bubblesOnPage, activity.bubbleColor, activity.bubbleShapeId);
        if (match != null) {
            // Only a surviving match prepares audio; prepareEggAudio skips a URL that already has
            // a player.
            activity.prepareEggAudio(match.audioAssetUrl, match.audioGain);
        }
        activity.scheduleOverlayDraw(url, activity.currentOverlayPlan);
        // Theme colours are requested only when bubbles show and there is no egg. The script gives
        // null when the page has no scavnj overlay object.
        if (activity.bubblesOnPage && match == null) {
            activity.webView.evaluateJavascript("window.scavnjOverlay ? window.scavnjOverlay.themeColors() : null",
                    new ThemeColorCallback(activity, url));
        }
        // The previous recheck is cancelled before any new one, so renderPageCheck leaves at most
        // one pending.
        if (activity.overlayRecheckTask != null) {
            activity.delayHandler.removeCallbacks(activity.overlayRecheckTask);
            activity.overlayRecheckTask = null;
        }
        Long recheckAt = result != null ? result.nextRecheckAtEpochSeconds : null;
        if (result != null && result.autoRefreshOverlay && recheckAt != null) {
            // The delay runs until the server's recheck time, clamped to 5 s through 30 min: a
            // time already past gives 5 s, and one two hours ahead gives 30 min.
            long delay = RangesKt.coerceIn(recheckAt * 1000L - System.currentTimeMillis(), 5000L, 30L * 60L * 1000L);
            // The runnable captures this check's url and title, so the recheck probes the page
            // this check was for.
            activity.overlayRecheckTask = () -> ApiClient.refreshPage(url, title, new OwnedGameRowRenderer(activity, url, title, 0));
            activity.delayHandler.postDelayed(activity.overlayRecheckTask, delay);
        }
    }

    /** `$default` bridge of buildOverlayPlan: mask bits 2-5 default graffiti, bubbles, colour and shape. */
    public static OverlayPlan buildOverlayPlanWithDefaults(MainActivity activity, String url, PageMatch match, List graffiti, boolean showBubbles, Integer color, int mask) {
        // A null graffiti list is also replaced by the empty list, and the shape always comes from
        // the activity.
        return activity.buildOverlayPlan(url, match,
                (mask & 4) != 0 || graffiti == null ? CollectionsKt.emptyList() : graffiti,
                (mask & 8) != 0 ? activity.bubblesOnPage : showBubbles,
                (mask & 16) != 0 ? activity.bubbleColor : color,
                activity.bubbleShapeId);
    }

    /** The markers of a page: its egg (if matched), its graffiti, and decorative bubbles if shown. */
    public OverlayPlan buildOverlayPlan(String url, PageMatch match, List graffiti, boolean showBubbles, Integer color, String shapeId) {
        ArrayList<OverlayMarker> markers = new ArrayList<>();
        if (match != null) {
            // The egg id is egg- plus the page token. Position, marker mode, asset and size come
            // from the match.
            markers.add(new OverlayMarker("egg-" + match.pageToken, match.eggXFraction, match.eggYFraction, true, true,
                    match.markerMode, match.markerAssetUrl, match.markerSizePx, null, "egg", false, false, null, null, null, 0f));
        }
        for (Object item : graffiti) {
            GraffitiMarker marker = (GraffitiMarker) item;
            // Graffiti use existing_dot mode in the page colour, which may be null, and keep their
            // id, label and sender.
            markers.add(new OverlayMarker("graffiti-" + marker.graffitiId, marker.xFraction, marker.yFraction, false, true,
                    "existing_dot", null, null, color, "circle", false, true, marker.graffitiId, marker.labelText,
                    marker.senderUsername, 0f));
        }
        if (showBubbles && url != null && !StringsKt.isBlank(url)) {
            // nextInt(3) adds 0, 1 or 2, giving three to five bubbles.
            int count = 3 + secureRandom.nextInt(3);
            for (int i = 0; i < count; i++) {
                // x lies in [0.1, 0.9) and y in [0.08, 0.92) of the page, keeping bubbles off the
                // edges. The size is 40..56dp and the rotation -20..20 degrees.
                markers.add(new OverlayMarker("bubble-" + i, 0.1f + secureRandom.nextFloat() * 0.8f,
                        0.08f + secureRandom.nextFloat() * 0.84f, false, true, "existing_dot", null,
                        dpToPx(40 + secureRandom.nextInt(17)), color != null ? color : randomColor(),
                        shapeId != null ? shapeId : "double_hole", true, false, null, null, null,
                        secureRandom.nextInt(41) - 20f));
            }
        }
        return new OverlayPlan(markers);
    }

    /** Draws plan once the WebView has laid out the page (UrlOpener -> drawTreasureMarkers). */
    public void scheduleOverlayDraw(String url, OverlayPlan plan) {
        // The draw is posted to the WebView, so it runs after work already queued there, such as
        // layout, and the sizes read during drawing are set.
        webView.post(new UrlOpener(this, url, plan, 0));
    }

    /** Redraws the current page's overlay plan now. */
    public void refreshOverlay() {
        if (currentOverlayPlan != null) {
            // currentUrl is passed so drawTreasureMarkers' same-page check passes.
            new UrlOpener(this, currentUrl, currentOverlayPlan, 1).run();
        }
    }

    /** Creates one view per marker of plan on the treasure layer, if url is still the page shown. */
    public void drawTreasureMarkers(String url, OverlayPlan plan) {
        // A plan for a page that is no longer current is dropped, so a draw that arrives late
        // after navigation does nothing.
        if (plan == null || treasureLayer == null || !Intrinsics.areEqual(url, currentUrl)) {
            return;
        }
        // A redraw first clears all nodes, escapes and motions, so nothing from the previous
        // drawing remains.
        clearTreasureViews();
        // The scale is floored at 0.1 so the divisions below never divide by zero or blow up.
        float scale = Math.max(pageScale, 0.1f);
        int viewWidth = webView.getWidth() > 0 ? webView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewHeight = webView.getHeight() > 0 ? webView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        float pageWidth = viewWidth / scale;
        // Page size is in page units: the view width over the scale, and the larger of the content
        // height and one screen. 1080px at scale 2.75 gives about 393 units of width.
        float pageHeight = Math.max(webView.getContentHeight(), viewHeight / scale);
        for (Object item : plan.markers) {
            OverlayMarker marker = (OverlayMarker) item;
            // Markers without a size get 44dp.
            int size = marker.sizePx != null ? marker.sizePx : dpToPx(44);
            // A marker colour wins. Otherwise eggs are a fixed yellow and other markers get a
            // random colour.
            int color = marker.bubbleColor != null ? marker.bubbleColor : (marker.isEgg ? Color.parseColor("#F2C94C") : randomColor());
            View view;
            if (marker.isGraffiti) {
                TextView label = new TextView(this);
                String text = marker.graffitiLabelText;
                label.setText(text == null || StringsKt.isBlank(text) ? "Graffiti" : text);
                label.setTextColor(Color.WHITE);
                label.setGravity(Gravity.CENTER);
                label.setMaxWidth(dpToPx(160));
                label.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
                GradientDrawable background = new GradientDrawable();
                background.setColor(color);
                background.setCornerRadius(dpToPx(12));
                label.setBackground(background);
                label.setContentDescription("Graffiti");
                view = label;
            } else if ("custom_marker".equals(marker.markerMode) && marker.markerAssetUrl != null) {
                ImageView image = new ImageView(this);
                image.setTag(marker.markerAssetUrl);
                image.setContentDescription(marker.isEgg ? "Treasure egg" : "Bubble");
                // Custom marker images are fetched on a worker thread. The image view is created
                // empty and given the asset URL as its tag.
                ThreadsKt.thread(true, false, null, null, -1, new BackendTask(marker.markerAssetUrl, this, image));
                view = image;
            } else {
                view = new View(this);
                view.setBackground(new HolidayIconDrawable(marker.isEgg ? "egg" : marker.bubbleShapeId == null ? "circle" : marker.bubbleShapeId, color));
                view.setContentDescription(marker.isEgg ? "Treasure egg" : "Bubble");
            }
            view.setRotation(marker.rotationDegrees);
            int contentX = Math.round(marker.xFraction * pageWidth);
            // Full-height markers spread y over the whole page, others over one screen. At
            // yFraction 0.5 with a 2000-unit page and a 700-unit screen, that is 1000 against 350.
            int contentY = Math.round(marker.yFraction * (marker.spansFullPageHeight ? pageHeight : viewHeight / scale));
            TreasureNode node = new TreasureNode(marker.id, contentX, contentY, size, marker.isEgg, marker.spansFullPageHeight,
                    marker.markerMode, marker.markerAssetUrl, marker.bubbleColor, marker.bubbleShapeId, marker.isDecorativeBubble,
                    marker.isGraffiti, marker.graffitiId, marker.graffitiLabelText, marker.graffitiSenderUsername,
                    marker.rotationDegrees, view);
            view.setOnClickListener(new BubbleTapListener(node, this));
            // Graffiti labels wrap their text; everything else is a size-by-size square.
            treasureLayer.addView(view, marker.isGraffiti ? new FrameLayout.LayoutParams(-2, -2) : new FrameLayout.LayoutParams(size, size));
            treasureNodes.add(node);
            // Only decorative bubbles get motion, and motionStateFor creates it only for
            // double_hole shapes.
            if (node.isDecorativeBubble) {
                motionStateFor(node);
            }
        }
        // Views are placed at once at the current scale and scroll, before any loop step.
        placeTreasures(pageScale, webView.getScrollX(), webView.getScrollY());
        scheduleTreasureCheck();
    }

    /** Moves every treasure view to its page position at the given scale and scroll, with its motion. */
    public void placeTreasures(float density, int scrollX, int scrollY) {
        if (treasureLayer == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<TreasureNode> iterator = treasureNodes.iterator();
        while (iterator.hasNext()) {
            TreasureNode node = iterator.next();
            View view = node.view;
            float half = node.sizePx / 2f;
            BubbleEscapeState escape = bubbleEscapes.get(node.id);
            if (escape != null) {
                // Escape progress is linear in time, and the duration is floored at 1 ms. At t ≥ 1
                // the view and its node are removed.
                float t = (now - escape.startMs) / (float) Math.max(1L, escape.durationMs);
                if (t >= 1f) {
                    treasureLayer.removeView(view);
                    bubbleEscapes.remove(node.id);
                    iterator.remove();
                } else {
                    // Escapes interpolate between fixed start and target positions, without
                    // density or scroll.
                    view.setX(escape.startX + (escape.targetX - escape.startX) * t - half);
                    view.setY(escape.startY + (escape.targetY - escape.startY) * t - half);
                }
                continue;
            }
            // Collected nodes are not moved; each one is dropped once its view has left the layer.
            if (node.collected) {
                if (view.getParent() == null) {
                    iterator.remove();
                }
                continue;
            }
            float offsetX = 0f;
            float offsetY = 0f;
            BubbleMotionState motion = bubbleMotions.get(node.id);
            if (motion != null) {
                long duration = getScaledDuration(motion);
                if (motion.segmentDurationMs <= 0L || now - motion.segmentStartMs >= duration) {
                    // A new segment starts where the last one ended, towards a random point around the anchor.
                    float range = dpToPx(24) * motion.distanceScale;
                    motion.startOffsetX = motion.currentOffsetX;
                    motion.startOffsetY = motion.currentOffsetY;
                    motion.targetOffsetX = (motion.rng.nextFloat() * 2f - 1f) * range;
                    motion.targetOffsetY = (motion.rng.nextFloat() * 2f - 1f) * range;
                    motion.segmentStartMs = now;
                    // Segments last 900..1799 ms before the speed scale is applied.
                    motion.segmentDurationMs = 900L + motion.rng.nextInt(900);
                    duration = getScaledDuration(motion);
                }
                float t = Math.min(1f, (now - motion.segmentStartMs) / (float) duration);
                // Smoothstep easing, 3t² - 2t³, starts and ends each segment at rest: t 0.25 gives
                // 0.15625.
                float eased = t * t * (3f - 2f * t);
                motion.currentOffsetX = motion.startOffsetX + (motion.targetOffsetX - motion.startOffsetX) * eased;
                motion.currentOffsetY = motion.startOffsetY + (motion.targetOffsetY - motion.startOffsetY) * eased;
                offsetX = motion.currentOffsetX;
                offsetY = motion.currentOffsetY;
            }
            // Page coordinates times the scale, minus the scroll, give the on-screen position;
            // subtracting half the size centres the view on its point.
            view.setX(node.contentX * density - scrollX + offsetX - half);
            view.setY(node.contentY * density - scrollY + offsetY - half);
        }
    }

    /** The motion state of a wandering (double-hole) bubble, created on first use; null for the others. */
    public BubbleMotionState motionStateFor(TreasureNode node) {
        BubbleMotionState motion = bubbleMotions.get(node.id);
        // Only uncollected double_hole nodes get a state; any other node returns null.
        if (motion == null && isDoubleHole(node) && !node.collected) {
            motion = new BubbleMotionState(node.contentX, node.contentY, node.sizePx, node.bubbleShapeId, motionSpeedScale,
                    motionDistanceScale, RandomKt.Random(secureRandom.nextLong()));
            bubbleMotions.put(node.id, motion);
        }
        return motion;
    }

    /** Duration of the current motion segment at the bubble's speed scale, at least 1 ms. */
    public long getScaledDuration(BubbleMotionState motion) {
        // The speed scale is floored at 0.1. 1200 ms at speed 2.0 gives 600 ms, and at speed 0.05
        // (read as 0.1) gives 12000 ms.
        return Math.max(1L, (long) (motion.segmentDurationMs / Math.max(motion.speedScale, 0.1f)));
    }

    /** The escaping shape (Looterman) runs away when tapped instead of fading. */
    public static boolean isDoubleHole(TreasureNode node) {
        // A null shape id is simply not double_hole.
        return Intrinsics.areEqual(node.bubbleShapeId, "double_hole");
    }

    public boolean hasActiveTreasures() {
        // Running escapes count even when every node is collected, so the loop keeps going until
        // they finish.
        if (!bubbleEscapes.isEmpty()) {
            return true;
        }
        for (TreasureNode node : treasureNodes) {
            if (!node.collected) {
                return true;
            }
        }
        return false;
    }

    /** Queues the next treasure-loop step (MainActivityTask 4) while treasures are on the page. */
    public void scheduleTreasureCheck() {
        // While treasureLoopTask is set, no new step is posted, so a step must be cleared before
        // the next can be queued.
        if (treasureLoopTask != null || treasureLayer == null || !hasActiveTreasures()) {
            return;
        }
        treasureLoopTask = new MainActivityTask(this, 4);
        treasureLayer.postDelayed(treasureLoopTask, 40L);
    }

    public int randomColor() {
        // Hue 0..359, saturation 0.55..0.85 and value 0.85..0.95 give bright, fairly saturated
        // colours.
        return Color.HSVToColor(new float[] {secureRandom.nextInt(360), 0.55f + secureRandom.nextFloat() * 0.3f, 0.85f + secureRandom.nextFloat() * 0.1f});
    }

    /** Relative luminance of color, 0 (black) to 1 (white). */
    public static float luminanceOf(int color) {
        // Weights 0.2126, 0.7152 and 0.0722 applied to raw 0..255 channels, with no gamma step:
        // pure green gives 0.7152 and white gives 1.0.
        return (0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)) / 255f;
    }

    /** Shows the treasure popup with message, or the bubble score; it hides itself after 3 s. */
    public void showTreasureProgress(String message) {
        if (treasurePopup == null) {
            return;
        }
        boolean hasMessage = message != null && !StringsKt.isBlank(message);
        popupTitle.setText(hasMessage ? "Treasure hunt" : "Bubble collected!");
        popupMessage.setText(hasMessage ? StringsKt.trim(message).toString() : "Bubbles collected: " + bubbleScore);
        popupPrimaryAction.setText("OK");
        popupSecondaryAction.setText("Rewards");
        primaryAction = null;
        secondaryAction = () -> {
            loadRewardsPage();
            return Unit.INSTANCE;
        };
        // The Rewards button shows only when at least one reward is saved.
        popupSecondaryAction.setVisibility(loadRewardsJson().length() > 0 ? View.VISIBLE : View.GONE);
        treasurePopup.setVisibility(View.VISIBLE);
        // An earlier hide timer is removed, so each new message stays up for its full 3 s.
        if (popupHideTask != null) {
            treasurePopup.removeCallbacks(popupHideTask);
        }
        popupHideTask = new MainActivityTask(this, 6);
        treasurePopup.postDelayed(popupHideTask, 3000L);
    }

    /** Briefly grows the sessions button, to point at the menu after a find. */
    public void pulseSessionsButton() {
        View button = sessionsButton;
        if (button == null) {
            return;
        }
        // Cancelling first makes repeated pulses restart from the current scale instead of
        // stacking.
        button.animate().cancel();
        button.animate().scaleX(1.25f).scaleY(1.25f).setDuration(160L)
                .withEndAction(() -> button.animate().scaleX(1f).scaleY(1f).setDuration(160L).start()).start();
    }

    /** Plays the bubble pop once the sound has loaded. */
    public void playSound() {
        // Skipped without a sound before the pool has finished loading or after it was released.
        if (soundPool != null && soundLoaded) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /** Stops and forgets the egg audio (player, file, status); a pending download becomes stale. */
    public void resetSoundState() {
        // Incremented before anything is released, so a download finishing during the reset
        // already counts as stale.
        audioRequestId++;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (eggAudioFile != null) {
            // The downloaded audio file is deleted with the player, so no file outlives its reset.
            eggAudioFile.delete();
            eggAudioFile = null;
        }
        audioPrepared = false;
        eggAudioPlaying = false;
        resetSoundAfterPlayback = false;
        audioUrl = null;
        audioStatus = "idle";
        audioLabel = "";
    }

    /** Downloads the egg audio of a match (AudioDownloadTask mode 0 -> EggAudioDownloadTask). */
    public void prepareEggAudio(String url, float gain) {
        // Nothing to do for a blank URL, or for the same URL with a player already created.
        // Otherwise the old audio is reset first.
        if (url == null || StringsKt.isBlank(url) || (url.equals(audioUrl) && mediaPlayer != null)) {
            return;
        }
        resetSoundState();
        audioUrl = url;
        // The gain is clamped, so 1.4 plays at 1.0 and -0.2 at 0.
        eggAudioVolume = RangesKt.coerceIn(gain, 0f, 1f);
        audioStatus = "downloading";
        audioLabel = url;
        // The current request id goes with the download, so it can be matched against
        // audioRequestId when it finishes.
        ThreadsKt.thread(true, false, null, null, -1, new AudioDownloadTask(this, url, audioRequestId, 0));
    }

    /**
     * Keys under which a claimed page is remembered: the URL without fragment, and the host with
     * the page title, each with the hunt's restart token (a restarted hunt can be claimed again).
     */
    public static List<String> buildRestartKeys(String url, String title, String restartToken) {
        ArrayList<String> keys = new ArrayList<>();
        if (url == null || StringsKt.isBlank(url)) {
            return keys;
        }
        // A null token becomes "", so keys for a hunt without a token still end with "|".
        String token = restartToken == null ? "" : StringsKt.trim(restartToken).toString();
        // The fragment is dropped, the host lower-cased, trailing slashes trimmed from the path
        // and the query kept. Host Shop.example.org, path /a/, query x=1, fragment top and token
        // r1 give url:shop.example.org/a?x=1|r1.
        Uri uri = Uri.parse(StringsKt.substringBefore(StringsKt.trim(url).toString(), "#", StringsKt.trim(url).toString()));
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        String path = uri.getEncodedPath() == null ? "" : StringsKt.trimEnd(uri.getEncodedPath(), '/');
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        keys.add("url:" + host + path + query + "|" + token);
        if (title != null && !StringsKt.isBlank(title)) {
            keys.add("title:" + host + "|" + StringsKt.trim(title).toString().toLowerCase(Locale.ROOT) + "|" + token);
        }
        return keys;
    }

    /** The claimed page keys (prefs claimed_page_state / claimed_page_keys_json), oldest first. */
    public LinkedHashSet<String> loadClaimedKeys() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        JSONArray array = readJsonArray("claimed_page_state", "claimed_page_keys_json");
        for (int i = 0; i < array.length(); i++) {
            // Blank entries are skipped and the set drops duplicates while keeping the stored
            // order.
            String key = array.optString(i);
            if (!StringsKt.isBlank(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The current page's state (URL, title, check result, plan, bubbles), or the kept one. */
    public InspectablePageState buildPageState() {
        String url = currentUrl;
        // A blank currentUrl falls back to the kept state, which may itself be null.
        if (url == null || StringsKt.isBlank(url)) {
            return pendingPageState;
        }
        return new InspectablePageState(url, currentTitle, lastPageCheck, currentOverlayPlan, bubblesOnPage, bubbleColor, bubbleShapeId);
    }

    // Rewards

    /** The saved rewards (prefs reward_codes / rewards_json). */
    public JSONArray loadRewardsJson() {
        return readJsonArray("reward_codes", "rewards_json");
    }

    public List<JSONObject> getRewardCodes() {
        ArrayList<JSONObject> rewards = new ArrayList<>();
        JSONArray array = loadRewardsJson();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                rewards.add(item);
            }
        }
        return rewards;
    }

    /** The saved reward whose code matches code, ignoring case and punctuation. */
    public JSONObject findEntryByCode(String code) {
        String key = toAlphanumericUpper(code);
        for (JSONObject item : getRewardCodes()) {
            // An empty normalised key never matches, so a code with no letters or digits finds
            // nothing.
            if (!key.isEmpty() && key.equals(toAlphanumericUpper(item.optString("code")))) {
                return item;
            }
        }
        return null;
    }

    /** "ab-12 c" gives "AB12C". */
    public static String toAlphanumericUpper(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(Character.toUpperCase(c));
            }
        }
        return builder.toString();
    }

    /** Badge of a reward card: Expired once expires_ts (seconds or ms) has passed, else Active. */
    public static String couponStatus(JSONObject item) {
        long expires = item.optLong("expires_ts", 0L);
        // An expires_ts of 0 or missing always gives Active.
        long expiresMs = expires < 100000000000L ? expires * 1000L : expires;
        return expires > 0L && expiresMs < System.currentTimeMillis() ? "Expired" : "Active";
    }

    public void copyRewardCode(String code) {
        JSONObject entry = findEntryByCode(code);
        // The stored spelling is copied when the code is found; otherwise the code exactly as
        // given.
        String text = entry != null ? StringsKt.trim(entry.optString("code")).toString() : code;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Reward code", text));
        showMessage("Reward code copied");
    }

    /**
     * A .example base URL, so the reward pages stay out of the address bar and the tab.
     */
    static final String REWARDS_BASE_URL = "https://www.trovana.example/rewards/";
    static final String REWARDS_STYLE = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
            + "body{font-family:sans-serif;margin:0;padding:16px;background:#f6f4ef;color:#1f2a30}"
            + ".nav a,.actions a{margin-right:14px;color:#2e7d5b;font-weight:bold;text-decoration:none}"
            + ".card{background:#fff;border-radius:12px;padding:14px;margin:12px 0;box-shadow:0 1px 3px #0002}"
            + ".title{font-weight:bold;font-size:17px}.meta,.url{color:#667;font-size:13px;margin-top:4px}"
            + ".code{font:bold 22px monospace;letter-spacing:2px;margin:10px 0}.badge{float:right;font-size:12px;color:#2e7d5b}"
            + ".empty{color:#667;margin-top:24px}.actions{margin-top:10px}</style>";

    /** The Rewards page: one card per saved reward (CardRenderer 20), newest first, or the empty state. */
    public void loadRewardsPage() {
        hidePdfViewerIfVisible();
        hideSessionPanel();
        List<JSONObject> rewards = getRewardCodes();
        StringBuilder html = new StringBuilder("<!doctype html><html><head><title>Rewards</title>").append(REWARDS_STYLE)
                .append("</head><body><div class=\"nav\"><a href=\"scavnj://browser-return\">Home</a>"
                        + "<a href=\"scavnj://menu-open\">Menu</a><a href=\"scavnj://rewards-refresh\">Refresh</a></div><h1>Rewards</h1>");
        if (rewards.isEmpty()) {
            html.append("<div class=\"empty\">No rewards yet. Find a treasure egg on a page to unlock one.</div>");
        } else {
            CardRenderer renderer = new CardRenderer(this, 20);
            // Walks the stored array backwards, so the newest first holds as long as rewards are
            // stored oldest first.
            for (int i = rewards.size() - 1; i >= 0; i--) {
                html.append(renderer.renderCard(rewards.get(i)));
            }
        }
        html.append("</body></html>");
        webView.loadDataWithBaseURL(REWARDS_BASE_URL, html.toString(), "text/html", "UTF-8", null);
    }

    /** One reward with its code and actions (copy, share, receipt, treasure PDF, delete). */
    public void showRewardCode(String code) {
        JSONObject entry = findEntryByCode(code);
        // An unknown code shows a toast and falls back to the full list.
        if (entry == null) {
            showMessage("Reward not found");
            loadRewardsPage();
            return;
        }
        hidePdfViewerIfVisible();
        hideSessionPanel();
        String savedCode = StringsKt.trim(entry.optString("code")).toString();
        // Uri.encode keeps the code intact inside the scavnj query strings; the visible code is
        // escaped separately with escapeHtml.
        String encoded = Uri.encode(savedCode);
        String title = entry.optString("reward_title");
        String validation = StringsKt.trim(entry.optString("validation_url")).toString();
        String expiresAt = entry.optString("expires_at");
        StringBuilder html = new StringBuilder("<!doctype html><html><head><title>Reward</title>").append(REWARDS_STYLE)
                .append("</head><body><div class=\"nav\"><a href=\"scavnj://rewards-refresh\">All rewards</a>"
                        + "<a href=\"scavnj://browser-return\">Home</a></div><div class=\"card\"><div class=\"badge\">")
                .append(couponStatus(entry)).append("</div><div class=\"title\">")
                .append(escapeHtml(StringsKt.isBlank(title) ? "Treasure reward" : title)).append("</div><div class=\"meta\">")
                .append(escapeHtml(entry.optString("game_title"))).append("</div><div class=\"code\">")
                .append(escapeHtml(savedCode)).append("</div><div class=\"meta\">Issued ")
                .append(escapeHtml(entry.optString("issued_at"))).append("</div>");
        if (!StringsKt.isBlank(expiresAt)) {
            html.append("<div class=\"meta\">Expires ").append(escapeHtml(expiresAt)).append("</div>");
        }
        if (!StringsKt.isBlank(validation)) {
            html.append("<div class=\"url\">Validate at ").append(escapeHtml(validation)).append("</div>");
        }
        html.append("<div class=\"actions\"><a href=\"scavnj://rewards-copy?code=").append(encoded).append("\">Copy</a>")
                .append("<a href=\"scavnj://rewards-share?code=").append(encoded).append("\">Share</a>");
        // Receipt and Treasure PDF links appear only when their URLs are stored.
        if (!StringsKt.isBlank(entry.optString("receipt_url"))) {
            html.append("<a href=\"scavnj://rewards-download?code=").append(encoded).append("\">Receipt</a>");
        }
        if (!StringsKt.isBlank(entry.optString("treasure_pdf_url"))) {
            html.append("<a href=\"scavnj://rewards-download-pdf?code=").append(encoded).append("\">Treasure PDF</a>");
        }
        html.append("<a href=\"scavnj://rewards-delete?code=").append(encoded).append("\">Delete</a></div></div></body></html>");
        webView.loadDataWithBaseURL(REWARDS_BASE_URL, html.toString(), "text/html", "UTF-8", null);
    }

    // PDF viewer

    /** Offers to open the PDF in the viewer or to save it to Downloads (PdfOpenClickListener 0 / 1). */
    public void showPdfDialog(String url, String message) {
        // A blank message is left out, so the dialog shows only the fixed sentence.
        String text = (message != null && !StringsKt.isBlank(message) ? StringsKt.trim(message) + "\n\n" : "")
                + "Open the PDF here, or save it to your Downloads folder.";
        new AlertDialog.Builder(this)
                .setTitle("Treasure PDF")
                .setMessage(text)
                .setPositiveButton("Open PDF", new PdfOpenClickListener(this, url, 0))
                .setNeutralButton("Save to Downloads", new PdfOpenClickListener(this, url, 1))
                .setNegativeButton("Later", null)
                .show();
    }

    /** Renders page index, clamped to the document's pages, and updates the label and buttons. */
    public void showPdfPage(int index) {
        PdfRenderer renderer = pdfRenderer;
        int count = renderer != null ? renderer.getPageCount() : 0;
        if (count <= 0) {
            updatePdfControls();
            return;
        }
        // The index is clamped: 7 in a five-page document shows page index 4, and -1 shows page 0.
        int page = Math.max(0, Math.min(index, count - 1));
        // try-with-resources closes the page. PdfRenderer allows only one open page at a time, so
        // it must close before the next openPage.
        try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
            int width = Math.max(1, pdfScrollView.getWidth() > 0 ? pdfScrollView.getWidth() : getResources().getDisplayMetrics().widthPixels);
            // The height keeps the page's aspect ratio at the view width, computed in long to
            // avoid int overflow: width 1080 for a 612x792 page gives 1397.
            int height = Math.max(1, (int) ((long) width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // PdfRenderer leaves unpainted areas transparent, so the bitmap is filled white first.
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pdfPageImage.setImageBitmap(bitmap);
        }
        currentPdfPageIndex = page;
        pdfPageLabel.setText("Page " + (page + 1) + " of " + count);
        // Posted to the main looper after the new image is set, so it runs after this call
        // returns.
        mainHandler.post(new MainActivityTask(this, 7));
        updatePdfControls();
    }

    /** Previous / next are enabled only when such a page exists. */
    public void updatePdfControls() {
        int count = pdfRenderer != null ? pdfRenderer.getPageCount() : 0;
        boolean hasPrevious = count > 0 && currentPdfPageIndex > 0;
        // A three-page document at index 2 enables Previous and disables Next.
        boolean hasNext = count > 0 && currentPdfPageIndex < count - 1;
        pdfPreviousButton.setEnabled(hasPrevious);
        pdfPreviousButton.setAlpha(hasPrevious ? 1f : 0.35f);
        pdfNextButton.setEnabled(hasNext);
        pdfNextButton.setAlpha(hasNext ? 1f : 0.35f);
    }

    public void closePdfRenderer() {
        try {
            // The renderer is closed before its file descriptor. The fields are cleared below even
            // when a close throws.
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (pdfFileDescriptor != null) {
                pdfFileDescriptor.close();
            }
        } catch (Exception e) {
            // Already closed.
        }
        // Clearing the fields makes updatePdfControls and showPdfPage see an empty document.
        pdfRenderer = null;
        pdfFileDescriptor = null;
        currentPdfPageIndex = 0;
    }

    public void hidePdfViewer() {
        closePdfRenderer();
        // The image is released and the back button refreshed, because the open viewer counted as
        // somewhere to go back from.
        activePdfUrl = null;
        if (pdfViewerPanel != null) {
            pdfViewerPanel.setVisibility(View.GONE);
            pdfPageImage.setImageDrawable(null);
        }
        updateBackButton();
    }

    public void hidePdfViewerIfVisible() {
        // The panel may not exist yet and is only closed when visible, so calling this on every
        // navigation costs nothing when the viewer is closed.
        if (pdfViewerPanel != null && pdfViewerPanel.getVisibility() == View.VISIBLE) {
            hidePdfViewer();
        }
    }

    // endregion overlay

    // region maintenance: ad block, app update, install assistant, settings, reset, backup, restore

    /** Request code of the restore-folder picker; onActivityResult hands its Uri to UriResultHandler mode 1. */
    public static final int RESTORE_FOLDER_REQUEST_CODE = 7102;
    /**
     * The same name is used in Download/scavnj on API 29 and up and in private app storage below
     * it; the restore prompt shows it to the user.
     */
    static final String BACKUP_BUNDLE_FILE = "scavnj_backup_bundle.json";

    /** The install assistant dialog (cleared by DialogDismissClearer kind 0). */
    public AlertDialog dialog;
    /** The current prompt, e.g. the app update prompt (cleared by DialogDismissClearer kind 1). */
    public AlertDialog activeDialog;

    public void updateAdBlockLabel() {
        if (adBlockToggle != null) {
            // Guarded because the label may run before the menu views exist.
            adBlockToggle.setText(AdBlockManager.isEnabled() ? "Ad blocking: On" : "Ad blocking: Off");
        }
    }

    public void updateBubblesToggle() {
        if (bubblesToggle != null) {
            // The label shows the current bubbleScore, so it needs refreshing whenever the score
            // changes.
            bubblesToggle.setText(isBubblesEnabled() ? "Bubbles: On (" + bubbleScore + " collected)" : "Bubbles: Off");
        }
    }

    public void refreshBubblesStatus() {
        // Only relabels the toggle; it does not touch the page's bubbles.
        updateBubblesToggle();
    }

    /** Redraws the setting labels and toolbar; clearAddress also empties the address bar. */
    public void refreshUi(boolean clearAddress) {
        updateAdBlockLabel();
        updateBubblesToggle();
        updateBackButton();
        // Only an explicit request clears the address bar, and only once it exists.
        if (clearAddress && addressBar != null) {
            addressBar.setText("");
        }
    }

    /** Runs UpdateCheckTask on a thread; an unasked check runs at most once a day. */
    public void checkForAppUpdate(boolean userInitiated) {
        SharedPreferences prefs = getSharedPreferences("app_update_alerts", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // An unasked check last run 23 h ago is skipped, while one at 25 h runs. A user check
        // bypasses the limit.
        if (!userInitiated && now - prefs.getLong("last_check_ms", 0L) < 24L * 60L * 60L * 1000L) {
            return;
        }
        String currentVersion = null;
        // Version lookup failures are ignored, and the check then goes ahead with "0".
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // A check the user asked for also offers a version that was skipped before.
        String ignoredVersion = userInitiated ? "" : prefs.getString("dismissed_version", "");
        ThreadsKt.thread(true, true, null, "app-update-check", -1, new UpdateCheckTask(
                currentVersion == null ? "0" : currentVersion, ignoredVersion == null ? "" : ignoredVersion,
                prefs, now, new MessageDeleteCallback(userInitiated, this)));
    }

    /** Adds a full-width button that runs action; used by the update prompt and the install assistant. */
    public static void addStyledButton(MainActivity activity, LinearLayout layout, float density, String label, Function0 action) {
        // Plain white-on-green text buttons; the action runs on every click.
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#2E7D5B"));
        button.setOnClickListener(view -> action.invoke());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // The 8dp top margin is converted to pixels with the density passed in.
        params.topMargin = (int) (8.0f * density);
        layout.addView(button, params);
    }

    /** Install assistant: how to get from a downloaded APK to an installed update. */
    public void showInstallDialog() {
        // An open assistant is dismissed first, so only one is on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20.0f * density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText("Downloading the APK does not install it. Open it from Downloads, tap Install or Upgrade, "
                + "and allow installs from this source if Android asks. Then tap Open.");
        layout.addView(message);
        // The dialog is created before the buttons are added to its layout, so the button actions
        // can refer to the dialog field.
        dialog = new AlertDialog.Builder(this).setTitle("Install Assistant").setView(layout)
                .setNegativeButton("Close", null).create();
        addStyledButton(this, layout, density, "Open Downloads", new MainMenuAction(this, 0));
        addStyledButton(this, layout, density, "Check Install Status", new MainMenuAction(this, 1));
        addStyledButton(this, layout, density, "Allow Installs from This Source", new MainMenuAction(this, 3));
        addStyledButton(this, layout, density, "Open the Download Page", new MainMenuAction(this, 2));
        dialog.setOnDismissListener(new DialogDismissClearer(this, 0));
        dialog.show();
    }

    /** Reports the state of the update download (DownloadManager) and whether installs are allowed. */
    public void checkInstallerStatus() {
        PendingInstallerDownload pending = pendingInstallerDownload;
        String status;
        if (pending == null) {
            status = "No update download has been started yet.";
        } else {
            DownloadStatusSnapshot snapshot = null;
            try {
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // The cursor is closed by try-with-resources. Any failure leaves snapshot null,
                // which reads as no longer listed.
                try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(pending.downloadId))) {
                    if (cursor != null && cursor.moveToFirst()) {
                        snapshot = new DownloadStatusSnapshot(
                                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)),
                                cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)),
                                cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
                    }
                }
            } catch (Exception e) {
            }
            if (snapshot == null) {
                status = "The update download is no longer listed in Downloads.";
            } else if (snapshot.status == DownloadManager.STATUS_SUCCESSFUL) {
                // markCompleted gives a new record that replaces the pending one; the status text
                // still uses its file name.
                pendingInstallerDownload = PendingInstallerDownload.markCompleted(pending);
                status = pending.fileName + " is downloaded. Open it from Downloads and tap Install.";
            } else if (snapshot.status == DownloadManager.STATUS_FAILED) {
                status = "The update download failed (reason " + snapshot.reason + ").";
            } else {
                status = "The update is still downloading.";
            }
        }
        // Below Android 8 there is no per-app install permission, so installs count as allowed.
        boolean allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls();
        showMessage(status + (allowed ? " Installs from this app are allowed."
                : " Allow installs from this app first (Allow Installs from This Source)."));
    }

    public void openUnknownSourcesSettings() {
        try {
            // The per-app unknown-sources screen is tried first, then the general security
            // settings, then a toast.
            startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            } catch (Exception settingsError) {
                showMessage("Unable to open the install settings");
            }
        }
    }

    public void openDownloads() {
        try {
            // FLAG_ACTIVITY_NEW_TASK opens the Downloads app in its own task.
            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            showMessage("Unable to open Downloads");
        }
    }

    /** Offers once to restore a backup from a folder the user picks (Downloads is not readable after a reinstall). */
    public void showRestorePrompt() {
        SharedPreferences prefs = getSharedPreferences("restore_state", Context.MODE_PRIVATE);
        // This method only reads the flag; the prompt appears on every start until something else
        // sets it.
        if (prefs.getBoolean("restore_prompt_shown", false)) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("Restore a backup?")
                .setMessage("If you used scavnj before, choose the folder that holds " + BACKUP_BUNDLE_FILE
                        + " (usually Download/scavnj) to restore bookmarks, history, rewards and settings.")
                .setPositiveButton("Choose Folder", new DialogClickListener(prefs, this, 0))
                .setNegativeButton("Not Now", new ResetDataClickListener(0, prefs))
                .show();
    }

    /** Saves bookmarks, history, messages, rewards, bubble score, settings and install id as one JSON file. */
    public void writeBackupBundle() {
        try {
            JSONObject bundle = new JSONObject();
            bundle.put("bookmarks", loadBookmarksJson());
            // History is parsed raw, so a corrupt value throws, and the catch below then writes no
            // bundle at all.
            bundle.put("history", new JSONArray(getSharedPreferences("browser_history", Context.MODE_PRIVATE).getString("history_json", "[]")));
            bundle.put("messages", loadMessagesJson());
            bundle.put("rewards", loadRewardsJson());
            bundle.put("bubble_score", getSharedPreferences("bubble_score", Context.MODE_PRIVATE).getInt("bubble_score_count", 0));
            JSONObject settings = new JSONObject();
            // Settings are read with the same true defaults that restoreBackupFolder writes back.
            settings.put("adblock_enabled", getSharedPreferences("adblock_rules", Context.MODE_PRIVATE).getBoolean("enabled", true));
            settings.put("bubbles_enabled", isBubblesEnabled());
            bundle.put("local_settings", settings);
            // The install id comes from the hunt_cache prefs, or from ApiClient.installId when the
            // stored one is missing or empty.
            String installId = getSharedPreferences("hunt_cache", Context.MODE_PRIVATE).getString("install_id", "");
            bundle.put("install_id", installId == null || installId.isEmpty() ? ApiClient.installId : installId);
            // saved_at is in milliseconds.
            bundle.put("saved_at", System.currentTimeMillis());
            byte[] bytes = bundle.toString().getBytes(Charsets.UTF_8);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The app's own newest copy in Downloads is overwritten; the first save creates it.
                List<DownloadBackupEntry> existing = getDownloadedFiles(BACKUP_BUNDLE_FILE);
                // getDownloadedFiles returns the newest first, so index 0 is the copy that gets
                // overwritten.
                Uri uri = existing.isEmpty() ? null : existing.get(0).uri;
                if (uri == null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, BACKUP_BUNDLE_FILE);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/json");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/scavnj");
                    uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                }
                if (uri != null) {
                    // Mode "wt" truncates the file, so a shorter bundle leaves no tail of the old
                    // one.
                    try (OutputStream out = getContentResolver().openOutputStream(uri, "wt")) {
                        out.write(bytes);
                    }
                }
            } else {
                // Below API 29 the bundle goes to private app storage, and MODE_PRIVATE replaces
                // the previous file.
                try (OutputStream out = openFileOutput(BACKUP_BUNDLE_FILE, Context.MODE_PRIVATE)) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            // A failed backup leaves the previous bundle in place.
        }
    }

    /** The best saved bundle (highest engagement score, then newest), or null. */
    public JSONObject loadBackupBundle() {
        String text = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ArrayList<DownloadBackupEntry> files = new ArrayList<>(getDownloadedFiles(BACKUP_BUNDLE_FILE));
            // The comparators sort ascending, so the best candidate ends up last.
            Collections.sort(files, new TieBreakComparator(new ItemComparator(this, 2), 2));
            if (!files.isEmpty()) {
                // Only the top file is read; if it does not parse, parseBundle gives null and no
                // other copy is tried here.
                text = readUriText(this, files.get(files.size() - 1));
            }
        } else {
            // A missing file or a read failure leaves text null, which parseBundle turns into
            // null.
            try (InputStream in = openFileInput(BACKUP_BUNDLE_FILE)) {
                text = new String(ByteStreamsKt.readBytes(in), Charsets.UTF_8);
            } catch (Exception e) {
            }
        }
        return parseBundle(text);
    }

    static JSONObject parseBundle(String text) {
        // Null text or text that is not JSON gives null, so callers have a single failure value.
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Restores the best bundle found in the picked folder tree (TimedEntry candidates, ranked by the comparators). */
    public void restoreBackupFolder(boolean announce, Uri treeUri) {
        ArrayList<TimedEntry> candidates = new ArrayList<>();
        try {
            // Only the direct children of the picked folder are listed, not subfolders.
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            try (Cursor cursor = getContentResolver().query(children, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    // Column indexes follow the projection: 0 document id, 1 display name, 2 last
                    // modified.
                    String name = cursor.getString(1);
                    if (name != null && ApiClient.matchesDownloadName(BACKUP_BUNDLE_FILE, name)) {
                        candidates.add(new TimedEntry(DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(0)), cursor.getLong(2)));
                    }
                }
            }
        } catch (Exception e) {
        }
        // Ascending sort again, so the loop below starts from the end to try the best candidate
        // first.
        Collections.sort(candidates, new TieBreakComparator(new ItemComparator(this, 1), 1));
        JSONObject bundle = null;
        // Candidates are tried from best to worst until one parses, so a corrupt top file falls
        // back to the next.
        for (int i = candidates.size() - 1; i >= 0 && bundle == null; i--) {
            bundle = parseBundle(readBackupText(this, candidates.get(i)));
        }
        if (bundle == null) {
            if (announce) {
                showMessage("No scavnj backup found in that folder");
            }
            return;
        }
        // Only keys present in the bundle are applied, and missing arrays leave the local data
        // alone.
        JSONArray bookmarks = bundle.optJSONArray("bookmarks");
        if (bookmarks != null) {
            saveBookmarks(bookmarks);
        }
        JSONArray history = bundle.optJSONArray("history");
        if (history != null) {
            writeJsonArray("browser_history", "history_json", history);
        }
        JSONArray rewards = bundle.optJSONArray("rewards");
        if (rewards != null) {
            writeJsonArray("reward_codes", "rewards_json", rewards);
        }
        // The score is updated both in memory and in prefs, so the toggle label and later backups
        // agree.
        if (bundle.has("bubble_score")) {
            bubbleScore = bundle.optInt("bubble_score", 0);
            getSharedPreferences("bubble_score", Context.MODE_PRIVATE).edit().putInt("bubble_score_count", bubbleScore).apply();
        }
        JSONObject settings = bundle.optJSONObject("local_settings");
        if (settings != null) {
            // A missing setting restores as enabled, matching the defaults used when writing.
            getSharedPreferences("adblock_rules", Context.MODE_PRIVATE).edit().putBoolean("enabled", settings.optBoolean("adblock_enabled", true)).apply();
            getSharedPreferences("browser_bubbles", Context.MODE_PRIVATE).edit().putBoolean("bubbles_enabled", settings.optBoolean("bubbles_enabled", true)).apply();
        }
        // A blank install id leaves the current one in place.
        String installId = bundle.optString("install_id", "").trim();
        if (!installId.isEmpty()) {
            ApiClient.setInstallId(this, installId);
        }
        updateAdBlockLabel();
        updateBubblesToggle();
        // A fresh bundle is written so the Downloads copy matches the restored state.
        writeBackupBundle();
        if (announce) {
            showMessage("Backup restored");
        }
    }

    static String readText(MainActivity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A null stream or any read error gives null.
            return in == null ? null : new String(ByteStreamsKt.readBytes(in), Charsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readBackupText(MainActivity activity, TimedEntry entry) {
        return readText(activity, entry.uri);
    }

    public static String readUriText(MainActivity activity, DownloadBackupEntry entry) {
        return readText(activity, entry.uri);
    }

    /** How much a backup holds: its list entries plus the bubble score; null when it is not a bundle. */
    public static Integer computeEngagementScore(MainActivity activity, String text) {
        JSONObject bundle = parseBundle(text);
        if (bundle == null) {
            return null;
        }
        // Three bookmarks, ten history entries, no messages, two rewards and a bubble score of 40
        // give 55.
        return countJsonArray(bundle, "bookmarks") + countJsonArray(bundle, "history") + countJsonArray(bundle, "messages")
                + countJsonArray(bundle, "rewards") + bundle.optInt("bubble_score", 0);
    }

    public static int countJsonArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? 0 : array.length();
    }

    /** The app's copies of fileName in Downloads (duplicates included), newest first; empty below API 29. */
    public List<DownloadBackupEntry> getDownloadedFiles(String fileName) {
        ArrayList<DownloadBackupEntry> files = new ArrayList<>();
        // Below API 29 the MediaStore Downloads collection is not queried and the list is empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return files;
        }
        int dot = fileName.lastIndexOf('.');
        // % is inserted before the extension to catch renamed copies: scavnj_backup_bundle.json
        // becomes scavnj_backup_bundle%.json, which matches scavnj_backup_bundle (1).json.
        // matchesDownloadName then applies the exact rule.
        String pattern = dot >= 0 ? fileName.substring(0, dot) + "%" + fileName.substring(dot) : fileName + "%";
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATE_MODIFIED},
                MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[]{pattern}, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // Rows come back newest first because the query sorts by DATE_MODIFIED descending.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name != null && ApiClient.matchesDownloadName(fileName, name)) {
                    // DATE_MODIFIED is in seconds.
                    files.add(new DownloadBackupEntry(ContentUris.withAppendedId(collection, cursor.getLong(0)), name,
                            cursor.getString(2), cursor.getLong(3) * 1000L));
                }
            }
        } catch (Exception e) {
        }
        return files;
    }

    public static String describeFileSummary(BackupDiscoveryItem item) {
        // Zero or negative counts give not found.
        if (item.matchCount <= 0) {
            return "not found";
        }
        String summary = item.matchCount + (item.matchCount == 1 ? " file" : " files");
        if (item.latestDisplayName != null && !item.latestDisplayName.isEmpty()) {
            summary += ", latest " + item.latestDisplayName;
        }
        if (item.latestModified > 0L) {
            summary += " (" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(item.latestModified)) + ")";
        }
        return summary;
    }

    /** Deletes the app's copies of fileName in Downloads and in its private files. */
    public void clearCachedFile(String fileName) {
        // Each delete is tried on its own, so one failure does not stop the rest.
        for (DownloadBackupEntry entry : getDownloadedFiles(fileName)) {
            try {
                getContentResolver().delete(entry.uri, null, null);
            } catch (Exception e) {
            }
        }
        // The private copy used below API 29 is removed as well; deleteFile just returns false
        // when there is none.
        deleteFile(fileName);
    }

    // endregion maintenance
}
