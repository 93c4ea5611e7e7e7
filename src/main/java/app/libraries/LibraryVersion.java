/*
 * Immutable value pairing a library name with its version string, compared and hashed on both
 * fields so equal pairs collapse in sets such as the one LibraryVersionSet joins.
 */
package app.libraries;

public final class LibraryVersion {

    public final String libraryName;

    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Only the version is null-checked here; a null version fails at construction instead of
        // later in equals or hashCode.
        if (version == null) throw new NullPointerException("Null version");
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        else if (o instanceof LibraryVersion) {
            final LibraryVersion that = (LibraryVersion) o;
            return this.libraryName.equals(that.libraryName)
                    && this.version.equals(that.version);
        }
        else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Multiply-then-XOR per field, in order: name then version.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "LibraryVersion{"
                + "libraryName=" + libraryName + ", "
                + "version=" + version
                + "}";
    }

}
