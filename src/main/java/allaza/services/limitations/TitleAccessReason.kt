/*
 * Gives why title access is limited: approval is pending or declined.
 */
package allaza.services.limitations

enum class TitleAccessReason {
	AWAITING_APPROVAL,
	DECLINED_APPROVAL
}
