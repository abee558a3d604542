package net.zenverio.bluenight.widget;

import android.widget.SeekBar;

/**
 * Invoked when the user moves a level slider
 *
 * @see PrefSeekBar
 */
public interface LevelChangedListener {

    /**
     * Invoked when the tinting level changes in a seek bar.
     */
    void onLevelChanged(SeekBar seekBar, int level);

}
