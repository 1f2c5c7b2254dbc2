/*
 * Provides shared function objects whose behavior is picked by kind. Kinds 0, 1, 2 and 6 turn a
 * Number into two-digit hex of its low byte. Kinds 3 and 4 return the first or second half of a
 * Pair as a Comparable. Kind 5 and the default turn a String pair or a Map.Entry into an encoded
 * key=value text through ApiClient.encodeRfc3986.
 */
package app.model;

import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class HexFormatter extends Lambda implements Function1 {
    public static final HexFormatter BYTE_HEX = new HexFormatter(0);
    public static final HexFormatter BYTES_HEX = new HexFormatter(1);
    public static final HexFormatter HASH_HEX = new HexFormatter(2);
    public static final HexFormatter PAIR_FIRST = new HexFormatter(3);
    public static final HexFormatter PAIR_SECOND = new HexFormatter(4);
    public static final HexFormatter PAIR_ENCODED = new HexFormatter(5);
    public static final HexFormatter TOKEN_HEX = new HexFormatter(6);
    public static final HexFormatter ENTRY_ENCODED = new HexFormatter(7);
    /**
     * Fixed at construction; invoke switches on it each time it is called.
     */
    public final int kind;

    public HexFormatter(int kind) {
        super(1);
        this.kind = kind;
    }

    // Two-digit lowercase hex form of a byte.
    public final String toHex(byte b) {
        // A Byte is formatted within its 8-bit width, so 10 gives "0a" and -1 gives "ff".
        return String.format("%02x", b);
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 0:
                // byteValue keeps only the low 8 bits: 300 becomes 44, which prints as "2c".
                return toHex(((Number) arg).byteValue());
            case 1:
                return toHex(((Number) arg).byteValue());
            case 2:
                return toHex(((Number) arg).byteValue());
            case 3: {
                Pair pair = (Pair) arg;
                Intrinsics.checkNotNullParameter(pair, "it");
                // Throws ClassCastException if the stored value is not Comparable.
                return (Comparable) pair.getFirst();
            }
            case 4: {
                Pair pair = (Pair) arg;
                Intrinsics.checkNotNullParameter(pair, "it");
                return (Comparable) pair.getSecond();
            }
            case 5: {
                Pair pair = (Pair) arg;
                Intrinsics.checkNotNullParameter(pair, "<name for destructuring parameter 0>");
                String first = (String) pair.getFirst();
                String second = (String) pair.getSecond();
                // Each side is encoded on its own before the literal '=' joins them.
                return ApiClient.encodeRfc3986(first) + "=" + ApiClient.encodeRfc3986(second);
            }
            case 6:
                return toHex(((Number) arg).byteValue());
            // Covers kind 7 (ENTRY_ENCODED) and any kind not listed above.
            default: {
                Map.Entry entry = (Map.Entry) arg;
                Intrinsics.checkNotNullParameter(entry, "entry");
                Object key = entry.getKey();
                // A null key or value throws here, before any encoding.
                Intrinsics.checkNotNullExpressionValue(key, "<get-key>(...)");
                String encodedKey = ApiClient.encodeRfc3986((String) key);
                Object value = entry.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "<get-value>(...)");
                return encodedKey + "=" + ApiClient.encodeRfc3986((String) value);
            }
        }
    }
}
