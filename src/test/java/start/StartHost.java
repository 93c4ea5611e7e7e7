package start;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The host's part of a start under Robolectric: the platform creates the app's content providers
 * (androidx-startup, Firebase's init provider, the tracks provider) when the process starts, which
 * Robolectric leaves until first use.
 */
public final class StartHost {
    private StartHost() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void createProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * A fresh default EventBus: one serves the whole JVM, so subscribers and events of earlier tests
     * (and a main-thread poster left waiting on a message that the looper reset dropped) would stay.
     */
    public static void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
