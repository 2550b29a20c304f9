package ch.quavivel.relaxsounds.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundSetting
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.BaseOnChangeListener
import com.google.android.material.slider.Slider

/**
 * Overlay controlling one bound sound's volume and mute state. It listens to its own slider and
 * forwards changes to listener.
 */
class QuickVolumeView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    Slider.OnChangeListener {

    interface VolumeListener {
        /**
         * Will be called when the volume of the controlled setting changed.
         * @param sound The sound that was changed
         * @param volume The volume of the sound
         */
        fun onVolumeChanged(sound: Sound, volume: Float)

        /**
         * Will be called when the mute setting of the controlled sound changed.
         * @param sound The sound that was changed
         * @param isMuted If the sound is now muted or not
         */
        fun onMuteChanged(sound: Sound, isMuted: Boolean)

        /**
         * Will be called when the detail setting button is clicked.
         * @param sound The sound that is controlled
         */
        fun onMoreClicked(sound: Sound)
    }

    private var sound: Sound? = null
    private var animator: ViewPropertyAnimator? = null
    private var volumeSlider: Slider? = null
    private var mutedView: AppCompatImageView? = null
    private var imageView: SimpleDraweeView? = null
    private var nameView: AppCompatTextView? = null
    private var moreButton: FloatingActionButton? = null
    private var autoHide = false

    /**
     * Kept as one instance so removeCallbacks can cancel a hide that is already posted.
     */
    private val hideRunnable = Runnable { hide() }

    var listener: VolumeListener? = null
    private var setting: SoundSetting = SoundSetting()

    init {
        initViews()
    }


    private fun fadeIn() {
        // Cancelling first stops a running fadeOut. Its end action then never runs, so it cannot
        // set GONE after this fade in.
        animator?.cancel()
        visibility = View.VISIBLE
        animator = this.animate()
            .alpha(1f)
            .setDuration(300)
            .withEndAction { animator = null }
        animator?.start()
    }

    private fun fadeOut() {
        animator?.cancel()
        animator = this.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                visibility = View.GONE
                animator = null
            }
        animator?.start()
    }

    /**
     * Hides the volume view and removes the control for the sound.
     */
    fun hide(animate: Boolean = true) {
        // With sound cleared, slider, mute and more events are ignored until the next bind.
        sound = null
        removeCallbacks(hideRunnable)
        if (animate) {
            fadeOut()
        } else {
            alpha = 0f
            visibility = View.GONE
        }
    }


    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.view_quick_volume, this)
        onFinishInflate()
        volumeSlider = findViewById(R.id.volume)
        mutedView = findViewById(R.id.muted)
        imageView = findViewById(R.id.image)
        nameView = findViewById(R.id.name)
        moreButton = findViewById(R.id.more)
        imageView?.setOnClickListener { onMuteClicked(it) }
        volumeSlider?.addOnChangeListener(this)
        moreButton?.setOnClickListener { onMoreClicked(it) }
    }

    private fun onMuteClicked(view: View) {
        sound?.let {
            // This toggles the SoundSetting object passed to bind, so the caller's instance
            // changes too.
            setting.muted = !setting.muted
            listener?.onMuteChanged(it, setting.muted)
            updateControls()
            scheduleAutoHide()
        }
    }

    private fun onMoreClicked(view: View) {
        sound?.let {
            listener?.onMoreClicked(it)
        }
    }

    private fun updateControls() {
        volumeSlider?.removeOnChangeListener(this)
        // SoundSetting holds volume as 0..1 and the slider uses 0..100, e.g. 0.35 shows as 35.
        volumeSlider?.value = setting.volume * 100
        mutedView?.visibility = if (setting.muted) View.VISIBLE else View.GONE
        // While muted, the slider is disabled and dimmed to 40% opacity.
        volumeSlider?.isEnabled = !setting.muted
        volumeSlider?.alpha = if (!setting.muted) 1f else 0.4f
        volumeSlider?.addOnChangeListener(this)
    }

    private fun scheduleAutoHide() {
        // Each interaction restarts the 5000 ms countdown. Without autoHide nothing is posted.
        if (autoHide) {
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, 5000)
        }
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        // Changes are reported only while a sound is bound, scaled back to 0..1, e.g. 50 becomes
        // 0.5.
        if (sound != null) {
            listener?.onVolumeChanged(sound!!, value / 100)
            scheduleAutoHide()
        }
    }

    /**
     * Applies custom colors to the view
     * @param colorPrimary The primary color to use. Will be used for text, track color and button background.
     * @param colorSecondary A secondary color for the icon in the more button
     * @param usePrimaryForThumb If the primary color should also be used for slider thumb.
     */
    fun applyColors(colorPrimary: Int, colorSecondary: Int, usePrimaryForThumb: Boolean = true) {
        val thumbColor = if (usePrimaryForThumb) {
            colorPrimary
        } else {
            colorSecondary
        }
        // Pressed and default states get the same color, so the slider looks the same when
        // pressed.
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        )
        val trackTintList = ColorStateList(
            colorStates,
            intArrayOf(colorPrimary, colorPrimary)
        )
        val thumbTintList = ColorStateList(
            colorStates,
            intArrayOf(thumbColor, thumbColor)
        )
        val inactiveTrackColor = ColorUtils.setAlphaComponent(thumbColor, 50)
        // One list tints both the inactive track and the halo.
        val haloTintList = ColorStateList(
            colorStates,
            intArrayOf(inactiveTrackColor, inactiveTrackColor)
        )
        volumeSlider?.thumbTintList = thumbTintList
        volumeSlider?.trackTintList = trackTintList
        volumeSlider?.trackInactiveTintList = haloTintList
        volumeSlider?.haloTintList = haloTintList
        moreButton?.backgroundTintList = ColorStateList.valueOf(colorPrimary)
        moreButton?.setColorFilter(colorSecondary, PorterDuff.Mode.SRC_IN)
        imageView?.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN)
        nameView?.setTextColor(colorPrimary)
    }

    /**
     * Binds the control view to a sound.
     * @param sound The [Sound] the control is controlling
     * @param setting The [SoundSetting] for the sound
     * @param animate If animations should be done
     * @param autoHide If the controls should hide after 5 seconds without interaction
     */
    fun bind(sound: Sound, setting: SoundSetting, animate: Boolean, autoHide: Boolean) {
        this.sound = sound
        this.setting = setting
        this.autoHide = autoHide
        // A hide posted for an earlier binding is cancelled so it cannot hide this sound early.
        // scheduleAutoHide posts a new one if autoHide is set.
        removeCallbacks(hideRunnable)
        imageView?.setImageURI(sound.getImageUri(context), null)
        nameView?.text = sound.name
        updateControls()
        if (animate) {
            fadeIn()
        } else {
            // A running fade-out is cancelled so its end action cannot hide this binding, and alpha
            // is set directly because an earlier hide may have left it at 0.
            animator?.cancel()
            alpha = 1f
            visibility = View.VISIBLE
        }
        scheduleAutoHide()
    }

    companion object
}
