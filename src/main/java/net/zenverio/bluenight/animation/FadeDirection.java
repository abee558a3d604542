/*
 * Chooses whether FadeAnimation raises a view's alpha or lowers it and hides it.
 */
package net.zenverio.bluenight.animation;

public enum FadeDirection {

    FADE_IN,
    FADE_OUT

}
