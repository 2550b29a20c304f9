/*
 * Draws a horizontal picker of up to three repeat behaviors, each slot holding a text label, a
 * tinted icon below it and, under the selected one, a dot. Icon bounds, label positions, the dot
 * and touch hit-testing all share the slot geometry from getItemLeft, getItemRight and
 * getItemCenterX, so they stay aligned. Setting value, the colours or the supported list updates
 * tints or icon bounds and invalidates the view. onMeasure sets the text size that
 * updateIconBounds later reads during onLayout. A touch-down picks the slot under the finger,
 * stores it as value and reports it to listener.
 */
package ch.quavivel.relaxsounds.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import ch.quavivel.relaxsounds.R
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.model.SoundSetting.RepeatBehavior
import helpers.DpConverter

open class RepeatBehaviorView : View {

    /**
     * Called on every touch-down, even when the picked behavior equals the current value.
     */
    var listener: OnBehaviorSelectedListener? = null

    /**
     * Changing it only retints and redraws; listener is not called from here, so assigning it in
     * code does not report back.
     */
    var value: SoundSetting.RepeatBehavior = SoundSetting.RepeatBehavior.CROSS_FADE
        set(value) {
            field = value
            updateSelection()
        }

    /**
     * Tint for labels and icons of unselected behaviors; the initial value skips the setter and is
     * applied by the updateColors call at the end of init.
     */
    var color: Int = Color.WHITE
        set(value) {
            field = value
            updateColors()
        }

    /**
     * Used for the selected label, the selected icon's tint and the dot below it.
     */
    var selectedColor: Int = Color.RED
        set(value) {
            field = value
            updateColors()
        }

    /**
     * The setter keeps allBehaviors order and drops duplicates: assigning [RANDOM, LOOP, RANDOM]
     * stores [LOOP, RANDOM], so RANDOM then sits in slot 1. The initial value bypasses the setter,
     * and onLayout sets the icon bounds for it.
     */
    var supportedRepeatBehavior: List<SoundSetting.RepeatBehavior> =
        allBehaviors
        set(value) {
            field = allBehaviors.filter { value.contains(it) }
            updateLayout()
        }

    private lateinit var paintText: Paint
    private lateinit var paintTextSelected: Paint

    private lateinit var iconRepeatLoop: Drawable
    private lateinit var iconRepeatCrossFade: Drawable
    private lateinit var iconRepeatRandom: Drawable

    private lateinit var textLoop: String
    private lateinit var textCrossFade: String
    private lateinit var textRandom: String

    /**
     * Pixel sizes read once in init; every slot is iconSize wide with half of itemSpacing as
     * margin on each side.
     */
    private var iconSize: Int = 0
    private var circleRadius: Float = 0f
    private var itemSpacing: Int = 0
    private var smallPadding: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    fun interface OnBehaviorSelectedListener {
        fun onBehaviorSelected(view: View, behavior: RepeatBehavior)
    }

    /**
     * Behaviors outside the supported list get alpha 0 in setIconBounds, so their icons are
     * skipped here.
     */
    private fun Canvas.drawIcon(drawable: Drawable) {
        if (drawable.alpha > 0) {
            drawable.draw(this)
        }
    }

    private fun Canvas.drawBehavior(behavior: RepeatBehavior) {
        val position = indexOfBehavior(behavior)
        if (position == -1) return

        drawText(getText(behavior), position, value == behavior)
    }

    /**
     * The baseline sits at y = textSize, so labels fill the band above the icons, which start at
     * textSize + smallPadding. Calls from drawBehavior with a Boolean third argument resolve to
     * this extension, not to Canvas's own drawText.
     */
    private fun Canvas?.drawText(text: String, position: Int, selected: Boolean) {
        val paint = if (selected) paintTextSelected else paintText
        this?.drawText(text, getItemCenterX(position), paint.textSize, paint)
    }

    /**
     * With iconSize 48 and itemSpacing 24, slot 1 runs from left 84 to right 132 with its center
     * at 108.
     */
    private fun getItemCenterX(position: Int) =
        iconSize * (position + 0.5f) + itemSpacing * (position + 0.5f)

    private fun getItemLeft(position: Int) =
        iconSize * position + itemSpacing * (position + 0.5f)

    private fun getItemRight(position: Int) =
        iconSize * (position + 1) + itemSpacing * (position + 0.5f)

    private fun getIcon(behavior: RepeatBehavior) = when (behavior) {
        RepeatBehavior.LOOP -> iconRepeatLoop
        RepeatBehavior.CROSS_FADE -> iconRepeatCrossFade
        RepeatBehavior.RANDOM -> iconRepeatRandom
    }

    /**
     * Indices past the list end fall back to the last supported behavior, so a touch on a slot
     * left empty by a shorter list selects the last one.
     */
    private fun getBehaviorAt(position: Int) =
        if (position < supportedRepeatBehavior.size) {
            supportedRepeatBehavior[position]
        } else {
            supportedRepeatBehavior.last()
        }

    // Maps a touch x coordinate to the behavior whose slot contains it.
    private fun getBehaviorAtX(x: Float): RepeatBehavior {
        // Boundaries lie at the right edge of each slot's margin: with iconSize 48 and itemSpacing
        // 24 they are 60, 132 and 204. For x = 70 the check 70 < 60 fails, 70 < 132 passes, and
        // index 1 is returned.
        var positionX = iconSize + itemSpacing / 2f
        var index = 0

        // The scan stops once a boundary passes width + itemSpacing. A touch beyond every boundary
        // checked picks the last slot.
        while (positionX <= width + itemSpacing) {
            if (x < positionX) return getBehaviorAt(index)
            index++
            positionX += iconSize + itemSpacing
        }
        return getBehaviorAt(index)
    }

