/*
 * Asks for a scene name in a text field. On OK it posts a SaveSceneEvent carrying that name on the
 * event bus; cancel only closes the dialog and posts nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.event.SaveSceneEvent;

import ch.quavivel.relaxsounds.R;

import app.bus.EventBus;

public class SaveSceneDialog extends AppCompatDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder( getActivity(), R.style.AppTheme_Dialog_Input)
			.setTitle( R.string.action_save_scene)
			.setView( R.layout.dialog_add_custom_scene)
			.setPositiveButton( android.R.string.ok, (dialog, which) -> saveScene( dialog, which))
			.setNegativeButton( android.R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which))
			.setCancelable( true )
			.create();
	}

	/**
	 * The text is posted exactly as typed: an empty string or surrounding spaces are not checked
	 * or trimmed here.
	 */
	private static void saveScene(DialogInterface dialog, int which) {
		AlertDialog alertDialog = (AlertDialog) dialog;
		// edit_name comes from the dialog_add_custom_scene layout set on the builder.
		TextView editText = (TextView)alertDialog.findViewById(R.id.edit_name);
		String name = editText.getText().toString();

		EventBus.getInstance().post(new SaveSceneEvent(name));
	}

	private static void onCancelClicked(DialogInterface dialog, int which) {
	}

}
