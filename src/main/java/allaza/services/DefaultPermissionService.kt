package allaza.services

import android.content.Context
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import kotlinx.coroutines.sync.Semaphore

class DefaultPermissionService(val state: GCStateProvider) : PermissionService {

	/**
	 * A set override skips the Play age signals request entirely.
	 */
	override suspend fun requestAgeRange(context: Context): AgeSignalsResult? {
		if (state.isUserAgeOverridden) {
			// A null override counts as 18, giving status 0 with ageUpper left null.
			val age = state.userAgeOverride ?: 18
			// Adults are reported with status 0, anyone younger with status 1.
			return AgeSignalsResult.builder()
				.setAgeUpper(state.userAgeOverride)
				.setUserStatus(if (age in 18..Int.MAX_VALUE) 0 else 1)
				.build()
		}
		val ageSignalsManager = AgeSignalsManagerFactory.create(context);
		var deferredResult: AgeSignalsResult? = null
		val semaphore = Semaphore(1)
		// Take the only permit now; the task listeners hand it back once the request completes.
		semaphore.acquire()
		val ageSignalsRequest =
			AgeSignalsRequest.builder().build()
		ageSignalsManager
			.checkAgeSignals(ageSignalsRequest)
			.addOnSuccessListener { result ->
				deferredResult = result
				semaphore.release()
			}
			.addOnFailureListener {
				semaphore.release()
			}
		// Suspends until either listener releases the permit; on failure the result stays null.
		semaphore.acquire()
		return deferredResult
	}
}
