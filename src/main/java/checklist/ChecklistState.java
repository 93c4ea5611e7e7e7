package checklist;

/**
 * What the tracking checklist card shows (PermissionHelper.getChecklistState): visible while a
 * check fails, hasErrors when one of them keeps tracking from starting (the others only warn).
 */
public final class ChecklistState {
    public final boolean visible;
    public final boolean hasErrors;

    public ChecklistState(boolean visible, boolean hasErrors) {
        this.visible = visible;
        this.hasErrors = hasErrors;
    }
}
