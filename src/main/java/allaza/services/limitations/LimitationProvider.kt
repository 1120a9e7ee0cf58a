/*
 * Declares the suspending source of limitations that DefaultLimitationService forwards to.
 */
package allaza.services.limitations

interface LimitationProvider {

	suspend fun requestLimitations(): List<Limitation>
}
