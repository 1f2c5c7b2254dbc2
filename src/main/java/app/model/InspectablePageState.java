/*
 * Holds what is known about the page being inspected: its URL and context, the page-check result,
 * the overlay plan, and how decorative bubbles are drawn. Only url is required. Every other
 * reference field may be null, and equality, hashing and toString handle that. Getters cover most
 * fields, but decorativeBubbleShapeId is reachable only through its public field.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class InspectablePageState {
    /**
     * The colour is boxed and nullable, so having no colour is distinct from every int value.
     * equals compares it by value through Intrinsics.areEqual.
     */
    public final Integer decorativeBubbleColor;
    public final String decorativeBubbleShapeId;
    public final OverlayPlan overlayPlan;
    public final PageCheckResult pageCheckResult;
    public final String pageContext;
    public final boolean showsDecorativeBubbles;
    public final String url;

    /**
     * Only url is null-checked. The check result, overlay plan and bubble settings may all be
     * null.
     */
    public InspectablePageState(String url, String pageContext, PageCheckResult pageCheckResult, OverlayPlan overlayPlan, boolean showsDecorativeBubbles, Integer decorativeBubbleColor, String decorativeBubbleShapeId) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.pageContext = pageContext;
        this.pageCheckResult = pageCheckResult;
        this.overlayPlan = overlayPlan;
        this.showsDecorativeBubbles = showsDecorativeBubbles;
        this.decorativeBubbleColor = decorativeBubbleColor;
        this.decorativeBubbleShapeId = decorativeBubbleShapeId;
    }

    public final Integer getDecorativeBubbleColor() {
        return this.decorativeBubbleColor;
    }

    public final OverlayPlan getOverlayPlan() {
        return this.overlayPlan;
    }

    public final PageCheckResult getPageCheckResult() {
        return this.pageCheckResult;
    }

    public final String getPageContext() {
        return this.pageContext;
    }

    public final boolean getShowsDecorativeBubbles() {
        return this.showsDecorativeBubbles;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InspectablePageState)) {
            return false;
        }
        InspectablePageState otherState = (InspectablePageState) other;
        // Compares overlayPlan as a whole through Intrinsics.areEqual, while hashCode reads only its
        // markers.
        return Intrinsics.areEqual(this.url, otherState.url) && Intrinsics.areEqual(this.pageContext, otherState.pageContext) && Intrinsics.areEqual(this.pageCheckResult, otherState.pageCheckResult) && Intrinsics.areEqual(this.overlayPlan, otherState.overlayPlan) && this.showsDecorativeBubbles == otherState.showsDecorativeBubbles && Intrinsics.areEqual(this.decorativeBubbleColor, otherState.decorativeBubbleColor) && Intrinsics.areEqual(this.decorativeBubbleShapeId, otherState.decorativeBubbleShapeId);
    }

    /**
     * Chains the fields in declaration order with multiplier 31, using 0 for each null.
     * decorativeBubbleShapeId is added after the last multiply, not before it.
     */
    public final int hashCode() {
        int afterUrl = this.url.hashCode() * 31;
        String pageContext = this.pageContext;
        int afterContext = (afterUrl + (pageContext == null ? 0 : pageContext.hashCode())) * 31;
        PageCheckResult pageCheckResult = this.pageCheckResult;
        int afterCheck = (afterContext + (pageCheckResult == null ? 0 : pageCheckResult.hashCode())) * 31;
        OverlayPlan overlayPlan = this.overlayPlan;
        // A non-null plan adds the hash of its markers field, not the plan's own hashCode. A null
        // plan adds 0.
        int afterPlan = (afterCheck + (overlayPlan == null ? 0 : overlayPlan.markers.hashCode())) * 31;
        int bubblesBit = this.showsDecorativeBubbles ? 1 : 0;
        int afterBubbles = (afterPlan + bubblesBit) * 31;
        Integer decorativeBubbleColor = this.decorativeBubbleColor;
        int afterColor = (afterBubbles + (decorativeBubbleColor == null ? 0 : decorativeBubbleColor.hashCode())) * 31;
        String decorativeBubbleShapeId = this.decorativeBubbleShapeId;
        return afterColor + (decorativeBubbleShapeId != null ? decorativeBubbleShapeId.hashCode() : 0);
    }

    /**
     * Nested values print through their own toString, and nulls appear as the text null.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("InspectablePageState(url=");
        sb.append(this.url);
        sb.append(", pageContext=");
        sb.append(this.pageContext);
        sb.append(", pageCheckResult=");
        sb.append(this.pageCheckResult);
        sb.append(", overlayPlan=");
        sb.append(this.overlayPlan);
        sb.append(", showsDecorativeBubbles=");
        sb.append(this.showsDecorativeBubbles);
        sb.append(", decorativeBubbleColor=");
        sb.append(this.decorativeBubbleColor);
        sb.append(", decorativeBubbleShapeId=");
        return sb.append(this.decorativeBubbleShapeId).append(")").toString();
    }
}
