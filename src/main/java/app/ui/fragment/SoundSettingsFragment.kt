/*
 * Edits how one sound repeats: the chosen repeat behaviour and, for cross-fade, the fade length.
 * bindSoundItem copies the setting into the views and shows only the panel for that behaviour, and
 * applyColor tints the views from the sound's colour. One inner listener receives changes from
 * both the behaviour view and the circle picker. It applies them through updateSetting, which
 * hands it the setting to change. The cross-fade is stored in milliseconds and shown in whole
 * seconds.
 */
package app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.databinding.SoundSettingsBinding
import app.extensions.withArguments
import app.util.ColorUtils
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.SoundItem
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.ui.view.CirclePickerBaseView
import ch.quavivel.relaxsounds.ui.view.RepeatBehaviorView
import kotlin.math.min

open class SoundSettingsFragment
    : SoundSettingFragment() {

    // Set in onCreateView, so bindSoundItem, applyColor and the listener only work once the view
    // exists.
    private lateinit var binding: SoundSettingsBinding

    // A single listener serves both the behaviour picker and the cross-fade circle.
    private val listener = SettingsListener()

    override fun bindSoundItem(soundItem: SoundItem) {
        super.bindSoundItem(soundItem)

        val behavior = soundItem.setting.repeatBehavior

        binding.repeatBehaviorView.value = soundItem.setting.repeatBehavior

        // Cross-fade shows only its own panel and random shows its panel and header; any other
        // behaviour hides all three.
        binding.crossFadeSettings.visibility = if (behavior == SoundSetting.RepeatBehavior.CROSS_FADE) View.VISIBLE else View.GONE
        binding.randomSettings.visibility = if (behavior == SoundSetting.RepeatBehavior.RANDOM) View.VISIBLE else View.GONE
        binding.randomSettingsHeader.visibility = if (behavior == SoundSetting.RepeatBehavior.RANDOM) View.VISIBLE else View.GONE

        // Integer division turns milliseconds into whole seconds, so 2500 shows as 2. Setting it
        // without the listener keeps the picker from writing the value back.
        binding.circleCrossFadeDuration.setValueWithoutListener(soundItem.setting.crossFadeDuration / 1000)
    }

    override fun applyColor() {
        super.applyColor()

        // Requires a loaded sound; a null sound throws.
        binding.repeatBehaviorView.supportedRepeatBehavior = sound!!.supportedRepeatBehavior

        binding.repeatBehaviorView.color = ContextCompat.getColor(requireContext(), R.color.whiteLight)
        binding.repeatBehaviorView.color = ColorUtils.lighten(soundColor, 0.3f)
        binding.repeatBehaviorView.selectedColor = Color.WHITE

        binding.circleCrossFadeDuration.setColor(soundColor)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SoundSettingsBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.repeatBehaviorView.listener = listener
        binding.circleCrossFadeDuration.setOnValueChangedListener(listener)
    }

    private inner class SettingsListener
        : RepeatBehaviorView.OnBehaviorSelectedListener, CirclePickerBaseView.OnValueChangedListener {

        override fun onBehaviorSelected(view: View, repeatBehavior: SoundSetting.RepeatBehavior) {
            updateSetting {
                updateRepeatBehavior(repeatBehavior, it)
            }
        }

        override fun onValueChanged(view: View?, newValue: Double) {
            updateSetting {
                updateCrossFade(view, newValue, it)
            }
        }

        private fun updateRepeatBehavior(repeatBehavior: SoundSetting.RepeatBehavior, setting: SoundSetting) {
            setting.repeatBehavior = repeatBehavior

            when (repeatBehavior) {
                // Random creates a default Repeat only if none exists, keeping earlier values; any
                // other behaviour switches directionRandom off.
                SoundSetting.RepeatBehavior.RANDOM -> setting.repeat = setting.repeat ?: SoundSetting.Repeat()
                else -> setting.directionRandom = false
            }
        }

        private fun updateCrossFade(view: View?, newValue: Double, setting: SoundSetting) {
            // Values from any other view are ignored.
            if (view?.id == R.id.circle_cross_fade_duration) {
                // The cross-fade may last at most a third of the sound
                val maxSupport = sound?.duration ?: 60f
                val value = min(newValue, maxSupport / 3.0)

                setting.crossFadeDuration = (value * 1000).toInt()

                // The picker is moved back only when the value was capped, and without the
                // listener so this handler does not run again.
                if (value < newValue) {
                    binding.circleCrossFadeDuration.setValueWithoutListener(value.toInt())
                }
            }
        }
    }

    companion object {

        fun newInstance(soundId: String): Fragment {
            return SoundSettingsFragment().withArguments("ch.quavivel.relaxsounds.extra.SOUND_ID" to soundId)
        }
    }
}
