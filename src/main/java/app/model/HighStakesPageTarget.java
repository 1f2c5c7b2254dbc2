/*
 * Value object naming a page by a normalized URL, a normalized title and a fingerprint string,
 * with a fixed label for the fingerprint scheme. The fingerprint is passed in already computed,
 * and nothing here checks that it matches the URL and title. Equality and hashing cover all four
 * strings.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class HighStakesPageTarget {
    public final String normalizedUrlV1;
    public final String normalizedTitleV1;
    public final String fingerprint;
    /**
     * Set to the same constant in every instance, so it never makes two targets unequal on its
     * own.
     */
    public final String fingerprintVersion;

    public HighStakesPageTarget(String normalizedUrlV1, String normalizedTitleV1, String fingerprint) {
        this.normalizedUrlV1 = normalizedUrlV1;
        this.normalizedTitleV1 = normalizedTitleV1;
        this.fingerprint = fingerprint;
        this.fingerprintVersion = "normalized_url_title_v1_sha256";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HighStakesPageTarget)) {
            return false;
        }
        HighStakesPageTarget other = (HighStakesPageTarget) o;
        // areEqual accepts nulls, but hashCode calls hashCode on every field, so each string must
        // be non-null for an instance to be usable as a hash key.
        if (!Intrinsics.areEqual(normalizedUrlV1, other.normalizedUrlV1)) {
            return false;
        }
        if (!Intrinsics.areEqual(normalizedTitleV1, other.normalizedTitleV1)) {
            return false;
        }
        if (!Intrinsics.areEqual(fingerprint, other.fingerprint)) {
            return false;
        }
        if (!Intrinsics.areEqual(fingerprintVersion, other.fingerprintVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = normalizedUrlV1.hashCode() * 31;
        result = (result + normalizedTitleV1.hashCode()) * 31;
        result = (result + fingerprint.hashCode()) * 31;
        // The last field's hash is added without a trailing multiply, so with URL hash u, title
        // hash t, fingerprint hash f and label hash v the result is ((u*31 + t)*31 + f)*31 + v.
        return fingerprintVersion.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("HighStakesPageTarget(normalizedUrlV1=").append(normalizedUrlV1)
                .append(", normalizedTitleV1=").append(normalizedTitleV1).append(", fingerprint=").append(fingerprint)
                .append(", fingerprintVersion=").append(fingerprintVersion).append(")").toString();
    }
}
