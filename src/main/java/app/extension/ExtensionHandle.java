package app.extension;

/**
 * What ExtensionFactory.createExtension found: the remote and local versions it read and which of
 * them was selected (1 remote, -1 local, 0 none).
 */
public final class ExtensionHandle {
    public int localVersion;
    public int remoteVersion;
    public int selection;
}
