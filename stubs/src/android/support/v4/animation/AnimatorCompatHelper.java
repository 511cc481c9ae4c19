/*
 * Stand-in for the support library's animator helper. recyclerview-v7 25.4.0 calls it, but
 * support-compat 26.1.0 (the one in this build) no longer has it; without it every animated change
 * of a RecyclerView list fails. Only the call the RecyclerView classes make is here.
 */
package android.support.v4.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorCompatHelper {

    private static TimeInterpolator sDefaultInterpolator;

    private AnimatorCompatHelper() {
    }

    /** Puts the view's property animator back on the default interpolator. */
    public static void clearInterpolator(View view) {
        if (sDefaultInterpolator == null) {
            sDefaultInterpolator = new ValueAnimator().getInterpolator();
        }
        view.animate().setInterpolator(sDefaultInterpolator);
    }
}
