/*
 * Declares a suspending request for the user's age signals, whose result may be null.
 */
package allaza.services

import android.content.Context
import com.google.android.play.agesignals.AgeSignalsResult

interface PermissionService {
	suspend fun requestAgeRange(context: Context): AgeSignalsResult?
}
