/*
 * The picker works in 0..1 and the settings in -1..1, so values are converted both ways here. The
 * picker reports through directionListener. The check box reports through randomListener, which
 * first updates the picker's look. updateSound pushes a setting into the views with the callbacks
 * held back, and setColors only repaints.
 */
package app.ui.view

import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.ImageViewCompat
import app.util.CheckBoxTint
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.ui.view.CirclePicker1View

/**
 * The stereo direction controls of the advanced settings: the half-circle picker (left end 0,
 * right end 1, stored as the pan -1..1 of [SoundSetting.direction]), the head icon below it and
 * the random direction check box, which shows the picker's random dots while it is checked.
 */
class CircleController(findView: (Int) -> View?) {

    /**
     * findView may give null, and every use is null-safe, so a layout without one of these views
     * just skips it.
     */
    private val picker = findView(R.id.direction) as CirclePicker1View?
    private val head = findView(R.id.direction_head) as ImageView?
    private val randomCheckBox = findView(R.id.direction_random) as AppCompatCheckBox?

    private var directionListener: ((View, Float) -> Unit)? = null
    private var directionRandomListener: ((View, Boolean) -> Unit)? = null

    /**
     * Kept in a field so updateSound can detach it and attach the same instance again.
     */
    private val randomListener = CompoundButton.OnCheckedChangeListener { view, isChecked ->
        showRandom(isChecked)
        directionRandomListener?.invoke(view, isChecked)
    }

    init {
        // Maps 0..1 to -1..1: a picker value of 0.25 gives 0.25 * 2 - 1 = -0.5.
        picker?.setOnValueChangedListener { view, value -> directionListener?.invoke(view, (value * 2 - 1).toFloat()) }
        randomCheckBox?.setOnCheckedChangeListener(randomListener)
    }

    fun setOnDirectionChangedListener(listener: (View, Float) -> Unit) {
        directionListener = listener
    }

    fun setOnDirectionRandomChangedListener(listener: (View, Boolean) -> Unit) {
        directionRandomListener = listener
    }

    /**
     * Shows the sound's setting without calling the listeners.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateSound(sound: Sound, setting: SoundSetting) {
        // Inverse of the listener's mapping: a direction of -0.5 gives 0.25.
        picker?.setValueWithoutListener((setting.direction + 1) / 2.0)
        // Detached while isChecked is set, so loading a setting does not report a change back as
        // if the user made it.
        randomCheckBox?.setOnCheckedChangeListener(null)
        randomCheckBox?.isChecked = setting.directionRandom
        randomCheckBox?.setOnCheckedChangeListener(randomListener)
        // Called by hand because the check box listener was off while the state changed.
        showRandom(setting.directionRandom)
    }

    fun setColors(remainingColor: Int, progressColor: Int, handleColor: Int, selectedHandleColor: Int, iconColor: Int) {
        picker?.setPaintColors(remainingColor, progressColor, handleColor, selectedHandleColor)
        picker?.invalidate()
        head?.let { ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(iconColor)) }
        randomCheckBox?.let { CheckBoxTint.tintCheckBox(it, progressColor) }
    }

    /**
     * While random is on, the handle cannot be dragged and the dots stand in for it.
     */
    private fun showRandom(random: Boolean) {
        picker?.isEnabled = !random
        picker?.setShowRandomDots(random)
    }
}
