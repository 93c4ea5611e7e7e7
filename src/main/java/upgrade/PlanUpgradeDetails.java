package upgrade;

/**
 * The server's plan-upgrade details for a user (PlanUpgradeWorker, reply of
 * planUpgradeDetailsServlet): the link where the user upgrades the plan ("lu"), may be null.
 */
public final class PlanUpgradeDetails {
    public String linkUrl;

    @Override
    public String toString() {
        return "PlanUpgradeDetails{linkUrl='" + linkUrl + "'}";
    }
}
