/*
 * Offers limitation requests as a suspending call plus a CompletableFuture wrapper.
 */
package allaza.services.limitations

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.future.future

interface LimitationService {

	suspend fun requestLimitations(): List<Limitation>

	/**
	 * The future runs in GlobalScope, so no caller's scope cancels it.
	 */
	fun requestLimitationsAsync(): CompletableFuture<List<Limitation>> {
		return GlobalScope.future { requestLimitations() }
	}
}
