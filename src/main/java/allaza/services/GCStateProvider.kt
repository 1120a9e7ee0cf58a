/*
 * Declares the user age override flag and value, each with a setter.
 */
package allaza.services

interface GCStateProvider {
	val isUserAgeOverridden: Boolean
	val userAgeOverride: Int?

	fun setIsUserAgeOverridden(newValue: Boolean)

	fun setUserAgeOverride(age: Int?)
}
