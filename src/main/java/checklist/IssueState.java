package checklist;

/**
 * The tracking issue state behind notification 300 (PermissionHelper.getIssueState): whether the
 * tracking checklist has an open issue, and whether the user has already handled the checklist
 * (confirmed it), which silences the silent-failure issue.
 */
public final class IssueState {
    public final boolean isChecklistOpen;
    public final boolean isHandled;

    public IssueState(boolean isChecklistOpen, boolean isHandled) {
        this.isChecklistOpen = isChecklistOpen;
        this.isHandled = isHandled;
    }
}
