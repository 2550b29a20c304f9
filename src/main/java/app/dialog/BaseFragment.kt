/*
 * Gives subclasses the tracker of the hosting activity. It returns null while no activity is
 * attached, and throws IllegalStateException when the host activity is not a BaseActivity.
 */
package app.dialog

import androidx.appcompat.app.AppCompatDialogFragment
import app.ui2.BaseActivity
import app.premium.PremiumManager

/**
 * Base fragment giving access to the tracker of its BaseActivity
 */
open class BaseFragment : AppCompatDialogFragment() {

    val tracker: PremiumManager?
        get() {
            val activity = activity
            if (activity != null) {
                return if (activity is BaseActivity) {
                    activity.tracker
                } else {
                    throw IllegalStateException("Activity ${javaClass.simpleName} needs to extend BaseActivity")
                }
            } else {
                // Callers must handle null here, which is why subclasses read the tracker through
                // safe calls.
                return null
            }
        }
}
