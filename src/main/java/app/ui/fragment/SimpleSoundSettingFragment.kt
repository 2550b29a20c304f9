/*
 * Simple settings screen for one sound, identified by the id given to newInstance: a volume
 * slider, a sound circle, tint colours from the sound's group, and a purchase prompt for premium
 * sounds. The Sound arrives asynchronously from the repository in onCreate, and the live SoundItem
 * is then looked up in the service's soundItems map, keyed by that Sound. The view, the slider,
 * sound and soundItem can become ready in any order, so updateTintColors runs from each place one
 * of them appears and does nothing until all four are present. Volume flows both ways: user moves
 * of the slider write into the setting and push it to the service, and service changes of type 1
 * set the slider again.
 */
package app.ui.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import app.data.SoundRepositoryProvider
import app.dialog.LicenseDialogFragment
import app.event.PremiumStateChanged
import app.event.SoundChangedEvent
import app.preferences.AppPreferences
import app.errors.ErrorReporter
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundItem
import ch.quavivel.relaxsounds.ui.activity.PurchaseActivity
import ch.quavivel.relaxsounds.ui.activity.SoundSettingAdvancedActivity
import ch.quavivel.relaxsounds.ui.view.SoundCircleView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.BaseOnChangeListener
import com.google.android.material.slider.Slider

