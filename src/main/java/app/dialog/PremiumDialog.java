/*
 * Builds the premium upsell dialog from a layout and fills its text and sound circle in the show
 * listener. An optional sound id travels in the fragment arguments under "soundId". When present,
 * that sound is fetched from the repository and bound to the circle. The positive button starts
 * PurchaseActivity, and the negative one posts PremiumDialogClosed. showPremiumIfNeeded shows the
 * dialog for a scene's first premium sound, and only to non-premium users.
 */
package app.dialog;

import text.StringTemplate;

import app.data.SoundRepositoryProvider;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import app.event.PremiumDialogClosed;

import ch.quavivel.relaxsounds.R;
import ch.quavivel.relaxsounds.model.Scene;
import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundItem;
import ch.quavivel.relaxsounds.ui.activity.PurchaseActivity;
import ch.quavivel.relaxsounds.ui.view.SoundCircleView;

import app.preferences.AppPreferences;
import app.bus.EventBus;

public class PremiumDialog extends AppCompatDialogFragment {

	public static PremiumDialog newInstance(String forSoundId) {
		PremiumDialog dialog = new PremiumDialog();
		Bundle args = new Bundle();
		args.putString("soundId", forSoundId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = requireContext();
		AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Premium)
			.setView( R.layout.dialog_premium)
 			.setPositiveButton( R.string.all_get_premium, (dialog_, which) -> openPurchase(context, dialog_, which))
			.setNegativeButton( R.string.action_close, (dialog_, which) -> onCloseClicked(dialog_, which))
			.setCancelable( true )
			.create();

		// Setup runs once the dialog is shown, when the layout views and buttons can be looked up
		// on it.
		dialog.setOnShowListener(d -> setupDialog(dialog, context, d));

		return dialog;
	}

	private void setupDialog(AlertDialog dialog, Context context, DialogInterface d) {
		((TextView)dialog.findViewById(R.id.text)).setText(
			StringTemplate.from( context, R.string.dialog_premium_premium_sound_info )
				.put("minutes", String.valueOf( 2L ) )
				.format( ));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);

		// Without the argument, for example when the dialog is created directly, the circle stays
		// unbound.
		if (getArguments() != null && getArguments().containsKey( "soundId" )) {
			String soundId = getArguments().getString( "soundId" );
			// The emitted value is cast to Sound and bound to the circle inside the subscription.
			SoundRepositoryProvider.getRepository().getSound( soundId )
				.subscribe( maybeIt -> bindSoundCircle( dialog, (Sound) maybeIt ) );
		}
	}

	private static void bindSoundCircle(AlertDialog dialog, Sound it) {
		SoundCircleView circleView = (SoundCircleView) dialog.findViewById( R.id.sound_circle );
		circleView.bindSound(it, new SoundItem( it, it.getDefaultSettingCopy() ));
	}

	private void openPurchase(Context context, DialogInterface dialog, int which) {
		startActivity(new Intent(context, PurchaseActivity.class));
	}

	private static void onCloseClicked(DialogInterface dialog, int which) {
		EventBus.getInstance().post(new PremiumDialogClosed());
	}

	/**
	 * Does nothing for premium users or for scenes with no premium sound. Otherwise it shows a
	 * single dialog tagged "premium" for the first premium sound in keySet iteration order, then
	 * returns.
	 */
	public static void showPremiumIfNeeded(Scene scene, AppPreferences preferences, FragmentManager fragmentManager) {
		if (!preferences.isPremium()) {
			for (Sound sound : scene.getSounds().keySet()) {
				if (sound.getPremium()) {
					PremiumDialog.newInstance(sound.getId()).show(fragmentManager, "premium");
					return;
				}
			}
		}
	}

}
