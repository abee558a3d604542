package net.zenverio.bluenight.widget;

import android.content.Context;
import android.view.View;

import net.zenverio.bluenight.animation.AlphaAnimation;
import net.zenverio.bluenight.animation.FadeAnimation;
import net.zenverio.bluenight.animation.FadeDirection;
import net.zenverio.bluenight.animation.OnAnimationEndListener;

public class LevelView extends View implements OnAnimationEndListener {

    /**
     * Default cap of 95 percent matches the upper end of the PrefSeekBar range.
     */
    private int level, maxLevel = 95;
    private float levelFraction;
    private boolean animEnabled;

    private VisibilityListener visibilityListener;

    public LevelView(Context context) {
        super(context);

        // The view starts hidden until setVisible(true) is called.
        setVisibility(View.GONE);
    }

    /**
     * Sets the given tint level to the view, applying maximum level restriction.
     * Note it does not invoke any animation onto the view. Returns the view
     * alpha fraction.
     *
     * @param level the tinting level, in percent.
     * @return the alpha fraction, from 0.0 to 1.0
     */
    private float applyLevel(int level) {
        // Retain current level in case of visibility change
        this.level = level;

        // Convert the percentage level to a fraction
        levelFraction = level / 100f;
        // Caps the alpha at maxLevel percent; with maxLevel 95, a level of 100 gives 0.95 while
        // this.level still keeps 100.
        if (levelFraction > maxLevel / 100f) //Cap the night light
            levelFraction = maxLevel / 100f;

        return levelFraction;
    }

    /**
     * Reapplies the current tint level. When the view is visible the change is animated,
     * otherwise the alpha is set directly.
     */
    private void animateToLevel() {
        // Only a visible view is animated; a hidden one gets its alpha directly so it shows the
        // right tint when made visible.
        if (getVisible()) {
            // Apply the tint using alpha animation
            startAnimation(new AlphaAnimation(getContext(),
                this, levelFraction, // previous fraction applied
                applyLevel(level)    // current/new fraction applied
            ));
        } else
            // We can't show this invisible view, so just apply the tint level
            setAlpha(applyLevel(level));
    }

    /**
     * Called when the fade-out animation started in {@link #setVisible(boolean)} finishes.
     */
    @Override
    public void onAnimationEnd() {
        // Notify the listener that the view is now hidden
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(this, false);
    }

    public final int getMaxLevel() {
        return maxLevel;
    }

    public boolean getVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setAnimEnabled(boolean enabled) {
        animEnabled = enabled;
    }

    /**
     * Unlike setMaxLevel, this never animates, even when the view is visible.
     */
    public void setLevel(int level) {
        // Apply the new level in an instant, no animations
        setAlpha(applyLevel(level));
    }

    /**
     * Lowering or raising the cap takes effect at once, because the stored uncapped level is
     * reapplied against it.
     */
    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;

        // Reapply the new max level
        animateToLevel();
    }

    public void setOnVisibleChangedListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setVisible(boolean visible) {
        if (animEnabled) {
            // Apply visibility change and animation in form of fade in or fade out
            FadeAnimation nightLightAnim = new FadeAnimation(getContext(), this,
                    visible ? FadeDirection.FADE_IN : FadeDirection.FADE_OUT);

            // Set the desired alpha value at the end of the animation
            nightLightAnim.setAlpha(levelFraction);

            // On fade-in the listener is called immediately; on fade-out it is called from
            // onAnimationEnd, after the animation completes.
            if (visible) {
                // Start fully transparent before fading in
                setAlpha(0);
                // Then actually set visibility as visible, to launch normal animation
                setVisibility(View.VISIBLE);
                // Call the listener so that view holder can also react a bit
                if (visibilityListener != null) visibilityListener.onVisibilityChanged(this, true);
            } else {
                // Notify the listener once the fade-out has finished
                nightLightAnim.setEndListener(this);
            }

            // Launch the fancy animation overhead
            startAnimation(nightLightAnim);
        } else {
            // Without animation, the visibility change and the listener call happen together.
            setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visibilityListener != null) visibilityListener.onVisibilityChanged(this, visible);
        }
    }

}
