package net.zenverio.bluenight;

/**
 * The styleable attribute arrays of the custom widgets; index 0 is the preference key.
 */
public final class StyleableIds {
    public static final int[] PrefSeekBar = R.styleable.PrefSeekBar;
    public static final int[] SwitchableImageButton = R.styleable.SwitchableImageButton;

    private StyleableIds() {
    }
}
