/*
 * Stand-in for the support library's animation helper that recyclerview-v7 25.4.0 calls. It left
 * support-compat in 26, and only 25.4.0 of recyclerview can be had in this build; without it every
 * list whose rows are added or removed with animation (DefaultItemAnimator) fails. Only the member
 * DefaultItemAnimator calls is here.
 */
package android.support.v4.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {

    private AnimatorCompatHelper() {
    }

    /** Puts the view's animator back on the default interpolator. */
    public static void clearInterpolator(View view) {
        view.animate().setInterpolator(new ValueAnimator().getInterpolator());
    }
}
