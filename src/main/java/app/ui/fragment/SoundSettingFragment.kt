/*
 * Edits the playback setting of one sound, chosen by an ID in the fragment arguments. onCreate
 * loads the Sound from the repository. Once it arrives, the item's current setting is read from
 * the bound service and pushed into the pickers, the preview views and the circle controller. The
 * root view stays transparent until both the view and the sound exist, and then applyColor colors
 * everything and shows it. Every user change goes through one shared listener into updateSetting,
 * which changes the setting in place, sends it to the service and rebinds the views.
 */
package app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import app.data.SoundRepositoryProvider
import app.util.CheckBoxTint
import app.ui.view.CircleController
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundItem
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.service.SoundsServiceConnection
import ch.quavivel.relaxsounds.ui.view.CirclePickerBaseView
import ch.quavivel.relaxsounds.ui.view.DurationPicker
import ch.quavivel.relaxsounds.ui.view.PercentagePicker
import ch.quavivel.relaxsounds.ui.view.SoundPackageSettingPreviewView
import ch.quavivel.relaxsounds.ui.view.SoundSettingPreviewView

open class SoundSettingFragment : SoundServiceFragment(), SoundsServiceConnection.ConnectionListener {

    /**
     * One instance serves every picker and the overlap box, so the handler has to tell them apart
     * by view ID.
     */
    private val valueListener = SettingChangeListener()

    private var circleController: CircleController? = null
    private var soundPreview: SoundSettingPreviewView? = null
    private var randomSoundPreview: SoundPackageSettingPreviewView? = null

    private var oscillatorSpeedPicker: DurationPicker? = null
    private var oscillatorReducePicker: PercentagePicker? = null

    private var repeatMinPicker: DurationPicker? = null
    private var repeatMaxPicker: DurationPicker? = null
    private var overlapCheckBox: AppCompatCheckBox? = null

    private var fadeDurationPicker: DurationPicker? = null

    private var volumeMinPicker: PercentagePicker? = null

