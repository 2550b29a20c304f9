/*
 * Shows one sound as a circle built from an inflated layout with an image, an icon, a background
 * drawable, muted and downloading badges and a timer text. bindSound stores the sound and its
 * optional item. bindViews then works out whether the circle is active, downloading or muted,
 * picks the colour, and sets what each child shows. applyColor reuses the group colour saved
 * during binding to preview the next state on a click. createTransitionOptions collects the
 * visible children as shared elements for an activity transition.
 */
package ch.quavivel.relaxsounds.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundItem
import com.facebook.drawee.view.SimpleDraweeView
import drawables.BackgroundDrawable
import drawables.DownloadingDrawable
import helpers.IconBinder
import helpers.StateHelper
import imaging.ImageLoader

class SoundCircleView : ConstraintLayout {

    /**
     * Child views are looked up once in init; each stays null if the layout lacks its id, and
     * every use goes through a safe call.
     */
    private var imageView: SimpleDraweeView? = null
    private var downloadingView: AppCompatImageView? = null
    private var mutedView: AppCompatImageView? = null
    private var backgroundView: View? = null
    private var iconView: AppCompatImageView? = null
    private var timerText: PremiumRemainingTextView? = null

    private var backgroundDrawable: BackgroundDrawable? = null
    private var stateHelper: StateHelper? = null

    private var sound: Sound? = null
    private var soundItem: SoundItem? = null

    /**
     * currentColor is the colour last handed to stateHelper. groupColor is kept from the last
     * bindViews so applyColor can switch to it without rebinding.
     */
    private var currentColor: Int = 0
    private var soundColor: Int = Color.WHITE
    private var groupColor: Int = Color.BLACK

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun addSharedElement(
        view: View?,
        sharedElements: MutableList<Pair<View, String>>,
        checkVisibility: Boolean = true
    ) {
        // Null views are left out of the transition, and so are views that are not VISIBLE when
        // checkVisibility is set.
        if (view == null ||
            (checkVisibility && view.visibility != View.VISIBLE)
        ) {
            return
        }
        sharedElements.add(Pair<View, String>(view, ViewCompat.getTransitionName(view)))
    }

    private fun init() {
        // Inflating with this as root attaches the children directly to this layout;
        // onFinishInflate is then invoked by hand.
        LayoutInflater.from(context).inflate(R.layout.view_sound_circle, this)
        onFinishInflate()

        imageView = findViewById(R.id.image)
        mutedView = findViewById(R.id.muted)
        downloadingView =
            (findViewById<AppCompatImageView>(R.id.image_downloading))?.apply {
                setImageDrawable(DownloadingDrawable(this@SoundCircleView.context))
            }
        backgroundView = findViewById(R.id.background)
        iconView = findViewById(R.id.icon)
        timerText = findViewById(R.id.txt_timer)

        // One BackgroundDrawable per view, installed as the background child's background and
        // updated in place on every bind.
        backgroundDrawable = BackgroundDrawable(context).apply {
            backgroundView?.background = this
        }

        soundColor = ResourcesCompat.getColor(resources, R.color.sound, null)
    }

    private fun bindViews(imageLoadedListener: () -> Unit) {
        // No item means the sound is inactive, and an inactive sound is treated as neither
        // downloading nor muted.
        val active = soundItem != null
        val downloading = soundItem?.state?.isDownloading() ?: false
        val muted = soundItem?.setting?.muted ?: false

        groupColor = sound?.group?.color ?: Color.GRAY
        // The group colour is used only for an active sound that is not downloading; otherwise the
        // plain sound colour. A sound without a group falls back to gray.
        currentColor = if (active && !downloading) groupColor else soundColor

        IconBinder.bind(iconView, sound)

        mutedView?.visibility = if (muted) View.VISIBLE else View.GONE

        backgroundDrawable?.setSelected(active)
        backgroundDrawable?.isDownloading = downloading
        backgroundDrawable?.progress = soundItem?.state?.downloadProgressPercentage ?: 0f
        backgroundDrawable?.setItem(soundItem)

        downloadingView?.visibility = if (downloading) View.VISIBLE else View.GONE

        // The elvis operator binds tighter than &&, so the flag is premium and active: a premium
        // sound without an item passes false. Every bind replaces the previous StateHelper.
        stateHelper =
            StateHelper.create(
                timerText,
                imageView,
                currentColor,
                sound?.premium ?: false && active,
                muted
            )

        // Local copies of the mutable properties allow the smart cast to non-null for the call.
        val sound = sound
        val imageView = imageView
        if (sound != null && imageView != null) {
            ImageLoader.loadImage(imageView, sound.getImageUri(context), imageLoadedListener)
        }
    }

    fun applyColor() {
        // Runs on a click before it adds or removes the sound, so it shows the state the click
        // leads to: a sound with no item turns active.
        val active = soundItem == null
        // Uses the groupColor from the last bindSound, so bindSound must run before this.
        backgroundDrawable?.setSelected(active, true)
        currentColor = if (active) groupColor else soundColor
        stateHelper?.updateColor(currentColor)
    }

    /**
     * All six views are checked for visibility, since checkVisibility defaults to true for the
     * first two as well. The order is background, image, muted, icon, downloading, timer.
     */
    fun createTransitionOptions(activity: Activity): ActivityOptionsCompat =
        ArrayList<Pair<View, String>>()
            .apply {
                addSharedElement(backgroundView, this)
                addSharedElement(imageView, this)
                addSharedElement(mutedView, this, true)
                addSharedElement(iconView, this, true)
                addSharedElement(downloadingView, this, true)
                addSharedElement(timerText, this, true)
            }.let {
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *(it.toTypedArray()))
            }

    /**
     * JvmOverloads adds a Java overload without the listener, which then defaults to a no-op.
     */
    @JvmOverloads
    fun bindSound(
        sound: Sound,
        item: SoundItem?,
        imageLoadedListener: () -> Unit = { /*no-op*/ }
    ) {
        this.sound = sound
        soundItem = item
        bindViews(imageLoadedListener)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        (iconView?.measuredWidth ?: 0).div(4).let {
            iconView?.setPadding(it, it, it, it)
        }

        (imageView?.measuredWidth ?: 0).div(4).let {
            mutedView?.setPadding(it, it, it, it)
        }
    }
}
