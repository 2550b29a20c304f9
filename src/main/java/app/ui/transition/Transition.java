package app.ui.transition;

import android.transition.Fade;

/**
 * Enter and exit transition of the page of the group a shared-element transition leads to.
 */
public class Transition extends Fade {
}
