/*
 * Lists the kinds of limitation; only title access carries a reason.
 */
package allaza.services.limitations

sealed interface Limitation {

	object auth : Limitation

	object gtaPlus : Limitation

	object dataCollection : Limitation

	data class titleAccess(val reason: TitleAccessReason) : Limitation
}
