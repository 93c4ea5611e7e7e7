package requests;

/**
 * The request code under which a track screen's menu action (100 edit, 101 delete, 211
 * synchronize, 212 repair) reaches its onActivityResult: 19 opens the track details, 11 shows the
 * delete result, 28 synchronizes and 29 repairs the track. Other values pass unchanged.
 */
public final class CallbackBase {

    private CallbackBase() {
    }

    public static int toRequestCode(int action) {
        switch (action) {
            case 100:
                return 19;
            case 101:
                return 11;
            case 211:
                return 28;
            case 212:
                return 29;
            default:
                return action;
        }
    }
}
