/*
 * Paints a vertical two-colour gradient with 30 translucent white glows that drift outward from
 * the centre and grow as they age. Nearly all state is static: the paint, the colours, the
 * particles, the last bounds and the cross-fade progress. Every instance therefore shares one
 * background and one particle set. setBounds builds the gradient and particles and schedules
 * FrameTicker. Each tick ages the particles, advances the cross-fade between sound-group colour
 * pairs and invalidates, and draw reschedules the tick every 16 ms while isActive holds.
 * startAnimation lays a one-second saturation pulse on top.
 */
package app.visual;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import animation.SimpleAnimatorListener;

import ch.quavivel.relaxsounds.model.SoundGroup;

import app.util.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ParticleGradientDrawable extends Drawable {
    private static final int startColor;
    private static final int endColor;
    private static final Interpolator interpolator;
    private static boolean s_highlighted;
    private static Paint s_paint;
    private static List<SoundGroup> s_soundGroups;
    private boolean accelerated;
    /**
     * Pulse level set by startAnimation: 0 when idle, at most 1, and turned into a saturation
     * factor by updateColors.
     */
    private float animatedFraction;
    private ValueAnimator animator;
    /**
     * Non-null once fixed colours were passed to setColors; FrameTicker then stops cycling through
     * the sound-group colours.
     */
    private int[] colors;
    private LinearGradient gradient;
    /**
     * Bounds the particles were last built for; being static, a second drawable given equal bounds
     * keeps the existing particles.
     */
    private static Rect lastBounds;
    private boolean pressed;
    private final float radius;
    private Runnable ticker;
    private boolean visible;
    private List<Object> pendingSounds = new ArrayList<>();
    private static int[] endColors = null;
    private static int[] currentColors = null;
    private static int[] startColors = null;
    /**
     * One {start, end} pair per sound group in list order, so an index here also indexes
     * s_soundGroups.
     */
    private static int[][] colorPairs = null;
    /**
     * Indices into colorPairs of the pair being faded from and to; -1 until a pair has been
     * picked.
     */
    private static int startIndex = -1;
    private static int endIndex = -1;
    /**
     * Cross-fade position between startColors and endColors; FrameTicker raises it until it passes
     * 1, then pickNextColors resets it.
     */
    private static float progress = 0.0f;
    /**
     * Created by setBounds; draw and FrameTicker index it directly, so setBounds must run first.
     */
    private static Particle[] particles = null;

    static {
        startColor = Color.parseColor("#364F83");
        endColor = Color.parseColor("#3B3675");
        interpolator = new AccelerateDecelerateInterpolator();
        s_paint = new Paint();
        s_paint.setAntiAlias(true);
        currentColors = new int[]{startColor, endColor};
        startColors = new int[]{startColor, endColor};
        endColors = new int[]{startColor, endColor};
        startIndex = -1;
        endIndex = -1;
        progress = 0.0f;
        colorPairs = null;
        particles = null;
    }

    // Random value in [0, 1], clustered around the middle.
    private double randomBias() {
        // A uniform input in [-2, 2) goes through sinh, is divided by about sinh(2) into roughly
        // [-1, 1) and is shifted into [0, 1). For example, input 1 gives 1.175 / 3.626 = 0.324,
        // hence 0.662.
        return ((Math.sinh((Math.random() * 4.0d) - 2.0d) / 3.626d) + 1.0d) / 2.0d;
    }

    private Particle createParticle(Rect bounds, float startAge) {
        int x = (int) (bounds.left + (randomBias() * bounds.width()));
        int y = (int) (bounds.top + (randomBias() * bounds.height()));
        // relX and relY run from -0.5 at the left or top edge to 0.5 at the right or bottom edge.
        // The direction is therefore 1000 × rel pixels per unit of age and points away from the
        // centre; at relX 0.25 a particle drifts 250 px over a full age of 1.
        float relX = (float) (x - bounds.centerX()) / bounds.width();
        float relY = (float) (y - bounds.centerY()) / bounds.height();
        float[] direction = {2000.0f * (relX / 2.0f), 2000.0f * (relY / 2.0f)};
        return new Particle(x, y, direction, startAge);
    }

    private Particle randomParticle(Rect bounds) {
        // A random start age in [0, 1) staggers the first particles so they do not all expire
        // together; replacements made by FrameTicker start at 0.
        return createParticle(bounds, (float) Math.random());
    }

    private void initParticles(int count, Rect bounds) {
        particles = new Particle[count];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = randomParticle(bounds);
        }
    }

    private boolean isActive() {
        // Both the tick loop in draw and the choice between animator-driven and ticker-driven
        // colour updates hinge on this test.
        return this.visible && (s_highlighted || this.pressed);
    }

    private void updateGradient(Rect bounds) {
        // The gradient spans the top to bottom edge of the bounds; CLAMP repeats the end colours
        // past them, since draw fills the whole clip.
        this.gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, currentColors, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        s_paint.setShader(this.gradient);
    }

    private void onAnimationFrame(ValueAnimator animation) {
        this.animatedFraction = ((Float) animation.getAnimatedValue()).floatValue();
        // While active, FrameTicker applies the pulse on its next tick; this path only redraws
        // when the tick loop is stopped.
        if (!isActive()) {
            updateColors();
            invalidateSelf();
        }
    }

    private void updateColors() {
        // Skips rebuilding the shader when no cross-fade is running (equal top colours at start
        // and end) and no pulse is active.
        if (startColors[0] != endColors[0] || this.animatedFraction > 0.0f) {
            // The accelerate-decelerate curve eases the blend: progress 0.25 maps to about 0.15,
            // and 0.5 maps to 0.5.
            float fraction = interpolator.getInterpolation(progress);
            // currentColors is written in place; after setColors with a non-null array, that is
            // the caller's own array.
            currentColors[0] = androidx.core.graphics.ColorUtils.blendARGB(startColors[0], endColors[0], fraction);
            currentColors[1] = androidx.core.graphics.ColorUtils.blendARGB(startColors[1], endColors[1], fraction);
            float saturation = this.animatedFraction;
            if (saturation > 0.0f) {
                // An animatedFraction of 1 gives a factor of 1.5, and 0.4 gives 1.2.
                float factor = (saturation * 0.5f) + 1.0f;
                currentColors[0] = ColorUtils.scaleSaturation(currentColors[0], factor);
                currentColors[1] = ColorUtils.scaleSaturation(currentColors[1], factor);
            }
            updateGradient(getBounds());
        }
    }

    public void startAnimation() {
        // cancel runs the old animator's end listener, which nulls this field, so the new animator
        // has to be assigned after it.
        if (this.animator != null) {
            this.animator.cancel();
        }
        // Starting from the current fraction lets a restart mid-pulse rise to 1 and fall back to 0
        // without a jump; the 1000 ms covers both legs.
        this.animator = ValueAnimator.ofFloat(this.animatedFraction, 1.0f, 0.0f).setDuration(1000L);
        this.animator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                ParticleGradientDrawable.this.onAnimationFrame(valueAnimator);
            }
        });
        this.animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ParticleGradientDrawable.this.animator = null;
            }
        });
        this.animator.start();
    }

    public void setActive(boolean active) {
        // Stored in visible, which isActive requires; the invalidate lets draw restart the tick
        // loop.
        this.visible = active;
        invalidateSelf();
    }

    public void setAccelerated(boolean b) {
        this.accelerated = b;
    }

    public void setPressed(boolean pressed) {
        // No invalidate here, so the change is only seen at the next draw or tick.
        this.pressed = pressed;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        // A null argument keeps the present colours and resumes cycling. A non-null one fixes
        // them, because equal start and end colours leave nothing to fade.
        currentColors = colors != null ? colors : currentColors;
        startColors = Arrays.copyOf(currentColors, 2);
        endColors = Arrays.copyOf(currentColors, 2);
        updateGradient(getBounds());
        if (colors == null) {
            pickNextColors();
        }
        if (!isActive()) {
            invalidateSelf();
        }
    }

    public void setSoundGroups(List<SoundGroup> soundGroups) {
        // Copying the list keeps later edits to the caller's list from shifting its indices away
        // from colorPairs.
        s_soundGroups = new ArrayList<>(soundGroups);
        colorPairs = new int[soundGroups.size()][];
        for (int i = 0; i < soundGroups.size(); i++) {
            colorPairs[i] = new int[]{soundGroups.get(i).getColorStart(), soundGroups.get(i).getColorEnd()};
        }
        if (this.colors == null) {
            pickNextColors();
            // Afterwards both indices name the newly picked pair, while startColors still hold the
            // colours shown before.
            startIndex = endIndex;
        }
    }

    public void setHighlighted(boolean highlighted) {
        s_highlighted = highlighted;
        invalidateSelf();
    }

    public void pickNextColors() {
        progress = 0.0f;
        startIndex = endIndex;
        // Fading from the colours now on screen, even mid-blend, avoids a jump. The index is drawn
        // uniformly from 0 to length − 1, so the same pair can be picked again.
        startColors = Arrays.copyOf(currentColors, 2);
        if (colorPairs != null && colorPairs.length > 0) {
            int random = (int) (Math.random() * colorPairs.length);
            endIndex = random;
            endColors = colorPairs[random];
        } else {
            // With no pairs the target equals the start, so updateColors has nothing to fade.
            endColors = Arrays.copyOf(startColors, 2);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPaint(s_paint);
        Particle[] current = particles;
        for (Particle particle : current) {
            particle.draw(canvas);
        }
        // Rescheduling only while active makes draw and FrameTicker, which invalidates, a loop of
        // roughly 60 ticks a second that stops once inactive.
        if (isActive()) {
            scheduleSelf(this.ticker, SystemClock.uptimeMillis() + 16L);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        // The alpha value is not stored; the call only requests a redraw.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        Rect bounds = getBounds();
        // The gradient and particles are rebuilt only for bounds that differ from the last ones,
        // so unchanged bounds keep the running animation.
        if (particles == null || lastBounds == null || !lastBounds.equals(bounds)) {
            lastBounds = new Rect(bounds);
            updateGradient(bounds);
            initParticles(30, bounds);
        }
        // One tick is always scheduled here, so colours and particles advance at least once even
        // when inactive.
        scheduleSelf(this.ticker, SystemClock.uptimeMillis() + 16L);
    }

    @Override
    public ParticleConstantState getConstantState() {
        // Only the radius is carried over; colours and particles are static and are shared with
        // the new drawable anyway.
        return new ParticleConstantState(this.radius);
    }

    private static class ParticleConstantState extends Drawable.ConstantState {
        private float radius;

        public ParticleConstantState(float radius) {
            this.radius = radius;
        }

        @Override
        public Drawable newDrawable() {
            return new ParticleGradientDrawable(this.radius);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }

    public ParticleGradientDrawable(Context context) {
        // 18 dp, e.g. 36 px at density 2.
        this(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, context.getResources().getDisplayMetrics()));
    }

    private ParticleGradientDrawable(float radius) {
        // visible keeps its default of false, so a new drawable stays inactive until
        // setActive(true).
        this.accelerated = false;
        this.pressed = false;
        this.radius = radius;
        this.ticker = new FrameTicker();
    }

    private class FrameTicker implements Runnable {
        @Override
        public void run() {
            // Particles move only while highlighted; pressed alone keeps them still but still
            // drives the colour ticks.
            if (ParticleGradientDrawable.s_highlighted) {
                for (int i = 0; i < ParticleGradientDrawable.particles.length; i++) {
                    Particle particle = ParticleGradientDrawable.particles[i];
                    particle.advance();
                    if (particle.isFinished()) {
                        // Expired particles are replaced in the same slot with age 0, keeping the
                        // count at 30.
                        ParticleGradientDrawable.particles[i] = ParticleGradientDrawable.this.createParticle(ParticleGradientDrawable.this.getBounds(), 0.0f);
                    }
                }
            }
            // Cycling is skipped when colours are fixed, when there are no pairs, or when a single
            // pair is already reached (the top colour equals its start). In those cases only a
            // running pulse is refreshed.
            if (ParticleGradientDrawable.this.colors != null || ParticleGradientDrawable.colorPairs == null || ParticleGradientDrawable.colorPairs.length <= 0 || (ParticleGradientDrawable.colorPairs.length <= 1 && ParticleGradientDrawable.currentColors[0] == ParticleGradientDrawable.colorPairs[0][0])) {
                if (ParticleGradientDrawable.this.animatedFraction > 0.0f) {
                    ParticleGradientDrawable.this.updateColors();
                }
            } else {
                // At 0.003 per 16 ms tick, a fade takes about 334 ticks, roughly 5.3 s.
                // Accelerated, at 0.06 per tick, it takes 17 ticks, about 0.27 s.
                ParticleGradientDrawable.progress += ParticleGradientDrawable.this.accelerated ? 0.06f : 0.003f;
                if (ParticleGradientDrawable.progress > 1.0f) {
                    ParticleGradientDrawable.this.pickNextColors();
                }
                ParticleGradientDrawable.this.updateColors();
                if (ParticleGradientDrawable.s_soundGroups != null && ParticleGradientDrawable.endIndex >= 0) {
                    if (ParticleGradientDrawable.startIndex < 0) {
                        ParticleGradientDrawable.startIndex = ParticleGradientDrawable.endIndex;
                    }
                    Iterator<Object> it = ParticleGradientDrawable.this.pendingSounds.iterator();
                    if (it.hasNext()) {
                        it.next();
                        SoundGroup startGroup = ParticleGradientDrawable.s_soundGroups.get(ParticleGradientDrawable.startIndex);
                        SoundGroup endGroup = ParticleGradientDrawable.s_soundGroups.get(ParticleGradientDrawable.endIndex);
                        throw null;
                    }
                }
            }
            // Once a lone pair has been reached, pressed is cleared, so only highlighting keeps
            // the tick loop going.
            if (ParticleGradientDrawable.colorPairs != null && ParticleGradientDrawable.colorPairs.length == 1 && ParticleGradientDrawable.currentColors[0] == ParticleGradientDrawable.colorPairs[0][0]) {
                ParticleGradientDrawable.this.pressed = false;
            }
            ParticleGradientDrawable.this.invalidateSelf();
        }
    }

    /**
     * A single glow that moves along direction × age from its start point, grows to the full
     * radius at age 1 and fades out near its lifetime.
     */
    private class Particle {
        private float age;
        private final float[] direction;
        private final Paint paint;
        private final float peakAlpha;
        private float posX;
        private float posY;
        private final RadialGradient shader;
        private final float fadeStart;
        private final float lifetime;
        private final Matrix matrix;

        private Particle(float x, float y, float[] dir, float startAge) {
            this.posX = x;
            this.posY = y;
            this.direction = dir;
            this.age = startAge;
            // lifetime falls between startAge and 1. Because the constructor already advances
            // once, a particle whose lifetime is under startAge + 0.004 expires on the first tick.
            this.lifetime = (float) (startAge + ((1.0f - startAge) * Math.random()));
            this.peakAlpha = (float) Math.random();
            this.fadeStart = (float) (this.peakAlpha - (((double) (1.0f - this.peakAlpha)) * Math.random()));
            this.paint = new Paint();
            this.paint.setColor(0);
            this.paint.setAntiAlias(true);
            // A white centre with alpha 25 to 99 fades to transparent at the radius; the random
            // first stop sets how far the even-coloured core reaches.
            this.shader = new RadialGradient(x, y, ParticleGradientDrawable.this.radius, new int[]{Color.argb((int) ((Math.random() * 75.0d) + 25.0d), 255, 255, 255), 0}, new float[]{(float) Math.random(), 1.0f}, Shader.TileMode.CLAMP);
            this.matrix = new Matrix();
            // The shader is centred on the start point, so advance translates it by the circle's
            // offset to keep the glow on the particle.
            this.shader.setLocalMatrix(this.matrix);
            this.paint.setShader(this.shader);
            advance();
        }

        // Full alpha until the last 0.2 of the lifetime, then a linear fade out.
        public int getAlpha() {
            double remaining = this.lifetime - this.age;
            // For example, with 0.1 of lifetime left the alpha is half of peakAlpha, and with none
            // left it reaches zero.
            float alpha = remaining > 0.2d ? this.peakAlpha : (float) (1.0d - ((0.2d - remaining) / 0.2d)) * this.peakAlpha;
            return (int) (alpha * 255.0f);
        }

        public float getRadius() {
            // Grows linearly with age; for example, 9 px at age 0.5 with an 18 px radius.
            return ParticleGradientDrawable.this.radius * this.age;
        }

        public boolean isFinished() {
            return this.age >= this.lifetime;
        }

        public void advance() {
            // At 0.004 per tick, a full age of 1 takes 250 ticks, about 4 s at 16 ms.
            this.age += 0.004f;
            this.matrix.setTranslate(this.direction[0] * this.age, this.direction[1] * this.age);
            this.shader.setLocalMatrix(this.matrix);
        }

        public void draw(Canvas canvas) {
            // The paint alpha scales the shader's own 25–99 alpha, so the visible opacity is their
            // product.
            this.paint.setAlpha(getAlpha());
            canvas.drawCircle(this.posX + (this.direction[0] * this.age), this.posY + (this.direction[1] * this.age), getRadius(), this.paint);
        }
    }
}
