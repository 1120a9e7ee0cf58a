/*
 * Turns the age-range answer from PermissionService into a list of Limitation values.
 * requestLimitations requests the range with the stored context, then branches on userStatus:
 * statuses 0 and 4 add nothing, statuses 2 and 3 add a title-access limit plus three others, and
 * any other status falls back to the upper age bound.
 */
package allaza.services.limitations.providers

import android.content.Context
import allaza.services.PermissionService
import allaza.services.limitations.Limitation
import allaza.services.limitations.LimitationProvider
import allaza.services.limitations.TitleAccessReason

class AgeRangeLimitationProvider(
    val context: Context,
    val permissionService: PermissionService
) : LimitationProvider {

    private fun getLimitationsForAge(ageUpper: Int?) : List<Limitation> {
        // A missing upper bound imposes no limitations.
        val age = ageUpper ?: return emptyList()
        // An upper bound of 18 or more lifts all limits, while 17 yields the three below.
        return if (age in 18..Int.MAX_VALUE) {
            emptyList()
        } else {
            listOf(
                Limitation.dataCollection,
                Limitation.auth,
                Limitation.gtaPlus
            )
        }
    }

    // Only status 2 is still awaiting approval; every other status counts as declined.
    private fun getTitleAccessReason(verificationStatus: Int) =
        when (verificationStatus) {
            2 -> TitleAccessReason.AWAITING_APPROVAL
            3 -> TitleAccessReason.DECLINED_APPROVAL
            else -> TitleAccessReason.DECLINED_APPROVAL
        }

    override suspend fun requestLimitations(): List<Limitation> {
        val result = permissionService.requestAgeRange(context)

        val status = result?.userStatus()

        // A null result or status returns no limitations rather than failing.
        if (result == null || status == null) {
            return emptyList()
        }

        return when (status) {
            0, 4 ->
                emptyList()

            2, 3 ->
                listOf(
                    Limitation.titleAccess(getTitleAccessReason(status)),
                    Limitation.dataCollection,
                    Limitation.auth,
                    Limitation.gtaPlus
                )

            else ->
                getLimitationsForAge(result.ageUpper())
        }
    }
}
