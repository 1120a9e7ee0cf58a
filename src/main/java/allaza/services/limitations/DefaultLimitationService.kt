/*
 * Answers limitation requests by forwarding them unchanged to the injected LimitationProvider.
 */
package allaza.services.limitations

class DefaultLimitationService(val ageRangeProvider: LimitationProvider) :
	LimitationService {
	override suspend fun requestLimitations(): List<Limitation> {
		return ageRangeProvider.requestLimitations()
	}
}
