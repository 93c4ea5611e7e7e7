package app.extension;

/**
 * Which version of a module an ExtensionFactory picked: the remote and local versions found, and
 * selection 1 for the remote one, -1 for the local one, 0 for neither.
 */
public final class ExtensionHandle {
    public int remoteVersion;
    public int localVersion;
    public int selection;
}
