package app.util;

import android.graphics.Color;

public abstract class ColorUtils {
    public static int scaleSaturation(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only saturation is scaled. Hue and value stay as they were.
        hsv[1] = hsv[1] * factor;
        return Color.HSVToColor(hsv);
    }

    public static int lighten(int color, float fraction) {
        float red = Color.red(color);
        float green = Color.green(color);
        float blue = Color.blue(color);
        // Moves each channel toward 255 by fraction and keeps alpha. For example, red 100 with
        // fraction 0.5 gives 177.5, truncated to 177.
        return Color.argb(Color.alpha(color), (int) ((((red * (1.0f - fraction)) / 255.0f) + fraction) * 255.0f), (int) ((((green * (1.0f - fraction)) / 255.0f) + fraction) * 255.0f), (int) ((((blue * (1.0f - fraction)) / 255.0f) + fraction) * 255.0f));
    }
}
