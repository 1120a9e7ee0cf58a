/*
 * Exposes the user age override held in GCState through GCStateProvider, passing each read and
 * write straight to GCState.
 */
package allaza.services

import allaza.GCState

class DefaultGCStateProvider : GCStateProvider {
	override val userAgeOverride: Int?
		get() = GCState.getUserAgeOverride()

	override val isUserAgeOverridden: Boolean
		get() = GCState.isUserAgeOverridden()

	override fun setIsUserAgeOverridden(newValue: Boolean) {
		GCState.setIsUserAgeOverridden(newValue)
	}

	override fun setUserAgeOverride(age: Int?) {
		GCState.setUserAgeOverride(age)
	}
}
