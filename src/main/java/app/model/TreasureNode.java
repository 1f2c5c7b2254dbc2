/*
 * Mutable record of one marker placed on the page: its pixel position and size, type flags,
 * styling, optional graffiti text, rotation, the view that shows it and a collected flag. The
 * fields after the coordinates match the ones ThemeColorCallback copies from OverlayMarker, but
 * here the coordinates are integer contentX and contentY. equals, hashCode and toString cover all
 * eighteen fields, including the view and the mutable collected flag, so a node's value changes
 * once it is collected.
 */
package app.model;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

// -------------------------------------------------------------------------
//  MARK: - Active treasure node
// -------------------------------------------------------------------------

/**
 * A treasure node that has been rendered into the page content.
 *
 * @property id                   Node identifier.
 * @property contentX             Horizontal position in content coordinates (device px).
 * @property contentY             Vertical position in content coordinates (device px).
 * @property sizePx               Rendered size in device pixels.
 * @property isEgg                True for egg nodes.
 * @property spansFullPageHeight  True for nodes that span the full page height.
 * @property markerMode           Rendering mode of the marker.
 * @property markerAssetUrl       Asset URL of the marker; may be null.
 * @property bubbleColor          Bubble fill colour.
 * @property bubbleShapeId        Bubble shape identifier.
 * @property isDecorativeBubble   Whether this is a decorative bubble.
 * @property isGraffiti           True for graffiti markers.
 * @property graffitiId           Graffiti id, null for non-graffiti markers.
 * @property graffitiLabelText    Optional label text for graffiti markers.
 * @property graffitiSenderUsername Optional sender username for graffiti markers.
 * @property rotationDegrees      Rotation in degrees.
 * @property view                 The rendered view.
 * @property collected            True once the node has been collected.
 */
public final class TreasureNode
{
    public final String id;
    public final int contentX;
    public final int contentY;
    /**
     * Part of equality, so two nodes at one spot with different sizes are distinct.
     */
    public final int sizePx;
    /**
     * isEgg, isDecorativeBubble and isGraffiti are independent booleans, and nothing here stops
     * more than one of them from being true.
     */
    public final boolean isEgg;
    public final boolean spansFullPageHeight;
    public final String markerMode;
    public final String markerAssetUrl;
    /**
     * Nullable boxed colour that equals compares by value through areEqual; null hashes to 0.
     */
    public final Integer bubbleColor;
    public final String bubbleShapeId;
    public final boolean isDecorativeBubble;
    public final boolean isGraffiti;
    /**
     * The three graffiti strings are each nullable and compared null-safely, so two nodes that
     * both lack a label still match on it.
     */
    public final String graffitiId;
    public final String graffitiLabelText;
    public final String graffitiSenderUsername;
    /**
     * Compared with Float.compare and hashed with Float.hashCode, so NaN equals NaN and 0.0
     * differs from -0.0.
     */
    public final float rotationDegrees;
    /**
     * Part of equality and hashing: two nodes with otherwise equal data but different views are
     * unequal unless the views' own equals says otherwise.
     */
    public final View view;
    /**
     * The only non-final field. Changing it after the node is placed in a HashSet or used as a
     * HashMap key changes its hashCode, so that collection will no longer find it.
     */
    public boolean collected;

    public TreasureNode(
        final String id,
        final int contentX,
        final int contentY,
        final int sizePx,
        final boolean isEgg,
        final boolean spansFullPageHeight,
        final String markerMode,
        final String markerAssetUrl,
        final Integer bubbleColor,
        final String bubbleShapeId,
        final boolean isDecorativeBubble,
        final boolean isGraffiti,
        final String graffitiId,
        final String graffitiLabelText,
        final String graffitiSenderUsername,
        final float rotationDegrees,
        final View view
    )
    {
        // Only id and markerMode are null-checked; every other reference, the view included, may
        // be passed as null.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(markerMode, "markerMode");

        this.id = id;
        this.contentX = contentX;
        this.contentY = contentY;
        this.sizePx = sizePx;
        this.isEgg = isEgg;
        this.spansFullPageHeight = spansFullPageHeight;
        this.markerMode = markerMode;
        this.markerAssetUrl = markerAssetUrl;
        this.bubbleColor = bubbleColor;
        this.bubbleShapeId = bubbleShapeId;
        this.isDecorativeBubble = isDecorativeBubble;
        this.isGraffiti = isGraffiti;
        this.graffitiId = graffitiId;
        this.graffitiLabelText = graffitiLabelText;
        this.graffitiSenderUsername = graffitiSenderUsername;
        this.rotationDegrees = rotationDegrees;
        this.view = view;
        // Every node starts uncollected, and nothing in this class changes the flag afterwards.
        this.collected = false;
    }

