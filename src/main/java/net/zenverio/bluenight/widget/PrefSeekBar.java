/*
 * Seek bar that stores a whole-percent level in app preferences under the key from its prefKey XML
 * attribute. Each layout pass sets the range to about 95% of the measured width and restores
 * progress from the saved level. Drags are turned back into levels, passed to the
 * LevelChangedListener, and saved when the touch ends. That listener must be set before any drag.
 */
package net.zenverio.bluenight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

public class PrefSeekBar extends AppCompatSeekBar implements
        SeekBar.OnSeekBarChangeListener {

    private String prefKey;
    private int width, level;
    private LevelChangedListener levelListener;

    public PrefSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor this block is skipped, so prefKey stays null.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrefSeekBar);
            prefKey = a.getString(R.styleable.PrefSeekBar_prefKey);
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        width = getMeasuredWidth();

        // Limit the bar to 95% of its width (1 / 0.95 ~ 1.0526316), so levels top out near 95
        setMax((int) (width / 1.0526316f));
        // Pixels per percent uses integer division. At width 1000 the step is 10, so a saved level
        // of 40 becomes progress 400.
        setProgress(AppPreferences.getInt(prefKey) * (width / 100));
        // On the first layout, the listener is attached after progress is restored, so that
        // restore does not notify levelListener.
        setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int newLevel = progress / (width / 100);

        // Reports only when the whole-percent level changes, not on every pixel of movement.
        if (level != newLevel) {
            level = newLevel;
            levelListener.onLevelChanged(seekBar, level);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        level = seekBar.getProgress() / (width / 100);
        levelListener.onLevelChanged(seekBar, level);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The level is saved only once the drag ends.
        AppPreferences.putInt(prefKey, level);
    }

    public void setOnLevelChangedListener(LevelChangedListener listener) {
        levelListener = listener;
    }

}
