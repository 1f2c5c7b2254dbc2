/*
 * Holds a manifest's version, hosts URL and SHA-256 text as an immutable value that equals,
 * hashCode and toString treat field by field.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteManifest {
    public final String version;
    public final String hostsUrl;
    public final String sha256;

    /**
     * Only version is checked for null. A null hostsUrl or sha256 hashes as 0.
     */
    public RemoteManifest(String version, String hostsUrl, String sha256) {
        // A null version throws here, which is what lets hashCode call version.hashCode() without
        // a check.
        Intrinsics.checkNotNullParameter(version, "version");
        this.version = version;
        this.hostsUrl = hostsUrl;
        this.sha256 = sha256;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemoteManifest)) return false;
        RemoteManifest that = (RemoteManifest) o;
        // areEqual is null-safe, so two manifests with null hostsUrl and sha256 are equal when
        // their versions match.
        return Intrinsics.areEqual(this.version, that.version) &&
                Intrinsics.areEqual(this.hostsUrl, that.hostsUrl) &&
                Intrinsics.areEqual(this.sha256, that.sha256);
    }

    @Override
    public int hashCode() {
        // For example, version "1" (hash 49) with both other fields null gives 49*31=1519, then
        // 1519*31=47089.
        int result = version.hashCode();
        result = 31 * result + (hostsUrl == null ? 0 : hostsUrl.hashCode());
        result = 31 * result + (sha256 == null ? 0 : sha256.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RemoteManifest(version=" + version + ", hostsUrl=" + hostsUrl + ", sha256=" + sha256 + ")";
    }
}