    /**
     * Refreshed from the service in onVolumesChanged. While it is null, updateSetting returns at
     * once and user edits are dropped.
     */
    protected var soundItem: SoundItem? = null
        private set
    protected var sound: Sound? = null
        private set
    private var soundId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        soundId = arguments?.getString("ch.quavivel.relaxsounds.extra.SOUND_ID")
        // The sound may arrive before or after onViewCreated, so coloring is tried both here and
        // there, and whichever runs second finds both parts ready.
        SoundRepositoryProvider.repository.getSound(soundId).subscribe { sound ->
            this.sound = sound
            updateColorIfReady()
            // Pulls the service's current item for this sound so the views show its stored values.
            onVolumesChanged()
        }
    }

    private fun updateColorIfReady() {
        if (view != null && sound != null) {
            applyColor()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        soundPreview = view.findViewById(R.id.preview)
        randomSoundPreview = view.findViewById(R.id.preview_random)
        oscillatorSpeedPicker = view.findViewById(R.id.circle_oscillator_speed)
        oscillatorReducePicker = view.findViewById(R.id.circle_oscillator_reduce_by)
        // The controller finds its own child views by ID through this lambda, which searches this
        // fragment's root view.
        circleController = CircleController { view.findViewById<View>(it) }.apply {
            setOnDirectionChangedListener { _, value -> updateSetting { it.direction = value } }
            setOnDirectionRandomChangedListener { _, isChecked -> updateSetting { it.directionRandom = isChecked } }
        }
        oscillatorSpeedPicker?.setOnValueChangedListener(valueListener)
        oscillatorReducePicker?.setOnValueChangedListener(valueListener)

        repeatMinPicker = view.findViewById(R.id.circle_repeat_min)
        repeatMinPicker?.setEnableMultipleCircles(true)
        repeatMaxPicker = view.findViewById(R.id.circle_repeat_max)
        repeatMaxPicker?.setEnableMultipleCircles(true)

        fadeDurationPicker = view.findViewById(R.id.circle_fade_duration)

        volumeMinPicker = view.findViewById(R.id.circle_volume_min)

        overlapCheckBox = view.findViewById(R.id.checkbox_repeat_overlap)

        repeatMinPicker?.setOnValueChangedListener(valueListener)
        repeatMaxPicker?.setOnValueChangedListener(valueListener)
        fadeDurationPicker?.setOnValueChangedListener(valueListener)
        volumeMinPicker?.setOnValueChangedListener(valueListener)
        overlapCheckBox?.setOnCheckedChangeListener(valueListener)

        // Stays hidden until applyColor sets alpha back to 1, so pickers are never shown before
        // they are colored.
        view.alpha = 0.0f

        updateColorIfReady()
    }

    private fun updateOverlapText() {
        overlapCheckBox?.let {
            it.setText(if (it.isChecked) R.string.fragment_sound_setting_advanced_overlapping_on else R.string.fragment_sound_setting_advanced_overlapping_off)
        }
    }

    /**
     * Uses the same gray fallback as applyColor when there is no sound or no group.
     */
    protected val soundColor: Int
        get() {
            val soundGroup = this.sound?.group
            val color = if (soundGroup != null) soundGroup.color else Color.GRAY
            return color
        }

    // Creates the oscillation settings on first use so they can be edited.
    private fun SoundSetting.ensureOscillation(): SoundSetting.Oscillation? {
        if (oscillation == null) {
            oscillation = SoundSetting.Oscillation()
        }
        return oscillation
    }

    protected open fun bindSoundItem(soundItem: SoundItem) {
        val setting = soundItem.setting

        soundPreview?.setSoundSetting(setting)
        randomSoundPreview?.setSoundSetting(setting)
        // Creating the block here means the stored setting gains an oscillation section on the
        // first bind, even if the user never touches it.
        val oscillation = soundItem.setting.ensureOscillation()
        if (oscillation != null) {
            // Stored milliseconds are shown as seconds with integer division, so 2500 ms shows as
            // 2.
            oscillatorSpeedPicker?.setValueWithoutListener(oscillation.lengthMillis / 1000)
            oscillatorReducePicker?.setValueWithoutListener(oscillation.reduceBy.toDouble())
        }

        // Same conversion from milliseconds to seconds, so a stored 1500 ms shows as 1.
        fadeDurationPicker?.setValueWithoutListener(setting.fadeInOutDuration / 1000)

        circleController?.updateSound(sound!!, soundItem.setting)

        updateOverlapText()
    }

    override fun onVolumesChanged() {
        // If there is no service yet, or no item for this sound, soundItem becomes null and the
        // views keep their old values.
        soundItem = service?.soundItems?.get(sound)
        soundItem?.let { bindRepeatSettings(it) }
    }

    open fun applyColor() {
        val color = sound?.group?.color ?: Color.GRAY
        oscillatorSpeedPicker?.setColor(color)
        oscillatorReducePicker?.setColor(color)
        circleController?.setColors(Color.WHITE, color, Color.WHITE, Color.WHITE, Color.WHITE)
        soundPreview?.setColor(color)
        randomSoundPreview?.setColor(color)
        repeatMinPicker?.setColor(color)
        repeatMaxPicker?.setColor(color)
        fadeDurationPicker?.setColor(color)
        overlapCheckBox?.let { CheckBoxTint.tintCheckBox(it, color) }
        volumeMinPicker?.setColor(color)

        // Reveals the view that onViewCreated hid. updateColorIfReady calls this only once the
        // view exists.
        view!!.alpha = 1.0f
    }

    protected open fun bindRepeatSettings(soundItem: SoundItem) {
        // Binds the shared fields first, then the repeat and volume fields that bindSoundItem does
        // not touch.
        bindSoundItem(soundItem)
        val setting = soundItem.setting
        randomSoundPreview?.setSoundSetting(setting)

        // A missing repeat block is shown with the defaults of a fresh Repeat, but nothing is
        // written back to the setting here.
        val repeat = setting.repeat ?: SoundSetting.Repeat()
        repeatMinPicker?.setValueWithoutListener(repeat.min / 1000)
        repeatMaxPicker?.setValueWithoutListener(repeat.max / 1000)
        // The box and the volume picker are set without their listeners, so binding sends nothing
        // to the service; the overlap text follows the box here.
        overlapCheckBox?.setOnCheckedChangeListener(null)
        overlapCheckBox?.isChecked = repeat.overlap
        overlapCheckBox?.setOnCheckedChangeListener(valueListener)
        updateOverlapText()
        // The picker shows how far the volume may drop, so a stored min of 0.7 shows as 0.3. A
        // missing volumes block counts as min 1 and shows as 0.
        volumeMinPicker?.setValueWithoutListener((1 - (setting.volumes?.min ?: 1f)).toDouble())
    }

    protected fun updateSetting(updater: (SoundSetting) -> Unit) {
        val soundItem = this.soundItem ?: return
        // The setting is changed in place, so the service receives the very object that the rebind
        // then reads.
        val setting = soundItem.setting!!
        updater(setting)
        service?.updateSoundSetting(sound, setting)
        // Rebinds only the shared fields through bindSoundItem, so the repeat pickers and the
        // overlap box keep what the user just set.
        this.soundItem?.let { bindSoundItem(it) }
    }

    /**
     * Turns every picker or checkbox change into one setting update, choosing which field to
     * change by the view's ID.
     */
    private inner class SettingChangeListener : CirclePickerBaseView.OnValueChangedListener, CompoundButton.OnCheckedChangeListener {
        override fun onValueChanged(view: View, value: Double) {
            if (view.getId() == R.id.circle_repeat_min || view.getId() == R.id.circle_repeat_max) {
                // Keep the maximum repeat delay at least the minimum and at least 1.
                if ((repeatMaxPicker?.getValue() ?: 0) < (repeatMinPicker?.getValue() ?: 0)) {
                    // For example, min 20 and max 10 moves max up to 20.
                    repeatMaxPicker?.setValue(repeatMinPicker?.getValue() ?: 0)
                }
                // Runs after the first check, so when both are 0 the max is raised to 1 while the
                // min stays 0.
                if ((repeatMaxPicker?.getValue() ?: 1) < 1) {
                    repeatMaxPicker?.setValue(1)
                }
            }
            updateSetting {
                when (view.getId()) {
                    R.id.circle_oscillator_speed -> it.ensureOscillation()?.lengthMillis = (value * 1000).toInt()
                    R.id.circle_oscillator_reduce_by -> it.ensureOscillation()?.reduceBy = value.toFloat()
                    R.id.circle_repeat_min, R.id.circle_repeat_max -> {
                        it.repeat = it.repeat ?: SoundSetting.Repeat()
                        // Both bounds are read back from the pickers, whichever one moved, after
                        // the clamping above, and each is multiplied by 1000. The fallbacks apply
                        // only when a picker is missing.
                        it.repeat?.min = (repeatMinPicker?.getValue() ?: 10000) * 1000
                        it.repeat?.max = (repeatMaxPicker?.getValue() ?: 30000) * 1000
                    }
                    R.id.circle_fade_duration -> {
                        val duration = sound?.duration ?: 2f
                        // The fade is capped at half the sound's length. A 6-second sound with
                        // picker value 5 stores min(3000, 5000) = 3000 ms. A missing duration
                        // counts as 2 seconds.
                        it.fadeInOutDuration = Math.min(duration * 1000.0 / 2, value * 1000).toInt()
                    }
                    R.id.circle_volume_min -> {
                        it.volumes = it.volumes ?: SoundSetting.Volumes()
                        it.volumes?.type = "vary"
                        // The picker value is the allowed drop, so 0.3 stores min 0.7, and max is
                        // pinned to full volume.
                        it.volumes?.min = (1 - (volumeMinPicker?.value ?: 0.0)).toFloat()
                        it.volumes?.max = 1f
                    }
                }
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            updateSetting {
                // Any other ID leaves the setting unchanged, but updateSetting still sends it to
                // the service and rebinds.
                if (buttonView.getId() == R.id.checkbox_repeat_overlap) {
                    it.repeat = it.repeat ?: SoundSetting.Repeat()
                    it.repeat?.overlap = isChecked
                }
            }
        }
    }
}
