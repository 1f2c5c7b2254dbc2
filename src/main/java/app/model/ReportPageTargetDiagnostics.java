/*
 * Immutable diagnostic snapshot of a report page target. It holds the raw URL parts beside the
 * host, path and url forms as normalized by the app and by the server, plus a validity flag and an
 * error string. The getters expose the stored fields one to one. equals, hashCode and toString
 * cover all ten fields in constructor order.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class ReportPageTargetDiagnostics {
    /**
     * Whether the target is valid. It is the first field in equality, hashing and the text form.
     */
    public final boolean valid;
    public final String rawScheme;
    public final String rawHost;
    public final String rawPath;
    public final String normalizedHost;
    public final String appNormalizedPath;
    public final String appNormalizedUrl;
    public final String serverNormalizedPath;
    public final String serverNormalizedUrl;
    /**
     * Filled from the parseError constructor argument. It may be null, and hashCode treats null as
     * 0.
     */
    public final String error;

    /**
     * The arguments are stored as given, with no check that valid agrees with whether an error is
     * present.
     */
    public ReportPageTargetDiagnostics(
        final boolean valid,
        final String rawScheme,
        final String rawHost,
        final String rawPath,
        final String normalizedHost,
        final String appNormalizedPath,
        final String appNormalizedUrl,
        final String serverNormalizedPath,
        final String serverNormalizedUrl,
        final String parseError
    ) {
        super();

        this.valid = valid;
        this.rawScheme = rawScheme;
        this.rawHost = rawHost;
        this.rawPath = rawPath;
        this.normalizedHost = normalizedHost;
        this.appNormalizedPath = appNormalizedPath;
        this.appNormalizedUrl = appNormalizedUrl;
        this.serverNormalizedPath = serverNormalizedPath;
        this.serverNormalizedUrl = serverNormalizedUrl;
        this.error = parseError;
    }

    /**
     * The getters return the stored references directly, with no copying or normalization.
     */
    public final boolean isValid() {
        return this.valid;
    }

    public final String getAppNormalizedPath() {
        return this.appNormalizedPath;
    }

    public final String getAppNormalizedUrl() {
        return this.appNormalizedUrl;
    }

    public final String getError() {
        return this.error;
    }

    public final String getNormalizedHost() {
        return this.normalizedHost;
    }

    public final String getRawHost() {
        return this.rawHost;
    }

    public final String getRawPath() {
        return this.rawPath;
    }

    public final String getRawScheme() {
        return this.rawScheme;
    }

    public final String getServerNormalizedPath() {
        return this.serverNormalizedPath;
    }

    public final String getServerNormalizedUrl() {
        return this.serverNormalizedUrl;
    }

    @Override
    public boolean equals(Object that) {
        ReportPageTargetDiagnostics other;

        // Identity returns true at once, and null or another type returns false. Otherwise the ten
        // fields are compared in declaration order, and the first difference returns false.
        if (this != that) {
            if (that instanceof ReportPageTargetDiagnostics) {
                other = (ReportPageTargetDiagnostics) that;
            } else {
                return false;
            }

            if (this.valid != other.valid) return false;
            // Intrinsics.areEqual makes each string comparison null-safe, so two null errors
            // compare equal even though hashCode requires the other strings to be non-null.
            if (!Intrinsics.areEqual(this.rawScheme, other.rawScheme)) return false;
            if (!Intrinsics.areEqual(this.rawHost, other.rawHost)) return false;
            if (!Intrinsics.areEqual(this.rawPath, other.rawPath)) return false;
            if (!Intrinsics.areEqual(this.normalizedHost, other.normalizedHost)) return false;
            if (!Intrinsics.areEqual(this.appNormalizedPath, other.appNormalizedPath)) return false;
            if (!Intrinsics.areEqual(this.appNormalizedUrl, other.appNormalizedUrl)) return false;
            if (!Intrinsics.areEqual(this.serverNormalizedPath, other.serverNormalizedPath)) return false;
            if (!Intrinsics.areEqual(this.serverNormalizedUrl, other.serverNormalizedUrl)) return false;
            if (!Intrinsics.areEqual(this.error, other.error)) return false;
        }

        return true;
    }

    /**
     * The other eight strings are dereferenced and must be non-null; a null error, as a valid
     * result has, adds 0. Hashing starts from 1 for valid and 0 otherwise, multiplied by 31.
     */
    @Override
    public int hashCode() {
        int flag = this.valid ? 1 : 0;
        int hash = flag * 31;
        hash = (hash + this.rawScheme.hashCode()) * 31;
        hash = (hash + this.rawHost.hashCode()) * 31;
        hash = (hash + this.rawPath.hashCode()) * 31;
        hash = (hash + this.normalizedHost.hashCode()) * 31;
        hash = (hash + this.appNormalizedPath.hashCode()) * 31;
        hash = (hash + this.appNormalizedUrl.hashCode()) * 31;
        hash = (hash + this.serverNormalizedPath.hashCode()) * 31;
        hash = (hash + this.serverNormalizedUrl.hashCode()) * 31;
        // Example: with valid true and every string hash 0, the flag's 31 is multiplied by 31
        // eight more times, giving 31 to the ninth power. That wraps around in int arithmetic, as
        // any overflow in this method does.
        hash += this.error == null ? 0 : this.error.hashCode();
        return hash;
    }
    
    @Override
    public String toString() {
        // The output lists each field as name=value, separated by a comma and a space; null
        // strings print as null.
        StringBuilder sb = new StringBuilder();
        sb.append("ReportPageTargetDiagnostics(");
        sb.append("valid=").append(this.valid).append(", ");
        sb.append("rawScheme=").append(this.rawScheme).append(", ");
        sb.append("rawHost=").append(this.rawHost).append(", ");
        sb.append("rawPath=").append(this.rawPath).append(", ");
        sb.append("normalizedHost=").append(this.normalizedHost).append(", ");
        sb.append("appNormalizedPath=").append(this.appNormalizedPath).append(", ");
        sb.append("appNormalizedUrl=").append(this.appNormalizedUrl).append(", ");
        sb.append("serverNormalizedPath=").append(this.serverNormalizedPath).append(", ");
        sb.append("serverNormalizedUrl=").append(this.serverNormalizedUrl).append(", ");
        sb.append("error=").append(this.error);
        sb.append(")");

        return sb.toString();
    }
}
