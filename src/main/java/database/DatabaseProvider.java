package database;

/**
 * The provider utils' source (app.database.DatabaseProvider) under the name that some callers use.
 */
public final class DatabaseProvider extends app.database.DatabaseProvider {
    private DatabaseProvider() {
    }
}
