/*
 * Callback with no arguments that ListenerAnimation invokes when its animation ends.
 */
package net.zenverio.bluenight.animation;

public interface OnAnimationEndListener {

    void onAnimationEnd();

}
