/*
 * Reports an integer version for a context and a version string, with an optional quiet flag.
 */
package app.extension;

import android.content.Context;

public interface VersionQuery {
    int queryVersion(Context context, String version, boolean quiet);
    int queryVersionOnly(Context context, String version);
}
