/*
 * Opens the simple settings screen of one sound with a shared-element transition: the enter
 * transition is postponed first, and on first creation a subscription to the sound list adds the
 * simple settings fragment for the inherited soundId.
 */
package ch.quavivel.relaxsounds.ui.activity

import android.os.Bundle
import app.data.SoundRepositoryProvider
import app.ui.fragment.SimpleSoundSettingFragment
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import transition.SharedElementTransition

/**
 * Activity to change simple [SoundSetting]s of a [Sound].
 */
class SoundSettingSimpleActivity : SoundDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        window.sharedElementEnterTransition = SharedElementTransition()
        window.sharedElementExitTransition = SharedElementTransition()
        // Set before super.onCreate so the window has its transitions when the activity starts.
        supportPostponeEnterTransition()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        if (savedInstanceState == null && soundId != null) {
            val raw = SoundRepositoryProvider.getRepository().getSounds()
            val d = raw.subscribe { showSoundFragment(it) }
            addDisposable(d)
        }
    }

    private fun showSoundFragment(items: List<Sound>) {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment, SimpleSoundSettingFragment.newInstance(soundId!!))
            .commit()
    }

    /**
     * Lets the shared-element transition run back before the activity closes.
     */
    override fun navigateUp() {
        supportFinishAfterTransition()
    }

    companion object
}
