package app.notifications;

/**
 * Holds one object for the whole process. MainApplication puts the passcode lock
 * (lock.PartialLockConfig) into the shared instance, and the screens read it from there.
 */
public class TaggedHolder {

    private static TaggedHolder sharedInstance;

    public Object value;

    public static synchronized TaggedHolder getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TaggedHolder();
        }
        return sharedInstance;
    }
}