    public final boolean isGraffiti()
    {
        return this.isGraffiti;
    }

    @Override
    public final boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(!(o instanceof TreasureNode))
        {
            return false;
        }

        TreasureNode other = (TreasureNode) o;

        // Fields are compared in declaration order, and the first mismatch returns false.
        if(!Intrinsics.areEqual(this.id, other.id))
        {
            return false;
        }

        if(this.contentX != other.contentX)
        {
            return false;
        }

        if(this.contentY != other.contentY)
        {
            return false;
        }

        if(this.sizePx != other.sizePx)
        {
            return false;
        }

        if(this.isEgg != other.isEgg)
        {
            return false;
        }

        if(this.spansFullPageHeight != other.spansFullPageHeight)
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.markerMode, other.markerMode))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.markerAssetUrl, other.markerAssetUrl))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.bubbleColor, other.bubbleColor))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.bubbleShapeId, other.bubbleShapeId))
        {
            return false;
        }

        if(this.isDecorativeBubble != other.isDecorativeBubble)
        {
            return false;
        }

        if(this.isGraffiti != other.isGraffiti)
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.graffitiId, other.graffitiId))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.graffitiLabelText, other.graffitiLabelText))
        {
            return false;
        }

        if(!Intrinsics.areEqual(this.graffitiSenderUsername, other.graffitiSenderUsername))
        {
            return false;
        }

        if(Float.compare(this.rotationDegrees, other.rotationDegrees) != 0)
        {
            return false;
        }

        // areEqual calls the view's equals, which for a View that does not override it is
        // reference identity.
        if(!Intrinsics.areEqual(this.view, other.view))
        {
            return false;
        }

        // Because collected is included, a node and an otherwise identical collected copy are
        // unequal.
        return this.collected == other.collected;
    }

    @Override
    public final int hashCode()
    {
        // id and markerMode are hashed directly because the constructor refuses null for them.
        // Each nullable string and bubbleColor adds 0 when null, and booleans add 1 or 0.
        int result = this.id.hashCode();
        result = result * 31 + Integer.hashCode(this.contentX);
        result = result * 31 + Integer.hashCode(this.contentY);
        result = result * 31 + Integer.hashCode(this.sizePx);
        result = result * 31 + (this.isEgg ? 1 : 0);
        result = result * 31 + (this.spansFullPageHeight ? 1 : 0);
        result = result * 31 + this.markerMode.hashCode();
        result = result * 31 + (this.markerAssetUrl == null ? 0 : this.markerAssetUrl.hashCode());
        result = result * 31 + (this.bubbleColor == null ? 0 : this.bubbleColor.hashCode());
        result = result * 31 + (this.bubbleShapeId == null ? 0 : this.bubbleShapeId.hashCode());
        result = result * 31 + (this.isDecorativeBubble ? 1 : 0);
        result = result * 31 + (this.isGraffiti ? 1 : 0);
        result = result * 31 + (this.graffitiId == null ? 0 : this.graffitiId.hashCode());
        result = result * 31 + (this.graffitiLabelText == null ? 0 : this.graffitiLabelText.hashCode());
        result = result * 31 + (this.graffitiSenderUsername == null ? 0 : this.graffitiSenderUsername.hashCode());
        result = result * 31 + Float.hashCode(this.rotationDegrees);
        // view is hashed without a null guard, so hashCode needs a non-null view, while equals
        // alone would accept null.
        result = result * 31 + this.view.hashCode();

        return result * 31 + (this.collected ? 1 : 0);
    }

    @Override
    public final String toString()
    {
        // Includes the view's own toString and the current collected value.
        return "TreasureNode(id=" + this.id + ", contentX=" + this.contentX + ", contentY=" + this.contentY + ", sizePx=" + this.sizePx + ", isEgg=" + this.isEgg
                + ", spansFullPageHeight=" + this.spansFullPageHeight + ", markerMode=" + this.markerMode + ", markerAssetUrl=" + this.markerAssetUrl + ", bubbleColor=" + this.bubbleColor
                + ", bubbleShapeId=" + this.bubbleShapeId + ", isDecorativeBubble=" + this.isDecorativeBubble + ", isGraffiti=" + this.isGraffiti + ", graffitiId=" + this.graffitiId
                + ", graffitiLabelText=" + this.graffitiLabelText + ", graffitiSenderUsername=" + this.graffitiSenderUsername + ", rotationDegrees=" + this.rotationDegrees + ", view="
                + this.view + ", collected=" + this.collected + ")";
    }
}
