/*
 * Builds a space-separated name/version description: a fixed part joined once at construction from
 * the given set, plus extra entries read from the holder's shared HashSet each time describe runs.
 */
package app.libraries;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionSet {

    public final String joinedLibraries;

    public final SwitchableDelegate holder;

    public LibraryVersionSet(final Set<LibraryVersion> libraries, final SwitchableDelegate versionHolder) {
        this.joinedLibraries = joinLibraries(libraries);
        this.holder = versionHolder;
    }

    /**
     * Each entry becomes name/version, with a space only between entries; e.g. a/1.0 and b/2 give
     * "a/1.0 b/2", an empty set gives an empty string, and order follows the set's iterator.
     */
    public static String joinLibraries(final Set<LibraryVersion> libraries) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final Iterator<LibraryVersion> it = libraries.iterator(); it.hasNext(); ) {
            final LibraryVersion version = it.next();
            stringBuilder.append(version.libraryName).append('/').append(version.version);
            if (it.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    public final String describe() {
        final String libraryVersionDescription = joinedLibraries;
        final Set<LibraryVersion> extraLibraries;
        final SwitchableDelegate holder2 = this.holder;
        // Locks on the set itself, so holder's target must be a HashSet, as the single-int
        // SwitchableDelegate constructor makes it.
        synchronized (((HashSet<LibraryVersion>) holder2.target)) {
            extraLibraries = Collections.unmodifiableSet((HashSet<LibraryVersion>) holder2.target);
        }
        // With no extras the fixed part returns alone, avoiding a trailing space.
        if (extraLibraries.isEmpty()) {
            return libraryVersionDescription;
        } else {
            final String extraVersions;
            final SwitchableDelegate holder3 = this.holder;
            synchronized (((HashSet<LibraryVersion>) holder3.target)) {
                extraVersions = joinLibraries(Collections.unmodifiableSet((HashSet<LibraryVersion>) holder3.target));
            }
            return new StringBuilder()
                    .append(libraryVersionDescription)
                    .append(' ')
                    .append(extraVersions)
                    .toString();
        }
    }
}
