/*
 * Fades a view in from zero up to a peak alpha, or out from that peak down to zero, over the
 * system's short animation duration. After a fade-out it sets the view to GONE before
 * ListenerAnimation notifies its end listener.
 */
package net.zenverio.bluenight.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FadeAnimation extends ListenerAnimation {

    private View target;
    private FadeDirection direction;
    /**
     * Peak alpha that a fade-in reaches and a fade-out starts from; it stays 1 until setAlpha
     * changes it.
     */
    private float alpha;

    public FadeAnimation(Context context, View target, FadeDirection direction) {
        this.target = target;
        this.direction = direction;
        alpha = 1;

        setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        setAnimationListener(this);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(direction == FadeDirection.FADE_IN) {
            if(interpolatedTime != 1) {
                target.setAlpha(alpha * interpolatedTime);
            } else {
                target.setAlpha(alpha);
            }
        } else if (direction == FadeDirection.FADE_OUT) {
            if(interpolatedTime != 1) {
                // With a peak of 0.8 at time 0.25 this gives 0.8 − 0.2 = 0.6, and the last frame
                // writes 0 exactly.
                target.setAlpha(alpha - alpha * interpolatedTime);
            } else {
                target.setAlpha(0);
            }
        }

        target.invalidate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (direction == FadeDirection.FADE_OUT) {
            target.setVisibility(View.GONE);
        }
        // The super call keeps the end listener firing, and it runs after the view has already
        // been set to GONE.
        super.onAnimationEnd(animation);
    }
}
