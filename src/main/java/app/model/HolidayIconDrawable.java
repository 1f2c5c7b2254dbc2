/*
 * Draws a flat holiday icon into the drawable's bounds, using one base color and one shape name.
 * The constructor normalizes the name and builds two shared paints: a fill in the base color and a
 * rounded outline in a darker shade. draw insets the bounds, copies the fill alpha to the outline,
 * scales the outline width and picks a helper for the shape name. Most helpers paint each part as
 * a fill and then an outline, so later parts cover earlier ones. A highlight dot is added
 * afterwards. shadeColor and tintColor produce the other colors, and setAlpha and setColorFilter
 * change both paints together.
 */
package app.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Draws a bold playful icon from a color and shape name.
 */
public final class HolidayIconDrawable extends Drawable {
    /**
     * Trimmed, lower-cased (Locale.ROOT) name that draw matches exactly against its case labels; a
     * blank name becomes "circle". An unknown name is still drawn as a circle but keeps the
     * highlight dot, which "circle" and "egg" do not get.
     */
    public final String shapeName;
    /**
     * Shared solid paint in the base color; nearly every helper fills with it, and its alpha is
     * the drawable's alpha.
     */
    public final Paint fillPaint;
    /**
     * Shared outline paint in shadeColor(base); draw resets its width and alpha on each call, so
     * helpers called outside draw use whatever the last draw left.
     */
    public final Paint strokePaint;

    /**
     * Lower-casing with Locale.ROOT keeps matching the same under any device locale, so " Star "
     * and "STAR" both select the star. Both paints use round joins and caps, which softens the
     * corners of polygons and the ends of open lines.
     */
    public HolidayIconDrawable(String shapeName, int color) {
        // Trim first so a name made only of whitespace counts as blank on the next line.
        String normalized = StringsKt.trim(shapeName).toString().toLowerCase(Locale.ROOT);
        this.shapeName = StringsKt.isBlank(normalized) ? "circle" : normalized;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline darkens the base color's HSV value to 72% and keeps its alpha, so any base
        // color gets a matching edge.
        strokePaint.setColor(shadeColor(color));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds come from setBounds, so nothing is drawn until a size has been assigned.
        Rect bounds = getBounds();
        // Zero width or height would give a zero-sized or inverted inset rectangle, so drawing
        // stops here.
        if (bounds.isEmpty()) return;
        float shortSide = Math.min(bounds.width(), bounds.height());
        // Insetting by 8% of the shorter side leaves room for the stroke, which is centred on each
        // edge and takes half of 6% (3%) outside it. For 100x80 bounds: shortSide = 80, inset = 6.4.
        float inset = shortSide * 0.08f;
        // Every helper works only in r, using fractions of r's width and height; for 100x80 bounds
        // r is 87.2 x 67.2.
        RectF r = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);

        // getAlpha reads fillPaint, so this leaves the fill as it is and copies its alpha to the
        // outline paint, in case the outline's color was set separately.
        fillPaint.setAlpha(getAlpha());
        strokePaint.setAlpha(getAlpha());
        // The stroke scales with size but never goes below 1.5px. For shortSide = 80 it is 4.8px; the
        // floor applies below shortSide = 25.
        strokePaint.setStrokeWidth(Math.max(1.5f, shortSide * 0.06f));

        // Matching uses the normalized name, so each case label must be lower-case to be
        // reachable.
        switch (shapeName) {
            // Android measures arcs clockwise from 3 o'clock. Starting at 90 (6 o'clock) and
            // sweeping 180 paints the left half in the base color; starting at 270 (12 o'clock)
            // paints the right half in the shade. useCenter=true closes each arc into a wedge.
            case "two_tone":
                // Copying fillPaint carries over its alpha and color filter, so only the color
                // changes for the second half.
                Paint second = new Paint(fillPaint);
                second.setColor(shadeColor(fillPaint.getColor()));
                canvas.drawArc(r, 90f, 180f, true, fillPaint);
                canvas.drawArc(r, 270f, 180f, true, second);
                // A single oval outline goes on last so no seam line is drawn between the halves.
                canvas.drawOval(r, strokePaint);
                break;
            case "multi_section":
                // Four colors: the base, the darker shade, the base tinted 18% toward white and
                // the base scaled 28% toward black. The slice angle comes from the list size, so
                // adding a color re-divides the circle.
                List<Integer> shades = CollectionsKt.listOf(new Integer[]{
                        fillPaint.getColor(),
                        shadeColor(fillPaint.getColor()),
                        tintColor(fillPaint.getColor(), 0.18f),
                        tintColor(fillPaint.getColor(), -0.28f)
                });
                // With four entries each slice spans 90 degrees.
                float sweep = 360f / shades.size();
                int index = 0;
                for (int shade : shades) {
                    Paint slice = new Paint(fillPaint);
                    slice.setColor(shade);
                    // Starting at -90 puts the first slice at 12 o'clock; slices run clockwise:
                    // base top-right, shade bottom-right, lighter bottom-left, darker top-left.
                    canvas.drawArc(r, -90f + sweep * index, sweep, true, slice);
                    index++;
                }
                canvas.drawOval(r, strokePaint);
                break;
            case "star":
                drawStar(canvas, r);
                break;
            case "heart":
                drawHeart(canvas, r);
                break;
            case "tree":
                drawTree(canvas, r);
                break;
            case "snowman":
                drawSnowman(canvas, r);
                break;
            case "pumpkin":
                drawPumpkin(canvas, r);
                break;
            case "gift":
                drawGift(canvas, r);
                break;
            case "bell":
                drawBell(canvas, r);
                break;
            case "shamrock":
                drawShamrock(canvas, r);
                break;
            case "santa_hat":
                drawSantaHat(canvas, r);
                break;
            case "candy_cane":
                drawCandyCane(canvas, r);
                break;
            case "candy_corn":
                drawCandyCorn(canvas, r);
                break;
            case "reindeer_head":
                drawReindeerHead(canvas, r);
                break;
            case "ornament":
                drawOrnament(canvas, r);
                break;
            case "stocking":
                drawStocking(canvas, r);
                break;
            case "candle":
                drawCandle(canvas, r);
                break;
            case "acorn":
                drawAcorn(canvas, r);
                break;
            case "leaf":
                drawLeaf(canvas, r);
                break;
            case "angel":
                drawAngel(canvas, r);
                break;
            case "tulip":
                drawTulip(canvas, r);
                break;
            case "square":
                // The corner radius is 14% of r's short side; for r = 87.2 x 67.2 it is about
                // 9.4px.
                float corner = Math.min(r.width(), r.height()) * 0.14f;
                canvas.drawRoundRect(r, corner, corner, fillPaint);
                canvas.drawRoundRect(r, corner, corner, strokePaint);
                break;
            case "crescent":
                drawCrescent(canvas, r);
                break;
            case "bunny_head":
                drawBunnyHead(canvas, r);
                break;
            case "double_hole":
                drawDoubleHole(canvas, r);
                break;
            case "hexagon":
                drawHexagon(canvas, r);
                break;
            case "plus":
                drawPlus(canvas, r);
                break;
            case "ghost":
                drawGhost(canvas, r);
                break;
            // "egg" has no shape of its own and draws exactly like "circle", the blank-name
            // fallback and any unknown name.
            case "egg":
            case "circle":
            default:
                canvas.drawOval(r, fillPaint);
                canvas.drawOval(r, strokePaint);
                break;
        }

