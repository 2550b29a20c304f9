package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import ch.quavivel.relaxsounds.R
import app.event.PremiumDialogClosed
import util.ErrorUtils
import app.bus.EventBus

/**
 * Dialog for error messages. Shows a title and a description
 */
class ErrorDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments are required, so this dialog must be created through newInstance or fromError.
        val builder = AlertDialog.Builder(activity!!, R.style.AppTheme_Dialog)
                .setTitle(arguments!!.getString("title"))
                .setMessage(arguments!!.getString("message"))
                .setPositiveButton(android.R.string.ok) { dialog, which -> onRetryClicked(dialog, which) }
                .setCancelable(false)

        // The fragment's own flag wins over the builder's, so the dialog is ended by its button only.
        isCancelable = false
        return builder.create()
    }

    /**
     * The OK button only posts PremiumDialogClosed on the event bus; no other action is taken
     * here.
     */
    private fun onRetryClicked(dialog: DialogInterface, which: Int) {
        // Post the closed event on the event bus
        EventBus.getInstance().post(PremiumDialogClosed())
    }

    companion object {

        /**
         * Correctly builds the ErrorDialogFragment according to the type of the
         * exception that occurred
         */
        fun fromError(context: Context, exception: Throwable?): ErrorDialogFragment {
            // Only no-internet errors get a title; every other error shows the generic message
            // with a null title.
            return if (ErrorUtils.isNoInternetError(exception)) {
                val title = context.getString(R.string.error_no_internet_title)
                val message = context.getString(R.string.error_no_internet_message)
                newInstance(title, message)
            } else {
                val message = context.getString(R.string.error_unknown_message)
                newInstance(null, message)
            }
        }

        /**
         * A null title is stored as well and read back as null.
         */
        fun newInstance(title: String?, message: String) = ErrorDialogFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("message", message)
            }
        }
    }
}
