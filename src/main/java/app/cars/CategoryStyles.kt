package app.cars

import app.mycartracks.provider.MyTracksProviderUtilsImpl
import app.routing.CarRef

/** Car lookups of the add-track screen. */
object CategoryStyles {
    /**
     * The car with the row id [carId] (a picked car, or the car of a cloned track), or null when
     * there is no such car.
     */
    @JvmStatic
    fun findCarRef(provider: MyTracksProviderUtilsImpl, carId: Long): CarRef? {
        val car = provider.getCarById(carId) ?: return null
        return CarRef(car.id)
    }
}
