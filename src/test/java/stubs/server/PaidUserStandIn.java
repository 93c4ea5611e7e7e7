package stubs.server;

/**
 * Tests only: the stand-in server whose user-details reply gives the e-mail of its first argument
 * an active (paid) package, for the tests of what a paid user sees.
 */
public final class PaidUserStandIn {

    public static void main(String[] args) throws Exception {
        Servlets.userDetailsAnswer = (ue, out) -> {
            if (ue.equals(args[0])) {
                out.addProperty("ap", true);
                out.addProperty("iap", 7L);
                out.addProperty("prap", 4.99);
                out.addProperty("cap", "EUR");
                out.addProperty("nap", "Premium");
            }
        };
        StandInServer.main(new String[0]);
    }
}
