/*
 * Animates a view's alpha in a straight line from a start value to an end value over the system's
 * long animation duration, and invalidates the view on each frame. When the two values are equal,
 * no alpha is ever set.
 */
package net.zenverio.bluenight.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Transformation;

public class AlphaAnimation extends ListenerAnimation {

    private View target;
    private float startAlpha;
    private float endAlpha;

    public AlphaAnimation(Context context, View target, float startAlpha, float endAlpha) {
        this.target = target;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;

        setDuration(context.getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Both branches compute the same line. For start 0.2 and end 1 at time 0.5 this gives 0.2
        // + 0.8 × 0.5 = 0.6, and the final frame writes endAlpha exactly.
        if (startAlpha < endAlpha) {
            if(interpolatedTime != 1) {
                target.setAlpha(startAlpha + (endAlpha - startAlpha) * interpolatedTime);
            } else {
                target.setAlpha(endAlpha);
            }
        } else if (startAlpha > endAlpha) {
            if(interpolatedTime != 1) {
                target.setAlpha(startAlpha - (startAlpha - endAlpha) * interpolatedTime);
            } else {
                target.setAlpha(endAlpha);
            }
        }

        target.invalidate();
    }

}