open class SimpleSoundSettingFragment : SoundServiceFragment(),
    View.OnClickListener,
    Slider.OnChangeListener {

    /**
     * Read from the fragment arguments; it is null when the fragment was created without them.
     */
    private var soundId: String? = null
    /**
     * Null until the repository emits, so every use below checks it.
     */
    private var sound: Sound? = null
    /**
     * Null until the service holds an entry for sound; it is fetched again in onServiceConnected.
     */
    private var soundItem: SoundItem? = null
    private var volumeSlider: Slider? = null
    private var soundCircleView: SoundCircleView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        soundId = arguments?.getString(ARG_SOUND_ID)
        SoundRepositoryProvider.getRepository()
            .getSound(soundId)
            .subscribe { sound -> onSoundLoaded(sound) }
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.menu_simple_settings, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_sound_setting_simple, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_mute -> {
                // Toggles the mute state: a missing or false muted flag is sent as true.
                sound?.let { sound ->
                    service?.setSoundMuted(sound, !(soundItem?.setting?.muted ?: false))
                }
                return true
            }
            R.id.action_delete -> {
                // The activity is finished first; deleteSound is posted to run after this callback
                // returns and reads sound and service at that later time.
                activity?.finish()
                Handler().post { deleteSound() }
                return true
            }
            R.id.action_about -> {
                // This item is visible only when the sound has licenses, as set in
                // onPrepareOptionsMenu.
                LicenseDialogFragment.forSound(sound!!).show(childFragmentManager, "license")
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val isMuted = soundItem?.setting?.muted ?: false
        // onPrepareOptionsMenu runs again after each invalidateOptionsMenu call in onSoundLoaded
        // and onSoundChanged, so the title and visibility follow the current state.
        menu.findItem(R.id.action_mute)?.setTitle(if (isMuted) R.string.action_unmute else R.string.action_mute)
        menu.findItem(R.id.action_about)?.isVisible = sound?.licenses?.isNotEmpty() == true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            volumeSlider = findViewById(R.id.volume)
            volumeSlider?.addOnChangeListener(this@SimpleSoundSettingFragment)
            soundCircleView = findViewById(R.id.sound_circle)
        }
        updateTintColors(view)
    }

    private fun onSoundLoaded(sound: Sound) {
        this.sound = sound
        // The menu is rebuilt for the license item, and onServiceConnected is called now that
        // sound can serve as the lookup key for soundItem.
        activity?.invalidateOptionsMenu()
        onServiceConnected()
        updateTintColors(view)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is SoundChangedEvent || event is PremiumStateChanged) {
            updatePurchaseVisibility(view)
        }
    }

    protected fun getSoundColor(): Int {
        // Gray is used until the sound, or its group colour, is known.
        return sound?.group?.color ?: Color.GRAY
    }

    override fun onSoundChanged(sound: SoundItem, changeType: Int) {
        super.onSoundChanged(sound, changeType)
        // Only change type 1 refreshes the menu and slider; all other types are left to the
        // superclass.
        if (changeType == 1 && activity != null) {
            activity?.invalidateOptionsMenu()
            updateVolume(sound)
        }
    }

    protected fun updateVolume(sound: SoundItem?) {
        volumeSlider?.apply {
            // The setting stores volume from 0 to 1 and the slider shows 0 to 100, so 0.35 shows
            // as 35, and a missing setting shows 100. A programmatic set reaches onValueChange
            // with fromUser false, so the value is not written back to the service.
            value = (sound?.setting?.volume ?: 1f) * 100
        }
        updateTintColors(view)
    }

    private fun updateTintColors(view: View?) {
        val sound = sound
        val soundItem = soundItem
        if (view != null && volumeSlider != null && sound != null && soundItem != null) {
            // The pressed and default states use the same colour; the inactive track and halo use
            // the colour with alpha 50 out of 255.
            val trackStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(getSoundColor(), getSoundColor())
            )
            val inactiveStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(ColorUtils.setAlphaComponent(getSoundColor(), 50), ColorUtils.setAlphaComponent(getSoundColor(), 50))
            )
            volumeSlider?.trackTintList = trackStateList
            volumeSlider?.thumbTintList = trackStateList
            volumeSlider?.trackInactiveTintList = inactiveStateList
            volumeSlider?.haloTintList = inactiveStateList

            // The "more" button opens the advanced settings through onClick.
            view.findViewById<FloatingActionButton>(R.id.more)?.apply {
                backgroundTintList = ColorStateList.valueOf(getSoundColor())
                setOnClickListener(this@SimpleSoundSettingFragment)
            }
            // Once the circle is bound, the activity's postponed enter transition is started.
            soundCircleView?.bindSound(sound, soundItem) { activity?.supportStartPostponedEnterTransition() }
            view.findViewById<View>(R.id.purchase)?.backgroundTintList = ColorStateList.valueOf(getSoundColor())
            updatePurchaseVisibility(view)
        }
    }

    override fun onClick(v: View) {
        // When the service does not hold this sound, the screen closes instead of opening advanced
        // settings.
        if (isSoundUnavailable()) {
            activity?.finish()
            return
        }
        startActivity(Intent(activity, SoundSettingAdvancedActivity::class.java).apply {
            putExtra(ARG_SOUND_ID, soundId)
        })
        tracker.trackSoundSettingOpened("advanced")
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        // The missing item is reported along with whether sound was loaded, and the change is
        // ignored.
        if (soundItem == null) {
            ErrorReporter.report(
                IllegalStateException("mSoundItem==null for $soundId | mSound=" + (if (sound == null) "null" else "set"))
            )
            return
        }
        if (fromUser) {
            var setting = soundItem?.setting
            if (slider.id == R.id.volume) {
                if (setting != null) {
                    // The slider's 0–100 value becomes 0–1, so 42 is stored as 0.42.
                    setting.volume = value / 100
                }
                service?.updateSoundSetting(sound, setting)
            }
            // The circle is redrawn for any user change, not only changes to volume.
            sound?.let { sound ->
                soundCircleView?.bindSound(sound, soundItem)
            }
        }
    }

    /**
     * True when service is null, its map is null, or it has no entry for sound.
     */
    private fun isSoundUnavailable() = service?.soundItems?.containsKey(sound) != true

    private fun updatePurchaseVisibility(view: View?) {
        val shouldShowPurchase =
            sound?.premium == true && !AppPreferences(context).isPremium()
        val visibility = if (shouldShowPurchase) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.purchase)?.visibility = visibility
        view?.findViewById<View>(R.id.text_premium)?.visibility = visibility
        if (shouldShowPurchase) {
            // The click listener is attached only while the purchase button is shown.
            view?.findViewById<View>(R.id.purchase)?.setOnClickListener { openPurchaseScreen(it) }
        }
    }

    private fun openPurchaseScreen(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(context, PurchaseActivity::class.java))
    }

    private fun deleteSound() {
        service?.removeSound(sound)
    }

    override fun onServiceConnected() {
        // If sound is not loaded or the service has no entry, soundItem becomes null and the
        // slider is left unchanged.
        soundItem = service?.soundItems?.get(sound)
        soundItem?.let { updateVolume(it) }
    }

    companion object {
        private const val ARG_SOUND_ID = "sound_id"

        /**
         * Stores soundId under ARG_SOUND_ID, where onCreate reads it.
         */
        fun newInstance(soundId: String): SimpleSoundSettingFragment {
            return SimpleSoundSettingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SOUND_ID, soundId)
                }
            }
        }
    }
}
