/*
 * A radio button with Material theming. The context is wrapped with the Material theme overlay,
 * any explicit buttonTint attribute is applied at construction, and useMaterialThemeColors is read
 * from the attributes. If that flag is on and no tint is set by attach time, a tint list built
 * from theme colors is installed. That list is built once per view and cached in themeTintList.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.color.MaterialColors;

public class MaterialRadioButton extends AppCompatRadioButton {

	private static final int DEFAULT_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
	private boolean useMaterialThemeColors;
	/**
	 * Four state rows that line up by index with the colors array: enabled+checked,
	 * enabled+unchecked, disabled+checked, disabled+unchecked. A negated attribute means that
	 * state must be absent. ColorStateList uses the first row that matches.
	 */
	private static final int[][] STATE_COLORS = { { android.R.attr.state_enabled, android.R.attr.state_checked }, { android.R.attr.state_enabled, -android.R.attr.state_checked }, { -android.R.attr.state_enabled, android.R.attr.state_checked }, { -android.R.attr.state_enabled, -android.R.attr.state_checked } };
	private ColorStateList themeTintList;

	public MaterialRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.radioButtonStyle);
	}

	public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEFAULT_STYLE_RES), attrs, defStyleAttr);
		// Rebinds context to the wrapped one, so attributes below resolve against the theme
		// overlay and not the caller's context.
		context = this.getContext();
		TypedArray a = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialRadioButton, defStyleAttr, DEFAULT_STYLE_RES);
		if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
			CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
		}

		this.useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
		// The TypedArray is recycled only after every value has been read from it.
		a.recycle();
	}

	private ColorStateList getMaterialThemeColorsTintList() {
		// Theme colors are resolved on the first call only; later calls return the same cached
		// list.
		if (this.themeTintList == null) {
			int controlActivatedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
			int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
			int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
			int[] colors = new int[STATE_COLORS.length];
			// layer draws the second color over surfaceColor at the given alpha. Enabled+checked
			// gets the full activated color, enabled+unchecked gets on-surface at 0.54, and both
			// disabled states get on-surface at 0.38.
			colors[0] = MaterialColors.layer(surfaceColor, controlActivatedColor, 1.0F);
			colors[1] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54F);
			colors[2] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38F);
			colors[3] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38F);
			this.themeTintList = new ColorStateList(STATE_COLORS, colors);
		}

		return this.themeTintList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A tint that is already set, from buttonTint or an earlier call, takes precedence. The
		// theme list is applied only when the tint is still null at attach time.
		if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
			this.setUseMaterialThemeColors(true);
		}

	}

	/**
	 * Passing false hands null to setButtonTintList, not any tint set earlier.
	 */
	public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
		this.useMaterialThemeColors = useMaterialThemeColors;
		if (useMaterialThemeColors) {
			CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
		} else {
			CompoundButtonCompat.setButtonTintList(this, null);
		}

	}

}
