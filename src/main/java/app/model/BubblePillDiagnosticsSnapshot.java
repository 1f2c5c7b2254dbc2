/*
 * Captures at one moment whether bubbles are enabled and expected to be visible, the toggle label,
 * and the visibility code, shown state and sizes of a promo, a menu, a panel and a settings view,
 * plus a mismatch reason. Every field is final and set only by the constructor, so a snapshot does
 * not change after it is created. Equality, hashing and the string form all cover the same
 * thirty-one fields in declaration order, so two captures can be compared or logged as a whole.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class BubblePillDiagnosticsSnapshot {
    /**
     * Capture time in milliseconds; it is part of equals, so two captures of identical view state
     * taken at different times are not equal.
     */
    public final long capturedAtMs;
    public final boolean bubblesEnabled;
    /**
     * Stored next to the actual view fields below; this class does not compare them itself.
     */
    public final boolean expectedVisible;
    public final String toggleLabel;
    /**
     * Visibility is kept as the raw int code given, separate from the isShown flag, so each view
     * can be recorded with both.
     */
    public final int promoVisibility;
    public final boolean promoIsShown;
    public final boolean promoVisibleOnScreen;
    public final int promoWidth;
    public final int promoHeight;
    /**
     * Measured sizes are stored apart from the current width and height, so a view can be recorded
     * with the two pairs differing.
     */
    public final int promoMeasuredWidth;
    public final int promoMeasuredHeight;
    public final String promoText;
    /**
     * Two line counts are kept for the promo text and compared separately in equals.
     */
    public final int promoLineCount;
    public final int promoLayoutLineCount;
    public final int menuVisibility;
    public final boolean menuIsShown;
    public final int menuWidth;
    public final int menuHeight;
    public final int menuMeasuredWidth;
    public final int menuMeasuredHeight;
    /**
     * Only the menu records a layout width and height in addition to its current and measured
     * sizes.
     */
    public final int menuLayoutWidth;
    public final int menuLayoutHeight;
    public final int panelVisibility;
    public final boolean panelIsShown;
    public final int panelWidth;
    public final int panelHeight;
    public final int settingsVisibility;
    public final boolean settingsIsShown;
    public final int settingsWidth;
    public final int settingsHeight;
    /**
     * The only field hashCode treats as possibly null: a null reason adds 0 to the hash.
     */
    public final String mismatchReason;

    /**
     * Assigns each argument to the field of the same name without any checks.
     */
    public BubblePillDiagnosticsSnapshot(long capturedAtMs, boolean bubblesEnabled, boolean expectedVisible, String toggleLabel, int promoVisibility, boolean promoIsShown, boolean promoVisibleOnScreen, int promoWidth, int promoHeight, int promoMeasuredWidth, int promoMeasuredHeight, String promoText, int promoLineCount, int promoLayoutLineCount, int menuVisibility, boolean menuIsShown, int menuWidth, int menuHeight, int menuMeasuredWidth, int menuMeasuredHeight, int menuLayoutWidth, int menuLayoutHeight, int panelVisibility, boolean panelIsShown, int panelWidth, int panelHeight, int settingsVisibility, boolean settingsIsShown, int settingsWidth, int settingsHeight, String mismatchReason) {
        this.capturedAtMs = capturedAtMs;
        this.bubblesEnabled = bubblesEnabled;
        this.expectedVisible = expectedVisible;
        this.toggleLabel = toggleLabel;
        this.promoVisibility = promoVisibility;
        this.promoIsShown = promoIsShown;
        this.promoVisibleOnScreen = promoVisibleOnScreen;
        this.promoWidth = promoWidth;
        this.promoHeight = promoHeight;
        this.promoMeasuredWidth = promoMeasuredWidth;
        this.promoMeasuredHeight = promoMeasuredHeight;
        this.promoText = promoText;
        this.promoLineCount = promoLineCount;
        this.promoLayoutLineCount = promoLayoutLineCount;
        this.menuVisibility = menuVisibility;
        this.menuIsShown = menuIsShown;
        this.menuWidth = menuWidth;
        this.menuHeight = menuHeight;
        this.menuMeasuredWidth = menuMeasuredWidth;
        this.menuMeasuredHeight = menuMeasuredHeight;
        this.menuLayoutWidth = menuLayoutWidth;
        this.menuLayoutHeight = menuLayoutHeight;
        this.panelVisibility = panelVisibility;
        this.panelIsShown = panelIsShown;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.settingsVisibility = settingsVisibility;
        this.settingsIsShown = settingsIsShown;
        this.settingsWidth = settingsWidth;
        this.settingsHeight = settingsHeight;
        this.mismatchReason = mismatchReason;
    }

    /**
     * Compares all thirty-one fields in declaration order and returns false at the first
     * difference; strings go through Intrinsics.areEqual, which treats two nulls as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BubblePillDiagnosticsSnapshot)) {
            return false;
        }
        BubblePillDiagnosticsSnapshot snapshot = (BubblePillDiagnosticsSnapshot) other;
        // Checked first, so snapshots taken at different times are told apart at once.
        if (this.capturedAtMs != snapshot.capturedAtMs) {
            return false;
        }
        if (this.bubblesEnabled != snapshot.bubblesEnabled) {
            return false;
        }
        if (this.expectedVisible != snapshot.expectedVisible) {
            return false;
        }
        if (!Intrinsics.areEqual(this.toggleLabel, snapshot.toggleLabel)) {
            return false;
        }
        if (this.promoVisibility != snapshot.promoVisibility) {
            return false;
        }
        if (this.promoIsShown != snapshot.promoIsShown) {
            return false;
        }
        if (this.promoVisibleOnScreen != snapshot.promoVisibleOnScreen) {
            return false;
        }
        if (this.promoWidth != snapshot.promoWidth) {
            return false;
        }
        if (this.promoHeight != snapshot.promoHeight) {
            return false;
        }
        if (this.promoMeasuredWidth != snapshot.promoMeasuredWidth) {
            return false;
        }
        if (this.promoMeasuredHeight != snapshot.promoMeasuredHeight) {
            return false;
        }
        if (!Intrinsics.areEqual(this.promoText, snapshot.promoText)) {
            return false;
        }
        if (this.promoLineCount != snapshot.promoLineCount) {
            return false;
        }
        if (this.promoLayoutLineCount != snapshot.promoLayoutLineCount) {
            return false;
        }
        if (this.menuVisibility != snapshot.menuVisibility) {
            return false;
        }
        if (this.menuIsShown != snapshot.menuIsShown) {
            return false;
        }
        if (this.menuWidth != snapshot.menuWidth) {
            return false;
        }
        if (this.menuHeight != snapshot.menuHeight) {
            return false;
        }
        if (this.menuMeasuredWidth != snapshot.menuMeasuredWidth) {
            return false;
        }
        if (this.menuMeasuredHeight != snapshot.menuMeasuredHeight) {
            return false;
        }
        if (this.menuLayoutWidth != snapshot.menuLayoutWidth) {
            return false;
        }
        if (this.menuLayoutHeight != snapshot.menuLayoutHeight) {
            return false;
        }
        if (this.panelVisibility != snapshot.panelVisibility) {
            return false;
        }
        if (this.panelIsShown != snapshot.panelIsShown) {
            return false;
        }
        if (this.panelWidth != snapshot.panelWidth) {
            return false;
        }
        if (this.panelHeight != snapshot.panelHeight) {
            return false;
        }
        if (this.settingsVisibility != snapshot.settingsVisibility) {
            return false;
        }
        if (this.settingsIsShown != snapshot.settingsIsShown) {
            return false;
        }
        if (this.settingsWidth != snapshot.settingsWidth) {
            return false;
        }
        if (this.settingsHeight != snapshot.settingsHeight) {
            return false;
        }
        // The last field decides the result once every earlier field matched.
        return Intrinsics.areEqual(this.mismatchReason, snapshot.mismatchReason);
    }

    public int hashCode() {
        // Standard fold over the fields in declaration order, as hash = hash * 31 + next field,
        // wrapping on int overflow. Each throughX local holds the fold up to and including field X,
        // some with the next * 31 already applied. Example: capturedAtMs 0,
        // bubblesEnabled true and expectedVisible false give ((0 + 1) * 31 + 0) * 31 = 961 before
        // toggleLabel is added.
        int throughCapturedAt = Long.hashCode(this.capturedAtMs) * 31;
        // Booleans add 1 for true and 0 for false; the following if sets a value that is already 1
        // to 1 again, so it leaves the result as it is.
        int enabledHash = this.bubblesEnabled ? 1 : 0;
        if (enabledHash != 0) {
            enabledHash = 1;
        }
        int throughExpectedVisible = (((throughCapturedAt + enabledHash) * 31) + (this.expectedVisible ? 1 : 0)) * 31;
        // The * 31 for this string was already applied at the end of the previous line, so its
        // hash is added directly.
        int throughToggleLabel = throughExpectedVisible + this.toggleLabel.hashCode();
        int throughPromoVisibility = ((throughToggleLabel * 31) + Integer.hashCode(this.promoVisibility)) * 31;
        int promoShownHash = this.promoIsShown ? 1 : 0;
        if (promoShownHash != 0) {
            promoShownHash = 1;
        }
        // Both promo flags are folded here; the * 31 before promoWidth is applied at the start of
        // the next line.
        int throughPromoVisibleOnScreen = ((throughPromoVisibility + promoShownHash) * 31) + (this.promoVisibleOnScreen ? 1 : 0);
        int throughPromoWidth = ((throughPromoVisibleOnScreen * 31) + Integer.hashCode(this.promoWidth)) * 31;
        // promoHeight goes in between the two widths, which keeps declaration order: width,
        // height, measured width.
        int throughPromoMeasuredWidth = ((throughPromoWidth + Integer.hashCode(this.promoHeight)) * 31) + Integer.hashCode(this.promoMeasuredWidth);
        int throughPromoMeasuredHeight = ((throughPromoMeasuredWidth * 31) + Integer.hashCode(this.promoMeasuredHeight)) * 31;
        int throughPromoText = throughPromoMeasuredHeight + this.promoText.hashCode();
        // Folds promoLineCount, promoLayoutLineCount and menuVisibility in one step, each preceded
        // by * 31.
        int throughMenuVisibility = (((((throughPromoText * 31) + Integer.hashCode(this.promoLineCount)) * 31) + Integer.hashCode(this.promoLayoutLineCount)) * 31) + Integer.hashCode(this.menuVisibility);
        int menuShownHash = this.menuIsShown ? 1 : 0;
        if (menuShownHash != 0) {
            menuShownHash = 1;
        }
        // Example: throughMenuVisibility 2 and menuIsShown true give ((2 * 31) + 1) * 31 = 1953
        // before menuWidth is added.
        int throughMenuShown = ((throughMenuVisibility * 31) + menuShownHash) * 31;
        int throughMenuWidth = throughMenuShown + Integer.hashCode(this.menuWidth);
        int throughMenuHeight = (throughMenuWidth * 31) + Integer.hashCode(this.menuHeight);
        int throughMenuMeasuredWidth = (throughMenuHeight * 31) + Integer.hashCode(this.menuMeasuredWidth);
        int throughMenuMeasuredHeight = (throughMenuMeasuredWidth * 31) + Integer.hashCode(this.menuMeasuredHeight);
        // From menuHeight on, each line multiplies the running value by 31 first and then adds one
        // menu size.
        int throughMenuLayoutWidth = (throughMenuMeasuredHeight * 31) + Integer.hashCode(this.menuLayoutWidth);
        // This step runs from menuLayoutHeight through panelWidth.
        int throughPanelWidth = (((((((throughMenuLayoutWidth * 31) + Integer.hashCode(this.menuLayoutHeight)) * 31) + Integer.hashCode(this.panelVisibility)) * 31) + (this.panelIsShown ? 1 : 0)) * 31) + Integer.hashCode(this.panelWidth);
        // The trailing * 31 after panelHeight lets settingsVisibility be added directly on the
        // next line.
        int throughPanelHeight = ((throughPanelWidth * 31) + Integer.hashCode(this.panelHeight)) * 31;
        int throughSettingsVisibility = throughPanelHeight + Integer.hashCode(this.settingsVisibility);
        int settingsShownHash = this.settingsIsShown ? 1 : 0;
        if (settingsShownHash != 0) {
            settingsShownHash = 1;
        }
        // Folds settingsIsShown and settingsWidth; the outer parentheses add no grouping.
        int throughSettingsWidth = ((((throughSettingsVisibility * 31) + settingsShownHash) * 31) + Integer.hashCode(this.settingsWidth));
        int throughSettingsHeight = ((throughSettingsWidth * 31) + Integer.hashCode(this.settingsHeight)) * 31;
        String reason = this.mismatchReason;
        // Example: throughSettingsHeight 31 and a null mismatchReason return 31 + 0 = 31.
        return throughSettingsHeight + (reason == null ? 0 : reason.hashCode());
    }

    /**
     * Lists every field in declaration order; a null string prints as null, since Java string
     * concatenation writes a null reference as that text.
     */
    public String toString() {
        return "BubblePillDiagnosticsSnapshot(capturedAtMs=" + this.capturedAtMs + ", bubblesEnabled=" + this.bubblesEnabled + ", expectedVisible=" + this.expectedVisible + ", toggleLabel=" + this.toggleLabel + ", promoVisibility=" + this.promoVisibility + ", promoIsShown=" + this.promoIsShown + ", promoVisibleOnScreen=" + this.promoVisibleOnScreen + ", promoWidth=" + this.promoWidth + ", promoHeight=" + this.promoHeight + ", promoMeasuredWidth=" + this.promoMeasuredWidth + ", promoMeasuredHeight=" + this.promoMeasuredHeight + ", promoText=" + this.promoText + ", promoLineCount=" + this.promoLineCount + ", promoLayoutLineCount=" + this.promoLayoutLineCount + ", menuVisibility=" + this.menuVisibility + ", menuIsShown=" + this.menuIsShown + ", menuWidth=" + this.menuWidth + ", menuHeight=" + this.menuHeight + ", menuMeasuredWidth=" + this.menuMeasuredWidth + ", menuMeasuredHeight=" + this.menuMeasuredHeight + ", menuLayoutWidth=" + this.menuLayoutWidth + ", menuLayoutHeight=" + this.menuLayoutHeight + ", panelVisibility=" + this.panelVisibility + ", panelIsShown=" + this.panelIsShown + ", panelWidth=" + this.panelWidth + ", panelHeight=" + this.panelHeight + ", settingsVisibility=" + this.settingsVisibility + ", settingsIsShown=" + this.settingsIsShown + ", settingsWidth=" + this.settingsWidth + ", settingsHeight=" + this.settingsHeight + ", mismatchReason=" + this.mismatchReason + ")";
    }
}
