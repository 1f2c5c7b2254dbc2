/*
 * Receives the result of a page script, parses it into a list of colours, averages them and
 * derives one new bubble colour in HSV using one of three recipes chosen at random. All shared
 * state lives on the activity: bubbleColor serves as the fallback and the change test, and
 * secureRandom drives the choices. currentOverlayPlan is then recoloured or rebuilt before being
 * handed to clearTreasureViews and scheduleOverlayDraw.
 */
package app.model;

import android.graphics.Color;
import android.webkit.ValueCallback;

import com.treasure.browser.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;

/**
 * Takes a script result from the WebView and derives one colour from it. When that colour differs
 * from the stored one, it rebuilds the overlay plan and redraws the overlay.
 */
public final class ThemeColorCallback implements ValueCallback<String>
{
    /**
     * Host that supplies the guard flags, the stored colour, the random source and the overlay
     * plan. Every read and write of shared state goes through it.
     */
    public final MainActivity activity;
    /**
     * Page URL captured when the script was started. It is compared with activity.currentUrl and
     * passed on to the plan builder and the draw call.
     */
    public final String url;

    public ThemeColorCallback(MainActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onReceiveValue(final String scriptResult)
    {
        Integer resolvedColor = null;

        // Nothing happens if the result belongs to a page that is no longer current, if
        // bubblesOnPage is off, or if eggClaimable is on.
        if(Intrinsics.areEqual(activity.currentUrl, url) && activity.bubblesOnPage && !activity.eggClaimable)
        {
            // Stays null for a null script result, the literal text null, a parse failure or a
            // blank first element; null here means no colour list was found.
            String colorListJson = null;

            if(scriptResult != null && !Intrinsics.areEqual(scriptResult, "null"))
            {
                try
                {
                    // Wrapping the raw result in brackets lets JSONArray parse it as one JSON
                    // value, so a quoted string comes back unquoted from optString(0). For
                    // example, the quoted string "[\"#ff0000\"]" yields the list text ["#ff0000"].
                    JSONArray array = new JSONArray("[" + scriptResult + "]");

                    String firstElement = array.optString(0, "");

                    String sanitized = StringsKt.trim(firstElement).toString();

                    if(!StringsKt.isBlank(sanitized))
                    {
                        colorListJson = sanitized;
                    }
                }
                catch(Exception e)
                {
                    // Unparsable script result: treat as no colours.
                }
            }

            List<Integer> paletteColors = CollectionsKt.emptyList();

            if(colorListJson != null && !StringsKt.isBlank(colorListJson))
            {
                try
                {
                    JSONArray colorArray = new JSONArray(colorListJson);
                    ArrayList<Integer> colors = new ArrayList<>();

                    int length = colorArray.length();

                    for(int i = 0; i < length; i++)
                    {
                        String hexString = colorArray.optString(i);

                        String sanitized = StringsKt.trim(hexString).toString();

                        if(!StringsKt.isBlank(sanitized))
                        {
                            try
                            {
                                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. An
                                // entry it rejects is dropped without affecting the others.
                                colors.add(Integer.valueOf(Color.parseColor(sanitized)));
                            }
                            catch(Exception e)
                            {
                                // Skip entries that are not valid colours.
                            }
                        }
                    }

                    paletteColors = CollectionsKt.toList(colors);
                }
                catch(Exception e)
                {
                    // Unparsable colour list: keep the empty default.
                }
            }

            // With no colours, the stored colour in bubbleColor is reused, or a random
            // colour is taken when none is stored.
            if(paletteColors.isEmpty())
            {
                // randomColor is consulted only when no colour is stored. A page without colours
                // therefore keeps the current bubble colour, and the change test below finds
                // nothing to redraw.
                Integer storedColor = activity.bubbleColor;

                resolvedColor = (storedColor != null) ? storedColor : activity.randomColor();
            }
            else
            {
                int averageColor;

                if(paletteColors.isEmpty())
                {
                    averageColor = -1;
                }
                else
                {
                    // Each channel is averaged separately and truncated by the int cast. For
                    // #FF0000 and #0000FF the sums are 255, 0 and 255, giving rgb(127, 0, 127).
                    double redTotal = 0.0;
                    double averageGreen = 0.0;
                    double blueTotal = 0.0;

                    for(Integer paletteColor : paletteColors)
                    {
                        redTotal += Color.red(paletteColor.intValue());
                    }

                    int averageRed = (int) (redTotal / paletteColors.size());

                    for(Integer paletteColor : paletteColors)
                    {
                        averageGreen += Color.green(paletteColor.intValue());
                    }

                    averageGreen = (int) (averageGreen / paletteColors.size());

                    for(Integer paletteColor : paletteColors)
                    {
                        blueTotal += Color.blue(paletteColor.intValue());
                    }

                    averageColor = Color.rgb(averageRed, (int) averageGreen, (int) (blueTotal / paletteColors.size()));
                }

                float[] hsv = new float[3];
                Color.colorToHSV(averageColor, hsv);

                float[] derivedHsv = new float[3];
                Random random = activity.secureRandom;

                // nextInt(3) picks one of three recipes with equal odds, so the same page can
                // yield a different colour on each run.
                int derivationMode = random.nextInt(3);

                if(derivationMode == 0)
                {
                    // Recipe 0 keeps the hue with a fixed saturation of 0.62. It picks a dark
                    // value of 0.24 when luminanceOf reports above 0.58, otherwise a bright 0.96.
                    float luminance = MainActivity.luminanceOf(averageColor);

                    derivedHsv[0] = hsv[0];
                    derivedHsv[1] = 0.62F;
                    derivedHsv[2] = (luminance > 0.58F) ? 0.24F : 0.96F;
                    resolvedColor = Color.HSVToColor(derivedHsv);
                }
                else if(derivationMode == 1)
                {
                    // Roughly complementary hue, jittered by up to 15 degrees.
                    float hueShift = hsv[0] + 180.0F + random.nextInt(31) - 15.0F + 360.0F;

                    // Adding 360 before the modulo keeps the hue non-negative. Hue 200 with a
                    // jitter draw of 30 gives 200 + 180 + 30 - 15 + 360 = 755, and 755 % 360 = 35.
                    derivedHsv[0] = hueShift % 360.0f;
                    // nextFloat lies in [0, 1), so saturation falls between 0.55 and just under
                    // 0.80.
                    float saturation = (random.nextFloat() * 0.25F) + 0.55F;
                    derivedHsv[1] = (saturation > 0.9F) ? 0.9F : saturation;

                    float luminance = MainActivity.luminanceOf(averageColor);
                    derivedHsv[2] = (luminance > 0.58F) ? 0.74F : 0.92F;

                    resolvedColor = Color.HSVToColor(derivedHsv);
                }
                else
                {
                    float luminance = MainActivity.luminanceOf(averageColor);
                    float valueShift = (luminance > 0.58F) ? -0.18F : 0.18F;
                    float baseSaturation = hsv[1];
                    float baseValue = hsv[2];

                    derivedHsv[0] = hsv[0];
                    // Recipe 2 keeps the hue and compresses saturation: a base of 1.0 gives 0.80,
                    // clamped to 0.72, and a base of 0 gives 0.08, raised to 0.18.
                    derivedHsv[1] = RangesKt.coerceIn((baseSaturation * 0.72F) + 0.08F, 0.18F, 0.72F);
                    // Brightness moves 0.18 away from the average's side and is then clamped. A
                    // base of 0.5 on a colour with luminance above 0.58 becomes 0.32.
                    derivedHsv[2] = RangesKt.coerceIn(baseValue + valueShift, 0.24F, 0.96F);

                    resolvedColor = Color.HSVToColor(derivedHsv);
                }
            }

            if(resolvedColor != null)
            {
                final int newColor = resolvedColor;
                // A null previous colour counts as a change, so the first resolved colour always
                // leads to a redraw.
                Integer previousColor = activity.bubbleColor;

                // Only a changed colour triggers the rebuild and redraw. An equal colour leaves
                // everything as it is.
                if(previousColor == null || newColor != previousColor)
                {
                    activity.bubbleColor = newColor;
                    OverlayPlan currentPlan = activity.currentOverlayPlan;

                    OverlayPlan updatedPlan;

                    // With an existing plan, markers are recoloured rather than rebuilt:
                    // positions, shapes and every other field are copied unchanged.
                    if(currentPlan != null && !activity.eggClaimable)
                    {
                        Iterable<OverlayMarker> markers = currentPlan.markers;
                        ArrayList<OverlayMarker> updatedMarkers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(markers, 10));

                        for(OverlayMarker marker : markers)
                        {
                            OverlayMarker nextMarker;

                            // Egg markers keep their own colour; only non-egg markers get
                            // newColor.
                            if(!marker.isEgg)
                            {
                                String markerId = marker.id;
                                // A marker with a null id or markerMode makes these checks throw
                                // before its copy is built.
                                Intrinsics.checkNotNullParameter(markerId, "id");
                                String markerMode = marker.markerMode;
                                Intrinsics.checkNotNullParameter(markerMode, "markerMode");

                                nextMarker = new OverlayMarker(markerId, marker.xFraction, marker.yFraction, marker.isEgg, marker.spansFullPageHeight, markerMode, marker.markerAssetUrl, marker.sizePx, Integer.valueOf(newColor), marker.bubbleShapeId, marker.isDecorativeBubble, marker.isGraffiti, marker.graffitiId, marker.graffitiLabelText, marker.graffitiSenderUsername, marker.rotationDegrees);
                            }
                            else
                            {
                                nextMarker = marker;
                            }

                            updatedMarkers.add(nextMarker);
                        }

                        updatedPlan = new OverlayPlan(updatedMarkers);
                    }
                    else
                    {
                        // With no plan held, a fresh one is built for this URL and
                        // activity.currentPage through buildOverlayPlanWithDefaults.
                        updatedPlan = MainActivity.buildOverlayPlanWithDefaults(activity, url, activity.currentPage, null, false, null, 60);
                    }

                    // The plan is stored before clearTreasureViews and the redraw, so both of
                    // them see the new plan.
                    activity.currentOverlayPlan = updatedPlan;
                    activity.clearTreasureViews();
                    // The plan is read back from the activity, so it is the updatedPlan stored
                    // just above, drawn for the captured url.
                    activity.scheduleOverlayDraw(url, activity.currentOverlayPlan);
                }
            }
        }
    }
}
