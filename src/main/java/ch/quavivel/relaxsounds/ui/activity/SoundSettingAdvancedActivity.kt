/*
 * Opens the settings screen of one sound: on first creation it fetches the sound by the inherited
 * soundId and, when it arrives, adds either the package settings fragment or the regular sound
 * settings fragment to the single-fragment layout, giving the subscription to addDisposable.
 */
package ch.quavivel.relaxsounds.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.data.SoundRepositoryProvider
import app.ui.fragment.PackageSettingFragment
import app.ui.fragment.SoundSettingsFragment
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound

/**
 * Activity to change advanced [SoundSetting]s of a [Sound].
 */
class SoundSettingAdvancedActivity : SoundDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        // On recreation the fragment manager restores the fragment added earlier, so loading again
        // would add a second one.
        if (savedInstanceState == null && soundId != null) {
            val raw = SoundRepositoryProvider.getRepository().getSound(soundId)
            val d = raw.subscribe { showSoundFragment(it) }
            addDisposable(d)
        }
    }

    private fun showSoundFragment(sound: Sound) {
        val fragment: Fragment =
            if (sound.isSoundPackage) {
                PackageSettingFragment.newInstance(soundId!!)
            } else {
                SoundSettingsFragment.newInstance(soundId!!)
            }
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment, fragment)
            .commit()
    }

    companion object
}
