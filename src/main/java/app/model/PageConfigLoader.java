/*
 * Fetches a JSON configuration and validates its publish date against the local date given at
 * construction. From it the code picks a shape id, label and three motion scales, writes them all
 * to SharedPreferences and then hands the same values to the callback. Every configured value is
 * gated by that one date comparison. With a failed fetch or a different date, the result is the
 * "double_hole" shape labelled "Looterman" with the constructor's base scales. Only the stored
 * published date still reflects the fetched configuration.
 */
package app.model;

import android.content.SharedPreferences;

import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Loads the shape-of-the-day configuration, stores the chosen values in preferences and hands a
 * BubbleShapeInfo to the callback. Each base scale passed in is kept unless the configuration's
 * date passes the check against the local date.
 */
public final class PageConfigLoader extends Lambda implements Function0 {
   /**
    * Compared by plain string equality with a published date that must be four digits, dash, two
    * digits, dash, two digits, so only a value in that form can ever select configured values.
    */
   public final String localDate;
   public final float baseSpeedScale;
   public final float baseDistanceScale;
   public final float baseEscapeSpeedScale;
   public final SharedPreferences preferences;
   public final Function1 callback;

   public PageConfigLoader(String localDate, float baseSpeedScale, float baseDistanceScale, float baseEscapeSpeedScale, SharedPreferences preferences, Function1 callback) {
      super(0);
      this.localDate = localDate;
      this.baseSpeedScale = baseSpeedScale;
      this.baseDistanceScale = baseDistanceScale;
      this.baseEscapeSpeedScale = baseEscapeSpeedScale;
      this.preferences = preferences;
      this.callback = callback;
   }

   @Override
   public final Object invoke() {
      JSONObject config = null;
      try {
         // A null result or any exception leaves config null; every later lookup then takes its
         // null branch.
         config = BubbleShapeRepository.fetchShapeOfDay();
      } catch (Exception e) {
         // A failed fetch falls back to the default values below.
      }

      String rawDate;
      String trimmedDate;
      if (config != null && (rawDate = config.optString("date")) != null) {
         trimmedDate = StringsKt.trim(rawDate).toString();
      } else {
         trimmedDate = null;
      }

      String publishedDate;
      if (trimmedDate != null) {
         publishedDate = StringsKt.trim(trimmedDate).toString();
      } else {
         publishedDate = null;
      }

      if (publishedDate == null) {
         publishedDate = "";
      }

      // A value such as "24-5-1" or an empty string fails the pattern and becomes null, and null
      // never equals localDate, so the fallback shape is chosen below.
      Pattern pattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
      if (!pattern.matcher(publishedDate).matches()) {
         publishedDate = null;
      }

      String rawShapeId;
      String trimmedShapeId;
      if (config == null || (rawShapeId = config.optString("shape_id")) == null || (trimmedShapeId = StringsKt.trim(rawShapeId).toString()) == null || StringsKt.isBlank(trimmedShapeId)) {
         trimmedShapeId = null;
      }

      // normalizeShapeId receives null for a missing, empty or whitespace-only shape_id. Its
      // result is kept only when the dates match.
      String shapeId = BubbleShapeRepository.normalizeShapeId(trimmedShapeId);
      String localDate = this.localDate;
      // Only a configuration published for the local date is used.
      if (!Intrinsics.areEqual(publishedDate, localDate)) {
         shapeId = "double_hole";
      }

      String shapeLabel;
      // double_hole always gets the label Looterman, whatever the configuration says. Any other
      // shape takes the trimmed shape_label, or null when that is blank.
      if (Intrinsics.areEqual(shapeId, "double_hole")) {
         shapeLabel = "Looterman";
      } else if (config != null) {
         String rawLabel = config.optString("shape_label");
         if (rawLabel != null) {
            shapeLabel = StringsKt.trim(rawLabel).toString();
            if (shapeLabel == null || StringsKt.isBlank(shapeLabel)) {
               shapeLabel = null;
            }
         } else {
            shapeLabel = null;
         }
      } else {
         shapeLabel = null;
      }

      // The three scale checks repeat the same date test. Each scale keeps its base value unless
      // the dates match and a non-null value is found for it.
      boolean speedMatches = Intrinsics.areEqual(publishedDate, localDate);
      float speedScale = this.baseSpeedScale;
      if (speedMatches) {
         Float value = BubbleShapeRepository.readScaleValue(config, "looterman_motion_speed_scale", "motion_speed_scale");
         if (value != null) {
            speedScale = value;
         }
      }

      boolean distanceMatches = Intrinsics.areEqual(publishedDate, localDate);
      float distanceScale = this.baseDistanceScale;
      if (distanceMatches) {
         Float value = BubbleShapeRepository.readScaleValue(config, "looterman_motion_distance_scale", "motion_distance_scale");
         if (value != null) {
            distanceScale = value;
         }
      }

      boolean escapeMatches = Intrinsics.areEqual(publishedDate, localDate);
      float escapeSpeedScale = this.baseEscapeSpeedScale;
      if (escapeMatches) {
         // Keys are tried in order. The first key that is present and whose value parses as a
         // number wins; a key that is present but unparsable falls through to the next.
         String[] keys = {"looterman_escape_speed_scale", "escape_speed_scale"};
         Float escapeValue;
         lookup: {
            if (config != null) {
               for (int index = 0; index < keys.length; index++) {
                  String key = keys[index];
                  if (config.has(key)) {
                     Object raw = config.opt(key);
                     Float parsed;
                     if (raw instanceof Number) {
                        parsed = ((Number) raw).floatValue();
                     } else if (raw instanceof String) {
                        parsed = StringsKt.toFloatOrNull(StringsKt.trim((String) raw).toString());
                     } else {
                        parsed = null;
                     }

                     if (parsed != null) {
                        float floatValue = parsed;
                        // Non-finite values use the default scale, others are clamped to 0.5..100.
                        escapeValue = !Float.isInfinite(floatValue) && !Float.isNaN(floatValue)
                              ? RangesKt.coerceIn(floatValue, 0.5F, 100.0F) : 36.0F;
                        break lookup;
                     }
                  }
               }
            }

            // Reached when no key yields a number, including when config is null. Example: a value
            // of " 250 " parses to 250.0 and clamps to 100.0, while "abc" under the first key is
            // skipped and the second key is tried.
            escapeValue = null;
         }

         if (escapeValue != null) {
            escapeSpeedScale = escapeValue;
         }
      }

      // published_date is stored as an empty string rather than null. last_check_local_date
      // records the local date even when the fetch failed.
      this.preferences.edit().putString("last_check_local_date", localDate).putString("published_date", publishedDate == null ? "" : publishedDate).putString("shape_id", shapeId).putString("shape_label", shapeLabel).putFloat("looterman_motion_speed_scale", speedScale).putFloat("looterman_motion_distance_scale", distanceScale).putFloat("looterman_escape_speed_scale", escapeSpeedScale).apply();
      // The result carries exactly the values just queued for storage, so the callback and later
      // reads of preferences agree.
      BubbleShapeInfo result = new BubbleShapeInfo(this.localDate, shapeId, shapeLabel, speedScale, distanceScale, escapeSpeedScale);
      // Runs on the calling thread after apply has only queued the preference write.
      this.callback.invoke(result);
      return Unit.INSTANCE;
   }
}
