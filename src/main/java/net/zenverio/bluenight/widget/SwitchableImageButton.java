/*
 * Image button that flips a boolean preference, named by its prefKey XML attribute, on each click.
 * It shows the off state by drawing its image at alpha 127 of 255.
 */
package net.zenverio.bluenight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

public class SwitchableImageButton extends ImageButton
        implements View.OnClickListener {

    private String prefKey;
    private boolean enabled;

    public SwitchableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchableImageButton);
            prefKey = a.getString(R.styleable.SwitchableImageButton_prefKey);
            a.recycle();

            enabled = AppPreferences.getBoolean(prefKey);
            // Restores the saved state when created; the on state keeps the default full image
            // alpha.
            if (!enabled) setImageAlpha(127);

            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        enabled = !enabled;

        // Saved at once, so the stored value follows every click.
        AppPreferences.putBoolean(prefKey, enabled);
        setImageAlpha(enabled? 255 : 127);
    }

}
