/*
 * Picks the density provider once at construction: the API 34 provider on SDK level 34 or newer,
 * and the compat provider otherwise.
 */
package app.window;

import android.os.Build;

import app.util.ArrayUtils;

import window.Api34DensityProvider;
import window.CompatDensityProvider;
import window.DensityProvider;

public final class ApiImpl implements ApiDefaultsProvider {

    public final DensityProvider api;

    public ApiImpl() {

        this.api = Build.VERSION.SDK_INT >= 34 ? Api34DensityProvider.INSTANCE : CompatDensityProvider.INSTANCE;
        ArrayUtils.toSet(new Integer[]{1, 2, 4, 8, 16, 32, 64, 128});
    }
}
