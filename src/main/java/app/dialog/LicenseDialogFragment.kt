/*
 * Builds a cancelable alert dialog that shows the license text of a sound or a scene, with an
 * optional title and a close button. The companion's forSound and forScene flatten the model's
 * license objects into one text string. newInstance stores that text and the title in the
 * arguments bundle, and onCreateDialog reads them back when the dialog is built. Because the
 * content lives in the arguments, a fragment the framework recreates shows the same text.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Scene
import ch.quavivel.relaxsounds.model.Sound

/**
 * Displays the license terms for a [Sound] or a [Scene]
 */
class LicenseDialogFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, R.style.AppTheme_Dialog_Alert)
        arguments?.let {
            // A title is shown only when one was stored, and newInstance skips storing a null
            // name, so such a dialog has no title.
            it.getString(EXTRA_TITLE)?.let { title ->
                builder.setTitle(title)
            }
        }

        builder.setMessage(arguments?.getString(EXTRA_TEXT))
                .setNegativeButton(R.string.action_close) { dialog, which -> onCloseClicked(dialog, which) }
                .setCancelable(true)

        return builder.create()
    }

    private fun onCloseClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object Factory {

        private const val EXTRA_TITLE = "ch.quavivel.relaxsounds.extra.TITLE"
        private const val EXTRA_TEXT = "ch.quavivel.relaxsounds.extra.TEXT"

        fun forSound(sound: Sound): LicenseDialogFragment {
            // Licenses are joined with one blank line between them. A null license list gives an
            // empty message.
            val text = sound.licenses?.joinToString(separator = "\n\n") { it.toText() } ?: ""

            return newInstance(text = text, title = sound.name)
        }

        fun forScene(scene: Scene): LicenseDialogFragment {
            val builder = StringBuilder()
            scene.license?.let { license ->
                builder.append(license.toText(true))
            }
            scene.imageLicense?.let { license ->
                if (builder.isNotEmpty()) builder.append("\n\n")
                builder.append("Image\n")
                builder.append(license.toText(true))
            }

            return newInstance(
                    text = builder.toString(),
                    title = scene.name)
        }

        fun newInstance(text: String, title: String?): LicenseDialogFragment {
            return LicenseDialogFragment().apply {
                arguments = Bundle().apply {
                    title?.let { putString(EXTRA_TITLE, title) }
                    putString(EXTRA_TEXT, text)
                }
            }
        }
    }
}
