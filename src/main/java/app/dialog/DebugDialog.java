/*
 * Shows a titled list of debug actions and runs the Runnable of the tapped row. The actions do
 * four things: flip the stored premium flag and announce it on the event bus, delete the sound
 * file directory tree, copy JSON storage files outward, and copy the database after a WAL
 * checkpoint. Row titles and actions both come from debugItems, so row i of the dialog always maps
 * to debugItems.get(i).
 */
package app.dialog;

import storage.SoundFileDirs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.CollectionUtils;
import app.util.FileCopier;

import app.event.PremiumStateChanged;

import ch.quavivel.relaxsounds.RelaxSoundsApplication;
import ch.quavivel.relaxsounds.persistence.file.JsonStorage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import menu.DebugMenuItem;

import app.preferences.AppPreferences;
import app.bus.EventBus;

import app.premium.PremiumManager;

public class DebugDialog extends AppCompatDialogFragment {

	/**
	 * The list order is the display order. onItemSelected uses the tapped position as an index
	 * into this same list.
	 */
	private List<DebugMenuItem> debugItems = Arrays.asList(
		createItem("Toggle premium state", () -> togglePremiumState()),
		createItem("Delete Sound Files", () -> deleteSoundFiles()),
		createItem("Copy json files to sdcard", () -> copyJsonFilesToSdcard()),
		createItem("Copy db file to sdcard", () -> copyDbToSdcard())
	);

	private DebugMenuItem createItem(String title, Runnable action) {
		return DebugMenuItem.create(title, action);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Titles are mapped in list order, and the array is sized to the list, so each title's
		// index equals its item's index.
		CharSequence[] items = (CharSequence[]) CollectionUtils.map( debugItems, item -> getItemTitle( (DebugMenuItem) item ) )
			.toArray(new CharSequence[ debugItems.size() ]);
		builder.setTitle("DEBUG")
			.setItems( items, (dialog, item) -> onItemSelected( dialog, item ));

		return builder.create();
	}

	/**
	 * Children are deleted before their directory because File.delete does not remove a non-empty
	 * directory. The delete result is not checked.
	 */
	private void deleteRecursively(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				deleteRecursively(child);
		}
		file.delete();
	}

	private void togglePremiumState() {
		AppPreferences preferences = new AppPreferences(requireContext());
		// The new value is the negation of what AppPreferences holds now. It is written both there
		// and to PremiumManager, then shown and announced with PremiumStateChanged.
		boolean premium = !preferences.isPremium();
		preferences.setPremium(premium);
		new PremiumManager(requireContext()).setPremium(premium);
		Toast.makeText(requireContext(), "Premium: "+premium, Toast.LENGTH_LONG).show();

		EventBus.getInstance().post(new PremiumStateChanged());
	}

	private void deleteSoundFiles() {
		deleteRecursively( SoundFileDirs.getDirectory(requireContext()) );
	}

	private void copyJsonFilesToSdcard() {
		new JsonStorage(requireContext())
			.copyFilesToExternal();
	}

	private void copyDbToSdcard() {
		try {
			// Copies the database named "db" to relaxsounds.db in the app's external files dir. An
			// IOException is only printed. Room writes ahead into the -wal file, so a checkpoint first
			// moves what the database holds into the file that is copied.
			Cursor checkpoint = RelaxSoundsApplication.database.getOpenHelper().getWritableDatabase().query("PRAGMA wal_checkpoint(FULL)");
			checkpoint.moveToFirst();
			checkpoint.close();
			FileCopier.copy( requireContext().getDatabasePath("db"), new File(requireContext().getExternalFilesDir(null), "relaxsounds.db"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getItemTitle(DebugMenuItem item) {
		return item.title;
	}

	private void onItemSelected(DialogInterface dialog, int item) {
		// item is the tapped row position, which is a valid index into debugItems.
		debugItems.get(item).action.run();
	}

}
