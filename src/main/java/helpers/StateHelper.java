package helpers;

import com.facebook.drawee.view.SimpleDraweeView;

import ch.quavivel.relaxsounds.ui.view.PremiumRemainingTextView;

/**
 * Applies a sound circle's state to its image and its premium time: the image dimmed while muted,
 * the remaining premium time of a playing premium sound in the circle's current colour.
 */
public final class StateHelper {
    private final PremiumRemainingTextView timerText;

    private StateHelper(PremiumRemainingTextView timerText) {
        this.timerText = timerText;
    }

    public static StateHelper create(PremiumRemainingTextView timerText, SimpleDraweeView imageView, int color,
                                     boolean premiumAndActive, boolean muted) {
        if (timerText != null) {
            timerText.setIsPremium(premiumAndActive);
        }
        if (imageView != null) {
            imageView.setAlpha(muted ? 0.5f : 1f);
        }
        StateHelper helper = new StateHelper(timerText);
        helper.updateColor(color);
        return helper;
    }

    public void updateColor(int color) {
        if (timerText != null) {
            timerText.setTextColor(color);
        }
    }
}