        // Small highlight dot in the top-right corner
        if (!"circle".equals(shapeName) && !"egg".equals(shapeName)) {
            Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlight.setStyle(Paint.Style.FILL);
            // The dot is the base color moved 30% toward white, keeping the base alpha, so it
            // fades with the drawable.
            highlight.setColor(tintColor(fillPaint.getColor(), 0.30f));
            // Alpha drops a further 8% with truncation: a fully opaque base gives (int)(255 *
            // 0.92) = 234.
            highlight.setAlpha((int) (highlight.getAlpha() * 0.92f));
            // The radius is 7% of the short side but at least 2px, so the dot stays visible on
            // tiny icons.
            float dot = Math.max(2.0f, shortSide * 0.07f);
            // Placing the centre 1.1 radii in from r's top-right corner keeps the whole dot inside
            // r. For shortSide = 80: radius 5.6, centre 6.16 in from each edge.
            canvas.drawCircle(r.right - dot * 1.1f, r.top + dot * 1.1f, dot, highlight);
        }
    }

    /**
     * Darkens by scaling only the HSV value (brightness) to 72% while keeping hue, saturation and
     * alpha; a color with value 1.0 ends at 0.72, and black stays black. The clamp keeps the value
     * in HSVToColor's 0..1 range.
     */
    public static int shadeColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = RangesKt.coerceIn(hsv[2] * 0.72f, 0f, 1f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Positive amounts move each RGB channel that fraction of the way to 255; negative amounts
     * scale it toward 0. For red = 100: amount 0.18 gives 100 + (int)(155 * 0.18) = 127, and
     * amount -0.28 gives (int)(100 * 0.72) = 72. The amount is clamped to -1..1 and alpha is kept.
     */
    public static int tintColor(int color, float amount) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        float clamped = RangesKt.coerceIn(amount, -1f, 1f);
        // The casts truncate toward zero, so small positive tints can leave low channels unchanged
        // (0.01 of 155 is 1.55, giving +1).
        int tintRed = clamped >= 0f ? red + (int) ((255 - red) * clamped) : (int) (red * (1f + clamped));
        int tintGreen = clamped >= 0f ? green + (int) ((255 - green) * clamped) : (int) (green * (1f + clamped));
        int tintBlue = clamped >= 0f ? blue + (int) ((255 - blue) * clamped) : (int) (blue * (1f + clamped));
        // Each channel is clamped to 0..255 before argb packs it.
        return Color.argb(Color.alpha(color), RangesKt.coerceIn(tintRed, 0, 255), RangesKt.coerceIn(tintGreen, 0, 255), RangesKt.coerceIn(tintBlue, 0, 255));
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        // The fill paint holds the alpha for the whole drawable; draw copies this value to the
        // outline.
        return fillPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the icon leaves the area outside the shape transparent
        // and can be faded through setAlpha.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Ten points alternate between an outer and an inner radius, 36 degrees apart, starting
     * straight up at -90 degrees, which gives a five-pointed star. Radii come from r's short side
     * so the star stays regular in non-square bounds. For a short side of 67.2 the outer radius is
     * about 28.2 and the inner about 11.9.
     */
    private void drawStar(Canvas canvas, RectF rect) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float outer = Math.min(rect.width(), rect.height()) * 0.42f;
        float inner = outer * 0.42f;
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = -Math.PI / 2.0 + i * Math.PI / 5.0;
            float radius = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (Math.cos(angle) * radius);
            float y = cy + (float) (Math.sin(angle) * radius);
            // The first point starts the contour; later points add edges, and close() joins the
            // last inner point back to the top tip.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Built as two mirrored cubic curves from the bottom tip (8% above r's bottom) to the centre
     * notch (36% down). The outer control points sit 5% of the width beyond r's sides, which pulls
     * the lobes wide.
     */
    private void drawHeart(Canvas canvas, RectF rect) {
        Path path = new Path();
        float cx = rect.centerX();
        float top = rect.top + rect.height() * 0.2f;
        // This bottom tip is both the start point and the end of the second curve, so the outline
        // meets without a gap.
        path.moveTo(cx, rect.bottom - rect.height() * 0.08f);
        path.cubicTo(rect.right + rect.width() * 0.05f, rect.bottom - rect.height() * 0.38f, rect.right - rect.width() * 0.02f, top, cx, rect.top + rect.height() * 0.36f);
        path.cubicTo(rect.left + rect.width() * 0.02f, top, rect.left - rect.width() * 0.05f, rect.bottom - rect.height() * 0.38f, cx, rect.bottom - rect.height() * 0.08f);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Three overlapping triangles form the tree tiers. Their apexes are at 4%, 22% and 42% of the
     * height, their bases at 34%, 62% and 92%, and the base insets shrink from 20% to 10% to 4% so
     * each lower tier is wider.
     */
    private void drawTree(Canvas canvas, RectF r) {
        RectF trunk = new RectF(
                r.centerX() - r.width() * 0.08f,
                r.bottom - r.height() * 0.16f,
                r.centerX() + r.width() * 0.08f,
                r.bottom
        );
        Path top = new Path();
        top.moveTo(r.centerX(), r.top + r.height() * 0.04f);
        top.lineTo(r.left + r.width() * 0.20f, r.top + r.height() * 0.34f);
        top.lineTo(r.right - r.width() * 0.20f, r.top + r.height() * 0.34f);
        top.close();

        Path middle = new Path();
        middle.moveTo(r.centerX(), r.top + r.height() * 0.22f);
        middle.lineTo(r.left + r.width() * 0.10f, r.top + r.height() * 0.62f);
        middle.lineTo(r.right - r.width() * 0.10f, r.top + r.height() * 0.62f);
        middle.close();

        Path bottom = new Path();
        bottom.moveTo(r.centerX(), r.top + r.height() * 0.42f);
        bottom.lineTo(r.left + r.width() * 0.04f, r.bottom - r.height() * 0.08f);
        bottom.lineTo(r.right - r.width() * 0.04f, r.bottom - r.height() * 0.08f);
        bottom.close();

        // All three fills go down before any outline, so every tier's outline shows through the
        // tier above rather than being covered by the next fill.
        canvas.drawPath(top, fillPaint);
        canvas.drawPath(middle, fillPaint);
        canvas.drawPath(bottom, fillPaint);
        canvas.drawPath(top, strokePaint);
        canvas.drawPath(middle, strokePaint);
        canvas.drawPath(bottom, strokePaint);
        // The trunk spans the bottom 16% and is drawn last, covering the bottom tier's outline
        // where the two overlap (from 84% to 92% of the height).
        canvas.drawRect(trunk, fillPaint);
        canvas.drawRect(trunk, strokePaint);
    }

    /**
     * Three ovals stacked and drawn bottom to top, each filled then outlined, so every upper oval
     * hides the outline of the one below where they overlap. The middle oval is the widest (20%
     * side insets) against 26% for the bottom and 28% for the head.
     */
    public void drawSnowman(Canvas canvas, RectF r) {
        RectF body = new RectF(
                r.left + r.width() * 0.26f,
                r.top + r.height() * 0.58f,
                r.right - r.width() * 0.26f,
                r.bottom - r.height() * 0.02f
        );
        RectF torso = new RectF(
                r.left + r.width() * 0.20f,
                r.top + r.height() * 0.30f,
                r.right - r.width() * 0.20f,
                r.top + r.height() * 0.68f
        );
        RectF head = new RectF(
                r.left + r.width() * 0.28f,
                r.top + r.height() * 0.08f,
                r.right - r.width() * 0.28f,
                r.top + r.height() * 0.42f
        );
        canvas.drawOval(body, fillPaint);
        canvas.drawOval(body, strokePaint);
        canvas.drawOval(torso, fillPaint);
        canvas.drawOval(torso, strokePaint);
        canvas.drawOval(head, fillPaint);
        canvas.drawOval(head, strokePaint);
    }

    /**
     * A wide oval body from 20% to 94% of the height, with a stem rectangle 14% of the width wide
     * spanning 6% to 18%, just above the body's top.
     */
    public void drawPumpkin(Canvas canvas, RectF r) {
        RectF body = new RectF(
                r.left + r.width() * 0.06f,
                r.top + r.height() * 0.20f,
                r.right - r.width() * 0.06f,
                r.bottom - r.height() * 0.06f
        );
        canvas.drawOval(body, fillPaint);
        canvas.drawOval(body, strokePaint);
        canvas.drawRect(
                r.centerX() - r.width() * 0.07f,
                r.top + r.height() * 0.06f,
                r.centerX() + r.width() * 0.07f,
                r.top + r.height() * 0.18f,
                fillPaint
        );
        canvas.drawRect(
                r.centerX() - r.width() * 0.07f,
                r.top + r.height() * 0.06f,
                r.centerX() + r.width() * 0.07f,
                r.top + r.height() * 0.18f,
                strokePaint
        );
    }

    /**
     * The box spans 30% to 92% of the height. The vertical ribbon starts higher, at 18%, so it
     * reaches the bow knot. The horizontal band is 10% of the height around the centre. Later
     * parts are drawn over earlier outlines.
     */
    public void drawGift(Canvas canvas, RectF r) {
        RectF box = new RectF(
                r.left + r.width() * 0.12f,
                r.top + r.height() * 0.30f,
                r.right - r.width() * 0.12f,
                r.bottom - r.height() * 0.08f
        );
        canvas.drawRect(box, fillPaint);
        canvas.drawRect(box, strokePaint);
        canvas.drawRect(
                r.centerX() - r.width() * 0.06f,
                r.top + r.height() * 0.18f,
                r.centerX() + r.width() * 0.06f,
                r.bottom - r.height() * 0.08f,
                fillPaint
        );
        canvas.drawRect(
                r.centerX() - r.width() * 0.06f,
                r.top + r.height() * 0.18f,
                r.centerX() + r.width() * 0.06f,
                r.bottom - r.height() * 0.08f,
                strokePaint
        );
        canvas.drawRect(
                r.left + r.width() * 0.12f,
                r.centerY() - r.height() * 0.05f,
                r.right - r.width() * 0.12f,
                r.centerY() + r.height() * 0.05f,
                fillPaint
        );
        canvas.drawRect(
                r.left + r.width() * 0.12f,
                r.centerY() - r.height() * 0.05f,
                r.right - r.width() * 0.12f,
                r.centerY() + r.height() * 0.05f,
                strokePaint
        );
        // Each bow loop leaves the knot at (centre, 18%), swings out and up, and comes back to
        // (centre, 32%). close() adds the straight segment between those two centre points. The
        // right loop mirrors the left by changing the sign of each x offset.
        Path leftBow = new Path();
        leftBow.moveTo(r.centerX(), r.top + r.height() * 0.18f);
        leftBow.cubicTo(r.centerX() - r.width() * 0.18f, r.top + r.height() * 0.04f, r.left + r.width() * 0.12f, r.top + r.height() * 0.18f, r.centerX() - r.width() * 0.08f, r.top + r.height() * 0.26f);
        leftBow.cubicTo(r.centerX() - r.width() * 0.18f, r.top + r.height() * 0.34f, r.centerX() - r.width() * 0.10f, r.top + r.height() * 0.46f, r.centerX(), r.top + r.height() * 0.32f);
        leftBow.close();
        Path rightBow = new Path();
        rightBow.moveTo(r.centerX(), r.top + r.height() * 0.18f);
        rightBow.cubicTo(r.centerX() + r.width() * 0.18f, r.top + r.height() * 0.04f, r.right - r.width() * 0.12f, r.top + r.height() * 0.18f, r.centerX() + r.width() * 0.08f, r.top + r.height() * 0.26f);
        rightBow.cubicTo(r.centerX() + r.width() * 0.18f, r.top + r.height() * 0.34f, r.centerX() + r.width() * 0.10f, r.top + r.height() * 0.46f, r.centerX(), r.top + r.height() * 0.32f);
        rightBow.close();
        canvas.drawPath(leftBow, fillPaint);
        canvas.drawPath(leftBow, strokePaint);
        canvas.drawPath(rightBow, fillPaint);
        canvas.drawPath(rightBow, strokePaint);
    }

    /**
     * The dome runs from a top point at 4% down the right side to the lip at 78% of the height. A
     * straight lip line crosses to the left, and a second curve returns to the top. The lip's
     * right end is 2% in from r's side and its left end 14% in.
     */
    public void drawBell(Canvas canvas, RectF r) {
        Path bell = new Path();
        bell.moveTo(r.centerX(), r.top + r.height() * 0.04f);
        bell.cubicTo(r.right, r.top + r.height() * 0.15f, r.right, r.top + r.height() * 0.55f, r.right - r.width() * 0.02f, r.bottom - r.height() * 0.22f);
        bell.lineTo(r.left + r.width() * 0.14f, r.bottom - r.height() * 0.22f);
        bell.cubicTo(r.left, r.top + r.height() * 0.55f, r.left, r.top + r.height() * 0.15f, r.centerX(), r.top + r.height() * 0.04f);
        bell.close();
        canvas.drawPath(bell, fillPaint);
        canvas.drawPath(bell, strokePaint);
        // The clapper is drawn after the bell so it overlaps the lip. Its radius is 10% of r's
        // width, not of the short side, so it grows with wide bounds: 8.72px for a width of 87.2.
        canvas.drawCircle(r.centerX(), r.bottom - r.height() * 0.15f, r.width() * 0.10f, fillPaint);
        canvas.drawCircle(r.centerX(), r.bottom - r.height() * 0.15f, r.width() * 0.10f, strokePaint);
    }

    /**
     * Three oval lobes around a stem. With h as r's height, stemTop is 42% of h below r.top. The
     * top lobe then spans from 0.10h above r.top to 0.24h below it. The side lobes span 36.9% to
     * 67.5% of h, and the stem starts at 53.9% of h.
     */
    public void drawShamrock(Canvas canvas, RectF r) {
        float leafWidth = r.width() * 0.36f;
        float leafHeight = r.height() * 0.34f;
        float centerX = r.centerX();
        float stemTop = r.centerY() - r.height() * 0.08f;
        float halfLeaf = 0.5f * leafWidth;
        RectF topLobe = new RectF(centerX - halfLeaf, stemTop - leafHeight - r.height() * 0.18f, halfLeaf + centerX, stemTop - r.height() * 0.18f);
        float lobeTop = stemTop - 0.15f * leafHeight;
        float lobeBottom = 0.75f * leafHeight + stemTop;
        RectF leftLobe = new RectF(centerX - leafWidth - r.width() * 0.1f, lobeTop, centerX - r.width() * 0.02f, lobeBottom);
        RectF rightLobe = new RectF(centerX + r.width() * 0.02f, lobeTop, leafWidth + centerX + r.width() * 0.1f, lobeBottom);
        // All fills come before all outlines, so the outline of each overlapping lobe stays
        // visible across the others.
        canvas.drawOval(topLobe, fillPaint);
        canvas.drawOval(leftLobe, fillPaint);
        canvas.drawOval(rightLobe, fillPaint);
        canvas.drawRect(centerX - r.width() * 0.07f, stemTop + leafHeight * 0.35f, centerX + r.width() * 0.07f, r.bottom, fillPaint);
        canvas.drawOval(topLobe, strokePaint);
        canvas.drawOval(leftLobe, strokePaint);
        canvas.drawOval(rightLobe, strokePaint);
        canvas.drawRect(centerX - r.width() * 0.07f, stemTop + leafHeight * 0.35f, centerX + r.width() * 0.07f, r.bottom, strokePaint);
    }

    /**
     * The hat is a five-point outline: a wide base, a peak just left of centre at 10% of the
     * height, and a right shoulder at 78%. The brim band (78% to 92%) and a pompom oval in the
     * upper right are drawn over it.
     */
    private void drawSantaHat(Canvas canvas, RectF r) {
        Path hat = new Path();
        hat.moveTo(r.left + r.width() * 0.16f, r.bottom - r.height() * 0.18f);
        hat.lineTo(r.centerX() - r.width() * 0.02f, r.top + r.height() * 0.10f);
        hat.lineTo(r.right - r.width() * 0.18f, r.bottom - r.height() * 0.22f);
        hat.lineTo(r.right - r.width() * 0.12f, r.bottom - r.height() * 0.04f);
        hat.lineTo(r.left + r.width() * 0.18f, r.bottom - r.height() * 0.04f);
        hat.close();
        RectF brim = new RectF(r.left + r.width() * 0.16f, r.bottom - r.height() * 0.22f, r.right - r.width() * 0.16f, r.bottom - r.height() * 0.08f);
        canvas.drawPath(hat, fillPaint);
        canvas.drawPath(hat, strokePaint);
        canvas.drawRect(brim, fillPaint);
        canvas.drawRect(brim, strokePaint);
        // The pompom is 20% of the width by 20% of the height, so it is only a circle in square
        // bounds.
        canvas.drawOval(new RectF(r.right - r.width() * 0.28f, r.top + r.height() * 0.18f, r.right - r.width() * 0.08f, r.top + r.height() * 0.38f), fillPaint);
        canvas.drawOval(new RectF(r.right - r.width() * 0.28f, r.top + r.height() * 0.18f, r.right - r.width() * 0.08f, r.top + r.height() * 0.38f), strokePaint);
    }

    /**
     * The hook runs from the upper right over to the left and down the shaft. The path is never
     * closed, because close() would add a straight line back to the start.
     */
    public void drawCandyCane(Canvas canvas, RectF r) {
        Path path = new Path();
        path.moveTo(r.centerX() + r.width() * 0.06f, r.top + r.height() * 0.12f);
        path.cubicTo(r.centerX() + r.width() * 0.10f, r.top + r.height() * 0.02f, r.left + r.width() * 0.12f, r.top + r.height() * 0.12f, r.left + r.width() * 0.22f, r.top + r.height() * 0.30f);
        path.cubicTo(r.left + r.width() * 0.30f, r.top + r.height() * 0.44f, r.left + r.width() * 0.32f, r.bottom - r.height() * 0.20f, r.left + r.width() * 0.32f, r.bottom - r.height() * 0.06f);

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(fillPaint.getColor());
        // The cane body uses its own paint: 18% of r's short side but at least 2px, so about
        // 12.1px for a short side of 67.2. It is the only shape drawn without fillPaint or
        // strokePaint.
        stroke.setStrokeWidth(Math.max(2f, Math.min(r.width(), r.height()) * 0.18f));
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setAlpha(stroke.getAlpha());
        canvas.drawPath(path, stroke);

        Paint pattern = new Paint(Paint.ANTI_ALIAS_FLAG);
        pattern.setStyle(Paint.Style.STROKE);
        pattern.setColor(shadeColor(fillPaint.getColor()));
        // A stripe one third as wide in the shaded color runs down the middle of the same path, so
        // it stays centred on the body.
        pattern.setStrokeWidth(stroke.getStrokeWidth() * 0.33f);
        pattern.setStrokeJoin(Paint.Join.ROUND);
        pattern.setStrokeCap(Paint.Cap.ROUND);
        pattern.setAlpha(pattern.getAlpha());
        canvas.drawPath(path, pattern);
    }

    /**
     * A four-point kite with tips at 4% and 96% of the height and its widest points at 56%, 6% in
     * from each side.
     */
    public void drawCandyCorn(Canvas canvas, RectF r) {
        Path path = new Path();
        path.moveTo(r.centerX(), r.top + r.height() * 0.04f);
        path.lineTo(r.right - r.width() * 0.06f, r.top + r.height() * 0.56f);
        path.lineTo(r.centerX(), r.bottom - r.height() * 0.04f);
        path.lineTo(r.left + r.width() * 0.06f, r.top + r.height() * 0.56f);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * The head oval is drawn first; the antlers are outline-only lines drawn over it. Each side
     * has a main beam from (34%, 24%) up to (16%, 6%), a branch from that tip to (10%, 18%), and a
     * second tine from the base to (22%, 2%). The right side mirrors these by measuring from
     * r.right.
     */
    public void drawReindeerHead(Canvas canvas, RectF r) {
        RectF head = new RectF(r.left + r.width() * 0.24f, r.top + r.height() * 0.22f, r.right - r.width() * 0.24f, r.bottom - r.height() * 0.08f);
        canvas.drawOval(head, fillPaint);
        canvas.drawOval(head, strokePaint);
        canvas.drawLine(r.left + r.width() * 0.34f, r.top + r.height() * 0.24f, r.left + r.width() * 0.16f, r.top + r.height() * 0.06f, strokePaint);
        canvas.drawLine(r.left + r.width() * 0.16f, r.top + r.height() * 0.06f, r.left + r.width() * 0.10f, r.top + r.height() * 0.18f, strokePaint);
        canvas.drawLine(r.left + r.width() * 0.34f, r.top + r.height() * 0.24f, r.left + r.width() * 0.22f, r.top + r.height() * 0.02f, strokePaint);
        canvas.drawLine(r.right - r.width() * 0.34f, r.top + r.height() * 0.24f, r.right - r.width() * 0.16f, r.top + r.height() * 0.06f, strokePaint);
        canvas.drawLine(r.right - r.width() * 0.16f, r.top + r.height() * 0.06f, r.right - r.width() * 0.10f, r.top + r.height() * 0.18f, strokePaint);
        canvas.drawLine(r.right - r.width() * 0.34f, r.top + r.height() * 0.24f, r.right - r.width() * 0.22f, r.top + r.height() * 0.02f, strokePaint);
    }

    /**
     * The oval body takes 20% to 98% of the height. A cap rectangle spans 6% to 18%, and a small
     * loop circle is centred at 10% with a radius of 5% of the width, drawn last so it sits over
     * the cap.
     */
    private void drawOrnament(Canvas canvas, RectF r) {
        RectF body = new RectF(r.left + r.width() * 0.10f, r.top + r.height() * 0.20f, r.right - r.width() * 0.10f, r.bottom - r.height() * 0.02f);
        canvas.drawOval(body, fillPaint);
        canvas.drawOval(body, strokePaint);
        canvas.drawRect(r.centerX() - r.width() * 0.07f, r.top + r.height() * 0.06f, r.centerX() + r.width() * 0.07f, r.top + r.height() * 0.18f, fillPaint);
        canvas.drawRect(r.centerX() - r.width() * 0.07f, r.top + r.height() * 0.06f, r.centerX() + r.width() * 0.07f, r.top + r.height() * 0.18f, strokePaint);
        canvas.drawCircle(r.centerX(), r.top + r.height() * 0.10f, r.width() * 0.05f, fillPaint);
        canvas.drawCircle(r.centerX(), r.top + r.height() * 0.10f, r.width() * 0.05f, strokePaint);
    }

    /**
     * One closed eleven-point outline covering the cuff, leg, heel and toe. Points are joined in
     * the order listed, so moving one changes the whole outline.
     */
    private void drawStocking(Canvas canvas, RectF r) {
        Path path = new Path();
        path.moveTo(r.left + r.width() * 0.26f, r.top + r.height() * 0.10f);
        path.lineTo(r.right - r.width() * 0.12f, r.top + r.height() * 0.10f);
        path.lineTo(r.right - r.width() * 0.12f, r.top + r.height() * 0.36f);
        path.lineTo(r.right - r.width() * 0.04f, r.top + r.height() * 0.44f);
        path.lineTo(r.right - r.width() * 0.18f, r.top + r.height() * 0.58f);
        path.lineTo(r.right - r.width() * 0.32f, r.bottom - r.height() * 0.04f);
        path.lineTo(r.left + r.width() * 0.28f, r.bottom - r.height() * 0.04f);
        path.lineTo(r.left + r.width() * 0.36f, r.top + r.height() * 0.64f);
        path.lineTo(r.left + r.width() * 0.18f, r.top + r.height() * 0.58f);
        path.lineTo(r.left + r.width() * 0.14f, r.top + r.height() * 0.34f);
        path.lineTo(r.left + r.width() * 0.26f, r.top + r.height() * 0.24f);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * The candle body spans 26% to 90% of the height between 30% side insets. The flame is a
     * teardrop from a tip at 4% down to 38% of the height. It is drawn after the body, so it
     * covers the top 12% of the body.
     */
    public void drawCandle(Canvas canvas, RectF r) {
        RectF body = new RectF(r.left + r.width() * 0.30f, r.top + r.height() * 0.26f, r.right - r.width() * 0.30f, r.bottom - r.height() * 0.10f);
        canvas.drawRect(body, fillPaint);
        canvas.drawRect(body, strokePaint);
        Path flamePath = new Path();
        flamePath.moveTo(r.centerX(), r.top + r.height() * 0.04f);
        flamePath.cubicTo(r.right - r.width() * 0.02f, r.top + r.height() * 0.16f, r.centerX() + r.width() * 0.10f, r.top + r.height() * 0.28f, r.centerX(), r.top + r.height() * 0.38f);
        flamePath.cubicTo(r.centerX() - r.width() * 0.10f, r.top + r.height() * 0.28f, r.left + r.width() * 0.02f, r.top + r.height() * 0.16f, r.centerX(), r.top + r.height() * 0.04f);
        flamePath.close();
        canvas.drawPath(flamePath, fillPaint);
        canvas.drawPath(flamePath, strokePaint);
    }

    /**
     * The nut oval spans 34% to 96% of the height. The cap rectangle (14% to 52%) is drawn over it
     * and hides the top of the nut. A stem sits on the cap from 4% to 14%.
     */
    private void drawAcorn(Canvas canvas, RectF r) {
        RectF nut = new RectF(r.left + r.width() * 0.20f, r.top + r.height() * 0.34f, r.right - r.width() * 0.20f, r.bottom - r.height() * 0.04f);
        canvas.drawOval(nut, fillPaint);
        canvas.drawOval(nut, strokePaint);
        RectF cap = new RectF(r.left + r.width() * 0.16f, r.top + r.height() * 0.14f, r.right - r.width() * 0.16f, r.top + r.height() * 0.52f);
        canvas.drawRect(cap, fillPaint);
        canvas.drawRect(cap, strokePaint);
        canvas.drawRect(r.centerX() - r.width() * 0.05f, r.top + r.height() * 0.04f, r.centerX() + r.width() * 0.05f, r.top + r.height() * 0.14f, fillPaint);
        canvas.drawRect(r.centerX() - r.width() * 0.05f, r.top + r.height() * 0.04f, r.centerX() + r.width() * 0.05f, r.top + r.height() * 0.14f, strokePaint);
    }

    /**
     * Two mirrored cubic curves run from the tip at 8% of the height to the base at 98%. The vein
     * is an outline-only line from the tip to a point 6% of the width left of the base, so it runs
     * slightly slanted.
     */
    public void drawLeaf(Canvas canvas, RectF r) {
        Path leaf = new Path();
        leaf.moveTo(r.centerX(), r.top + r.height() * 0.08f);
        leaf.cubicTo(r.right - r.width() * 0.04f, r.top + r.height() * 0.18f, r.right - r.width() * 0.06f, r.bottom - r.height() * 0.12f, r.centerX(), r.bottom - r.height() * 0.02f);
        leaf.cubicTo(r.left + r.width() * 0.10f, r.bottom - r.height() * 0.12f, r.left + r.width() * 0.04f, r.top + r.height() * 0.18f, r.centerX(), r.top + r.height() * 0.08f);
        leaf.close();
        canvas.drawPath(leaf, fillPaint);
        canvas.drawPath(leaf, strokePaint);
        canvas.drawLine(r.centerX(), r.top + r.height() * 0.08f, r.centerX() - r.width() * 0.06f, r.bottom - r.height() * 0.02f, strokePaint);
    }

    /**
     * Each wing is a triangle from beside the neck out to the side edge at half the height. The
     * body triangle, with its apex at (centre, 28%), is drawn last so it covers the inner ends of
     * the wings.
     */
    private void drawAngel(Canvas canvas, RectF r) {
        RectF head = new RectF(r.centerX() - r.width() * 0.08f, r.top + r.height() * 0.06f, r.centerX() + r.width() * 0.08f, r.top + r.height() * 0.22f);
        canvas.drawOval(head, fillPaint);
        canvas.drawOval(head, strokePaint);
        Path leftWing = new Path();
        leftWing.moveTo(r.centerX() - r.width() * 0.10f, r.top + r.height() * 0.28f);
        leftWing.lineTo(r.left + r.width() * 0.02f, r.top + r.height() * 0.50f);
        leftWing.lineTo(r.centerX() - r.width() * 0.04f, r.top + r.height() * 0.42f);
        leftWing.close();
        Path rightWing = new Path();
        rightWing.moveTo(r.centerX() + r.width() * 0.10f, r.top + r.height() * 0.28f);
        rightWing.lineTo(r.right - r.width() * 0.02f, r.top + r.height() * 0.50f);
        rightWing.lineTo(r.centerX() + r.width() * 0.04f, r.top + r.height() * 0.42f);
        rightWing.close();
        Path body = new Path();
        body.moveTo(r.centerX(), r.top + r.height() * 0.28f);
        body.lineTo(r.right - r.width() * 0.14f, r.bottom - r.height() * 0.06f);
        body.lineTo(r.left + r.width() * 0.14f, r.bottom - r.height() * 0.06f);
        body.close();
        canvas.drawPath(leftWing, fillPaint);
        canvas.drawPath(leftWing, strokePaint);
        canvas.drawPath(rightWing, fillPaint);
        canvas.drawPath(rightWing, strokePaint);
        canvas.drawPath(body, fillPaint);
        canvas.drawPath(body, strokePaint);
    }

    /**
     * The bloom is four curves: the right petal runs from the top notch at 12% out and down to
     * (centre + 5%, 52%), then back up inside to the notch, and the left petal mirrors it. The
     * stem rectangle (50% to 96%) is drawn after it and overlaps the bloom's base.
     */
    private void drawTulip(Canvas canvas, RectF r) {
        Path bloom = new Path();
        bloom.moveTo(r.centerX(), r.top + r.height() * 0.12f);
        bloom.cubicTo(r.right - r.width() * 0.10f, r.top + r.height() * 0.04f, r.right - r.width() * 0.04f, r.top + r.height() * 0.34f, r.centerX() + r.width() * 0.05f, r.top + r.height() * 0.52f);
        bloom.cubicTo(r.centerX() + r.width() * 0.14f, r.top + r.height() * 0.22f, r.centerX() + r.width() * 0.06f, r.top + r.height() * 0.12f, r.centerX(), r.top + r.height() * 0.12f);
        bloom.cubicTo(r.centerX() - r.width() * 0.06f, r.top + r.height() * 0.12f, r.centerX() - r.width() * 0.14f, r.top + r.height() * 0.22f, r.centerX() - r.width() * 0.05f, r.top + r.height() * 0.52f);
        bloom.cubicTo(r.left + r.width() * 0.04f, r.top + r.height() * 0.34f, r.left + r.width() * 0.10f, r.top + r.height() * 0.04f, r.centerX(), r.top + r.height() * 0.12f);
        bloom.close();
        canvas.drawPath(bloom, fillPaint);
        canvas.drawPath(bloom, strokePaint);
        canvas.drawRect(r.centerX() - r.width() * 0.03f, r.top + r.height() * 0.50f, r.centerX() + r.width() * 0.03f, r.bottom - r.height() * 0.04f, fillPaint);
        canvas.drawRect(r.centerX() - r.width() * 0.03f, r.top + r.height() * 0.50f, r.centerX() + r.width() * 0.03f, r.bottom - r.height() * 0.04f, strokePaint);
    }

    /**
     * Removes a second oval from the full oval. That oval starts 24% in from the left, extends 10%
     * of the width past r's right edge and is 2% shorter at top and bottom. What remains is a
     * crescent, thickest on the left and open to the right.
     */
    private void drawCrescent(Canvas canvas, RectF r) {
        Path moon = new Path();
        moon.addOval(r, Path.Direction.CW);
        Path cutout = new Path();
        cutout.addOval(new RectF(
                r.left + r.width() * 0.24f,
                r.top + r.height() * 0.02f,
                r.right + r.width() * 0.10f,
                r.bottom - r.height() * 0.02f
        ), Path.Direction.CW);
        // DIFFERENCE keeps the parts of moon that lie outside cutout, replacing moon's contents.
        moon.op(cutout, Path.Op.DIFFERENCE);
        canvas.drawPath(moon, fillPaint);
        canvas.drawPath(moon, strokePaint);
    }

    /**
     * The ears are drawn after the head. They span 2% to 42% of the height against the head's top
     * at 22%, so they cover the head's outline where they overlap.
     */
    private void drawBunnyHead(Canvas canvas, RectF r) {
        RectF head = new RectF(r.left + r.width() * 0.20f, r.top + r.height() * 0.22f, r.right - r.width() * 0.20f, r.bottom - r.height() * 0.10f);
        canvas.drawOval(head, fillPaint);
        canvas.drawOval(head, strokePaint);
        RectF leftEar = new RectF(
                r.left + r.width() * 0.18f,
                r.top + r.height() * 0.02f,
                r.left + r.width() * 0.38f,
                r.top + r.height() * 0.42f
        );
        RectF rightEar = new RectF(
                r.right - r.width() * 0.38f,
                r.top + r.height() * 0.02f,
                r.right - r.width() * 0.18f,
                r.top + r.height() * 0.42f
        );
        canvas.drawOval(leftEar, fillPaint);
        canvas.drawOval(leftEar, strokePaint);
        canvas.drawOval(rightEar, fillPaint);
        canvas.drawOval(rightEar, strokePaint);
    }

    /**
     * The bottom of the oval is cut away by a quadrilateral whose top edge rises from 82% of the
     * height at the left to 66% at the right. The quadrilateral reaches past r's sides and bottom,
     * so the whole slice below that line is removed.
     */
    public void drawDoubleHole(Canvas canvas, RectF r) {
        Path base = new Path();
        base.addOval(r, Path.Direction.CW);
        Path bite = new Path();
        bite.moveTo(r.left - r.width() * 0.02f, r.bottom - r.height() * 0.18f);
        bite.lineTo(r.right + r.width() * 0.08f, r.bottom - r.height() * 0.34f);
        bite.lineTo(r.right + r.width() * 0.08f, r.bottom + r.height() * 0.10f);
        bite.lineTo(r.left - r.width() * 0.02f, r.bottom + r.height() * 0.10f);
        bite.close();
        base.op(bite, Path.Op.DIFFERENCE);
        // The holes version copies the cut outline and uses even-odd filling. Areas covered by
        // both the outline and one of the added ovals count twice and stay unfilled, so each oval
        // becomes a hole while it lies inside the outline.
        Path holes = new Path(base);
        holes.setFillType(Path.FillType.EVEN_ODD);
        holes.addOval(new RectF(r.left + r.width() * 0.18f, r.top + r.height() * 0.26f, r.left + r.width() * 0.42f, r.top + r.height() * 0.62f), Path.Direction.CW);
        holes.addOval(new RectF(r.left + r.width() * 0.56f, r.top + r.height() * 0.16f, r.left + r.width() * 0.84f, r.top + r.height() * 0.46f), Path.Direction.CW);
        canvas.drawPath(holes, fillPaint);
        // Only the outer cut shape is outlined, so the holes have no outline of their own.
        canvas.drawPath(base, strokePaint);
    }

    /**
     * The six vertices are at -30, 30, 90, 150, 210 and 270 degrees. Because y grows downward, 90
     * is the bottom point and 270 the top, which gives a hexagon with a point at the top. The x
     * and y radii are 42% of the width and of the height separately, so the hexagon stretches with
     * the aspect ratio, unlike the star.
     */
    private void drawHexagon(Canvas canvas, RectF r) {
        float cx = r.centerX();
        float cy = r.centerY();
        float rx = r.width() * 0.42f;
        float ry = r.height() * 0.42f;
        Path path = new Path();
        for (int i = 0; i < 6; i++) {
            double angle = Math.toRadians(60 * i - 30);
            float x = cx + (float) (Math.cos(angle) * rx);
            float y = cy + (float) (Math.sin(angle) * ry);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Two full-length bars, each 30% as thick as r. Both are filled before either is outlined, so
     * each bar's outline shows across the other.
     */
    public void drawPlus(Canvas canvas, RectF r) {
        float armW = r.width() * 0.30f;
        float armH = r.height() * 0.30f;
        canvas.drawRect(r.centerX() - armW / 2f, r.top, r.centerX() + armW / 2f, r.bottom, fillPaint);
        canvas.drawRect(r.left, r.centerY() - armH / 2f, r.right, r.centerY() + armH / 2f, fillPaint);
        canvas.drawRect(r.centerX() - armW / 2f, r.top, r.centerX() + armW / 2f, r.bottom, strokePaint);
        canvas.drawRect(r.left, r.centerY() - armH / 2f, r.right, r.centerY() + armH / 2f, strokePaint);
        // A centre circle with a radius of 13% of the short side is drawn last, on top of both
        // bars and their outlines.
        canvas.drawCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) * 0.13f, fillPaint);
        canvas.drawCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) * 0.13f, strokePaint);
    }

    /**
     * The dome runs from the left shoulder at 28% of the height to the right shoulder, then
     * straight down the right side to 78%. Two curves form the hem and meet at a centre point at
     * 82%. close() returns up the left side to the start.
     */
    private void drawGhost(Canvas canvas, RectF r) {
        Path ghost = new Path();
        ghost.moveTo(r.left + r.width() * 0.18f, r.top + r.height() * 0.28f);
        ghost.cubicTo(r.left + r.width() * 0.12f, r.top + r.height() * 0.04f, r.right - r.width() * 0.12f, r.top + r.height() * 0.04f, r.right - r.width() * 0.18f, r.top + r.height() * 0.28f);
        ghost.lineTo(r.right - r.width() * 0.18f, r.bottom - r.height() * 0.22f);
        ghost.cubicTo(r.right - r.width() * 0.12f, r.bottom - r.height() * 0.14f, r.right - r.width() * 0.04f, r.bottom - r.height() * 0.04f, r.centerX(), r.bottom - r.height() * 0.18f);
        ghost.cubicTo(r.left + r.width() * 0.04f, r.bottom - r.height() * 0.04f, r.left + r.width() * 0.12f, r.bottom - r.height() * 0.14f, r.left + r.width() * 0.18f, r.bottom - r.height() * 0.22f);
        ghost.close();
        canvas.drawPath(ghost, fillPaint);
        canvas.drawPath(ghost, strokePaint);
    }
}
