package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

public abstract class CheckBoxTint {

    public static void tintCheckBox(AppCompatCheckBox checkBox, int color) {
        // Opaque white is used for the checked state.
        tintCheckBoxStates(checkBox, color, Color.WHITE);
    }

    // First color for the unchecked state, second for the checked state.
    public static void tintCheckBoxStates(AppCompatCheckBox checkBox, int uncheckedColor, int checkedColor) {
        // The negative state entry is the inverse of the positive one. ColorStateList uses the
        // first matching entry, so the order of the entries matters.
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}}, new int[]{uncheckedColor, checkedColor}));
    }
}
