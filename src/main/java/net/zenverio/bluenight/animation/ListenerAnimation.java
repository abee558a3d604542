/*
 * Animation that registers itself as its own listener and forwards only the end event to an
 * optional OnAnimationEndListener, ignoring start and repeat. Subclasses that override
 * onAnimationEnd must call super to keep that forwarding.
 */
package net.zenverio.bluenight.animation;

import android.view.animation.Animation;

public class ListenerAnimation extends Animation implements Animation.AnimationListener {

    private OnAnimationEndListener endListener;

    public ListenerAnimation() {
        setAnimationListener(this);
    }

    public void setEndListener(OnAnimationEndListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(endListener != null) {
            endListener.onAnimationEnd();
        }
    }

}
