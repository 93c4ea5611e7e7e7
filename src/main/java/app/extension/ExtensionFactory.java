/*
 * Declares how an extension handle is created from a context, a version string and a version
 * query.
 */
package app.extension;

import android.content.Context;

public interface ExtensionFactory {
    ExtensionHandle createExtension(Context context, String version, VersionQuery query);
}
