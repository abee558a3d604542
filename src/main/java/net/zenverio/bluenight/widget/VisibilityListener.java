/*
 * Callback saying whether a LevelView became shown or hidden.
 */
package net.zenverio.bluenight.widget;

public interface VisibilityListener {

    void onVisibilityChanged(LevelView view, boolean visible);

}
