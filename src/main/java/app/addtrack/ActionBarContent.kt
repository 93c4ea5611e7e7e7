/*
 * Draws one of two pieces of action-bar content from an AddTrackUiState, chosen by kind. Kind 0
 * emits a save action through v0.q0_2.f. That action is enabled only when the route has points and
 * neither saving nor route loading is under way. Any other kind emits the vehicle icon, a spacer
 * and the vehicle's name or a loading string. The payload field is read differently per kind: kind
 * 0 casts it to the no-argument callback handed to the action, while other kinds cast it to the
 * VehicleStyle used only when state.vehicle is null.
 */
package app.addtrack

import androidx.compose.runtime.r_2
import androidx.compose.runtime.x_2
import b0.u1_2
import b0.x1_2
import com.synovia.mycartracks.R
import routing.VehicleStyle
import tc.j1_2
import app.ui4.o3_2
import app.ui4.t5_2

/**
 * The instance is itself the three-argument function, invoked with a u1_2, the composer and a
 * flags Int. p1 is never read in either branch, so only state, payload and kind shape the output.
 */
class ActionBarContent(
    @JvmField val state: AddTrackUiState,
    @JvmField val payload: Any,
    @JvmField val kind: Int,
) : (u1_2, r_2, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: u1_2,
        p2: r_2,
        p3: Int
    ) {
        when (kind) {
            0 -> {
                val composer: r_2 = p2
                val flags: Int = p3

                // Skip when nothing changed since the last composition.
                if ((flags and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    // Example: three route points with isSaving and isRouteLoading both false
                    // gives true. An empty routePoints list disables the action whatever the other
                    // two flags are.
                    val isSaveActionEnabled = state.routePoints.isNotEmpty() && !state.isSaving && !state.isRouteLoading
                    v0.q0_2.f(
                        payload as () -> Unit,
                        null,
                        isSaveActionEnabled,
                        null,
                        null,
                        AddTrackComposables.saveActionContent,
                        composer,
                        1572864,
                        58
                    )
                }
            }
            else -> {
                val composer: r_2 = p2
                val flags: Int = p3

                if ((flags and 17) == 16 && (composer as x_2).E()) {
                    composer.V()
                } else {
                    val vehicle = state.vehicle
                    // Without a loaded vehicle the fallback style supplies the icon colour.
                    val vehicleColor = if (vehicle != null) vehicle.color else (payload as VehicleStyle).color
                    val periodText = vehicle?.name

                    o3_2.a(
                        si.l_2.T(R.drawable.ic_recording_white_24dp, composer, 6),
                        null,
                        null,
                        s1.y_2.c(vehicleColor),
                        composer,
                        56,
                        4
                    )
                    b0.b_2.c(composer, x1_2.o(8f))
                    val composerImpl = composer as x_2
                    composerImpl.b0(-1569194403)
                    // A null periodText, as when no vehicle is loaded, falls back to the
                    // add_track_vehicle_loading string. Once a vehicle with a name is present,
                    // that name is shown instead.
                    val finalButtonText = if (periodText == null) {
                        j1_2.H(composer, R.string.add_track_vehicle_loading)
                    } else {
                        periodText
                    }
                    composerImpl.p(false)
                    // The text colour is the o field of the v0.o0_2 object returned for v0.p0_2.a,
                    // not the vehicle colour used for the icon above.
                    val buttonColors = composerImpl.j(v0.p0_2.a) as v0.o0_2
                    t5_2.b(
                        finalButtonText,
                        null,
                        buttonColors.o,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262138
                    )
                }
            }
        }
    }
}
