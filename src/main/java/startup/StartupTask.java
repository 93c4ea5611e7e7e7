/*
 * Runs application start-up work chosen by an integer kind. Kind 1 reads the meta-data of this
 * package's InitializationProvider entry and hands each listed Initializer class to
 * AppInitializer; any other kind only logs a warning.
 */
package startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.AppInitializer;
import androidx.startup.Initializer;

import logging.AppLog;

/**
 * Work the application starts once its own set-up is done. Kind 1 (MainApplication) runs the
 * androidx-startup initializers that the manifest names under androidx.startup's
 * InitializationProvider: each meta-data entry whose value is the androidx_startup string names an
 * Initializer class, and AppInitializer creates it after its dependencies.
 */
public final class StartupTask {

    public final Context context;
    public final int kind;

    public StartupTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public void start() {
        // Only kind 1 has work; an unknown kind is logged rather than thrown, so the caller goes
        // on.
        switch (kind) {
            case 1:
                initializeComponents();
                break;
            default:
                AppLog.logger.warn("Unknown startup task kind: " + kind);
                break;
        }
    }

    private void initializeComponents() {
        // The application context is used so the package name, package manager and string resource
        // all belong to the app, whatever context was passed in.
        Context appContext = context.getApplicationContext();
        Bundle metadata;
        try {
            // The provider is looked up by its class name inside this package; when the manifest
            // declares none, NameNotFoundException ends the method after a debug log.
            ComponentName provider = new ComponentName(appContext.getPackageName(),
                    "androidx.startup.InitializationProvider");
            ProviderInfo info = appContext.getPackageManager()
                    .getProviderInfo(provider, PackageManager.GET_META_DATA);
            metadata = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logger.debug("No startup initializers declared.");
            return;
        }
        // A provider declared without meta-data has nothing to initialize.
        if (metadata == null) {
            return;
        }

        String startupValue = appContext.getString(androidx.startup.R.string.androidx_startup);
        AppInitializer initializer = AppInitializer.getInstance(appContext);
        for (String key : metadata.keySet()) {
            // getString with a null default gives null for missing or non-string values, and
            // equals rejects null, so only entries whose value is exactly the androidx_startup
            // string go on.
            if (!startupValue.equals(metadata.getString(key, null))) {
                continue;
            }
            try {
                Class<?> component = Class.forName(key);
                // A key naming a class that is not an Initializer is skipped silently; a class
                // that cannot be found is only logged, so one bad entry does not stop the
                // remaining keys.
                if (Initializer.class.isAssignableFrom(component)) {
                    // The double cast through Class<?> lets the raw class be passed as the typed
                    // class that initializeComponent expects.
                    @SuppressWarnings("unchecked")
                    Class<? extends Initializer<Object>> initializerClass =
                            (Class<? extends Initializer<Object>>) (Class<?>) component;
                    initializer.initializeComponent(initializerClass);
                }
            } catch (ClassNotFoundException e) {
                AppLog.logger.error(e);
            }
        }
    }
}