    private fun indexOfBehavior(behavior: SoundSetting.RepeatBehavior) =
        supportedRepeatBehavior.indexOf(behavior)

    private fun getText(behavior: RepeatBehavior) = when (behavior) {
        RepeatBehavior.LOOP -> textLoop
        RepeatBehavior.CROSS_FADE -> textCrossFade
        RepeatBehavior.RANDOM -> textRandom
    }

    private fun init() {
        // Clears the will-not-draw flag so onDraw is invoked; isClickable lets the view receive
        // touches.
        setWillNotDraw(false)
        isClickable = true

        iconSize = context.resources.getDimensionPixelSize(R.dimen.icon_m)
        itemSpacing = context.resources.getDimensionPixelSize(R.dimen.padding_l)
        smallPadding = context.resources.getDimensionPixelSize(R.dimen.padding_s)
        circleRadius = DpConverter.dpToPx(4f, context)

        paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
        }
        paintTextSelected =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textAlign = Paint.Align.CENTER
            }

        iconRepeatLoop = context.getDrawable(R.drawable.ic_media_loop)!!
        iconRepeatCrossFade = context.getDrawable(R.drawable.ic_media_crossfade)!!
        iconRepeatRandom = context.getDrawable(R.drawable.ic_media_random)!!

        textLoop = context.getString(R.string.fragment_sound_setting_advanced_loop)
        textCrossFade = context.getString(R.string.fragment_sound_setting_advanced_crossfade)
        textRandom = context.getString(R.string.fragment_sound_setting_advanced_random)

        // The paints exist only from this point on, so this is the first place color and
        // selectedColor can be applied.
        updateColors()
    }

    private fun updateColors() {
        paintText.color = color
        paintTextSelected.color = selectedColor
        tintAllIcons()
        invalidate()
    }

    private fun updateLayout() {
        updateIconBounds()
        invalidate()
    }

    private fun updateSelection() {
        tintAllIcons()
        invalidate()
    }

    private fun applyTint(behavior: RepeatBehavior) {
        // SRC_IN keeps each icon's shape from its own alpha and fills it with the chosen colour.
        val color: Int = if (value == behavior) selectedColor else color
        getIcon(behavior).colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
    }

    /**
     * All three icons are tinted whether supported or not; hidden ones stay invisible through the
     * alpha set in setIconBounds.
     */
    private fun tintAllIcons() {
        applyTint(RepeatBehavior.LOOP)
        applyTint(RepeatBehavior.CROSS_FADE)
        applyTint(RepeatBehavior.RANDOM)
    }

    private fun updateIconBounds() {
        // Reads paintText.textSize, which onMeasure sets, so the bounds are right only after
        // measuring; onLayout repeats this call for that reason.
        val top = (paintText.textSize + smallPadding).toInt()
        val bottom = top + iconSize

        setIconBounds(RepeatBehavior.LOOP, top, bottom)
        setIconBounds(RepeatBehavior.CROSS_FADE, top, bottom)
        setIconBounds(RepeatBehavior.RANDOM, top, bottom)
    }

    private fun setIconBounds(
        behavior: SoundSetting.RepeatBehavior,
        top: Int,
        bottom: Int
    ) {
        val drawable = getIcon(behavior)
        // Drawables of unsupported behaviors keep their previous bounds but get alpha 0, which
        // drawIcon checks.
        if (supportedRepeatBehavior.contains(behavior)) {
            val index = indexOfBehavior(behavior)
            drawable.setBounds(
                getItemLeft(index).toInt(),
                top,
                getItemRight(index).toInt(),
                bottom
            )
            drawable.alpha = 255
        } else {
            drawable.alpha = 0
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.apply {
            // Labels first, then icons; drawBehavior skips labels of behaviors outside the
            // supported list.
            drawBehavior(RepeatBehavior.LOOP)
            drawBehavior(RepeatBehavior.CROSS_FADE)
            drawBehavior(RepeatBehavior.RANDOM)
            drawIcon(iconRepeatLoop)
            drawIcon(iconRepeatCrossFade)
            drawIcon(iconRepeatRandom)

            // Dot below the selected behavior's icon
            val index = indexOfBehavior(value)
            // The dot's centre lies smallPadding below the icons' bottom edge at textSize +
            // smallPadding + iconSize.
            val top = paintText.textSize + iconSize + smallPadding * 2
            drawCircle(
                getItemCenterX(index),
                top,
                circleRadius,
                paintTextSelected
            )
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        updateIconBounds()
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The text size is set here rather than in init, before onLayout uses it for the icon
        // bounds.
        paintText.textSize = DpConverter.dpToPx(12f, context)
        paintTextSelected.textSize = paintText.textSize
        // The measure specs are ignored. Width always fits three slots, e.g. 3 × 48 + 3 × 24 =
        // 216, however many behaviors are supported. Height ends at the dot's lower edge: its
        // centre plus circleRadius.
        setMeasuredDimension(
            iconSize * 3 + itemSpacing * 3,
            (iconSize + smallPadding * 2 + circleRadius + paintText.textSize).toInt()
        )
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN selects a behavior, and returning true consumes it; other actions go to
        // View's default handling.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            value = getBehaviorAtX(event.x)
            listener?.onBehaviorSelected(this, value)
            return true
        }

        return super.onTouchEvent(event)
    }

    companion object {
        private val allBehaviors =
            listOf(
                RepeatBehavior.LOOP,
                RepeatBehavior.CROSS_FADE,
                RepeatBehavior.RANDOM
            )
    }
}
