/*
 * Holds one autocomplete suggestion: a display label and its coordinates.
 */
package app.routing

data class AddressSuggestion(
    val label: String,
    val lat: Double,
    val lon: Double
)
